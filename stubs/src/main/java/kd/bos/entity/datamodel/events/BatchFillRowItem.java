/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BatchFillRowItem {
    public BatchFillRowItem() { }
    public int getRow() { /*STUB*/ throw new UnsupportedOperationException(); }
    public IDataEntityProperty getSelProp() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getValue() { /*STUB*/ throw new UnsupportedOperationException(); }
}
