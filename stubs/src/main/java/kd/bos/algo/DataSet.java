/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.algo;


public interface DataSet extends AutoCloseable {
    default void close() { /*STUB*/ }
    default boolean hasNext() { /*STUB*/ throw new UnsupportedOperationException(); }
    default Row next() { /*STUB*/ throw new UnsupportedOperationException(); }
}
