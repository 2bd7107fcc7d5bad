package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Logs a templated text for each message and then passes the message on to the true rules.
 */
public class LogAction extends RuleBase
{

    /**
     * Constructor
     */
    public LogAction()
    {
        super();
    }

    /**
     * Call this method to evaluate the message represented by the
     * <code>MessageAdapterInterface</code> against an arbitrary set of
     * rules. If it's a match or not, fire off the correct set of additional rules.
     * <p>
     * This is the core method which must be implemented by subclasses.
     * </p>
     * @param adaptor the message to process.
     * @param parameters a table of parameters that are added by previously
     * executed rules, and can be added by the current rule for consumption
     * by subsequenct rules.
     * @return true if the message matched the rule condition code. false
     * otherwise.
     */
    public boolean evaluate(MessageAdaptorInterface adaptor,
                            Hashtable parameters)
    {
        // Tokens in the message text are filled from the message first and then from the parameter
        // table. The result is kept, so getSubstitutedText() returns the text of the last
        // evaluation.
        m_substitutedText = StringUtil.substitute(
                this.getMessageText(),
                new MessageAdaptorMap(adaptor, parameters));

        // The log tag names the log4j logger, so output can be routed by category. The text is
        // logged at INFO level.
        Logger.getLogger(logTag).info(m_substitutedText);
        doTrueRules(adaptor, parameters);
        // The result is always true, so false rules attached to this rule never run.
        return true;
    }
    /**
     * @return Returns the logTag.
     */
    public String getLogTag()
    {
        return logTag;
    }

    /**
     * @return Returns the messageText.
     */
    public String getMessageText()
    {
        return messageText;
    }

    /**
     * @param logTag The logTag to set.
     */
    public void setLogTag(String logTag)
    {
        this.logTag = logTag;
    }

    /**
     * @param messageText The messageText to set.
     */
    public void setMessageText(String messageText)
    {
        this.messageText = messageText;
    }

    /**
     * @return Returns the substitutedText.
     */
    public String getSubstitutedText()
    {
        return m_substitutedText;
    }
    String messageText;

    String logTag;

    String m_substitutedText;
}
