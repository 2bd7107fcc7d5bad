/*
 * No-op implementation of RuleLogicInterface that the test counters and forwarders extend, each
 * overriding evaluate or onMessage. evaluate goes through aggregateTrueEvent to doTrueRules, which
 * returns true, so by default every message evaluates true. The list getters and rule IDs return
 * null, size returns 1 and isStarted returns true.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleListenerInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleLogicInterface;

import java.util.Hashtable;
import java.util.List;

class RuleLogicTester implements RuleLogicInterface {
  public RuleLogicTester(){
  }

  public void updateRule(RuleInterface rule){
  }
  
  public boolean evaluate(
    MessageAdaptorInterface mif,
    Hashtable elements)
  {
    // evaluate delegates instead of answering itself, so a subclass that overrides doTrueRules or
    // aggregateTrueEvent changes what evaluate returns.
    return aggregateTrueEvent(mif, elements);
  }
  
  public void start(){
  }
  public void stop(){
  }
  
  public boolean isStarted(){
    return true;
  }
  
  public void addTrueRule(RuleListenerInterface rl){
  }
  public void removeTrueRule(RuleListenerInterface rl){
  }
  
  /**
   * Returns null, not an empty list, so code that iterates the result needs a null check.
   */
  public List getTrueRules(){
    return null;
  }
  
  public void addFalseRule(RuleListenerInterface rl){
  }
  public void removeFalseRule(RuleListenerInterface rl){
  }
  
  public List getFalseRules(){
    return null;
  }
  
  public int size(){
    return 1;
  }

  public void doUpdate(RuleInterface rule) {
  }

  public String getRuleID() {
    return null;
  }
  
  public Object getRuleIDAsObject() {
    return null;
  }

  public void updateMessage(RuleInterface rule) {
  }
  
  public boolean onMessage(MessageAdaptorInterface mif,
                           Hashtable elements) {
    return true;
  }

  public void onTime(double time,
                     Hashtable elements) {
  }

  public String getRuleText() {
    return null;
  }

  public void setRuleText(String ruleText) {
  }

  /**
   * No listener is notified: the false path reports false and the true path reports true.
   */
  public boolean doFalseRules(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    return false;
  }
  public boolean doTrueRules(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    return true;
  }
  public boolean aggregateTrueEvent(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    return doTrueRules(mai, elements);
  }
  public boolean hasAccumulatedData(){
    return false;
  }
  /**
   * Throttling and aggregation settings are accepted and dropped, so hasAccumulatedData stays
   * false.
   */
  public void setComputersExceed(long lComputersExceed) {
  }

  public void setEventsExceed(long lEventsExceed) {
  }

  public void setEveryEvent(boolean bEveryEvent) {
  }

  public void setThrottle(boolean bThrottle) {
  }
  public void setThrottleTimePeriod(long period) {
  }
  public void setTimePeriod(long period) {
  }
  public void setAggregateByComputers(boolean byComputers) {
  }
  public void setAggregateByEvents(boolean byEvents) {
  }
}
