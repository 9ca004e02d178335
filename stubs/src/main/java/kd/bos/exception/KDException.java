/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;


public class KDException extends RuntimeException {
    public KDException() { }
    public KDException(Throwable p0, ErrorCode p1, Object... p2) { /*STUB*/ }
}
