package com.zenrivio.epo.notifications.ruleEngine.service.tests;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.ruleEngine.RuleEngine;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.UserNotificationRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * A RuleEngine holding one user rule, built in code, whose notification target is a
 * FakeNotificationTarget: an event that matches the rule reaches the target with the values the
 * notification text is made from. There is no database; every connection request fails, so the
 * notification log is neither written nor updated.
 */
public class RuleEngineTest extends TestCase {
    private static final long NODE_ID = 7;
    private static final String RULE_NAME = "Virus rule";
    private static final String COMPUTER = "PC-1";
    private static final String THREAT = "W32/EICAR";

    private static int m_targetCalls;

    private RuleEngine m_engine;

    public RuleEngineTest(String name) {
        super(name);
    }

    /**
     * Called by FakeNotificationTarget.invoke with the values for the notification text.
     */
    static void validateValues(MessageAdaptorMap values) {
        ++m_targetCalls;
        assertEquals(RULE_NAME, values.get(TokenList.RULE_NAME_TOKEN));
        assertEquals("Sales", values.get(TokenList.SITE_NODE_NAME_TOKEN));
        assertEquals(COMPUTER, values.get(TokenList.SOURCE_COMPUTERS_TOKEN));
        assertEquals(THREAT, values.get(TokenList.RECEIVED_THREAT_NAMES_TOKEN));
        assertEquals("1", values.get(TokenList.RECEIVED_NUM_EVENTS_TOKEN));
    }

    protected void setUp() {
        ActionEnvironment.setInstance(new NoDatabase());
        m_targetCalls = 0;

        UserNotificationRule rule = new UserNotificationRule();
        rule.setRuleName(RULE_NAME);
        rule.setBranchNodeId(NODE_ID);
        rule.setBranchNodePath("Directory\\Sales");
        rule.setSiteNodeName("Sales");
        rule.setAnyAlertFamily(Boolean.TRUE);
        rule.setAnyCategory(Boolean.TRUE);
        rule.setThreatExp("contains");
        rule.setThreatText("eicar");
        rule.addTrueRule(new FakeNotificationTarget());

        m_engine = new RuleEngine("RuleEngineTest");
        m_engine.addTrueRule(rule);
        m_engine.start();
    }

    protected void tearDown() {
        m_engine.stop();
        ActionEnvironment.setInstance(null);
    }

    /**
     * The event reaches the target once; a stopped engine drops it.
     */
    public void testMatchingEventReachesTarget() {
        m_engine.onMessage(event(NODE_ID, THREAT), new Hashtable());
        assertEquals(1, m_targetCalls);

        m_engine.stop();
        assertFalse(m_engine.onMessage(event(NODE_ID, THREAT), new Hashtable()));
        assertEquals(1, m_targetCalls);
    }

    /**
     * Events from outside the rule's directory node, or whose threat name does not contain the
     * rule's threat text, do not reach the target.
     */
    public void testOtherEventsDoNotReachTarget() {
        m_engine.onMessage(event(NODE_ID + 1, THREAT), new Hashtable());
        m_engine.onMessage(event(NODE_ID, "W32/Other"), new Hashtable());
        assertEquals(0, m_targetCalls);
    }

    private static GenericMessageAdaptor event(long nodeId, String threat) {
        GenericMessageAdaptor event = new GenericMessageAdaptor();
        event.setAncestorList(Arrays.asList(new Long[] { Long.valueOf(2), Long.valueOf(nodeId) }));
        event.setValue("AgentGuid", "{GUID-1}");
        event.setValue(TokenList.SOURCE_COMPUTERS_TOKEN, COMPUTER);
        event.setValue(TokenList.RECEIVED_THREAT_NAMES_TOKEN, threat);
        return event;
    }

    /**
     * An action environment without a database.
     */
    private static class NoDatabase extends ActionEnvironment {
        public Connection getDbConnection() throws SQLException {
            throw new SQLException("no database in this test");
        }

        public Connection getEPODbConnection() throws SQLException {
            throw new SQLException("no database in this test");
        }

        public Contact[] getContacts() {
            return null;
        }

        public AlertingConfig getConfiguration() {
            return null;
        }

        public PropDisplayFactoryInterface getPropDisplayFactory() {
            return null;
        }

        public String getEPOInstallDir() {
            return null;
        }

        public Tool[] getTools() {
            return null;
        }
    }
}
