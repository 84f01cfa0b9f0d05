/*
 * Each code carries a MessageFormat pattern KDException fills with arguments.
 */
package kd.bos.exception;

/** 平台错误码的替身 */
public enum BosErrorCode {
    circuitBreak("{0}"),
    circuitBreakFallback("{0}");

    final String pattern;

    BosErrorCode(String pattern) {
        this.pattern = pattern;
    }
}
