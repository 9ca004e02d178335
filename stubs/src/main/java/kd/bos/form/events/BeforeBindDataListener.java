/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent e);
}
