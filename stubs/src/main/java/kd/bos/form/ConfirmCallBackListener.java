/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

/** Who answers a confirm: a plug-in (confirmCallBack) or an operation (run again on Yes). */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final Object owner;

    public ConfirmCallBackListener(String callBackId, Object owner) {
        this.callBackId = callBackId;
        this.owner = owner;
    }

    public String getCallBackId() { return callBackId; }
    public Object getOwner() { return owner; }
}
