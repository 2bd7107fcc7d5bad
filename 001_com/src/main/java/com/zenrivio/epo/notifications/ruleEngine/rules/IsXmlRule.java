package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * Only messages whose text starts with the XML declaration marker take the true branch. Everything
 * else, including a null message, goes to the false rules.
 */
public class IsXmlRule extends RuleBase
{

    final String XML_SIGNATURE = "<?xml";

    /**
     * Call this method to evaluate the message represented by the
     * <code>MessageAdapterInterface</code> against an arbitrary set of
     * rules. If it's a match or not, fire off the correct set of additional rules.
     * <p>
     * This is the core method which must be implemented by subclasses.
     * </p>
     * @param message the message to process.
     * @param parameters a table of parameters that are added by previously
     * executed rules, and can be added by the current rule for consumption
     * by subsequenct rules.
     * @return true if the message matched the rule condition code. false
     * otherwise.
     */
    public boolean evaluate(MessageAdaptorInterface message,
                            Hashtable parameters)
    {
        // The message must be a String here. Any other type fails the cast with a
        // ClassCastException before any rule runs.
        String msg = (String) message.getMessage();
        // The test is case-sensitive and allows nothing before the marker. Leading whitespace or a
        // byte-order mark sends the message to the false rules.
        if (msg != null && msg.startsWith(XML_SIGNATURE))
        {
            doTrueRules(message, parameters);
            return true;
        } else
        {
            doFalseRules(message, parameters);
            return false;
        }
    }
}
