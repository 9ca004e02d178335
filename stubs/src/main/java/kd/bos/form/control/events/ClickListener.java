/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent e) { }
    void click(EventObject e);
}
