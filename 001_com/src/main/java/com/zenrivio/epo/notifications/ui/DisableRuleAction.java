package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.db.AlertUserRule;

/**
 * Standard disable action with no extra options passed to the base class.
 *
 */
public class DisableRuleAction extends ModifyRuleAction
{

    /**
     * The base class handles loading the selected rules.
     */
    public DisableRuleAction()
    {
    }

    /**
     * Disables a single rule in the database.
     */
    public boolean doChange(AlertUserRule rule)
        throws Exception
    {
        // Only the flag on the rule object changes here; nothing is saved in this method.
        rule.setEnabled(false);

        return(true);
    }
}
