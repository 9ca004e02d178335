/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    public OperateErrorInfo() { /*STUB*/ }
    public String getMessage() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setLevel(ErrorLevel p0) { /*STUB*/ }
    public void setMessage(String p0) { /*STUB*/ }
}
