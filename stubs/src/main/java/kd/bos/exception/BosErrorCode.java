/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos", "Platform error");
    public static final ErrorCode downloadFailed = new ErrorCode("downloadFailed", "Download failed");
    public static final ErrorCode sQL = new ErrorCode("sQL", "SQL error");
}
