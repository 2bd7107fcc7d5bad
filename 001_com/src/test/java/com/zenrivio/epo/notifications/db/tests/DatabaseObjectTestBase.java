/*
 * Base class for JUnit database tests: each test gets its own connection from the shared
 * DatabaseTestSetup, starts from emptied tables, and has the connection closed afterwards. Static
 * factories build fully populated AlertUserRule and NotificationLog objects, plus a log variant
 * that adds aggregated event IDs, families, categories, threat names and computers. Helper
 * assertions check that objects or primitives differ, and testProperties reads column properties
 * of a DatabaseObject to check that none throws. Subclasses may use m_con only between setUp and
 * tearDown, and if they override setUp they must call this one first.
 */
package com.zenrivio.epo.notifications.db.tests;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.util.DateParser;
import com.zenrivio.epo.core.util.DateParserException;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.QueryUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.server.ActionEnvironmentTestImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DatabaseObjectTestBase extends TestCase
{
	/**
	 * Connection for the current test; null before setUp has run and again after tearDown.
	 */
	protected Connection 	m_con = null;

	public DatabaseObjectTestBase( String name)
	{
		super( name);
	}

	/**
	 *	Sets up the database for usage.
	 */
	public void setUp()
		throws Exception
	{
		// Ensure the ActionEnvironment has been set
		ActionEnvironment.setInstance( new ActionEnvironmentTestImpl());
		
		// Obtained after the ActionEnvironment is set, so any code reached during table clearing
		// already finds an instance.
		m_con = DatabaseTestSetup.instance().getConnection();

		try
		{
			removeTestData();
		}
		catch ( Exception ex)
		{
			// JUnit 3 does not call tearDown when setUp throws, so the connection is closed here
			// before rethrowing; otherwise it would stay open after a failed cleanup.
			m_con.close();
			throw ex;
		}

	}

	/**
	 *	Closes the connection established by the <code>setup</code> method.
	 */
	public void tearDown()
		throws Exception
	{
		if ( m_con != null)
		{
			m_con.close();
			// Resetting to null makes a repeated tearDown call do nothing instead of closing
			// twice.
			m_con = null;
		}		
	}

	/**
	 *	Removes all of the test data associated with this test class from
	 *	the database.
	 */
	private void removeTestData()
		throws SQLException
	{
		QueryUtil.clearAllTables( m_con);

		// The clearing is committed so that the emptied tables hold even when the connection is
		// not in auto-commit mode.
		m_con.commit();
	}

	/**
	 *	Converts the provided string to a Timestamp object.
	 *
	 *	@param time A string representing the time and date.
	 *	@return a new Timestamp object initialized to the provided string
	 */
	public static final Timestamp timestampFromString(
										String time)
		throws DateParserException
	{
		DateParser hourglass = new DateParser();
		
		// DateParser turns a string such as 2001-05-31T23:23:23.000-08:00 into a Date, whose epoch
		// milliseconds then build the Timestamp.
		return new Timestamp(hourglass.convert(time).getTime());
	}

	/**
	 *	Creates and initializes a populated alert user rule to be used
	 *	with unit testing.
	 *
	 *	@return a populated alert user rule object.
	 */
	public static final AlertUserRule createTestRule() throws DateParserException
	{
		AlertUserRule test;

		
		Boolean boolFalse = new Boolean( false);
		Boolean boolTrue = new Boolean( true);
		
		// Every value is fixed and none depends on the clock, so two calls build equal rules;
		// NumAggComputers and ModifyDate are deliberately left null.
		test = new AlertUserRule();
		test.setId( -1);
		test.setAggregate( boolTrue);
		test.setAggregationTime( new Long( 3600));
		test.setAggByComputer( boolFalse);
		test.setNumAggComputers( null);
		test.setAggByEvents( boolTrue);
		test.setNumAggEvents( new Integer( 1000));
		test.setAnyCategory( boolFalse);
		test.setAnyAlertFamily( boolTrue);
		test.setBranchNodeId( 8);
		test.setBranchNodePath( "{Directory}");
		test.setCreateDate( timestampFromString( "2001-05-31T23:23:23.000-08:00"));
		test.setDescription( "The sys admin is out to lunch.");
		test.setEnabled( true);
		test.setModifyDate( null);
		test.setRuleName( "AlertUserRule 0001");
		test.setPriority( 1);
		test.setThreatExp( "begins with");
		test.setThreatText( "monkey");
		test.setThrottle( true);
		test.setThrottleTime( new Long(600));
		test.setWorkstationOS( boolFalse);
		test.setServerOS( boolTrue);
		test.setUnknownOS( boolTrue);

		return test;
	}

	/**
	 *	Creates and returns a populated NotificationLog object
	 */
	public static final NotificationLog createTestLog() throws DateParserException
	{
		NotificationLog test;

		
		test = new NotificationLog();
		test.setNotificationType( "smtp");
		test.setNotificationDetails( "Standare E-Mail");
		test.setNotificationRecipients( "bob@example.com");
		test.setStatus( 14);
		// Integer division then multiplication drops the milliseconds, e.g. 1712345678901 becomes
		// 1712345678000; this also means each call gives a different send time, unlike the fixed
		// rule fields.
		test.setTimeNotificationSent( (System.currentTimeMillis()/1000) * 1000);	// Truncate milliseconds
		test.setPriority( 3);
		test.setNotificationRuleId( 8);
		test.setNotificationRuleName( "Alert On Anything Rule");
		test.setSiteId( 7);
		test.setSiteNodeName( "Directory");
		test.setBranchNodePath( "Directory");
		test.setReceivedProductFamilies( ":FAMONE:");
		test.setReceivedEventCategories( ":CATONE:");
		test.setFirstEventTime( timestampFromString( "2004-03-29T23:23:23.000-08:00"));
		test.setReceivedNumComputers( 1400);
		test.setReceivedNumEvents( 67000000);
		test.setConfiguredProductFamilies( ":FAMONE:FAMTWO:FAMTHREE:");
		test.setConfiguredEventCategories( ":FAMTWO:CATTWO:CATTHRE:");
		test.setThreatText( "Beagle");
		test.setThreatTextOperator( "contains");
		test.setReceivedThreatNames( "Beagle;Harpy;Netsky");
		test.setSourceComputers( "larry;curly;mo");
		test.setAffectedComputerIPs( "192.168.1.1;192.16.1.2;192.168.1.3");
		test.setAffectedComputerNames( "one;two;three");
		test.setAffectedObjects( "obj1;obj2;obj3");
		test.setAdditionalInformation( "more;and more;and then more");
		test.setMessageSubject( "Alert! Barbarians at the gate!");
		test.setMessageBody( "The little brown cow jumped over the fence, and so did 1400 of our computers!");
		test.setActionOutput( "NMap found an XBox sneaking on your network at xxx");
		test.setEventIDs( "1001;1002;1003;1004;1005");
		test.setEventDescriptions( "desc1;description number two;D#3");
		
		return test;
	}

	public static final NotificationLog createAggregatedTestLog() throws DateParserException
	{
		NotificationLog test;
		
		
		// Starts from createTestLog so all base fields match, then replaces both configured lists
		// and calls the add methods on top of the values already set there.
		test = createTestLog();
		test.setConfiguredProductFamilies( ":DRAHN:EPOAGENT:EPOSERVER:VSCAN:UNKNOWN_PRODUCT:");
		test.setConfiguredEventCategories( ":NON_COMPLIANCE:NORMAL_OPERATION:SOFTWARE_DEPLOY_FAILED:VIRUS_DETECTED_NOT_REMOVED:UNKNOWN_CATEGORY:");

		test.addEventID( "50");
		test.addEventID( "53");
		test.addEventID( "475");
		test.addEventID( "464");
		test.addEventID( "13000");
		test.addEventID( "52");
		test.addEventID( "13201");
		test.addEventID( "466");
		test.addEventID( "13305");
		test.addEventID( "13500");
		test.addEventID( "13256");
		test.addEventID( "8");
		test.addEventID( "51");
		
		test.addReceivedProductFamily( "EPOSERVER");
		test.addReceivedProductFamily( "VSCAN");
		
		test.addReceivedEventCategory( "VIRUS_DETECTED_NOT_REMOVED");
		test.addReceivedEventCategory( "NON_COMPLIANCE");
		
		test.addThreatName( "Beagle");
		test.addThreatName( "Nachi");
		test.addThreatName( "Wowzer");
		
		test.addSourceComputer( "192.168.1.1");
		test.addSourceComputer( "192.168.1.100");
		test.addSourceComputer( "192.168.1.104");
		test.addSourceComputer( "192.168.1.120");
		test.addSourceComputer( "192.168.1.101");
		
		test.addAffectedComputerIP( "192.168.1.2");
		test.addAffectedComputerIP( "192.168.1.3");
		test.addAffectedComputerIP( "192.168.1.4");
		test.addAffectedComputerIP( "192.168.1.5");
		test.addAffectedComputerIP( "192.168.1.6");
		test.addAffectedComputerIP( "192.168.1.7");
		
		test.addAffectedComputerNames( "Stealth Bunny");
		test.addAffectedComputerNames( "L33t lU5or");
		
		return test;
	}


	public static final void assertNotEquals( Object a, Object b)
	{
		// A single null means the values differ, so the check passes at once; two nulls count as
		// equal and fail.
		if ( a == null && b != null)		{ return; }
		if ( a != null && b == null)		{ return; }
		if ( a == null && b == null)		{ Assert.fail( "Expected to be unequal; got two nulls!"); }

		// Only reached with a non-null a, because Assert.fail throws in the both-null case.
		if ( a.equals( b))
		{
			Assert.fail( "Expected to be non-equal:" + a + " " + b);
		}
	}

	public static final void assertNotEquals( int i1, int i2)
	{
			// The primitive overloads box their arguments and reuse the object version, so
			// assertNotEquals(3, 3) fails with the message "Expected to be non-equal:3 3".
			assertNotEquals( new Integer( i1), new Integer( i2));
	}

	public static final void assertNotEquals( long l1, long l2)
	{
		assertNotEquals( new Long( l1), new Long( l2));
	}

	public static final void assertNotEquals( boolean b1, boolean b2)
	{
		assertNotEquals( new Boolean( b1), new Boolean( b2));
	}

	public void testProperties( DatabaseObject o)
	{
		// Reads properties from index 1 up to getNumColumns() minus 1; any exception fails the
		// test, naming the class and index that broke.
		for (int i=1; i < o.getNumColumns(); ++i)
		{
			try
			{
				o.getProperty( i);
			}
			catch ( Exception ex)
			{
				Assert.fail( "Error:" + ex + "getProperty failed for class " + o.getClass().toString() + " property index:" + i);
			}
		}

	}

}
