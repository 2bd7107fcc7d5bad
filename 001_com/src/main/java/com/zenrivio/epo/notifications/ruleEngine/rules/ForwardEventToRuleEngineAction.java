package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;

import java.util.Hashtable;

import org.apache.log4j.Logger;

// ===================================================
/**
 * This class is used to recursively call the Rule Engine. The message will have
 * its format changed with a fixture.
 * 
 * 
 */
public class ForwardEventToRuleEngineAction extends RuleBase {
	
    private static final Logger m_log = Logger.getLogger( ForwardEventToRuleEngineAction.class );
    
    /** ============================================
	 * Recusively send this message to the rule engine with a new fixture.
	 * 
	 * @param mai.
	 *            The message to forward.
	 * @return boolean The status of doing forwarding of the new message.
	 */
	public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {

		RuleEngineSingleton rules = RuleEngineSingleton.getService();

		m_log.debug("Forward message to processRules: " + mai);
		// The same adaptor, with its current fixture, runs through the whole rule set again. The
		// true rules then see any changes made during that pass.
		rules.processRules(mai);
		doTrueRules(mai, closeables);

		// This always reports true, whatever the nested pass did.
		return true;
	}

}
