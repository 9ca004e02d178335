/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BatchFillRowItem {
    private final IDataEntityProperty selProp;
    private final int row;
    private final Object value;

    public BatchFillRowItem(IDataEntityProperty selProp, int row, Object value) {
        this.selProp = selProp;
        this.row = row;
        this.value = value;
    }

    public IDataEntityProperty getSelProp() { return selProp; }
    public int getRow() { return row; }
    public Object getValue() { return value; }
}
