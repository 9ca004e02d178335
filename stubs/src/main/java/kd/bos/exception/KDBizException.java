/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;


public class KDBizException extends KDException {
    public KDBizException() { }
    public KDBizException(String p0) { /*STUB*/ }
    public KDBizException(Throwable p0, ErrorCode p1, Object... p2) { /*STUB*/ }
}
