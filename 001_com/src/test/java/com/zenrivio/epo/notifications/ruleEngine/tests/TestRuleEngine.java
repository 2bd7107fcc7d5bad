/*
 * JUnit 3 tests for RuleEngine cover starting and stopping, adding and removing true and false
 * rules, and saving, loading and merging rule trees as XML under etc/UnitTestFiles. testSaveRules
 * and testLoadRules share state through Test.xml: the load test expects the five rules the save
 * test writes, so it depends on that test running first or on a prepared copy of the file. The
 * update test reads two prepared files and writes two .out files beside them.
 */
package com.zenrivio.epo.notifications.ruleEngine.tests;

import com.zenrivio.epo.notifications.ruleEngine.RuleEngine;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleBase;

import java.beans.ExceptionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.TestCase;

public class TestRuleEngine extends TestCase {
	static final int RULE_MAX = 1000;

	public TestRuleEngine(String name) {
		super(name);
	}

	public void testStartUpAndShutdown() {
		RuleEngine ruleEngine = new RuleEngine();
		assertFalse("ruleEngine initally shows it is stopped.", ruleEngine
				.isStarted());
		ruleEngine.start();
		assertTrue("ruleEngine shows it is started after start().", ruleEngine
				.isStarted());
		// Busy-waits about four seconds so the started engine runs a while before stop(); the loop
		// spins the CPU rather than sleeping.
		double stopTime = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < stopTime) {
		}
		ruleEngine.stop();
		assertFalse("ruleEngine shows it is stopped after stop().", ruleEngine
				.isStarted());
	}

	public void testRuleAddAndRemoveTrueRules() {
		RuleEngine ruleEngine = new RuleEngine();
		assertEquals("Initial rule count is 0", 0, ruleEngine.size());
		RuleBase rule = new RuleBase();
		ruleEngine.addTrueRule(rule);
		assertEquals("After adding a true rule count is 1", 1, ruleEngine
				.size());
		// The test expects adding the identical rule object again to leave the count at 1.
		ruleEngine.addTrueRule(rule);
		assertEquals("After adding same true rule count is still 1", 1,
				ruleEngine.size());
		RuleBase rule2 = new RuleBase();
		ruleEngine.addTrueRule(rule2);
		assertEquals("After adding another true rule count is 2", 2, ruleEngine
				.size());
		// Only rule2 is removed, so the first rule remains and the count drops from 2 to 1.
		ruleEngine.removeTrueRule(rule2);
		assertEquals("After removing original true rule count is 1", 1,
				ruleEngine.size());
	}

	public void testRuleAddAndRemoveFalseRules() {
		RuleEngine ruleEngine = new RuleEngine();
		assertEquals("Initial rule count is 0", 0, ruleEngine.size());
		RuleBase rule = new RuleBase();
		ruleEngine.addFalseRule(rule);
		assertEquals("After adding a false rule count is 1", 1, ruleEngine
				.size());
		ruleEngine.addFalseRule(rule);
		assertEquals("After adding same false rule count is still 1", 1,
				ruleEngine.size());
		RuleBase rule2 = new RuleBase();
		ruleEngine.addFalseRule(rule2);
		assertEquals("After adding another false rule count is 2", 2, ruleEngine
				.size());
		ruleEngine.removeFalseRule(rule2);
		assertEquals("After removing original false rule count is 1", 1,
				ruleEngine.size());
	}

	public void testSaveRules() {
		RuleEngine ruleEngine = new RuleEngine();
		// size() is expected to count nested rules: two top-level true rules, one false rule and
		// the two children of nestedRule make 5.
		RuleBase nestedRule = new RuleTest();
		ruleEngine.addTrueRule(nestedRule);
		ruleEngine.addFalseRule(new RuleTest());
		// Children are added after nestedRule went into the engine; they are still counted because
		// the engine holds that same object.
		nestedRule.addTrueRule(new RuleTest());
		nestedRule.addTrueRule(new RuleTest());
		ruleEngine.addTrueRule(new RuleTest());
		assertEquals("Preparing to save 5 rules", 5, ruleEngine.size());
		try {
			OutputStream outStrm = new BufferedOutputStream(
					new FileOutputStream("etc/UnitTestFiles/Test.xml"));
			ruleEngine.saveRules(outStrm);
			outStrm.close();
		} catch (FileNotFoundException e) {
			fail("Can't open output file");
		} catch (IOException e) {
			fail("Can't close output file");
		}
	}

	public void testLoadRules() {
		RuleEngine ruleEngine = new RuleEngine();
		try {
			InputStream inStrm = new BufferedInputStream(new FileInputStream(
					"etc/UnitTestFiles/Test.xml"));
			ruleEngine.loadRules(inStrm);
			inStrm.close();
		} catch (FileNotFoundException e) {
			fail("Can't open input file");
		} catch (IOException e) {
			fail("Can't close input file");
		}
		// Matches the five rules written by testSaveRules.
		assertEquals("Load 5 rules", 5, ruleEngine.size());
	}

	public void testUpdateRules() {
		// The listener only prints exceptions, so load problems do not fail the test at this
		// point.
		RuleTest currentRule = (RuleTest) RuleBase.loadRules(
				"etc/UnitTestFiles/TestUpd1.xml", new ExceptionListener() {
					public void exceptionThrown(Exception ex) {
						ex.printStackTrace();
					}
				});
		// Distinct public and private text lets the merge below show which of the two survives.
		currentRule.setRuleText("public testing testing");
		currentRule._setPrivatData("private testing testing");
		RuleBase.saveRules("etc/UnitTestFiles/TestUpd1.out", currentRule);
		RuleTest updRule = (RuleTest) RuleBase.loadRules(
				"etc/UnitTestFiles/TestUpd2.xml", new ExceptionListener() {
					public void exceptionThrown(Exception ex) {
						ex.printStackTrace();
					}
				});
		// Merges currentRule into updRule; the asserts expect the private data to carry over while
		// the public rule text is not taken from currentRule.
		RuleBase.updateRules(updRule, currentRule);
		RuleBase.saveRules("etc/UnitTestFiles/TestUpd2.out", updRule);
		assertEquals("Private text is preserved", "private testing testing",
				updRule._getPrivatData());
		assertEquals("Public text is replaced",
				false, "public testing testing".equals(updRule.getRuleText()));
	}

	int trueMessages = 0;

	int falseMessages = 0;

	/**
	 * Only prints the class name; it runs none of the tests.
	 */
	public static void main(String[] args) {
		System.out.print("TestRuleEngine!" + "\n");
	}
}
