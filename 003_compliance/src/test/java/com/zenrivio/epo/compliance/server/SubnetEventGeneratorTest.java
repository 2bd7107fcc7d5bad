package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.event.EventDispatcher;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.TestCase;

/**
 * The periodic uncovered-subnet check: a covered subnet none of whose sensors has reported within
 * the sensor window becomes uncovered, and a subnet uncovered event is recorded and handed to the
 * responses, once; a subnet with a sensor heard within the window stays covered.
 */
public class SubnetEventGeneratorTest extends TestCase
{
    public SubnetEventGeneratorTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
    }

    public void testUncoveredSubnet() throws Exception
    {
        long now = System.currentTimeMillis();
        Network quiet;
        Network heard;
        Connection conn = Server.getDb().getConnection();
        try
        {
            quiet = addNetworkWithSensor(conn, "10.0.209.0", "0a0b0c000901", new Timestamp(now - 7200000));
            heard = addNetworkWithSensor(conn, "10.0.210.0", "0a0b0c001001", new Timestamp(now));
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
        EventDispatcher dispatcher = new EventDispatcher();
        SubnetEventGenerator generator = new SubnetEventGenerator();
        generator.setServerInfo(3600000, dispatcher, Server.getDb());

        generator.runSync(now);
        int events = dispatcher.numEvents();
        generator.runSync(now);

        assertEquals("0", column("Covered", quiet));
        assertEquals("1", column("Covered", heard));
        assertEquals("1", eventCount(quiet));
        assertEquals("0", eventCount(heard));
        assertTrue(events > 0);
        assertEquals(events, dispatcher.numEvents());
    }

    private static Network addNetworkWithSensor(Connection conn, String address, String sensorMac, Timestamp lastHeard)
        throws Exception
    {
        Network net = new Network("", address, "255.255.255.0");
        net.setCovered(true);
        net.add(conn, true);
        new Sensor(net.getId(), sensorMac, "sensor-" + address, "", "", "", "", lastHeard, "", "", "").add(conn, true);
        return net;
    }

    private static String column(String name, Network net) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), "select cast(" + name + " as int) from Networks where NetworkID = ?",
                                             new Object[] { new Integer(net.getId()) });
    }

    private static String eventCount(Network net) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), "select count(*) from EventLog where EventType = ? and SourceNetworkId = ?",
                                             new Object[] { new Integer(EventTypes.SUBNET_UNCOVERED), new Integer(net.getId()) });
    }
}
