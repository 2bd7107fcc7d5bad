package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.JDomFixture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parses an XML message into a JDOM document and replaces the
 * message with it, so that subsequent rules can read its fields.
 *
 * @see MessageAdaptorInterface
 */
public class ParseXmlAction extends RuleBase
{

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
        // This is logged before the null check, so it also appears for null messages.
        m_log.debug("Event is an XML event. Parsing...");
        String str = (String) adaptor.getMessage();
        if (str != null)
        {
            // A new builder is created per message, so no parser settings or state carry over
            // between messages.
            SAXBuilder builder = new SAXBuilder();
            // External entities are not resolved.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // With both features off, entity declarations that point outside the document are not
            // fetched during the parse.
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try
            {
                // On success the parsed JDOM document replaces the text and the original timestamp
                // is kept. The JDomFixture must be in place before the true rules read fields.
                adaptor.setMessage(builder.build(new ByteArrayInputStream(str.getBytes("UTF-8"))),
                                   adaptor.getTimeStamp());
                adaptor.setFixture(new JDomFixture());
                doTrueRules(adaptor, parameters);
                return true;
            } catch (JDOMException e)
            {
                m_log.error("", e);
                // The parser's message is stored under ERROR so the false rules can report it. The
                // message itself stays the unparsed string. The stored value is null if the
                // exception carries no text.
                adaptor.setValue("ERROR", e.getMessage());
                doFalseRules(adaptor, parameters);
                return false;
            } catch (IOException ioe)
            {
                m_log.error("", ioe);
                // An I/O failure is handled the same way as a parse error.
                adaptor.setValue("ERROR", ioe.getMessage());
                doFalseRules(adaptor, parameters);
                return false;
            }
        } else
        {
            doFalseRules(adaptor, parameters);
            return false;
        }
    }

    private static final Logger m_log = Logger.getLogger(ParseXmlAction.class);

}
