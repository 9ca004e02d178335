/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;


public interface EntryGridBindDataListener {
    default void entryGridBindData(EntryGridBindDataEvent p0) { /*STUB*/ }
}
