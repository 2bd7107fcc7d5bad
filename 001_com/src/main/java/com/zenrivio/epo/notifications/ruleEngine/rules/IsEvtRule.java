package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * Determin if the passed in message has a init markers.
 * 
 */
public class IsEvtRule extends RuleBase {

    /** The value of INI_SIGNATURE is used to identify INI messages. */
    final String INI_SIGNATURE = "[";

    /**
     * Examine the message to see if it starts with "[".
     * 
     * @param mai
     *            the object to be examined.
     * 
     * @return Is true if the message started with "[".
     */
    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {
	// The message must still be a raw String. Other types throw ClassCastException.
	String msg = (String) mai.getMessage();

	// Only the first character is tested; the rest of the text is not checked.
	if (msg != null && msg.startsWith( INI_SIGNATURE )) {
	    doTrueRules(mai, closeables);
	    return true;
	}
	doFalseRules(mai, closeables);
	return false;
    }
}
