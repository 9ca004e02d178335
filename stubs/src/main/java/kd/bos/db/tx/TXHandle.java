/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db.tx;


public class TXHandle implements AutoCloseable {
    public TXHandle() { }
    public void markRollback() { /*STUB*/ }
    public void close() { /*STUB*/ }
}
