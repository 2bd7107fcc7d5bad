package com.zenrivio.epo.compliance.util.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * GET request for a single OID. Constructors without a community use "public". The default
 * constructor builds no request, so initGet must be called before send().
 */
public class SnmpGetValue extends SnmpBase 
{
	/**
	 * Default constructor.
	 */
	public SnmpGetValue() {
		super();
	}
	
	/**
	 * Constructor using the default read community.
	 * 
	 * @param oid
	 * @param remoteDeviceIPAddress
	 * @throws UnknownHostException
	 */
	public SnmpGetValue(String oid, String remoteDeviceIPAddress)
		throws UnknownHostException
	{
		super();
		// The name lookup may block and throws UnknownHostException when it fails.
		InetAddress remoteDevice = InetAddress.getByName(remoteDeviceIPAddress);
		initGet("public", oid, remoteDevice);
	}
	
	/**
	 * Constructor using the default read community.
	 * 
	 * @param oid
	 * @param remoteDevice
	 */
	public SnmpGetValue(String oid, InetAddress remoteDevice) 
	{
		super();
		initGet("public", oid, remoteDevice);
	}

	/**
	 * Constructor using a specific read community.
	 * 
	 * @param community
	 * @param oid
	 * @param remoteDeviceIPAddress
	 * @throws UnknownHostException
	 */
	public SnmpGetValue(String community, String oid, String remoteDeviceIPAddress)
		throws UnknownHostException
	{
		super();
		InetAddress remoteDevice = InetAddress.getByName(remoteDeviceIPAddress);
		initGet(community, oid, remoteDevice);
	}
	
	/**
	 * Constructor using a specific read community.
	 * 
	 * @param community
	 * @param oid
	 * @param remoteDevice
	 */
	public SnmpGetValue(String community, String oid, InetAddress remoteDevice) 
	{
		super();
		initGet(community, oid, remoteDevice);
	}
	
	/**
	 * Test main: SnmpGetValue [agent-address [oid]], by default the agent on this machine.
	 */
	public final static void main(String args[])
	{
		// Sends one GET and prints only the send status. With no listener added, the response is
		// only logged.
		String oid = (args.length > 1) ? args[1] : ".1.3.6.1.4.1.9.9.68.1.2.2.1.2.4";
		String ipAddress = (args.length > 0) ? args[0] : "127.0.0.1";
		try {
			SnmpGetValue get = new SnmpGetValue(oid, ipAddress);
			int status = get.send();
			System.out.println("Successfully sent a get request: " + status);
		} catch (Exception e) {
			System.out.println("DOH!  Failure!");
			e.printStackTrace();
		}		
	}
}
