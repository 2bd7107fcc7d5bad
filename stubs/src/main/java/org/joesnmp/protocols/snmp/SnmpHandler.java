// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

/**
 * Stand-in for the SNMP library's SnmpHandler, handing on to SNMP4J: what SnmpSession calls back
 * with the outcome of a request it sent.
 */
public interface SnmpHandler
{
    /**
     * A response arrived for a request.
     *
     * @param session the session that sent the request
     * @param command the PDU type of the request sent (160 GET, 163 SET)
     * @param pdu     the response: an SnmpPduRequest with its error status and var binds
     */
    void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu);

    /**
     * The PDU could not be sent, or SNMP4J reported an error for it.
     *
     * @param session the session that sent the PDU
     * @param error   always -1: SNMP4J reports its errors as exceptions
     * @param pdu     the PDU that was sent
     */
    void snmpInternalError(SnmpSession session, int error, SnmpSyntax pdu);

    /**
     * No response arrived within the peer's timeout.
     *
     * @param session the session that sent the request
     * @param pdu     the request that was sent
     */
    void snmpTimeoutError(SnmpSession session, SnmpSyntax pdu);
}
