/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
    public ItemClickEvent(Object source) { super(source); }
    public String getItemKey() { /*STUB*/ throw new UnsupportedOperationException(); }
}
