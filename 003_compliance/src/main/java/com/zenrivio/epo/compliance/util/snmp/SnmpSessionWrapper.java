package com.zenrivio.epo.compliance.util.snmp;

import java.net.InetAddress;
import java.net.SocketException;

import org.joesnmp.protocols.snmp.SnmpParameters;
import org.joesnmp.protocols.snmp.SnmpPeer;
import org.joesnmp.protocols.snmp.SnmpSession;

/**
 * This is a wrapper around the SnmpSession so that we can
 * attach additional objects when a request is first made to an snmp
 * enabled device.  This snmp session will always be returned as part
 * of the SnmpHandler.
 */

public class SnmpSessionWrapper extends SnmpSession
{
	/**
	 * Set by SnmpBase.send(Object) before sending and read back in the handler callbacks, which
	 * ties each result to its request. It is null after a plain send().
	 */
	private Object m_callBackDataObject;
	
	public SnmpSessionWrapper(InetAddress remoteDevice) throws SocketException {
		super(remoteDevice);
	}
	
	
	public SnmpSessionWrapper(SnmpPeer remoteSystem) throws SocketException
	{
		super(remoteSystem);
	}

	public SnmpSessionWrapper(InetAddress remoteDevice, SnmpParameters params) throws SocketException
	{
		super(remoteDevice, params);
	}

	public Object getCallBackDataObject() {
		return m_callBackDataObject;
	}

	public void setCallBackDataObject(Object callBackDataObject) {
		m_callBackDataObject = callBackDataObject;
	}
}
