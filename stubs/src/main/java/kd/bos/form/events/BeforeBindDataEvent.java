/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBindDataEvent extends EventObject {
    public BeforeBindDataEvent(Object source) { super(source); }
}
