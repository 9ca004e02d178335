/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    public OperationResult() { }
    public List<OperateErrorInfo> getAllErrorInfo() { /*STUB*/ throw new UnsupportedOperationException(); }
    public List<Object> getSuccessPkIds() { /*STUB*/ throw new UnsupportedOperationException(); }
    public boolean isSuccess() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setShowMessage(boolean p0) { /*STUB*/ }
}
