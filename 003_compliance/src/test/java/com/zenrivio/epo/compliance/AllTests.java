/*
 * Builds the JUnit 3 test suite for the compliance module. suite() first sets log4j so only fatal
 * messages show. It then adds UI and non-database test classes straight to a top-level TestSuite
 * and gathers the database-dependent test classes into a second TestSuite. That second suite is
 * passed with a new SnowcapDbTestSetup to DatabaseTest.suite, and the result is added to the
 * top-level suite as one final test. Every test class is looked up by its fully qualified name
 * through classForName and kept in a static Class field, so a later call to suite() in the same
 * class loader reuses the Class objects it already resolved.
 */
package com.zenrivio.epo.compliance;

import com.zenrivio.epo.compliance.db.SnowcapDbTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseTest;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AllTests
{

	/**
	 * JUnit 3 runners look for a public static suite() method and run the Test it returns. Tests
	 * run in the order they are added, so the UI tests come first, then the non-database tests,
	 * then the database group.
	 */
	public static Test suite()
	{

        // BasicConfigurator.configure attaches a console appender to the root logger, so log
        // output from the code under test has somewhere to go.
        BasicConfigurator.configure();
        // Raising the root level to FATAL mutes debug, info, warn and error output from the code
        // under test, which keeps test runs quiet. Any logger that sets its own level still
        // follows that level.
        Logger.getRootLogger().setLevel( Level.FATAL );

        // Collect Compliance UI tests
        //
        TestSuite suite = new TestSuite();

		// Each add follows the same pattern. If the cached field is null, the class is resolved by
		// name and the assignment expression hands back that Class. Otherwise the cached Class is
		// used. If a name cannot be resolved, classForName throws NoClassDefFoundError and suite()
		// fails outright, so no partial suite is returned.
		suite.addTestSuite( ( messageParserTestClass == null )
			? ( messageParserTestClass = classForName( "com.zenrivio.epo.compliance.message.MessageParserTest" ) )
			: messageParserTestClass );

		suite.addTestSuite( ( nagBeanTestClass == null )
			? ( nagBeanTestClass = classForName( "com.zenrivio.epo.compliance.ui.util.NagBeanTest" ) )
			: nagBeanTestClass );

		suite.addTestSuite( ( epoHostListTestClass == null )
			? ( epoHostListTestClass = classForName( "com.zenrivio.epo.compliance.ui.util.EpoHostListTest" ) )
			: epoHostListTestClass );

		suite.addTestSuite( ( hostPropDisplayTestClass == null )
			? ( hostPropDisplayTestClass = classForName( "com.zenrivio.epo.compliance.ui.util.HostPropDisplayTest" ) )
			: hostPropDisplayTestClass );

		suite.addTestSuite( ( networkPropDisplayTestClass == null )
			? ( networkPropDisplayTestClass = classForName( "com.zenrivio.epo.compliance.ui.util.NetworkPropDisplayTest" ) )
			: networkPropDisplayTestClass );

		suite.addTestSuite( ( addContactTestClass == null )
			? ( addContactTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.AddContactTest" ) )
			: addContactTestClass );

		suite.addTestSuite( ( addResponseTestClass == null )
			? ( addResponseTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.AddResponseTest" ) )
			: addResponseTestClass );

		suite.addTestSuite( ( deleteContactTestClass == null )
			? ( deleteContactTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DeleteContactTest" ) )
			: deleteContactTestClass );

		suite.addTestSuite( ( displayEditResponseTestClass == null )
			? ( displayEditResponseTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DisplayEditResponseTest" ) )
			: displayEditResponseTestClass );

		suite.addTestSuite( ( displayMachineDetailsTestClass == null )
			? ( displayMachineDetailsTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DisplayMachineDetailsTest" ) )
			: displayMachineDetailsTestClass );

		suite.addTestSuite( ( loginTestClass == null )
			? ( loginTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.LoginTest" ) )
			: loginTestClass );

		suite.addTestSuite( ( removeSelectedTestClass == null )
			? ( removeSelectedTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.RemoveSelectedTest" ) )
			: removeSelectedTestClass );

		suite.addTestSuite( ( removeActionsTestClass == null )
			? ( removeActionsTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.RemoveActionsTest" ) )
			: removeActionsTestClass );

		suite.addTestSuite( ( updateSubnetNameTestClass == null )
			? ( updateSubnetNameTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.UpdateSubnetNameTest" ) )
			: updateSubnetNameTestClass );

		suite.addTestSuite( ( updateMachineCommentTestClass == null )
			? ( updateMachineCommentTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.UpdateMachineCommentTest" ) )
			: updateMachineCommentTestClass );

		suite.addTestSuite( ( updateResponseTestClass == null )
			? ( updateResponseTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.UpdateResponseTest" ) )
			: updateResponseTestClass );

		suite.addTestSuite( ( validationTestClass == null )
			? ( validationTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.ValidationTest" ) )
			: validationTestClass );

		suite.addTestSuite( ( paramUtilTestClass == null )
			? ( paramUtilTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.util.ParamUtilTest" ) )
			: paramUtilTestClass );

		suite.addTestSuite( ( addCmdTestClass == null )
			? ( addCmdTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.AddCmdTest" ) )
			: addCmdTestClass );

		suite.addTestSuite( ( displayAddCmdLineTestClass == null )
			? ( displayAddCmdLineTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DisplayAddCmdLineTest" ) )
			: displayAddCmdLineTestClass );

		suite.addTestSuite( ( displayEditCmdLineTestClass == null )
			? ( displayEditCmdLineTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DisplayEditCmdLineTest" ) )
			: displayEditCmdLineTestClass );

		suite.addTestSuite( ( deleteCmdTestClass == null )
			? ( deleteCmdTestClass = classForName( "com.zenrivio.epo.compliance.ui.unittests.DeleteCmdTest" ) )
			: deleteCmdTestClass );
		
		// StringArrayTest sits in the ui.util package with the other display helpers, so it is
		// added here among the UI tests without any database setup.
		suite.addTestSuite( ( stringArrayTestClass == null )
			? ( stringArrayTestClass = classForName( "com.zenrivio.epo.compliance.ui.util.StringArrayTest" ) )
			: stringArrayTestClass );
        
		// Collect Compliance non-DB tests
		//
		suite.addTestSuite( ( subnetStatusTestClass == null )
			? ( subnetStatusTestClass = classForName( "com.zenrivio.epo.compliance.server.SubnetStatusTest" ) )
			: subnetStatusTestClass );
        
		// These tests, like the UI ones, go directly into the top-level suite. They run without
		// the database setup that wraps dbSuite.
		suite.addTestSuite( ( subnetStatusTableTestClass == null )
			? ( subnetStatusTableTestClass = classForName( "com.zenrivio.epo.compliance.server.SubnetStatusTableTest" ) )
			: subnetStatusTableTestClass );
        
		suite.addTestSuite( ( newRogueHostEventTestClass == null )
			? ( newRogueHostEventTestClass = classForName( "com.zenrivio.epo.compliance.event.concrete.NewRogueHostEventTest" ) )
			: newRogueHostEventTestClass );

		// HNSParameterizerTest lives in the db package but is added to the top-level suite, not
		// dbSuite. It therefore runs without the database setup.
		suite.addTestSuite( ( hnsParameterizerTestClass == null )
				? ( hnsParameterizerTestClass = classForName( "com.zenrivio.epo.compliance.db.HNSParameterizerTest" ) )
				: hnsParameterizerTestClass );

		suite.addTestSuite( ( eventDispatcherTestClass == null )
			? ( eventDispatcherTestClass = classForName( "com.zenrivio.epo.compliance.event.EventDispatcherTest" ) )
			: eventDispatcherTestClass );

		suite.addTestSuite( ( responseTestClass == null )
			? ( responseTestClass = classForName( "com.zenrivio.epo.compliance.event.ResponseTest" ) )
			: responseTestClass );
        
		suite.addTestSuite( ( periodicTaskTestClass == null )
			? ( periodicTaskTestClass = classForName( "com.zenrivio.epo.compliance.util.thread.PeriodicTaskTest" ) )
			: periodicTaskTestClass );
		
		// Both parser tests for the ETA action package are plain tests and are added outside the
		// database wrapper.
		suite.addTestSuite( ( nslookupParserTestClass == null )
			? ( nslookupParserTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.ETA.NslookupParserTest" ) )
			: nslookupParserTestClass );
		
		suite.addTestSuite( ( nmapParserTestClass == null )
			? ( nmapParserTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.ETA.NmapParserTest" ) )
			: nmapParserTestClass );
		
        // Provide a database context to DB tests
        //
        TestSuite dbSuite = new TestSuite();

		// Classes added to dbSuite are never added to the top-level suite directly. They reach it
		// only through the Test that DatabaseTest.suite builds from dbSuite, so they run inside
		// the database context set up by SnowcapDbTestSetup.
		dbSuite.addTestSuite( ( queryUtilTestClass == null )
			? ( queryUtilTestClass = classForName( "com.zenrivio.epo.compliance.db.QueryUtilTest" ) )
			: queryUtilTestClass );
        
		dbSuite.addTestSuite( ( schemaVersionTestClass == null )
			? ( schemaVersionTestClass = classForName( "com.zenrivio.epo.compliance.db.SchemaVersionTest" ) )
			: schemaVersionTestClass );
        
		dbSuite.addTestSuite( ( messageProcessorTestClass == null )
			? ( messageProcessorTestClass = classForName( "com.zenrivio.epo.compliance.rsd.MessageProcessorTest" ) )
			: messageProcessorTestClass );
        
		dbSuite.addTestSuite( ( messageProcessorThreadTestClass == null )
			? ( messageProcessorThreadTestClass = classForName( "com.zenrivio.epo.compliance.rsd.MessageProcessorThreadTest" ) )
			: messageProcessorThreadTestClass );

		dbSuite.addTestSuite( ( hostTestClass == null )
			? ( hostTestClass = classForName( "com.zenrivio.epo.compliance.db.HostTest" ) )
			: hostTestClass );

		dbSuite.addTestSuite( ( sensorTestClass == null )
			? ( sensorTestClass = classForName( "com.zenrivio.epo.compliance.db.SensorTest" ) )
			: sensorTestClass );

		dbSuite.addTestSuite( ( networkTestClass == null )
			? ( networkTestClass = classForName( "com.zenrivio.epo.compliance.db.NetworkTest" ) )
			: networkTestClass );

		dbSuite.addTestSuite( ( configurationTestClass == null )
			? ( configurationTestClass = classForName( "com.zenrivio.epo.compliance.db.ConfigurationTest" ) )
			: configurationTestClass );

        // From here the lines are indented with spaces instead of tabs. The calls still go to
        // dbSuite, so these tests run in the database context like the ones above.
        dbSuite.addTestSuite( ( responseDatabaseObjectTestClass == null )
			? ( responseDatabaseObjectTestClass = classForName( "com.zenrivio.epo.compliance.db.ResponseDatabaseObjectTest" ) )
			: responseDatabaseObjectTestClass );

        dbSuite.addTestSuite( ( actionStatusTestClass == null )
			? ( actionStatusTestClass = classForName( "com.zenrivio.epo.compliance.db.ActionStatusTest" ) )
			: actionStatusTestClass );

        dbSuite.addTestSuite( ( epoDatabaseTestClass == null )
			? ( epoDatabaseTestClass = classForName( "com.zenrivio.epo.compliance.db.epo.EpoDatabaseTest" ) )
			: epoDatabaseTestClass );

        dbSuite.addTestSuite( ( epoHostUtilTestClass == null )
			? ( epoHostUtilTestClass = classForName( "com.zenrivio.epo.compliance.db.epo.EpoHostUtilTest" ) )
			: epoHostUtilTestClass );

        dbSuite.addTestSuite( ( epoTaskTestClass == null )
			? ( epoTaskTestClass = classForName( "com.zenrivio.epo.compliance.db.epo.EpoTaskTest" ) )
			: epoTaskTestClass );

        dbSuite.addTestSuite( ( actionFactoryTestClass == null )
			? ( actionFactoryTestClass = classForName( "com.zenrivio.epo.compliance.db.action.ActionFactoryTest" ) )
			: actionFactoryTestClass );

        dbSuite.addTestSuite( ( actionBaseTestClass == null )
			? ( actionBaseTestClass = classForName( "com.zenrivio.epo.compliance.db.action.ActionBaseTest" ) )
			: actionBaseTestClass );

        dbSuite.addTestSuite( ( eventLogTestClass == null )
			? ( eventLogTestClass = classForName( "com.zenrivio.epo.compliance.db.EventLogTest" ) )
			: eventLogTestClass );

        dbSuite.addTestSuite( ( sexpQueryUtilTestClass == null )
			? ( sexpQueryUtilTestClass = classForName( "com.zenrivio.epo.compliance.db.SexpQueryUtilTest" ) )
			: sexpQueryUtilTestClass );

        dbSuite.addTestSuite( ( responseSetTestClass == null )
			? ( responseSetTestClass = classForName( "com.zenrivio.epo.compliance.db.io.ResponseSetTest" ) )
			: responseSetTestClass );

        // The concrete action tests in the action.concrete package are placed in dbSuite, unlike
        // the ETA parser tests in a subpackage of the same package. They receive the database
        // setup.
        dbSuite.addTestSuite( ( emailActionTestClass == null )
			? ( emailActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.EmailActionTest" ) )
			: emailActionTestClass );

        dbSuite.addTestSuite( ( exceptHostActionTestClass == null )
			? ( exceptHostActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.ExceptHostActionTest" ) )
			: exceptHostActionTestClass );

        dbSuite.addTestSuite( ( unexceptHostActionTestClass == null )
			? ( unexceptHostActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.UnexceptHostActionTest" ) )
			: unexceptHostActionTestClass );

        dbSuite.addTestSuite( ( removeHostActionTestClass == null )
			? ( removeHostActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.RemoveHostActionTest" ) )
			: removeHostActionTestClass );

        dbSuite.addTestSuite( ( externalToolActionTestClass == null )
			? ( externalToolActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.ExternalToolActionTest" ) )
			: externalToolActionTestClass );

        dbSuite.addTestSuite( ( markForActionTestClass == null )
			? ( markForActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.MarkForActionTest" ) )
			: markForActionTestClass );

        dbSuite.addTestSuite( ( unmarkForActionTestClass == null )
			? ( unmarkForActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.UnmarkForActionTest" ) )
			: unmarkForActionTestClass );

        // SubnetEventGeneratorTest is in the server package like SubnetStatusTest, but it is added
        // to dbSuite, so unlike that test it runs with the database setup.
        dbSuite.addTestSuite( ( subnetEventGeneratorTestClass == null )
			? ( subnetEventGeneratorTestClass = classForName( "com.zenrivio.epo.compliance.server.SubnetEventGeneratorTest" ) )
			: subnetEventGeneratorTestClass );
        
		dbSuite.addTestSuite( ( addToEPOTreeActionTestClass == null )
			? ( addToEPOTreeActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.AddToEPOTreeActionTest" ) )
			: addToEPOTreeActionTestClass );
		
		dbSuite.addTestSuite( ( pushEPOAgentActionTestClass == null )
			? ( pushEPOAgentActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.PushEPOAgentActionTest" ) )
			: pushEPOAgentActionTestClass );

		dbSuite.addTestSuite( ( queryEPOAgentActionTestClass == null )
			? ( queryEPOAgentActionTestClass = classForName( "com.zenrivio.epo.compliance.action.concrete.QueryEPOAgentActionTest" ) )
			: queryEPOAgentActionTestClass );
		
		// CertificateValidatorTest is the last entry in dbSuite, so it is the last class in the
		// database group.
		dbSuite.addTestSuite( ( certificateValidatorTestClass == null )
			? ( certificateValidatorTestClass = classForName( "com.zenrivio.epo.compliance.content.certificates.CertificateValidatorTest" ) )
			: certificateValidatorTestClass );
		
		// Add the DB tests, wrapped in the database setup
		//
		suite.addTest( DatabaseTest.suite( dbSuite, new SnowcapDbTestSetup() ) );

		// The returned suite holds the UI and non-database test classes in the order added,
		// followed by the wrapped database group as a single test.
		return suite;
	}

    /**
     * These fields cache the Class objects that suite() resolves by name. Each stays null until
     * suite() first reaches its add call, and is reused after that. They are package-private
     * statics with no synchronization.
     */
    static Class messageParserTestClass;
    static Class nagBeanTestClass;
    static Class epoHostListTestClass;
    static Class hostPropDisplayTestClass;
    static Class networkPropDisplayTestClass;
    static Class addContactTestClass;
    static Class addResponseTestClass;
    static Class deleteContactTestClass;
    static Class displayEditResponseTestClass;
    static Class displayMachineDetailsTestClass;
    static Class loginTestClass;
    static Class removeSelectedTestClass;
    static Class removeActionsTestClass;
    static Class updateSubnetNameTestClass;
    static Class updateMachineCommentTestClass;
    static Class updateResponseTestClass;
    static Class validationTestClass;
    static Class paramUtilTestClass;
    static Class addCmdTestClass;
    static Class displayAddCmdLineTestClass;
    static Class displayEditCmdLineTestClass;
    static Class deleteCmdTestClass;
    static Class stringArrayTestClass;
    
    /**
     * This group caches the non-database test classes that suite() adds straight to the top-level
     * suite.
     */
    static Class subnetStatusTestClass;
    static Class subnetStatusTableTestClass;
    static Class newRogueHostEventTestClass;
    static Class hnsParameterizerTestClass;
    static Class eventDispatcherTestClass;
    static Class responseTestClass;
    static Class periodicTaskTestClass;
    static Class nslookupParserTestClass;
    static Class nmapParserTestClass;

    /**
     * This group caches the classes added to dbSuite. Putting a field here does not decide its
     * grouping. Only the suite it is passed to in suite() does.
     */
    static Class queryUtilTestClass;
    static Class schemaVersionTestClass;
    static Class messageProcessorTestClass;
    static Class messageProcessorThreadTestClass;
    static Class hostTestClass;
    static Class sensorTestClass;
    static Class networkTestClass;
    static Class configurationTestClass;
    static Class responseDatabaseObjectTestClass;
    static Class actionStatusTestClass;
    static Class epoDatabaseTestClass;
    static Class epoHostUtilTestClass;
    static Class epoTaskTestClass;
    static Class actionFactoryTestClass;
    static Class actionBaseTestClass;
    static Class eventLogTestClass;
    static Class sexpQueryUtilTestClass;
    static Class responseSetTestClass;
    static Class emailActionTestClass;
    static Class exceptHostActionTestClass;
    static Class unexceptHostActionTestClass;
    static Class removeHostActionTestClass;
    static Class externalToolActionTestClass;
    static Class markForActionTestClass;
    static Class unmarkForActionTestClass;
    static Class subnetEventGeneratorTestClass;
    static Class addToEPOTreeActionTestClass;
    static Class pushEPOAgentActionTestClass;
    static Class queryEPOAgentActionTestClass;
    static Class certificateValidatorTestClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. This lets
     * the lookup sit inside the conditional expressions in suite(), which declares no checked
     * exceptions. Only the message of the original exception is carried over; it is not attached
     * as the cause.
     */
    static Class classForName( String className )
	{
		try
			{
				// Class.forName with a single argument loads through this class's own class loader
				// and initializes the class, so a failing static initializer in a test class
				// surfaces here as an error.
				return Class.forName(className);
			}
		catch ( java.lang.ClassNotFoundException cnfe )
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
	}

}
