/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {
    public ListOperationColumnDesc(String key) { super(key, key); }
}
