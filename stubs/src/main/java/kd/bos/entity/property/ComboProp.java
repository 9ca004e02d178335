/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.property;

import java.util.List;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    public ComboProp() { }
    public List<ValueMapItem> getComboItems() { /*STUB*/ throw new UnsupportedOperationException(); }
}
