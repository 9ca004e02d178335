/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field.events;


public interface BeforeF7SelectListener {
    default void beforeF7Select(BeforeF7SelectEvent p0) { /*STUB*/ }
}
