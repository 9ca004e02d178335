/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent p0) { /*STUB*/ }
    default void click(EventObject p0) { /*STUB*/ }
}
