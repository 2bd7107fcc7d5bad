/*
 * Stub whose evaluate adds one to the test's eventsSent, passes the message and elements to
 * doFalseRules on the test's rule logic, ignores that result and always returns false.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class FalseEventForwarder extends RuleLogicTester {
  private final RuleLogicTest test;
  
  FalseEventForwarder(RuleLogicTest test){
    this.test = test;
  }
  
  public boolean evaluate(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    test.eventsSent++;
    test.logic.doFalseRules(mai, elements);
    return false;
  }
}
