package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * Class is used to detect messages using a ePO propretary encryption (EPO).
 * 
 */
public class IsEncryptedRule extends RuleBase {

    /**
     * The value of ENCRYPTED_SIGNATURE is used to identify encrypted messages.
     */
    final String ENCRYPTED_SIGNATURE = "EPO";

    /**
     * Examine the passed in message to determine if it is encypted.
     * 
     * @param mai The message to be examined.
     * 
     * @return boolean True if the message has been encrypted.
     */
    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {

	// The message must still be a raw String here. A parsed Document would throw
	// ClassCastException.
	String msg = (String) mai.getMessage();

	// This is a case-sensitive prefix match on the raw text.
	if (msg != null && msg.startsWith(ENCRYPTED_SIGNATURE)) {
	    doTrueRules(mai, closeables);
	    return true;
	} else {
	    doFalseRules(mai, closeables);
	    return false;
	}
    }
}
