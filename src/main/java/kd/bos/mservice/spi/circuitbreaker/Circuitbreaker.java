/*
 * Configure with withName, withParams and setContent, then begin, run work through call, and end.
 */
package kd.bos.mservice.spi.circuitbreaker;

import java.util.concurrent.Callable;

/** 平台熔断 SPI 的替身 */
public interface Circuitbreaker {
    Circuitbreaker withName(String name);

    Circuitbreaker withParams(Object... params);

    void setContent(String content);

    void setContent(String content, String appId);

    Circuitbreaker begin();

    void end();

    <T> T call(Callable<T> callable);
}
