// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the SNMP library's SnmpSession, handing on to SNMP4J: an SNMP4J Snmp on its own
 * UDP socket that sends SNMPv1 PDUs to a peer. Traps are sent at once. A request is sent on a
 * thread of its own, which waits for the response and then calls the SnmpHandler back, so the
 * handler may close the session.
 */
public class SnmpSession
{
    private final SnmpPeer m_peer;
    private final Snmp m_snmp;

    /**
     * A session with the peer at the given address, on the default port and community.
     *
     * @throws SocketException when no UDP socket can be opened
     */
    public SnmpSession(InetAddress peer) throws SocketException
    {
        this(new SnmpPeer(peer));
    }

    /**
     * A session with the peer at the given address, with the given communities.
     *
     * @throws SocketException when no UDP socket can be opened
     */
    public SnmpSession(InetAddress peer, SnmpParameters parameters) throws SocketException
    {
        this(new SnmpPeer(peer));
        m_peer.setParameters(parameters);
    }

    /**
     * A session with the given peer.
     *
     * @throws SocketException when no UDP socket can be opened
     */
    public SnmpSession(SnmpPeer peer) throws SocketException
    {
        m_peer = peer;
        try
        {
            m_snmp = new Snmp(new DefaultUdpTransportMapping());
            m_snmp.listen();
        }
        catch (SocketException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            SocketException se = new SocketException(e.getMessage());
            se.initCause(e);
            throw se;
        }
    }

    /**
     * The session's peer.
     */
    public SnmpPeer getPeer()
    {
        return m_peer;
    }

    /**
     * Sends the PDU to its own peer (SnmpPduRequest.setPeer) or else the session's. A trap is
     * sent before this returns and calls nothing back. For a request the handler is called back
     * later, on another thread, with the response, the timeout or the error.
     *
     * @return 0 when the PDU went out or the request was started, -1 when a trap could not be
     *         sent (the handler has then had snmpInternalError)
     */
    public int send(final SnmpPduPacket pdu, final SnmpHandler handler)
    {
        SnmpPeer peer = m_peer;
        if (pdu instanceof SnmpPduRequest && ((SnmpPduRequest) pdu).m_peer != null)
        {
            peer = ((SnmpPduRequest) pdu).m_peer;
        }
        final PDUv1 out = pdu.toPdu();
        final Target<UdpAddress> target = peer.toTarget(out.getType() == PDU.SET);

        if (out.getType() == PDU.V1TRAP)
        {
            try
            {
                m_snmp.send(out, target);
                return 0;
            }
            catch (IOException e)
            {
                handler.snmpInternalError(this, -1, pdu);
                return -1;
            }
        }

        Thread request = new Thread("SnmpSession request to " + target.getAddress())
        {
            public void run()
            {
                request((SnmpPduRequest) pdu, out, target, handler);
            }
        };
        request.start();
        return 0;
    }

    /**
     * Sends a request, waits for its answer and calls the handler back.
     */
    private void request(SnmpPduRequest pdu, PDUv1 out, Target<UdpAddress> target,
                         SnmpHandler handler)
    {
        ResponseEvent<UdpAddress> event;
        try
        {
            event = m_snmp.send(out, target);
        }
        catch (IOException e)
        {
            handler.snmpInternalError(this, -1, pdu);
            return;
        }
        if (event == null || event.getError() != null)
        {
            handler.snmpInternalError(this, -1, pdu);
        }
        else if (event.getResponse() == null)
        {
            handler.snmpTimeoutError(this, pdu);
        }
        else
        {
            handler.snmpReceivedPdu(this, pdu.m_command, new SnmpPduRequest(event.getResponse()));
        }
    }

    /**
     * Closes the socket. A request still waiting gets no response: it ends with snmpTimeoutError
     * when its timeout runs out.
     */
    public void close()
    {
        try
        {
            m_snmp.close();
        }
        catch (IOException e)
        {
            // The socket is closed as far as it can be.
        }
    }
}
