/*
 * Rule logic stub that adds one to the owning test's falseEventCount for each message passed to
 * onMessage and always returns true.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class FalseEventCounter extends RuleLogicTester {
  private final RuleLogicTest test;
  
  FalseEventCounter(RuleLogicTest test){
    this.test = test;
  }
  
  /*
   * Count # of false messages.
   */
  public boolean onMessage(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    test.falseEventCount++;
    return true;
  }
}
