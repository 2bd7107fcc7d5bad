package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

/**
 * Tester that keeps every RuleLogicTester default, so evaluate reports true.
 */
class Anon4 extends RuleLogicTester {
  private final RuleLogicTest test;
  
  Anon4(RuleLogicTest test){
    this.test = test;
  }
}
