/*
 * Builds the Compliance performance suite from two test classes loaded by name and cached in
 * static fields. The message parser test is added directly. The message processor test is wrapped
 * with DatabaseTest.suite and a SnowcapDbTestSetup before being nested in the same outer suite.
 */
package com.zenrivio.epo.compliance;

import com.zenrivio.epo.compliance.db.SnowcapDbTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit test factory for Compliance performance tests.
 */
public class PerfTests
{
    public static Test suite()
    {
        TestSuite tests1 = new TestSuite();
        
        tests1.addTestSuite((m_messageParserPerfTestClass == null)? (m_messageParserPerfTestClass = loadClass("com.zenrivio.epo.compliance.message.MessageParserPerfTest")): m_messageParserPerfTestClass);
        
        TestSuite tests2 = new TestSuite();
        
        tests2.addTestSuite((m_messageProcessorPerfTestClass == null)? (m_messageProcessorPerfTestClass = loadClass("com.zenrivio.epo.compliance.rsd.MessageProcessorPerfTest")): m_messageProcessorPerfTestClass);

       // Only tests2 is wrapped, so the database setup surrounds the processor test but not the
       // parser test.
       tests1.addTest(DatabaseTest.suite(tests2, new SnowcapDbTestSetup()));

        return tests1;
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
            // Converts the checked exception into an Error, so a missing test class stops suite
            // building without suite() declaring it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static Class m_messageParserPerfTestClass;
    static Class m_messageProcessorPerfTestClass;
}
