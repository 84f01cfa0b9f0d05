/*
 * JUnit tests of SentinelCircuitbreaker: a named call passes through and end clears the Sentinel
 * context, flow and hot-parameter rules turn begin into a KDException with the fallback code, and
 * call wraps only checked exceptions.
 */
package kd.bos.mservice.circuitbreaker.sentinel;

import static org.junit.Assert.*;

import com.alibaba.csp.sentinel.context.ContextUtil;
import com.alibaba.csp.sentinel.slots.block.flow.*;
import com.alibaba.csp.sentinel.slots.block.flow.param.*;

import java.util.Arrays;

import kd.bos.exception.*;
import org.junit.*;

public class SentinelCircuitbreakerTest {
    @After
    public void exitContext() {
        // Leaves no Sentinel context on this thread for the next test.
        ContextUtil.exit();
    }

    @Test
    public void guardsNamedCall() {
        SentinelCircuitbreaker breaker = new SentinelCircuitbreaker("context");
        assertEquals("done", breaker.withName("guarded").begin().call(() -> "done"));
        breaker.end();
        // A second end must be harmless; afterward no Sentinel context remains on the thread.
        breaker.end();
        assertNull(ContextUtil.getContext());
    }

    @Test
    public void refusesBlockedCallsPerAppAndHotParam() {
        FlowRule rule = new FlowRule("app").setCount(0);
        // Count 0 blocks every call, but only when the caller origin is refused-app.
        rule.setLimitApp("refused-app");
        FlowRuleManager.loadRules(Arrays.asList(rule));
        // Argument 0 allows 5 per second, except value hot, whose threshold 0 blocks it.
        ParamFlowRuleManager.loadRules(Arrays.asList(new ParamFlowRule("app").setParamIdx(0).setCount(5)
                .setParamFlowItemList(Arrays.asList(ParamFlowItem.newItem("hot", 0)))));
        SentinelCircuitbreaker breaker = new SentinelCircuitbreaker();
        breaker.withName("app").setContent("context", "refused-app");
        KDException e = assertThrows(KDException.class, breaker::begin);
        assertEquals(BosErrorCode.circuitBreakFallback, e.getErrorCode());
        assertEquals("限流控制:请求太频繁，请稍后再试", e.getMessage());
        breaker.end();
        // A different origin escapes the limitApp restriction, so begin now succeeds.
        breaker.setContent("context", "other-app");
        breaker.begin().end();
        assertThrows(KDException.class, breaker.withParams("hot")::begin);
        // Cold is not listed, so the general threshold of 5 admits it.
        breaker.withParams("cold").begin().end();
    }

    @Test
    public void callWrapsOnlyCheckedExceptions() {
        SentinelCircuitbreaker breaker = new SentinelCircuitbreaker();
        Exception checked = new Exception();
        KDException e = assertThrows(KDException.class, () -> breaker.call(() -> { throw checked; }));
        assertEquals(BosErrorCode.circuitBreak, e.getErrorCode());
        assertEquals("Sentinel call exception.", e.getMessage());
        assertSame(checked, e.getCause());
        RuntimeException unchecked = new RuntimeException();
        assertSame(unchecked, assertThrows(RuntimeException.class, () -> breaker.call(() -> { throw unchecked; })));
    }
}
