/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() { /*STUB*/ }
    public DynamicObjectCollection(DynamicObjectType p0, Object p1) { /*STUB*/ }
    public DynamicObject addNew() { /*STUB*/ throw new UnsupportedOperationException(); }
}
