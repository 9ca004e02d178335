/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;


public class BosErrorCode {
    public BosErrorCode() { }
    public static final ErrorCode bOS = null; /*STUB*/
    public static final ErrorCode downloadFailed = null; /*STUB*/
    public static final ErrorCode sQL = null; /*STUB*/
}
