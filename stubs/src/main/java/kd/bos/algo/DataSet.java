/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.algo;

public interface DataSet extends AutoCloseable {
    boolean hasNext();
    Row next();
    void close();
}
