package com.zenrivio.epo.utility;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.joesnmp.protocols.snmp.SnmpHandler;
import org.joesnmp.protocols.snmp.SnmpIPAddress;
import org.joesnmp.protocols.snmp.SnmpOctetString;
import org.joesnmp.protocols.snmp.SnmpPduPacket;
import org.joesnmp.protocols.snmp.SnmpPduTrap;
import org.joesnmp.protocols.snmp.SnmpSession;
import org.joesnmp.protocols.snmp.SnmpSyntax;
import org.joesnmp.protocols.snmp.SnmpVarBind;

/**
 * Builds one enterprise-specific trap at construction and sends it to port 162 of the target host.
 */
public class SNMPTrapClient implements SnmpHandler {

  public final static int DEFAULT_TRAP_PORT = 162;
  private SnmpPduTrap     m_trapPdu;
  private SnmpSession     m_session;
  private int             m_port = DEFAULT_TRAP_PORT;

  public SNMPTrapClient(String targetAddress, String enterprise, int specific) throws UnknownHostException, SocketException {
    m_session = new SnmpSession(InetAddress.getByName(targetAddress));

    m_trapPdu = new SnmpPduTrap();
    m_trapPdu.setEnterprise(enterprise);
    m_trapPdu.setSpecific(specific);
    // The timestamp is taken at construction, in hundredths of a second of uptime, not when
    // send() runs.
    m_trapPdu.setTimeStamp(ManagementFactory.getRuntimeMXBean().getUptime() / 10);
    m_trapPdu.setAgentAddress(new SnmpIPAddress(InetAddress.getLocalHost()));
    // generic trap type 6: enterprise specific
    m_trapPdu.setGeneric(6);
  }

  public void send() {
    // Set just before sending, overriding whatever port the session was created with.
    m_session.getPeer().setPort(m_port);
    m_session.send(m_trapPdu, this);
    // The session is closed right after this single send.
    m_session.close();
  }

  /**
   * The UDP port the trap goes to; 162 unless set.
   */
  public void setPort(int port) {
    m_port = port;
  }

  public void addVarBinding(String oid, String value) {
    // The value is encoded with the platform default charset.
    SnmpOctetString snmpVal = new SnmpOctetString(value.getBytes());
    SnmpVarBind snmpBind = new SnmpVarBind(oid, snmpVal);

    m_trapPdu.addVarBind(snmpBind);
  }

  /**
   * Session callbacks are ignored, so send() neither waits for nor reports any outcome.
   */
  public void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu) {
    // not implemented
  }

  public void snmpInternalError(SnmpSession session, int error, SnmpSyntax pdu) {
    // not implemented
  }

  public void snmpTimeoutError(SnmpSession session, SnmpSyntax pdu) {
    // not implemented
  }

  /**
   * Sends one test trap.
   *
   * @param args the host of the SNMP manager (default localhost) and its UDP port (default 162)
   */
  public static void main(String[] args) {
    String targetAddress = (args.length > 0) ? args[0] : "localhost";
    int port = (args.length > 1) ? Integer.parseInt(args[1]) : DEFAULT_TRAP_PORT;

    System.out.println("Sending an SNMP trap to " + targetAddress + ":" + port);

    try {
      SNMPTrapClient trap = new SNMPTrapClient(targetAddress, "1.3.6.1.4.1.3401.12.2.1.4.1.1.27", 1);

      trap.setPort(port);
      trap.addVarBinding("1.3.6.1.4.1.3401.12.2.1.4.1.1.1.27", "TestRuleName");
      trap.send();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
