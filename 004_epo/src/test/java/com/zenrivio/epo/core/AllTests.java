/*
 * Builds the JUnit 3 suite that runs the core tests, in two groups: plain unit tests added
 * straight to the outer suite, and database tests collected in a nested suite handed to
 * DatabaseTest.suite together with a DatabaseTestSetup. Each test class is found by its full name
 * through classForName and cached in its own static field, so only the first call to suite() looks
 * it up. Because classForName rethrows a missing class as NoClassDefFoundError, suite() needs no
 * throws clause, and a misspelled or deleted test class makes building the suite fail at once.
 */
package com.zenrivio.epo.core;

import com.zenrivio.epo.core.db.base.DatabaseTest;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * AllTests - runs all core tests.
 */

public class AllTests {
  /**
   * One cache field per test class, null until the first suite() call stores the looked-up class;
   * a new test needs a field here plus a matching line in suite().
   */
  static Class resourceBaseTestClass;
  static Class orderedKeyValueListTestClass;
  static Class stringUtilTestClass;
  static Class ipUtilTestClass;
  static Class sexpTestClass;
  static Class tokenizerTestClass;
  static Class sexpSerializerTestClass;
  static Class fileChangeTestClass;
  static Class dateParserTestClass;
  static Class sessionUtilTestClass;
  static Class mockRequestTestClass;
  static Class mockSessionTestClass;
  static Class htmlTableTestClass;
  static Class userUtilTestClass;
  static Class paginationMgrTestClass;
  static Class epoPasswordTestClass;
  static Class epoServerIniTestClass;
  static Class eventRegistrarTestClass;
  static Class epoCryptoTestClass;
  static Class spipeXmlParserTestClass;
  /**
   * Fields from here to the end of the list hold the database tests, which suite() adds to dbSuite
   * instead of to the outer suite.
   */
  static Class dbConnectionPoolTestClass;
  static Class databaseUtilTestClass;
  static Class databaseObjectTestClass;
  static Class serverInfoTestClass;
  static Class epoUserTestClass;
  static Class epoBranchNodeTestClass;
  static Class toolTestClass;
  static Class contactTestClass;
  static Class paginationStateTestClass;
  static Class toolInstanceTestClass;
  static Class toolRegistryTestClass;
  static Class epoDirNodeTestClass;
  static Class epoProductTestClass;
  static Class policyTypeTestClass;
  static Class policyObjectTestClass;
  static Class policySettingsTestClass;

