package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.db.AlertUserRule;

public class EnableRuleAction extends ModifyRuleAction {

    // true if doChange was able to change rule enabled to true;
    // if ok, then AlertUserRule object will be committed to db and
    // the rules get reloaded.
    public boolean doChange(AlertUserRule rule) throws Exception {
        boolean rc = false;
        // A rule that fails validateRule stays disabled. Returning false then makes
        // ModifyRuleAction stop with its failure page.
        if (rule.validateRule()) {
            rule.setEnabled(true);
            rc = true;
        }
        return rc;
    }    
}
