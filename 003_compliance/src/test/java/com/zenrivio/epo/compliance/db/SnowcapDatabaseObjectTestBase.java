/*
 * Shared JUnit base for compliance database tests. Before each test, setUp clears the tables
 * through QueryUtil and commits, and it closes the connection if that fails. The static factories
 * build fixed Host, Sensor, Network and EventLog objects with known field values for tests to
 * store and compare. testProperties reads each indexed property of a DatabaseObject and turns any
 * exception into a test failure.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseObjectTestBase;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.DateParser;
import com.zenrivio.epo.core.util.DateParserException;

import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Assert;

public class SnowcapDatabaseObjectTestBase
    extends DatabaseObjectTestBase
{
    //--- Constructor(s) ---

    public SnowcapDatabaseObjectTestBase( String name )
    {
        super( name );
    }

    //--- Test Setup ---

    public void setUp()
        throws Exception
    {
        // The base setup must run first, since removeTestData works through m_con.
        super.setUp();

        try {
            removeTestData();
        } catch( Exception e ) {

            /**
               Errors in setup can't be ignored, so close the connection and
               re-throw the exception.
            */

            DatabaseUtil.close( m_con );
            // Setting m_con to null keeps the closed connection out of the field before the
            // exception is rethrown.
            m_con = null;

            throw( e );
        }
    }

    private void removeTestData()
        throws SQLException
    {
        // remove test data from tables
        QueryUtil.clearAllTables( m_con );
        // Committing keeps the deletions even if the test later rolls back its own work, so each
        // test starts from cleared tables.
        m_con.commit();
    }

    //--- Test data creators ---
    public static final Host createTestHost()
        throws DateParserException, IPFormatException
    {
        Host h = new Host();
        h.setId( -1 );  // obviously a nonexistant ID, doesn't mean anything
        h.setMAC( "000000ffffff" );
        h.setNetworkAddress( "192.168.1.101" );
        h.setProtocolID( 1 );
        h.setNetbiosName( "rogue" );
        h.setDnsName( "rogue.foo.com" );
        h.setLastDetectTime( timestampFromString( "2002-05-03T07:11:11.000-08:00" ) );
        // First detect time copies the last detect time, so this host was first and last seen at
        // the same moment.
        h.setFirstDetectTime( h.getLastDetectTime() );
        h.setNetworkID( null );
        h.setException( false );
        h.setDeleted( false );
        h.setEpoIndex( null );
        h.setComments( "I am rogue" );
        h.setOSInfo( "Windows","NT", "2000 Pro" );

        h.setNetbiosComment( "nb comment" );
        h.setUsers( "Al,Bob" );
        h.setDomain( "domainA" );
        h.setSid( "111111112222222233333333444444445555555566666666" );
        h.setFirstRogueTime( timestampFromString( "2002-12-25T12:00:12.000-08:00" ) );
        h.setRogueType( 0 );
        h.setLastAgentCom( timestampFromString( "2003-09-16T12:00:12.000-08:00" ) );
        h.setMarkedForAction( 1 );
        return( h );
    }

    /**
     * Differs from createTestHost in most text, time and flag fields, with exception and deleted
     * set to true and rogue type and marked-for-action swapped, so tests can tell the two rows
     * apart. Id, protocol, network and EPO index match the first host.
     */
    public static final Host createTestHost2()
        throws DateParserException, IPFormatException
    {
        Host h = new Host();
        h.setId( -1 );  // obviously a nonexistant ID, doesn't mean anything
        h.setMAC( "dd0000dddddd" );
        h.setNetworkAddress( "10.1.2.3" );
        h.setProtocolID( 1 );
        h.setNetbiosName( "dog" );
        h.setDnsName( "dog.bark.com" );
        h.setLastDetectTime( timestampFromString( "2000-04-20T16:20:00.000-08:00" ) );
        h.setFirstDetectTime( h.getLastDetectTime() );
        h.setNetworkID( null );
        h.setException( true );
        h.setDeleted( true );
        h.setEpoIndex( null );
        h.setComments( "I'm not rogue" );
        h.setOSInfo( "Linux","Redhat", "7.1" );

        h.setNetbiosComment( "my comment" );
        h.setUsers( "Chris,Dan" );
        h.setDomain( "domainB" );
        h.setSid( "444444445555555566666666111111112222222233333333" );
        h.setFirstRogueTime( timestampFromString( "2002-07-04T16:20:20.000-08:00" ) );
        h.setRogueType( 1 );
        h.setLastAgentCom( timestampFromString( "2000-01-01T12:00:12.000-08:00" ) );
        h.setMarkedForAction( 0 );
        return( h );
    }

    /**
     * Only parentId varies. It goes through unchanged as the first Sensor constructor argument,
     * and every other argument is fixed.
     */
    public static final Sensor createTestSensor( int parentId )
        throws DateParserException
    {
        return( new Sensor( parentId,
			    "123456abcdef",
			    "sensor",
			    "192.168.1.1",
			    "Windows",
			    "NT",
			    "2000 Pro",
			    timestampFromString( "2003-03-13T10:35:20.000-08:00" ),
			    "domainA",
			    "111111112222222233333333444444445555555566666666",
        "11223344-aabb-ccdd-eeff-556677889900" ) );
    }

    /**
     * Same shape as createTestSensor, with a different set of fixed values.
     */
    public static final Sensor createTestSensor2( int parentId )
        throws DateParserException
    {
        return( new Sensor( parentId,
            "112233aabbcc",
            "sensor2",
            "10.10.10.10",
            "Linux",
            "Redhat",
            "6.5",
            timestampFromString("2002-02-12T10:25:30.000-08:00"),
            "domainB",
            "444444445555555566666666111111112222222233333333",
            "aabbccdd-eeff-0011-2233-445566778899") );
    }

    /**
     * This network is covered and createTestNetwork2 is not, so tests can check both states of the
     * flag.
     */
    public static final Network createTestNetwork()
    {
        Network n = new Network();
        n.setNetworkName( "Fred" );
        n.setNetworkAddress( "192.168.1.0" );
        n.setSubnetMask( "255.255.255.0" );
        n.setCovered( true );
        return( n );
    }

    public static final Network createTestNetwork2()
    {
        Network n = new Network();
        n.setNetworkName( "George" );
        n.setNetworkAddress( "10.0.0.0" );
        n.setSubnetMask( "255.0.0.0" );
        n.setCovered( false );
        return( n );
    }
	
    /**
     * The first EventLog argument is always 1. Only the host, sensor and last event ids come from
     * the caller.
     */
    public static final EventLog createTestEventLog(int hostId, int sensorId, int lastEventId)
    {
        return(new EventLog(1, hostId, sensorId, lastEventId));
    }

    public static final Timestamp timestampFromString( String v )
	throws DateParserException
    {
        // DateParser failures surface as DateParserException. The Timestamp is built from the
        // parsed Date's millisecond time.
        DateParser dp = new DateParser();
        // Convert to a Date first
        return( new Timestamp( dp.convert( v ).getTime() ) );
    }

    //--- Test Helpers ---

    public void testProperties( DatabaseObject o )
    {
        // Indices run from 1 up to getNumColumns()-1. With 5 columns, properties 1 to 4 are read.
        for (int i=1; i<o.getNumColumns(); i++) {
            try {
                o.getProperty(i);
            }
            catch(Exception e) {
                // Assert.fail throws an assertion error, which this catch of Exception does not
                // take, so the test stops at the first property that fails.
                Assert.fail("Error:"+e+"getProperty failed for class "+o.getClass().toString()+" property index:"+i);
            }
        }
    }
}
