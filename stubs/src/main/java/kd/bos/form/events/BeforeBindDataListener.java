/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;


public interface BeforeBindDataListener {
    default void beforeBindData(BeforeBindDataEvent p0) { /*STUB*/ }
}
