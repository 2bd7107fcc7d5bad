package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.event.concrete.NewRogueHostEvent;
import com.zenrivio.epo.compliance.event.concrete.SubnetUncoveredEvent;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Each event kind has two forms: build only, or build then add and commit on the given connection.
 */
public class EventFactory
{
    /**
     * Create the event without adding it to the db.
     */
    public static SubnetUncoveredEvent createSubnetUncoveredEvent(Network network)
    {
        return new SubnetUncoveredEvent(network);
    }
    
    /**
     * Transactionally create and add a subnet uncovered event.
     */
    public static
    SubnetUncoveredEvent createSubnetUncoveredEvent(
    Connection c, Network network)
    throws SQLException
    {
        SubnetUncoveredEvent event = createSubnetUncoveredEvent(network);
        addEventToDb(c,event);
        return event;
    }
    
    //////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Create the event without adding it to the db.
     */
    public static
    NewRogueHostEvent createNewRogueHostEvent(
    Host host, Network network, Sensor sensor)
    {
        NewRogueHostEvent event = new NewRogueHostEvent();
        event.setHNS(host, network, sensor);
        return event;
    }

    /**
     * Transactionally create and add a new rogue host event
     */
    public static NewRogueHostEvent createNewRogueHostEvent(
    Connection conn,
    Host host, Network network, Sensor sensor)
    throws SQLException
    {
        NewRogueHostEvent event = createNewRogueHostEvent(
            host,network,sensor);
        addEventToDb(conn,event);
        return event;
    }
    
    //////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Create the event without adding it to the db.
     */
    public static
    UserRequestEvent createUserRequestEvent(
    Host host, Network network, Sensor sensor)
    {
        UserRequestEvent  event = new UserRequestEvent();
        event.setHNS(host, network, sensor);
        return event;
    }
    
    /**
     * Transactionally create and add a user request event.
     */
    public static UserRequestEvent createUserRequestEvent(
    Connection conn,
    Host host, Network network, Sensor sensor)
    throws SQLException
    {
        UserRequestEvent event =
            createUserRequestEvent(host,network,sensor);
        
        addEventToDb(conn,event);
        return event;
    }
    
    /**
     * Transactionally create and add a user request event with no
     * host, network or sensor.
     */
    public static UserRequestEvent createUserRequestEvent(
    Connection conn)
    throws SQLException
    {
        // Host, network and sensor are all passed as null to the event.
        return createUserRequestEvent(conn,null,null,null);
    }

    /**
     * Add an EventImplBase to the database.
     */
    private static void addEventToDb(
        Connection c, EventImplBase event)
    throws SQLException
    {
        // The commit also covers any other uncommitted work already on the connection.
        event.add(c, true);
        c.commit();
    }
}
