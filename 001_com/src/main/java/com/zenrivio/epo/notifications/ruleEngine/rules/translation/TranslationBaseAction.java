/*
 * Rule action that hands the incoming message back to the shared rule engine service so its rules
 * run on it, then reports the rule as satisfied.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.translation;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleBase;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Base action class for translation rules
 */
public class TranslationBaseAction extends RuleBase
{

    /**
     * Fetches the service on each call; when none is available the message is dropped with only a
     * logged error.
     */
    void invokeRuleEngine(MessageAdaptorInterface message)
    {
        RuleEngineSingleton re = RuleEngineSingleton.getService();

        if (re != null)
            re.processRules(message);
        else 
            Logger.getLogger(getClass().getName()).error("Failed to get RuleEngineSingleton");

    }
    
    public boolean evaluate(MessageAdaptorInterface message, Hashtable settings)
    {
        invokeRuleEngine(message);
        // True even when the engine was unavailable, because the result of processing is never
        // checked.
        return true;
    }

}
