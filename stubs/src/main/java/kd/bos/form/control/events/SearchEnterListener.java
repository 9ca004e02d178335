/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;


public interface SearchEnterListener {
    default void search(SearchEnterEvent p0) { /*STUB*/ }
}
