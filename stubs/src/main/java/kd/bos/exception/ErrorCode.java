/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;


public class ErrorCode {
    public ErrorCode() { }

}
