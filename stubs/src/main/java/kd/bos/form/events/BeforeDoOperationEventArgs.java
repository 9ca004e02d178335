/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    public BeforeDoOperationEventArgs(Object source) { super(source); }
    public void setCancel(boolean p0) { /*STUB*/ }
}
