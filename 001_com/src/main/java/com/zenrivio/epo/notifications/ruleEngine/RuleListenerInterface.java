package com.zenrivio.epo.notifications.ruleEngine;

import java.util.Hashtable;

/**
 * A handler that can be notified when a condition cross a threshold.
 */
public interface RuleListenerInterface
{
	
  /**
   * Customer calls this when the rule threshold is crossed.
   *
   * @param mi       information about the message that caused this rule to
   *                 trigger.
   * @param context     streams be used for output if any.
   *
   * @return true The rule returns this from the onMessage method
   *         automatically.  The user can return true to
   *         indicate that all is ok.  A fulls usually
   *         indicate somethign is wrong.
   */
  public boolean onMessage(MessageAdaptorInterface mi, Hashtable context);
  
    /**
     * Called every N milliseconds.  N is system specific.  This is uses
     * for rules like server is down, which should alarm every 2 seconds
     * or so,
     *
     * @param now     timestamp in milliseconds
     * @param context  all return values and output streams.
     */
  public void onTime(double now, Hashtable context);

    /**
     * Number of rules counted by this listener. RuleEngine.size returns its rules' value minus
     * one, taking the root RuleBase to be included in the count.
     */
    public int size();
}
