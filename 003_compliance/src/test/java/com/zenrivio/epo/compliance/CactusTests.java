/*
 * Assembles the Compliance Cactus web tests into one suite wrapped in database setup. suite()
 * loads six UI test classes by name and caches each Class in a static field, so a later call
 * reuses it. It adds them to an inner suite, wraps that suite with DatabaseTest.suite and a
 * SnowcapDbTestSetup, and returns it nested in an outer suite.
 */
package com.zenrivio.epo.compliance;

import com.zenrivio.epo.compliance.db.SnowcapDbTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit test factory for Compliance Cactus tests.
 */
public class CactusTests
{
    public static Test suite()
    {
        TestSuite webTests = new TestSuite();
        
        // Each line loads its class only while the cached field is still null, then stores it; the
        // assignment expression yields the class passed to addTestSuite.
        webTests.addTestSuite((m_addContactTestClass == null)? (m_addContactTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.AddContactTest")): m_addContactTestClass);
        webTests.addTestSuite((m_deleteContactTestClass == null)? (m_deleteContactTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.DeleteContactTest")): m_deleteContactTestClass);
        webTests.addTestSuite((m_editContactTestClass == null)? (m_editContactTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.EditContactTest")): m_editContactTestClass);
        webTests.addTestSuite((m_manualActionTestClass == null)? (m_manualActionTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.ManualActionTest")): m_manualActionTestClass);
        webTests.addTestSuite((m_addResponseTestClass == null)? (m_addResponseTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.AddResponseTest")): m_addResponseTestClass);
        webTests.addTestSuite((m_updateResponseTestClass == null)? (m_updateResponseTestClass = loadClass("com.zenrivio.epo.compliance.ui.cactustests.UpdateResponseTest")): m_updateResponseTestClass);

        // wrap w/ database
        TestSuite aggregator = new TestSuite();

        // All six web test suites run inside one shared database setup.
        aggregator.addTest(DatabaseTest.suite(webTests, new SnowcapDbTestSetup()));

        return aggregator;
    }

    static Class loadClass(String className)
    {
        try
        {
            Class jc = Class.forName(className);
            
            return jc;
        }
        catch(ClassNotFoundException cnfe)
        {
            // Rethrown as an Error, so suite() needs no checked exception, and a missing test
            // class aborts building the suite.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static Class m_addContactTestClass;
    static Class m_deleteContactTestClass;
    static Class m_editContactTestClass;
    static Class m_manualActionTestClass;
    static Class m_addResponseTestClass;
    static Class m_updateResponseTestClass;
}
