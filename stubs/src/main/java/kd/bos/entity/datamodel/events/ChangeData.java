/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
    public ChangeData() { }
    public DynamicObject getDataEntity() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getNewValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getOldValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public int getRowIndex() { /*STUB*/ throw new UnsupportedOperationException(); }
}
