/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent e);
}
