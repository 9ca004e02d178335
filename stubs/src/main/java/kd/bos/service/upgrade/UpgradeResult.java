/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service.upgrade;


public class UpgradeResult {
    public UpgradeResult() { /*STUB*/ }
    public void setErrorInfo(String p0) { /*STUB*/ }
    public void setLog(String p0) { /*STUB*/ }
    public void setSuccess(boolean p0) { /*STUB*/ }
}
