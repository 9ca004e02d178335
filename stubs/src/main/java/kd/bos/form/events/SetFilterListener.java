/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

@FunctionalInterface
public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
