/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class RowDataEntity {
    public RowDataEntity() { }
    public DynamicObject getDataEntity() { /*STUB*/ throw new UnsupportedOperationException(); }
}
