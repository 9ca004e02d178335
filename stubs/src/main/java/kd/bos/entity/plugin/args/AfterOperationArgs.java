/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs {
    private final String operationKey;
    private final List<ExtendedDataEntity> selectedRows = new ArrayList<>();

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        for (DynamicObject o : dataEntities) selectedRows.add(new ExtendedDataEntity(o));
    }

    public String getOperationKey() { return operationKey; }
    public List<ExtendedDataEntity> getSelectedRows() { return selectedRows; }
}
