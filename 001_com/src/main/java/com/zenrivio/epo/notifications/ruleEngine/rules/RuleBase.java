package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleListenerInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;

import java.beans.ExceptionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is the base class for all rules. It
 * implements the template method pattern
 * to allow subclasses to customize their behavior.
 * <p>The <code>evaluate()</code> method evaluates a message against an
 * arbitrary rule and sets additional parameters, if the event and
 * computer table maintained by the rule needs updated while the message
 * is evaluated.
 * </p>
 *
 * @see MessageAdaptorInterface
 */
public class RuleBase
        implements RuleInterface, RuleLogicInterface
{


    private static final Logger m_log = Logger
            .getLogger(RuleBase.class);

    public RuleBase()
    {
        m_log.debug("Creating a new rule of class: "
                         + this.getClass().getName());
        // All rule state lives in the RuleLogic, and this class only forwards to it. The logic is
        // given this rule as a back reference.
        m_ruleLogic = new RuleLogic(this);
        // The default ID is this object's string form. hashCode() is derived from the ID, so the
        // ID must be set before the rule is hashed.
        m_ruleLogic.setRuleID(this + "");

    }

    /**
     * Start the rule so it can receive messages. Until the rule is
     * started, it cannot receive messages. Messages sent to an unstarted
     * rule are ignored.
     */
    public void start()
    {
        m_log.debug("Starting rule: " + this.getClass().getName());
        m_ruleLogic.start();
    }

    /**
     * Stop the receipt of messages. Once stopped, messages sent to the
     * rule will be ignored. It's not the responsibility of the rule to
     * remove itself from the event source. Removal is done elsewhere.
     */
    public void stop()
    {
        m_log.debug("Stopping rule: " + this.getClass().getName());
        m_ruleLogic.stop();
    }

    /**
     * Indicates if the rule is currently active or not. Stopped rules
     * cannot process messages.
     *
     * @return true is the rule is currently started.
     */
    public boolean isStarted()
    {
        return m_ruleLogic.isStarted();
    }

    /**
     * Call this method to evaluate the message represented by the
     * <code>MessageAdapterInterface</code> against an arbitrary set of
     * rules. If it's a match or not, fire off the correct set of additional rules.
     * <p>
     * This is the core method which must be implemented by subclasses.
     * </p>
     *
     * @param message    the message to process.
     * @param parameters a table of parameters that are added by previously
     *                   executed rules, and can be added by the current rule for consumption
     *                   by subsequenct rules.
     * @return true if the message matched the rule condition code. false
     *         otherwise.
     */
    public boolean evaluate(MessageAdaptorInterface message,
                            Hashtable parameters)
    {
        // Without an override every message counts as a match and goes to the true rules.
        // Subclasses replace this with their own test.
        return m_ruleLogic.doTrueRules(message, parameters);
    }

    /**
     * Call this method to evaluate a <code>MessageAdapterInterface</code>
     * against the rules in this rule object. The call is forwarded to
     * the rule logic.
     *
     * @param message    the message that we need to handle.
     * @param parameters a table of parameters. Some of these parameters
     *                   are produced by the rule tree, and some will be created by the current rule
     *                   to be consumed by the rule tree.
     * @return true if the message event passed through the entire rule
     *         tree, false if it did not or an exception occurred.
     */
    public boolean onMessage(MessageAdaptorInterface message,
                             Hashtable parameters)
    {
        return m_ruleLogic.onMessage(message, parameters);
    }

    /**
     * Update the data members
     */
    public void updateRule(RuleInterface rule)
    {
        // The argument must be a RuleBase, or a ClassCastException is thrown. Only the other
        // rule's logic is passed on, not the rule itself.
        m_ruleLogic.updateRule(((RuleBase) rule).m_ruleLogic);
    }

    /**
     * Update this rules message filter attribute. This is done to
     * ensure that complex message filters are allocated only on demand.
     *
     * @param rule a rule that has a message factory whose value needs to
     *             be set
     *             in this rule.
     */
    public void updateMessage(RuleInterface rule)
    {
        // Unlike updateRule(), this passes the rule itself rather than its logic.
        m_ruleLogic.updateMessage(rule);
    }


    /**
     * Forward the update call to inner rule logic.
     */
    public void doUpdate(RuleInterface rule)
    {

        m_log.debug("Updating rule in RuleBase.");

        m_ruleLogic.doUpdate(rule);
    }

    /**
     * Calls <code>addFalseRule()</code>  on the rule logic.
     */
    public void addFalseRule(RuleListenerInterface rule)
    {
        m_log.debug("Adding a false rule");
        m_ruleLogic.addFalseRule(rule);
    }

    /**
     * CAlls <code>removeFalseRule()</code> on the rule logic.
     * @param rule
     */
    public void removeFalseRule(RuleListenerInterface rule)
    {
        m_log.debug("Removing a false rule.");
        m_ruleLogic.removeFalseRule(rule);
    }

    /**
     * Calls <code>addTrueRule</code> on the rule logic.
     * @param rule
     */
    public void addTrueRule(RuleListenerInterface rule)
    {
        m_log.debug("Adding a true rule.");
        m_ruleLogic.addTrueRule(rule);
    }

    /**
     * Calls <code>removeTrueRule</code> on the rule logic.
     * @param rule
     */
    public void removeTrueRule(RuleListenerInterface rule)
    {
        m_log.debug("Removing a true rule");
        m_ruleLogic.removeTrueRule(rule);
    }

    /**
     * Calls <code>size()</code> on the rule logic.
     */
    public int size()
    {
        return m_ruleLogic.size();
    }


    /**
     * Calls <code>getTrueRules()</code> on the rule logic.
     */
    public List getTrueRules()
    {
        return m_ruleLogic.getTrueRules();
    }

    /**
     * sets the value of the true rules.
     * @param obj
     */
    public void setTrueRules(List obj)
    {
        m_ruleLogic.setTrueRules(obj);
    }

    /**
     * Delegates for rule logic
     */
    public List getFalseRules()
    {
        return m_ruleLogic.getFalseRules();
    }

    /**
     * Delegates for rule logic
     */
    public void setFalseRules(List obj)
    {
        m_ruleLogic.setFalseRules(obj);
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.notifications.ruleEngine.RuleInterface#getRuleID()
     */
    public String getRuleID()
    {
        return m_ruleLogic.getRuleID();
    }

    public Object getRuleIDAsObject()
    {
        return m_ruleLogic.getRuleIDAsObject();
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.notifications.ruleEngine.RuleInterface#setRuleID(java.lang.String)
     */
    public void setRuleID(String id)
    {
        m_ruleLogic.setRuleID(id);
    }

    public static RuleInterface loadRules(Connection expr,
                                          Connection notify)
            throws SQLException, ClassNotFoundException,
            NotificationTargetFactoryException
    {
        m_log.debug("Loading rules from the database.");
        return RuleLogic.loadRules(expr, notify);
    }

    public static RuleInterface loadRules(InputStream is, ExceptionListener l)
    {
        return RuleLogic.loadRules(is, l);
    }

    public static RuleInterface updateRules(RuleInterface root, RuleInterface node)
    {
        return RuleLogic.updateRules(root, node);
    }


    static public RuleInterface loadRules(String fileName,
                                          ExceptionListener el)
    {
        m_log.debug("Loading rules from file: " + fileName);
        return RuleLogic.loadRules(fileName, el);
    }

    static public void saveRules(OutputStream os, RuleInterface root)
    {
        RuleLogic.saveRules(os, root);
    }

    static public void saveRules(String filename, RuleInterface root)
    {
        RuleLogic.saveRules(filename, root);
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.notifications.ruleEngine.RuleInterface#getRuleText()
     */
    public String getRuleText()
    {
        return m_ruleLogic.getRuleText();
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.notifications.ruleEngine.RuleInterface#setRuleText(java.lang.String)
     */
    public void setRuleText(String ruleText)
    {
        m_ruleLogic.setRuleText(ruleText);
    }

    public void onTime(double milliseconds, Hashtable parameters)
    {
        m_ruleLogic.onTime(milliseconds, parameters);
    }

    /**
     * Public so that a subclass's evaluate() can hand the message to the attached false rules. The
     * rules shown here ignore the returned value.
     */
    public boolean doFalseRules(MessageAdaptorInterface message,
                                Hashtable parameters)
    {
        return m_ruleLogic.doFalseRules(message, parameters);
    }

    /**
     * Public so that a subclass's evaluate() can hand the message to the attached true rules. The
     * rules shown here ignore the returned value.
     */
    public boolean doTrueRules(MessageAdaptorInterface message,
                               Hashtable parameters)
    {
        return m_ruleLogic.doTrueRules(message, parameters);
    }

    public boolean aggregateTrueEvent(MessageAdaptorInterface message,
                                      Hashtable parameters)
    {
        return m_ruleLogic.aggregateTrueEvent(message, parameters);
    }

    public boolean hasAccumulatedData()
    {
        return m_ruleLogic.hasAccumulatedData();
    }

    // Other delegate methods
    public void setComputersExceed(long value)
    {
        m_ruleLogic.setComputersExceed(value);
    }

    public void setEventsExceed(long value)
    {
        m_ruleLogic.setEventsExceed(value);
    }

    public void setEveryEvent(boolean value)
    {
        m_ruleLogic.setEveryEvent(value);
    }

    public void setThrottle(boolean value)
    {
        m_ruleLogic.setThrottle(value);
    }

    public void setThrottleTimePeriod(long period)
    {
        m_ruleLogic.setThrottleTimePeriod(period);
    }

    public void setTimePeriod(long period)
    {
        m_ruleLogic.setTimePeriod(period);
    }

    /**
     * Delegate to rule logic
     */
    public void setAggregateByComputers(boolean value)
    {
        m_ruleLogic.setAggregateByComputers(value);
    }

    /**
     * Delegate to rul logic.
     */
    public void setAggregateByEvents(boolean value)
    {
        m_ruleLogic.setAggregateByEvents(value);
    }


    /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
    public int hashCode()
    {

        // Rules with equal IDs hash alike. Changing the ID with setRuleID() while the rule sits in
        // a hashed collection leaves it in the wrong bucket. A null ID throws NullPointerException
        // here.
        return this.getRuleID().hashCode();
    }

    // Private Data Members
    RuleLogic m_ruleLogic = null;

}
