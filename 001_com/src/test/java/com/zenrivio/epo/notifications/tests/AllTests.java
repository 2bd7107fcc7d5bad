/*
 * Builds the JUnit 3 test suite for the notifications code in two parts. The first part is a flat
 * list of test classes that run directly in the outer suite. The second part is a nested suite
 * that DatabaseTest.suite wraps with a SaltDbTestSetup, so those tests run inside the database
 * test setup. Every test class is loaded by name through classForName and kept in its own static
 * Class field, so a later call to suite() reuses classes already loaded. Log4j is set up before
 * any test class is loaded.
 */
package com.zenrivio.epo.notifications.tests;

import com.zenrivio.epo.notifications.db.tests.DatabaseTest;
import com.zenrivio.epo.notifications.db.tests.SaltDbTestSetup;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AllTests {

    /**
     * JUnit 3 runners find this public static suite() method by reflection and run the Test it
     * returns, so its signature must stay as it is.
     */
    public static Test suite() {
        
        // BasicConfigurator.configure attaches a console appender to the root logger. The next
        // line raises the root level to WARN, so only warnings and errors from the code under test
        // reach the console.
        BasicConfigurator.configure();
        Logger.getRoot().setLevel( Level.WARN);
	    // TestSuite runs its children in the order they are added, so the order of the
	    // addTestSuite lines below is the run order.
	    TestSuite suite = new TestSuite();
		

		// Each entry follows the same pattern. If the cache field is non-null, that class is
		// reused; otherwise classForName loads it and the assignment inside the conditional stores
		// it. A class name that cannot be found aborts building the whole suite rather than
		// skipping that entry.
		suite.addTestSuite(iniFileTestClass != null ? iniFileTestClass : (iniFileTestClass = classForName("com.zenrivio.epo.utility.ini.tests.IniFileTest")));
		suite.addTestSuite(testGenericMessageAdaptorClass != null ? testGenericMessageAdaptorClass : (testGenericMessageAdaptorClass = classForName("com.zenrivio.epo.notifications.ruleEngine.tests.TestGenericMessageAdaptor")));
		suite.addTestSuite(testRuleEngineClass != null ? testRuleEngineClass : (testRuleEngineClass = classForName("com.zenrivio.epo.notifications.ruleEngine.tests.TestRuleEngine")));
		suite.addTestSuite(iniFixtureTestClass != null ? iniFixtureTestClass : (iniFixtureTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.messages.tests.IniFixtureTest")));
		suite.addTestSuite(jDomFixtureTestClass != null ? jDomFixtureTestClass : (jDomFixtureTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.messages.tests.JDomFixtureTest")));
		suite.addTestSuite(ruleLogicTestClass != null ? ruleLogicTestClass : (ruleLogicTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.rules.tests.RuleLogicTest")));
		suite.addTestSuite(logActionTestClass != null ? logActionTestClass : (logActionTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.rules.tests.LogActionTest")));
		suite.addTestSuite(smtpActionTestClass != null ? smtpActionTestClass : (smtpActionTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.rules.tests.SMTPActionTest")));

		// These classes still go into the outer suite, so they run without the database setup.
		// Adding here a test that needs the database would run it outside that setup.
		suite.addTestSuite(mappingUtilTestClass != null ? mappingUtilTestClass : (mappingUtilTestClass = classForName("com.zenrivio.epo.notifications.db.tests.MappingUtilTest")));
		suite.addTestSuite(createContactTestClass != null ? createContactTestClass : (createContactTestClass = classForName("com.zenrivio.epo.notifications.ui.unittests.CreateContactTest")));
		suite.addTestSuite(createSnmpServerTestClass != null ? createSnmpServerTestClass : (createSnmpServerTestClass = classForName("com.zenrivio.epo.notifications.ui.unittests.CreateSnmpServerTest")));
		suite.addTestSuite(createEmailTestClass != null ? createEmailTestClass : (createEmailTestClass = classForName("com.zenrivio.epo.notifications.ui.unittests.CreateEmailTest")));
		suite.addTestSuite(createSnmpTrapTestClass != null ? createSnmpTrapTestClass : (createSnmpTrapTestClass = classForName("com.zenrivio.epo.notifications.ui.unittests.CreateSnmpTrapTest")));
		suite.addTestSuite(createExtToolTestClass != null ? createExtToolTestClass : (createExtToolTestClass = classForName("com.zenrivio.epo.notifications.ui.unittests.CreateExtToolTest")));
		suite.addTestSuite(summaryRowTestClass != null ? summaryRowTestClass : (summaryRowTestClass = classForName("com.zenrivio.epo.notifications.ui.tags.SummaryRowTest")));
		suite.addTestSuite(tabsTestClass != null ? tabsTestClass : (tabsTestClass = classForName("com.zenrivio.epo.notifications.ui.util.TabsTest")));
		suite.addTestSuite(alertUserRulePropDisplayTestClass != null ? alertUserRulePropDisplayTestClass : (alertUserRulePropDisplayTestClass = classForName("com.zenrivio.epo.notifications.ui.util.AlertUserRulePropDisplayTest")));
		suite.addTestSuite(formattedHashtableTestClass != null ? formattedHashtableTestClass : (formattedHashtableTestClass = classForName("com.zenrivio.epo.utility.hashtable.tests.FormattedHashtableTest")));
		suite.addTestSuite(machineTypeParserTestClass != null ? machineTypeParserTestClass : (machineTypeParserTestClass = classForName("com.zenrivio.epo.notifications.util.tests.MachineTypeParserTest")));

		
		// tests in this suite run inside the database test setup
		TestSuite dbTestSuite = new TestSuite();
		// Classes added to dbTestSuite run only through the wrapper built below. They execute in
		// this listed order, beginning with SchemaVersionTest.
		dbTestSuite.addTestSuite(schemaVersionTestClass != null ? schemaVersionTestClass : (schemaVersionTestClass = classForName("com.zenrivio.epo.notifications.db.tests.SchemaVersionTest")));
		dbTestSuite.addTestSuite(alertingConfigTestClass != null ? alertingConfigTestClass : (alertingConfigTestClass = classForName("com.zenrivio.epo.notifications.db.tests.AlertingConfigTest")));
		dbTestSuite.addTestSuite(alertUserRuleTestClass != null ? alertUserRuleTestClass : (alertUserRuleTestClass = classForName("com.zenrivio.epo.notifications.db.tests.AlertUserRuleTest")));
		
		dbTestSuite.addTestSuite(notificationTargetTestClass != null ? notificationTargetTestClass : (notificationTargetTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.rules.tests.NotificationTargetTest")));

		dbTestSuite.addTestSuite(eventCategoryTestClass != null ? eventCategoryTestClass : (eventCategoryTestClass = classForName("com.zenrivio.epo.notifications.db.tests.EventCategoryTest")));
		dbTestSuite.addTestSuite(snmpServerTestClass != null ? snmpServerTestClass : (snmpServerTestClass = classForName("com.zenrivio.epo.notifications.db.tests.SnmpServerTest")));
		dbTestSuite.addTestSuite(notificationLogTestClass != null ? notificationLogTestClass : (notificationLogTestClass = classForName("com.zenrivio.epo.notifications.db.tests.NotificationLogTest")));
		dbTestSuite.addTestSuite(mappingUtilDbTestClass != null ? mappingUtilDbTestClass : (mappingUtilDbTestClass = classForName("com.zenrivio.epo.notifications.db.tests.MappingUtilDbTest")));
		dbTestSuite.addTestSuite(alertAliasMappingTestClass != null ? alertAliasMappingTestClass : (alertAliasMappingTestClass = classForName("com.zenrivio.epo.notifications.db.tests.AlertAliasMappingTest")));
		
		dbTestSuite.addTestSuite(eventCategoryCacheTestClass != null ? eventCategoryCacheTestClass : (eventCategoryCacheTestClass = classForName("com.zenrivio.epo.utility.cache.tests.EventCategoryCacheTest")));
		dbTestSuite.addTestSuite(alertAliasMapingCacheTestClass != null ? alertAliasMapingCacheTestClass : (alertAliasMapingCacheTestClass = classForName("com.zenrivio.epo.utility.cache.tests.AlertAliasMapingCacheTest")));
		dbTestSuite.addTestSuite(ruleEngineTestClass != null ? ruleEngineTestClass : (ruleEngineTestClass = classForName("com.zenrivio.epo.notifications.ruleEngine.service.tests.RuleEngineTest")));
		
		dbTestSuite.addTestSuite(resourceTestClass != null ? resourceTestClass : (resourceTestClass = classForName("com.zenrivio.epo.notifications.util.tests.ResourceTest")));

		// DatabaseTest.suite receives the inner suite together with a new SaltDbTestSetup. The
		// Test it returns is added as a single entry, so every database test runs after the 19
		// tests added above.
		Test dbSuite = DatabaseTest.suite(dbTestSuite, new SaltDbTestSetup() );
		suite.addTest(dbSuite);

        return suite;
    }
    
    /**
     * Cache of loaded test classes, one field per entry in the outer suite. Each field is null
     * until the first call to suite() fills it. The fields use the raw Class type, which is what
     * classForName returns.
     */
    static Class iniFileTestClass;
    static Class testGenericMessageAdaptorClass;
    static Class testRuleEngineClass;
    static Class iniFixtureTestClass;
    static Class jDomFixtureTestClass;
    static Class ruleLogicTestClass;
    static Class logActionTestClass;
    static Class smtpActionTestClass;
    static Class mappingUtilTestClass;
    static Class createContactTestClass;
    static Class createSnmpServerTestClass;
    static Class createEmailTestClass;
    static Class createSnmpTrapTestClass;
    static Class createExtToolTestClass;
    static Class summaryRowTestClass;
    static Class tabsTestClass;
    static Class alertUserRulePropDisplayTestClass;
    static Class formattedHashtableTestClass;
    static Class machineTypeParserTestClass;
    
    /**
     * Cache fields for the 13 classes placed in the database suite. They are filled the same way
     * as the fields above.
     */
    static Class schemaVersionTestClass;
    static Class alertingConfigTestClass;
    static Class alertUserRuleTestClass;
    static Class notificationTargetTestClass;
    static Class eventCategoryTestClass;
    static Class snmpServerTestClass;
    static Class notificationLogTestClass;
    static Class mappingUtilDbTestClass;
    static Class alertAliasMappingTestClass;
    static Class eventCategoryCacheTestClass;
    static Class alertAliasMapingCacheTestClass;
    static Class ruleEngineTestClass;
    static Class resourceTestClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, which is an unchecked
     * Error. This lets the call sit inside the conditional expressions in suite() without a throws
     * clause or a try block. Only the message text of the original exception is carried over.
     */
    static Class classForName(String s)
    {
        try
        {
            // The one-argument Class.forName uses the class loader of AllTests and initializes the
            // class. Any static initializer in a test class therefore runs here, while the suite
            // is being built.
            return Class.forName( s );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
