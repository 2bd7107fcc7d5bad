package com.zenrivio.epo.compliance.rsd;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.RogueTypes;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.message.HostDetectedMessage;
import com.zenrivio.epo.compliance.message.MessageParser;
import com.zenrivio.epo.compliance.message.TestData;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.server.TestComplianceServer;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import junit.framework.TestCase;

/**
 * A sensor's message parsed and stored: its subnet, its sensor and its machines, each machine
 * looked up in the ePO database to tell managed machines from rogue ones, and the new rogue
 * action called for the machines that have just become rogues.
 */
public class MessageProcessorTest extends TestCase
{
    public MessageProcessorTest(String name)
    {
        super(name);
    }

    private final List m_newRogues = new ArrayList();
    private final List m_errors = Collections.synchronizedList(new ArrayList());

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
        MessageProcessor processor = MessageProcessor.instance();
        processor.setNewRogueAction(new NewRogueAction()
        {
            public void newRogueDetected(Connection conn, Network subnet, Sensor sensor, Host host)
            {
                m_newRogues.add(host.getMAC());
            }
        });
        processor.setAgentDeployedStatusUpdater(null);
        processor.setEpoDbLookupMethod(1);
        processor.setGracePeriodInMs(0);
        processor.setDeadAgentPeriodInMs(0);
    }

    /**
     * A message made by TestData, two machines of which the ePO database knows the first by its
     * MAC: the subnet and the sensor are added, the first machine is managed and the second a
     * rogue without agent, for which alone the new rogue action is called. The same message
     * again adds no rows and no new rogue.
     */
    public void testTestDataMessage() throws Exception
    {
        String xml = TestData.createTestMessages(1, 2, 1, 1, 201)[0];
        HostDetectedMessage msg = MessageParser.parseEvent(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Host managed = msg.getHost(0);
        Host rogue = msg.getHost(1);
        int leafNode = TestComplianceServer.addEpoComputer(managed.getNetbiosName(), "TESTDOMAIN", managed.getMAC(),
                                                           managed.getIpAddress(), "10.0.201.0", "255.255.255.0");

        msg = process(msg);

        int networkId = msg.getNetwork().getId();
        assertEquals(String.valueOf(networkId),
                     query("select NetworkID from Networks where NetworkAddress = '10.0.201.0' and SubnetMask = '255.255.255.0'"));
        assertEquals(String.valueOf(networkId),
                     query("select NetworkID from Sensors where SensorID = " + msg.getSensor().getId()));
        assertEquals("sensor-201-1", query("select SensorName from Sensors where SensorID = " + msg.getSensor().getId()));

        assertEquals(String.valueOf(RogueTypes.NOT_ROGUE), hostColumn("RogueType", managed.getMAC()));
        assertEquals(String.valueOf(leafNode), hostColumn("EpoIndex", managed.getMAC()));
        assertEquals(String.valueOf(networkId), hostColumn("NetworkID", managed.getMAC()));
        assertEquals(String.valueOf(RogueTypes.NO_AGENT), hostColumn("RogueType", rogue.getMAC()));
        assertNotNull(hostColumn("FirstRogueTime", rogue.getMAC()));
        assertEquals(1, m_newRogues.size());
        assertEquals(rogue.getMAC(), m_newRogues.get(0));

        process(MessageParser.parseEvent(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("2", query("select count(*) from Hosts where MAC in ('" + managed.getMAC() + "', '" + rogue.getMAC() + "')"));
        assertEquals("1", query("select count(*) from Networks where NetworkAddress = '10.0.201.0'"));
        assertEquals("1", query("select count(*) from Sensors where NetworkID = " + networkId));
        assertEquals(1, m_newRogues.size());
    }

    /**
     * Messages of new subnets, each processed on several threads at once as sensors post at the
     * same time: each subnet, sensor and machine is added once.
     */
    public void testConcurrentMessages() throws Exception
    {
        for (int net = 211; net <= 213; net++)
        {
            String xml = TestData.createTestMessages(1, 1, 1, 1, net)[0];
            final HostDetectedMessage msg = MessageParser.parseEvent(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            Thread[] threads = new Thread[8];
            final CyclicBarrier start = new CyclicBarrier(threads.length);
            for (int i = 0; i < threads.length; i++)
            {
                threads[i] = new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            // each thread with a pooled connection of its own, as the web
                            // server's threads have
                            DatabaseUtil.close(Server.getDb().getConnection());
                            start.await();
                            store(msg);
                        }
                        catch (Exception e)
                        {
                            m_errors.add(e);
                        }
                    }
                };
                threads[i].start();
            }
            for (int i = 0; i < threads.length; i++)
            {
                threads[i].join();
            }

            assertEquals(m_errors.toString(), 0, m_errors.size());
            assertEquals("1", query("select count(*) from Networks where NetworkAddress = '10.0." + net + ".0'"));
            assertEquals("1", query("select count(*) from Sensors where MAC = '" + msg.getSensor().getMAC() + "'"));
            assertEquals("1", query("select count(*) from Hosts where MAC = '" + msg.getHost(0).getMAC() + "'"));
        }
    }

    /**
     * A machine the ePO database knows by its name and domain but not by its MAC: looked up by
     * MAC (method 1) it is a rogue; by MAC, then name (3) it is managed; by MAC, then name and
     * domain (7) it is managed only when reported in its own domain.
     */
    public void testLookupMethods() throws Exception
    {
        TestComplianceServer.addEpoComputer("LOOKUP1", "LKPDOM", "0a0b0c0d0e0f", "10.0.202.5", "10.0.202.0", "255.255.255.0");

        assertEquals(RogueTypes.NO_AGENT, rogueTypeBy(1, "LKPDOM"));
        assertEquals(RogueTypes.NOT_ROGUE, rogueTypeBy(3, "OTHERDOM"));
        assertEquals(RogueTypes.NO_AGENT, rogueTypeBy(7, "OTHERDOM"));
        assertEquals(RogueTypes.NOT_ROGUE, rogueTypeBy(7, "LKPDOM"));
    }

    /**
     * With a grace period, a machine without agent first detected within it is only in its grace
     * period and no new rogue action is called for it; one first detected before it is a rogue.
     */
    public void testGracePeriod() throws Exception
    {
        long now = System.currentTimeMillis();
        MessageProcessor.instance().setGracePeriodInMs(3600000);
        HostDetectedMessage msg = message("10.0.203.0");
        msg.addHost(host("0a0b0c000301", "GRACE1", "TESTDOMAIN"));
        Host old = host("0a0b0c000302", "GRACE2", "TESTDOMAIN");
        old.setFirstDetectTime(new Timestamp(now - 7200000));
        msg.addHost(old);

        process(msg);

        assertEquals(String.valueOf(RogueTypes.ROGUE_GRACE_PERIOD), hostColumn("RogueType", "0a0b0c000301"));
        assertEquals(String.valueOf(RogueTypes.NO_AGENT), hostColumn("RogueType", "0a0b0c000302"));
        assertEquals(1, m_newRogues.size());
        assertEquals("0a0b0c000302", m_newRogues.get(0));
    }

    /**
     * Reports the machine named LOOKUP1 with the given domain under a lookup method.
     *
     * @return its rogue type afterwards
     */
    private int rogueTypeBy(int lookupMethod, String domain) throws Exception
    {
        MessageProcessor.instance().setEpoDbLookupMethod(lookupMethod);
        HostDetectedMessage msg = message("10.0.202.0");
        msg.addHost(host("0a0b0c000201", "LOOKUP1", domain));
        process(msg);
        return Integer.parseInt(hostColumn("RogueType", "0a0b0c000201"));
    }

    /**
     * @param subnet x.y.z.0, z of three digits
     * @return a message of a sensor on the subnet (mask 255.255.255.0), with no machines yet
     */
    private static HostDetectedMessage message(String subnet)
    {
        String prefix = subnet.substring(0, subnet.length() - 1);
        HostDetectedMessage msg = new HostDetectedMessage();
        msg.setNetwork(new Network("", subnet, "255.255.255.0"));
        msg.setSensor(new Sensor(-1, "0a0b0cff0" + subnet.split("\\.")[2], "sensor-" + subnet,
                                 prefix + "2", "Windows", "2000", "Professional",
                                 new Timestamp(System.currentTimeMillis()), "TESTDOMAIN", "", ""));
        return msg;
    }

    private static Host host(String mac, String name, String domain)
    {
        Host host = new Host(mac, "", name, "");
        host.setDomain(domain);
        return host;
    }

    /**
     * Stores the message (see store), which must go without errors.
     *
     * @return the message as stored, with the ids of its network and sensor
     */
    private HostDetectedMessage process(HostDetectedMessage msg) throws Exception
    {
        HostDetectedMessage parsed = store(msg);
        assertEquals(m_errors.toString(), 0, m_errors.size());
        return parsed;
    }

    /**
     * Processes the message as MainServlet does, after a trip through its XML form; the errors
     * go to m_errors.
     *
     * @return the message as stored
     */
    private HostDetectedMessage store(HostDetectedMessage msg) throws Exception
    {
        HostDetectedMessage parsed = MessageParser.parseEvent(new ByteArrayInputStream(msg.toXML().getBytes("UTF-8")));
        MessageProcessor.instance().processEvent(parsed, Server.getDb(), Server.getEpoDb(), new ErrorHandler()
        {
            public void onSensorInsertError(HostDetectedMessage packet, Exception ex)
            {
                m_errors.add(ex);
            }

            public void onHostInsertError(Host host, Exception ex)
            {
                m_errors.add(ex);
            }

            public void onError(Exception ex)
            {
                m_errors.add(ex);
            }
        });
        return parsed;
    }

    private static String hostColumn(String column, String mac) throws Exception
    {
        return query("select " + column + " from Hosts where MAC = '" + mac + "'");
    }

    private static String query(String sql) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), sql, new Object[0]);
    }
}
