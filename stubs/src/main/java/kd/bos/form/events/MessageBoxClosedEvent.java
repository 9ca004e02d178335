/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {
    public MessageBoxClosedEvent() { }
    public String getCallBackId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public MessageBoxResult getResult() { /*STUB*/ throw new UnsupportedOperationException(); }
}
