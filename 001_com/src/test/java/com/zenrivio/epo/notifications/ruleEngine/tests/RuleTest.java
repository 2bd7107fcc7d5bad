package com.zenrivio.epo.notifications.ruleEngine.tests;

import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleBase;

/**
 * A rule for TestRuleEngine that carries, besides the saved rule text, private data that is not a
 * bean property: the rule files never hold it, and only an update passes it on.
 */
public class RuleTest extends RuleBase {
    private String m_privatData;

    public void _setPrivatData(String data) {
        m_privatData = data;
    }

    public String _getPrivatData() {
        return m_privatData;
    }

    /**
     * Takes the private data of the rule with the same ID, after the rule logic has done its part.
     */
    public void updateMessage(RuleInterface rule) {
        super.updateMessage(rule);
        if (rule instanceof RuleTest && rule.getRuleID().equals(getRuleID())) {
            m_privatData = ((RuleTest) rule).m_privatData;
        }
    }
}
