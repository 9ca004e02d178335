/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;


public class ClosedCallBackEvent {
    public ClosedCallBackEvent() { }
    public String getActionId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getReturnData() { /*STUB*/ throw new UnsupportedOperationException(); }
}
