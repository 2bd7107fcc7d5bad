/*
 * Rule logic stub that adds one to the owning test's trueEventCount for each message passed to
 * onMessage and always returns true.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class TrueEventCounter extends RuleLogicTester {
  private final RuleLogicTest test;
  
  TrueEventCounter(RuleLogicTest test){
    this.test = test;
  }
  
  /*
   * Count # of true messages.
   */
  public boolean onMessage(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    test.trueEventCount++;
    return true;
  }
}
