/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {
    public BeforeClickEvent(Object source) { super(source); }
    public void setCancel(boolean p0) { /*STUB*/ }
}
