package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.server.Server;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * The java code used to perform the rule reload if asked to do.
 * 
 */
public class IsReloadRules extends RuleBase {
    private static final Logger m_log = Logger.getLogger( IsReloadRules.class );
    
    /** The value of RELOAD_SIGNATURE is used to identify RELOAD messages. */
    final String RELOAD_SIGNATURE = "RELOAD RULES";

    /**
     * Examine the message disgnostic string to see if it starts with "RELOAD
     * RULES".
     * 
     * @param mai
     *            the object to be examined.
     * 
     * @return Is true if the message started with "RELOAD RULES".
     */
    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {

	String msg = (String) mai.getMessage();

	// This is a case-sensitive prefix match. A match never reaches the false rules.
	if (msg != null && msg.startsWith(RELOAD_SIGNATURE)) {

	    try {
		// If the reload throws, the true rules are skipped and only an error is logged, yet the
		// rule still returns true.
		Server.reloadRules();
		doTrueRules(mai, closeables);
	    } catch (Exception ex) {
		m_log.error("", ex);
	    }
	    return true;
	}
	doFalseRules(mai, closeables);
	return false;
    }
}