  /**
   * JUnit 3 runners find this public static suite() by convention, so its name and signature must
   * stay as they are.
   */
  public static Test suite() { 
    // BasicConfigurator gives the root logger a console appender, so logging from the code under
    // test has somewhere to go; the next line then cuts output down to FATAL.
    BasicConfigurator.configure();
    /* Only FATAL messages are logged while the tests run. */
    Logger.getRootLogger().setLevel(Level.FATAL);
    // Outer suite returned to the runner; it gets the plain tests directly and the database group
    // as one wrapped test.
    TestSuite suite= new TestSuite();
    // Each line follows the same pattern: if the cached field is null, look the class up and store
    // it, otherwise reuse it. For example, on the first call resourceBaseTestClass is null, so
    // ResourceBaseTest is loaded and saved; a second call to suite() skips the lookup.
    suite.addTestSuite(( resourceBaseTestClass == null ? (resourceBaseTestClass = classForName("com.zenrivio.epo.core.util.resource.ResourceBaseTest")) : resourceBaseTestClass ));
    suite.addTestSuite(( orderedKeyValueListTestClass == null ? (orderedKeyValueListTestClass = classForName("com.zenrivio.epo.common.ui.util.OrderedKeyValueListTest")) : orderedKeyValueListTestClass ));
    suite.addTestSuite(( stringUtilTestClass == null ? (stringUtilTestClass = classForName("com.zenrivio.epo.core.util.StringUtilTest")) : stringUtilTestClass ));
    suite.addTestSuite(( ipUtilTestClass == null ? (ipUtilTestClass = classForName("com.zenrivio.epo.common.util.IPUtilTest")) : ipUtilTestClass ));
    suite.addTestSuite(( sexpTestClass == null ? (sexpTestClass = classForName("com.zenrivio.epo.core.condition.SexpTest")) : sexpTestClass ));
    suite.addTestSuite(( tokenizerTestClass == null ? (tokenizerTestClass = classForName("com.zenrivio.epo.core.condition.TokenizerTest")) : tokenizerTestClass ));
    suite.addTestSuite(( sexpSerializerTestClass == null ? (sexpSerializerTestClass = classForName("com.zenrivio.epo.core.condition.SexpSerializerTest")) : sexpSerializerTestClass ));
    suite.addTestSuite(( fileChangeTestClass == null ? (fileChangeTestClass = classForName("com.zenrivio.epo.core.util.thread.FileChangeTest")) : fileChangeTestClass ));
    suite.addTestSuite(( dateParserTestClass == null ? (dateParserTestClass = classForName("com.zenrivio.epo.core.util.DateParserTest")) : dateParserTestClass ));
    suite.addTestSuite(( sessionUtilTestClass == null ? (sessionUtilTestClass = classForName("com.zenrivio.epo.common.ui.util.SessionUtilTest")) : sessionUtilTestClass ));
    suite.addTestSuite(( mockRequestTestClass == null ? (mockRequestTestClass = classForName("com.zenrivio.epo.common.ui.util.MockRequestTest")) : mockRequestTestClass ));
    suite.addTestSuite(( mockSessionTestClass == null ? (mockSessionTestClass = classForName("com.zenrivio.epo.common.ui.util.MockSessionTest")) : mockSessionTestClass ));
    suite.addTestSuite(( htmlTableTestClass == null ? (htmlTableTestClass = classForName("com.zenrivio.epo.common.ui.tables.HtmlTableTest")) : htmlTableTestClass ));
    suite.addTestSuite(( userUtilTestClass == null ? (userUtilTestClass = classForName("com.zenrivio.epo.core.servlet.util.UserUtilTest")) : userUtilTestClass ));
    suite.addTestSuite(( paginationMgrTestClass == null ? (paginationMgrTestClass = classForName("com.zenrivio.epo.common.ui.util.PaginationMgrTest")) : paginationMgrTestClass ));
    suite.addTestSuite(( epoPasswordTestClass == null ? (epoPasswordTestClass = classForName("com.zenrivio.epo.core.db.EpoPasswordTest")) : epoPasswordTestClass ));
    suite.addTestSuite(( epoServerIniTestClass == null ? (epoServerIniTestClass = classForName("com.zenrivio.epo.core.db.EpoServerIniTest")) : epoServerIniTestClass ));
    suite.addTestSuite(( eventRegistrarTestClass == null ? (eventRegistrarTestClass = classForName("com.zenrivio.epo.core.util.event.EventRegistrarTest")) : eventRegistrarTestClass ));
    suite.addTestSuite(( epoCryptoTestClass == null ? (epoCryptoTestClass = classForName("com.zenrivio.epo.core.spipe.EpoCryptoTest")) : epoCryptoTestClass ));
    suite.addTestSuite(( spipeXmlParserTestClass == null ? (spipeXmlParserTestClass = classForName("com.zenrivio.epo.core.spipe.SpipeXmlParserTest")) : spipeXmlParserTestClass ));
    // Nested suite for the tests that need a database; it is still empty when passed on in the
    // next line.
    TestSuite dbSuite = new TestSuite();
    // dbSuite goes to DatabaseTest.suite before any test is added to it, and the lines below fill
    // it afterwards, so the database tests reach the outer suite only through the test that
    // DatabaseTest.suite returns for dbSuite.
    suite.addTest(DatabaseTest.suite(dbSuite, new DatabaseTestSetup()));
    /* Abstract tests and General DB Tests */
    dbSuite.addTestSuite(( dbConnectionPoolTestClass == null ? (dbConnectionPoolTestClass = classForName("com.zenrivio.epo.core.db.base.DbConnectionPoolTest")) : dbConnectionPoolTestClass ));
    // Same lookup-and-cache pattern as the plain tests, but added to dbSuite so they run under the
    // DatabaseTestSetup given above.
    dbSuite.addTestSuite(( databaseUtilTestClass == null ? (databaseUtilTestClass = classForName("com.zenrivio.epo.core.db.base.DatabaseUtilTest")) : databaseUtilTestClass ));
    dbSuite.addTestSuite(( databaseObjectTestClass == null ? (databaseObjectTestClass = classForName("com.zenrivio.epo.core.db.base.DatabaseObjectTest")) : databaseObjectTestClass ));
    
    /* DB Application Tests */
    dbSuite.addTestSuite(( serverInfoTestClass == null ? (serverInfoTestClass = classForName("com.zenrivio.epo.core.db.ServerInfoTest")) : serverInfoTestClass ));
    // Application-level database tests, such as users, tools, contacts and policy data, also go
    // into dbSuite and depend on the same setup.
    dbSuite.addTestSuite(( epoUserTestClass == null ? (epoUserTestClass = classForName("com.zenrivio.epo.core.db.EpoUserTest")) : epoUserTestClass ));
    dbSuite.addTestSuite(( epoBranchNodeTestClass == null ? (epoBranchNodeTestClass = classForName("com.zenrivio.epo.core.db.EpoBranchNodeTest")) : epoBranchNodeTestClass ));
    dbSuite.addTestSuite(( toolTestClass == null ? (toolTestClass = classForName("com.zenrivio.epo.common.db.ToolTest")) : toolTestClass ));
    dbSuite.addTestSuite(( contactTestClass == null ? (contactTestClass = classForName("com.zenrivio.epo.common.db.destination.ContactTest")) : contactTestClass ));
    dbSuite.addTestSuite(( paginationStateTestClass == null ? (paginationStateTestClass = classForName("com.zenrivio.epo.common.ui.util.PaginationStateTest")) : paginationStateTestClass ));
    dbSuite.addTestSuite(( toolInstanceTestClass == null ? (toolInstanceTestClass = classForName("com.zenrivio.epo.common.db.ToolInstanceTest")) : toolInstanceTestClass ));
    dbSuite.addTestSuite(( toolRegistryTestClass == null ? (toolRegistryTestClass = classForName("com.zenrivio.epo.common.db.ToolRegistryTest")) : toolRegistryTestClass ));
    // The policy tests from here to the end of the list are loaded from the policy.db package,
    // unlike the tool and contact tests before them, which come from common.db.
    dbSuite.addTestSuite(( epoDirNodeTestClass == null ? (epoDirNodeTestClass = classForName("com.zenrivio.epo.common.policy.db.EPODirNodeTest")) : epoDirNodeTestClass ));
    dbSuite.addTestSuite(( epoProductTestClass == null ? (epoProductTestClass = classForName("com.zenrivio.epo.common.policy.db.EPOProductTest")) : epoProductTestClass ));
    dbSuite.addTestSuite(( policyTypeTestClass == null ? (policyTypeTestClass = classForName("com.zenrivio.epo.common.policy.db.PolicyTypeTest")) : policyTypeTestClass ));
    dbSuite.addTestSuite(( policyObjectTestClass == null ? (policyObjectTestClass = classForName("com.zenrivio.epo.common.policy.db.PolicyObjectTest")) : policyObjectTestClass ));
    dbSuite.addTestSuite(( policySettingsTestClass == null ? (policySettingsTestClass = classForName("com.zenrivio.epo.common.policy.db.PolicySettingsTest")) : policySettingsTestClass ));
    
    // The returned suite holds the plain tests in the order they were added, followed by the
    // wrapped database group.
    return suite;
  }
  
  /**
   * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
   * @param name full name of the class
   * @return class of the specified name
   */
  static Class classForName (String name)  {
    // ClassNotFoundException is checked, so it is rethrown as the unchecked NoClassDefFoundError,
    // keeping its message with the class name; that lets each lookup sit inside a ternary
    // expression in suite().
    try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError (ex.getMessage());}
  }
}
