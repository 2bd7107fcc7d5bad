package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleLogic;

import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * Drives a RuleLogic through its containing rule (the helper classes in this folder): the
 * containing rule counts each event in eventsSent and hands it to the logic as a true or false
 * event, and the true and false rules count what the logic passes on.
 */
public class RuleLogicTest extends TestCase {
    int eventsSent;
    int trueEventCount;
    int falseEventCount;
    RuleLogic logic;

    private final Hashtable m_context = new Hashtable();

    public RuleLogicTest(String name) {
        super(name);
    }

    /**
     * size() counts this node and its children, a rule added twice once; onMessage answers with
     * the containing rule's verdict, not with RuleLogic.evaluate, which is always false.
     */
    public void testSizeAndVerdict() {
        RuleLogicTester trueRule = new DefaultRuleLogicTester();
        build(new DefaultRuleLogicTester(), trueRule, new DefaultRuleLogicTester());
        logic.addTrueRule(trueRule);
        assertEquals(3, logic.size());
        logic.removeTrueRule(trueRule);
        assertEquals(2, logic.size());

        assertTrue(logic.onMessage(message("A"), m_context));
        assertFalse(logic.evaluate(message("A"), m_context));
    }

    /**
     * By default every true event is delivered to the true rules at once.
     */
    public void testEveryEventIsDelivered() {
        build(new TrueEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        send("A", 3);
        assertEquals(3, eventsSent);
        assertEquals(3, trueEventCount);
        assertEquals(0, falseEventCount);
    }

    /**
     * With throttling, the first event goes out and starts the throttle period; later events are
     * held even after the period has ended, until a timer tick delivers them as one notification.
     * The next tick finds nothing new and the rule is idle again, so the next event goes out at
     * once.
     */
    public void testThrottleHoldsEventsUntilTimerTick() {
        build(new TrueEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        logic.setThrottle(true);
        logic.setThrottleTimePeriod(0);

        send("A", 3);
        assertEquals(1, trueEventCount);
        logic.onTime(0, m_context);
        assertEquals(2, trueEventCount);
        logic.onTime(0, m_context);
        assertEquals(2, trueEventCount);
        assertFalse(logic.hasAccumulatedData());

        send("A", 1);
        assertEquals(3, trueEventCount);
    }

    /**
     * A false event goes to the false rules only and is not aggregated.
     */
    public void testFalseEventsGoToFalseRules() {
        build(new FalseEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        assertFalse(logic.onMessage(message("A"), m_context));
        send("B", 1);
        assertEquals(2, eventsSent);
        assertEquals(2, falseEventCount);
        assertEquals(0, trueEventCount);
        assertFalse(logic.hasAccumulatedData());
    }

    /**
     * Aggregating by events, one notification goes out per 3 events; a timer tick inside the
     * aggregation period changes nothing.
     */
    public void testAggregationByEvents() {
        build(new TrueEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        aggregateBy(true, 3, false, 0);

        send("A", 2);
        logic.onTime(0, m_context);
        assertEquals(0, trueEventCount);
        assertTrue(logic.hasAccumulatedData());
        send("A", 1);
        assertEquals(1, trueEventCount);

        send("A", 2);
        assertEquals(1, trueEventCount);
        send("A", 1);
        assertEquals(2, trueEventCount);
        assertEquals(6, eventsSent);
        assertEquals(0, falseEventCount);
    }

    /**
     * When the aggregation period ends below the threshold, the timer tick discards the events and
     * counting starts again.
     */
    public void testAggregationPeriodEndDiscardsEvents() {
        build(new TrueEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        aggregateBy(true, 3, false, 0);
        logic.setTimePeriod(0);

        send("A", 2);
        logic.onTime(0, m_context);
        assertFalse(logic.hasAccumulatedData());
        send("A", 2);
        assertEquals(0, trueEventCount);
        send("A", 1);
        assertEquals(1, trueEventCount);
    }

    /**
     * Aggregating by computers counts distinct AgentGuids: repeats and events without one do not
     * count, the second computer triggers the notification.
     */
    public void testAggregationByComputers() {
        build(new TrueEventForwarder(this), new TrueEventCounter(this), new FalseEventCounter(this));
        aggregateBy(false, 0, true, 2);

        send("A", 3);
        send(null, 1);
        assertEquals(0, trueEventCount);
        send("B", 1);
        assertEquals(1, trueEventCount);
        assertEquals(5, eventsSent);
    }

    private void build(RuleLogicTester containing, RuleLogicTester trueRule, RuleLogicTester falseRule) {
        logic = new RuleLogic(containing);
        logic.addTrueRule(trueRule);
        logic.addFalseRule(falseRule);
    }

    private void aggregateBy(boolean byEvents, long events, boolean byComputers, long computers) {
        logic.setEveryEvent(false);
        logic.setAggregateByEvents(byEvents);
        logic.setEventsExceed(events);
        logic.setAggregateByComputers(byComputers);
        logic.setComputersExceed(computers);
    }

    private void send(String agentGuid, int count) {
        for (int ii = 0; ii < count; ++ii) {
            logic.onMessage(message(agentGuid), m_context);
        }
    }

    private static MessageAdaptorInterface message(String agentGuid) {
        GenericMessageAdaptor message = new GenericMessageAdaptor();
        if (agentGuid != null) {
            message.setValue(RuleLogic.AGENT_GUID_TAG, agentGuid);
        }
        return message;
    }
}
