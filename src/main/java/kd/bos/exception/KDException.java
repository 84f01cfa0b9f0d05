/*
 * Unchecked exception whose message comes from formatting the error code's pattern with the given
 * arguments, while the code itself stays available through getErrorCode.
 */
package kd.bos.exception;

import java.text.MessageFormat;

/** 平台异常的替身 */
public class KDException extends RuntimeException {
    private final BosErrorCode errorCode;

    public KDException(BosErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, BosErrorCode errorCode, Object... args) {
        super(MessageFormat.format(errorCode.pattern, args), cause);
        this.errorCode = errorCode;
    }

    public BosErrorCode getErrorCode() {
        return errorCode;
    }
}
