package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;

import java.util.Hashtable;

/**
 * Public interface of the logic evaluator.
 *
 */
public interface RuleLogicInterface extends RuleInterface
{

    /**
     * Update this rule logic object with another object.
     *
     * @param newRule the new rule tha updates the rule.
     */
    public void updateRule(RuleInterface newRule);

    /**
     * Evaluate the message.
     *
     * @param message the message that needs processed.
     * @param table   a hash table that represents parameters
     *                to be modified by the rule. Typically, this table
     *                is populated by rules, or in the case of the very first
     *                rule off the root node, it contains user defined parameters.
     */
    public boolean evaluate(MessageAdaptorInterface message,
                            Hashtable table);

    /**
     * The rule has equaluated to false
     * so process all the rules in the list.
     *
     * @param message    the message that evaluated to false.
     * @param parameters a property bag that
     *                   was passed into the message handler.
     */
    public boolean doFalseRules(MessageAdaptorInterface message, Hashtable parameters);

    /**
     * The rule processing evaluated to true
     * so process all the rules in the list.
     *
     * @param message    the message that evaluated to true.
     * @param parameters a property bag that
     *                   was passed into the message handler.
     */
    public boolean doTrueRules(MessageAdaptorInterface message, Hashtable parameters);

    /**
     * The aggregation process has evluated
     * the message as true. Process the true rules.
     *
     * @param m  the message that has been processed.
     * @param pb the property bag passed into the rule
     *           processor.
     */
    public boolean aggregateTrueEvent(MessageAdaptorInterface m, Hashtable pb);

    /**
     * Call this method to flush data to the database. The
     * rule starts it's processing again.
     *
     * @param computers true if data is to be aggregated by computer.
     */
    public void setAggregateByComputers(boolean computers);

    /**
     * Call this method to set the number of unique computers
     * in the table. If the number is exceeded, the computer table
     * is flushed to the database automatically.
     *
     * @param computers a positive number.
     */
    public void setComputersExceed(long computers);

    /**
     * Call this method to flush data to the database. The
     * rule starts it's processing again.
     *
     * @param byEvent true if data is to be aggregated by message type.
     */
    public void setAggregateByEvents(boolean byEvent);

    /**
     * Call this method to set the number of unique computers
     * in the table. If the number is exceeded, the computer table
     * is flushed to the database automatically.
     *
     * @param events a positive number.
     */
    public void setEventsExceed(long events);

    /**
     * Call this method to set the rule to automatically flush every
     * event that it processes to the database.
     *
     * @param every true means every event is logged.
     */
    public void setEveryEvent(boolean every);

    /**
     * Call this method to aggregate messages received from the server
     * for the given periods of time in milliseconds.
     *
     * @param timePeriod represents the time in milliseconds
     *                   to aggregate events.
     */
    public void setTimePeriod(long timePeriod);

    /**
     * Check to see if the rule has data in the tables
     * that hasn't been flushed to the database.
     */
    public boolean hasAccumulatedData();

    /**
     * Enable/Disable throttling. Throttling allows
     * only one message to pass through every n milliseconds. By default,
     * no throttling occurs.
     * @param set  true means that throttling is in place.
     */
    public void setThrottle(boolean set);

    /**
     * Set the period for throttling. The rule only allows
     * one message to pass per throttling period.
     * @param period  the number of milliseconds to wait before allowing another
     * message to pass.
     *
     */
    public void setThrottleTimePeriod(long period);

}
