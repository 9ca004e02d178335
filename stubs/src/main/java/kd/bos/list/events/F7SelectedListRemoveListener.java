/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.events;

public interface F7SelectedListRemoveListener {
    void RemoveClick(F7SelectedListRemoveEvent e);
}
