/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    public PackageDataEvent(Object source) { super(source); }
    public Object getFormatValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public DynamicObject getRowData() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setFormatValue(Object p0) { /*STUB*/ }
}
