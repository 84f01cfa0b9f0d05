/*
 * Guards one outbound call with a Sentinel resource entry. Callers enter a context, set a name and
 * optional params, call begin() to acquire the entry, run work through call(), then call end() to
 * release the entry and leave the context. A blocked entry becomes a KDException carrying a
 * localized throttling message. The instance holds a single entry, so each begin() should be
 * paired with one end().
 */
package kd.bos.mservice.circuitbreaker.sentinel;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.context.ContextUtil;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import java.util.concurrent.Callable;

import kd.bos.bundle.BosRes;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

/**
 * Circuitbreaker实现，委托Sentinel 实现
 *
 * @see Circuitbreaker
 */
public class SentinelCircuitbreaker implements Circuitbreaker {
    /**
     * Sentinel 调用入口, begin 时获取, end 时释放
     */
    private Entry entry = null;
    private String name = null;
    private Object[] params = null;

    public SentinelCircuitbreaker() {
    }

    /**
     * Enters the Sentinel context at construction, so end() is what leaves it.
     */
    public SentinelCircuitbreaker(String content) {
        setContent(content);
    }

    @Override
    public Circuitbreaker withName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public Circuitbreaker withParams(Object... params) {
        this.params = params;
        return this;
    }

    @Override
    public void setContent(String content) {
        ContextUtil.enter(content);
    }

    @Override
    public void setContent(String content, String appId) {
        ContextUtil.enter(content, appId);
    }

    @SuppressWarnings("resource")
    @Override
    public Circuitbreaker begin() {
        try {
            // Null params picks the plain overload; otherwise params are passed on so
            // parameter-based rules can see them.
            if (null == params) {
                entry = SphU.entry(name, EntryType.OUT, 1);
            } else {
                entry = SphU.entry(name, EntryType.OUT, 1, params);
            }
            return this;
        } catch (BlockException e) {
            // When Sentinel blocks, entry is not assigned, so a later end() only exits the
            // context.
            throw new KDException(BosErrorCode.circuitBreakFallback,
                    BosRes.get("bos-mservice-sentinel", "SentinelCircuitbreaker_0",
                    "限流控制:请求太频繁，请稍后再试"));
        }
    }

    @Override
    public void end() {
        // Null check skips the entry exit when begin() was never reached or was blocked; resetting
        // entry below keeps a second end() from exiting twice.
        if (null != entry) {
            if (null != params && params.length > 0) {
                // exit with the same count the entry was acquired with
                entry.exit(1, params);
            } else {
                entry.exit();
            }
            entry = null;
        }
        // Runs whether or not an entry was held, matching the setContent() call.
        ContextUtil.exit();
    }

    @Override
    public <T> T call(Callable<T> callable) {
        try {
            // call() does not touch Sentinel itself; runtime exceptions pass through unchanged and
            // checked ones are wrapped with the circuitBreak code.
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.circuitBreak, "Sentinel call exception.");
        }

    }

}
