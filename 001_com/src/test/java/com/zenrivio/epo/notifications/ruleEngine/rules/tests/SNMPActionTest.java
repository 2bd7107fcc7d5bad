package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.server.TestAlerting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

/**
 * An SNMP trap notification (SNMPAction): a rule with a trap target sends an SNMPv1 trap through
 * SNMPTrapClient to UDP port 162 of its SNMP server. The SNMP manager is played by a socket of this
 * test on port 162 of a loopback address of its own.
 */
public class SNMPActionTest extends TestCase
{
    private static final String TRAP_HOST = "127.0.0.13";

    private DatagramSocket m_listener;

    public SNMPActionTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        TestAlerting.clear();
        m_listener = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(TRAP_HOST), 162));
        m_listener.setSoTimeout(10000);
        TestAlerting.execute("insert into SnmpServer (Name, Address) values ('Test manager', '" + TRAP_HOST + "')");
        String serverId = TestAlerting.queryOne("select max(SnmpServerId) from SnmpServer");
        TestAlerting.addRule("Virus found", "snmp", new String[][] { { "SNMPServer", serverId } });
    }

    protected void tearDown() throws Exception
    {
        m_listener.close();
        TestAlerting.clear();
        TestAlerting.execute("delete from SnmpServer");
    }

    /**
     * The trap (an SNMPv1 trap PDU, tag A4) carries the rule's name and the event's values, and
     * its enterprise OID ends with the log row's id; the row says it was sent.
     */
    public void testTrapSent() throws Exception
    {
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));

        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        m_listener.receive(packet);
        String trap = new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1");
        assertTrue(trap.indexOf((char) 0xA4) >= 0);
        assertTrue(trap, trap.indexOf("Virus found") >= 0);
        assertTrue(trap, trap.indexOf("HOST1") >= 0);
        assertTrue(trap, trap.indexOf("EICAR test file") >= 0);
        assertTrue(trap, trap.indexOf("A threat was found and cleaned.") >= 0);

        assertEquals("0", TestAlerting.queryOne("select Status from NotificationLog where NotificationType='snmp'"));
        assertEquals("Test manager", TestAlerting.queryOne("select NotificationRecipients from NotificationLog"));
    }
}
