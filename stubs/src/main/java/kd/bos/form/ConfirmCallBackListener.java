/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;


public class ConfirmCallBackListener {
    public ConfirmCallBackListener() { }
    public ConfirmCallBackListener(String p0, Object p1) { /*STUB*/ }
}
