/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent e) { }
}
