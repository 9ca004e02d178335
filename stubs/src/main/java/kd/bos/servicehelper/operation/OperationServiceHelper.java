/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public OperationServiceHelper() { }
    public static OperationResult executeOperate(String p0, String p1, Object[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static OperationResult executeOperate(String p0, String p1, DynamicObject[] p2, OperateOption p3) { /*STUB*/ throw new UnsupportedOperationException(); }
}
