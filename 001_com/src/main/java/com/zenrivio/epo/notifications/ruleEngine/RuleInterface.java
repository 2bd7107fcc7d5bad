package com.zenrivio.epo.notifications.ruleEngine;

import java.util.List;

/**
 * A rule node with an ordered true list and false list of listeners. RuleEngine matches rules
 * between two trees by getRuleID. Within one tree IDs should be unique, because on a duplicate
 * only the last one collected is matched.
 */
public interface RuleInterface extends RuleListenerInterface
{
  /**
   * Start the rule Base
   */
  public void start();

  /**
   * Stop and shutdown the ruleBase.
   * Note, you might need to call it twice.  Once to stop the timer,
   * where this call is going to cascade into the sub-rules.
   */
  public void stop();
  
  /**
   * Returns a flag indicating whether this Rule is started
   *
   * @return true is this rule is started.
   */
  public boolean isStarted();

  /**
   * Add the rule to the end of the trueList.
   *
   * @param ruleListener   rule to add.
   */
  public void addTrueRule(RuleListenerInterface ruleListener);

  /**
   * Remove the rule from the trueList.
   *
   * @param ruleListener   rule to remove.
   */
  public void removeTrueRule(RuleListenerInterface ruleListener);

  /**
   * @return the list of true rules
   */
  public List getTrueRules();
  
  /**
   * Add the rule to the end of the falseList.
   *
   * @param ruleListener   rule to add.
   */
  public void addFalseRule(RuleListenerInterface ruleListener);
  
  /**
   * Remove the rule from the falseList.
   *
   * @param ruleListener   rule to remove.
   */
  public void removeFalseRule(RuleListenerInterface ruleListener);
  
  /**
   * @return the list of false rules
   */
  public List getFalseRules();

  /**
   * Update the rules for the current engine.
   *
   * @param rules  the new rules
   */
  public void doUpdate(RuleInterface rules);
  
  
  /**
   * ID
   */
  public String getRuleID();
  
  
  /**
   * Get the RuleID as an Object
   */
  public Object getRuleIDAsObject();

  /**
   * Retrieve from the rules parameters.
   * This includes names of servers, return values, message positions, default settings.
   * @param rules Rules to retrieve
   */
  public void updateMessage(RuleInterface rules);
  


  /**
   * Update the rule with the new values
   */
  public void updateRule(RuleInterface rule);

    /**
     * Get the rule in text form.
     */
    public String getRuleText();

    /**
     * Set the rule in text form.
     */
    public void setRuleText(String ruleText);
}
