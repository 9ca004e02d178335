/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.exception;

import java.util.Arrays;
import java.util.stream.Collectors;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        this(message(cause, code, args), cause, code);
    }

    protected KDException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        this.errorCode = code;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String message(Throwable cause, ErrorCode code, Object... args) {
        if (args != null && args.length > 0) {
            return Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(" "));
        }
        return cause != null ? cause.getMessage() : code == null ? null : code.getMessage();
    }
}
