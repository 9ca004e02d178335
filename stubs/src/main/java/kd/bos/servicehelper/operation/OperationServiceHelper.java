/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Operations;
import kd.bos.stub.Orm;

/**
 * The pk overload loads the objects first; both then delegate to Operations.run.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks) {
        return Operations.run(entity, operationKey, BusinessDataServiceHelper.load(pks, Orm.type(entity)), OperateOption.create());
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs, OperateOption option) {
        return Operations.run(entity, operationKey, objs, option);
    }
}
