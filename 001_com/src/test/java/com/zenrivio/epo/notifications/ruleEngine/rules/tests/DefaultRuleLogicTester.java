/*
 * Uses RuleLogicTester's stub behavior unchanged, with no overrides.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

class DefaultRuleLogicTester extends RuleLogicTester {
}
