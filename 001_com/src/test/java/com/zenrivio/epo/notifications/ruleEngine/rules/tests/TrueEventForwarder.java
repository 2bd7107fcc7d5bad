/*
 * Stub whose evaluate adds one to the test's eventsSent, passes the message and elements to
 * aggregateTrueEvent on the test's rule logic, ignores that result and always returns true.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class TrueEventForwarder extends RuleLogicTester {
  private final RuleLogicTest test;
  
  TrueEventForwarder(RuleLogicTest test){
    this.test = test;
  }

  public boolean evaluate(
    MessageAdaptorInterface mai,
    Hashtable elements)
  {
    test.eventsSent++;
    test.logic.aggregateTrueEvent(mai, elements);
    return true;
  }
}
