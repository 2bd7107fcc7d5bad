package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

/**
 * Tester that keeps every RuleLogicTester default, so evaluate reports true.
 */
class Anon2 extends RuleLogicTester {
  private final RuleLogicTest test;
  
  Anon2(RuleLogicTest test){
    this.test = test;
  }
}
