/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;


public interface IPageCache {
    default String get(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default void put(String p0, String p1) { /*STUB*/ }
}
