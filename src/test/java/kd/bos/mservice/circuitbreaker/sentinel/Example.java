/*
 * Command-line demo: args[0] names a Sentinel flow rule limited to args[1] queries per second, and
 * each later argument is upper-cased through the first loaded Circuitbreaker, printing either the
 * result or the KDException message.
 */
package kd.bos.mservice.circuitbreaker.sentinel;

import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import java.util.Arrays;
import java.util.ServiceLoader;

import kd.bos.exception.KDException;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

public class Example {
    public static void main(String[] args) {
        FlowRuleManager.loadRules(Arrays.asList(new FlowRule(args[0]).setCount(Double.parseDouble(args[1]))));
        Circuitbreaker breaker = ServiceLoader.load(Circuitbreaker.class).iterator().next();
        for (String item : Arrays.asList(args).subList(2, args.length)) {
            try {
                System.out.println(breaker.withName(args[0]).begin().call(() -> item.toUpperCase()));
            } catch (KDException e) {
                System.out.println(e.getMessage());
            } finally {
                // end runs for every item, including ones that threw.
                breaker.end();
            }
        }
    }
}
