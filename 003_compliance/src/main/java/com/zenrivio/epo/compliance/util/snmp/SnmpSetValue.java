package com.zenrivio.epo.compliance.util.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SET request for a single OID. Integer values go out as SnmpInt32, String values as octet
 * strings, and anything else as SNMP null.
 */
public class SnmpSetValue extends SnmpBase 
{
	/**
	 * DEFAULT_COMMUNITY maintains the well known community string for
	 * performing updates via SNMP.
	 */
	public static final String DEFAULT_COMMUNITY = "private";
	
	/**
	 * Default constructor.
	 */
	public SnmpSetValue()
	{
		super();
	}
	
	/**
	 * Constructor using the default read and write community.
	 * 
	 * @param oid
	 * @param value
	 * @param remoteDeviceIPAddress
	 * @throws UnknownHostException
	 */
	public SnmpSetValue(String oid, Object value, String remoteDeviceIPAddress)
		throws UnknownHostException
	{
		super();
		InetAddress remoteDevice = InetAddress.getByName(remoteDeviceIPAddress);
		// "private" is used as both the read and the write community.
		initSet(DEFAULT_COMMUNITY, DEFAULT_COMMUNITY, oid, value, remoteDevice);
	}

	/**
	 * Constructor using the default read and write community.
	 * 
	 * @param oid
	 * @param value
	 * @param remoteDevice
	 */
	public SnmpSetValue(String oid, Object value, InetAddress remoteDevice) 
	{
		super();
		initSet(DEFAULT_COMMUNITY, DEFAULT_COMMUNITY, oid, value, remoteDevice);
	}

	/**
	 * Constructor using a specific read and write community.
	 * 
	 * @param readCommunity
	 * @param writeCommunity
	 * @param oid
	 * @param value
	 * @param remoteDeviceIPAddress
	 * @throws UnknownHostException
	 */
	public SnmpSetValue(String readCommunity, String writeCommunity, String oid, Object value, String remoteDeviceIPAddress)
		throws UnknownHostException
	{
		super();
		InetAddress remoteDevice = InetAddress.getByName(remoteDeviceIPAddress);
		initSet(readCommunity, writeCommunity, oid, value, remoteDevice);
	}

	/**
	 * Constructor using a specific read and write community.
	 * 
	 * @param readCommunity
	 * @param writeCommunity
	 * @param oid
	 * @param value
	 * @param remoteDevice
	 */
	public SnmpSetValue(String readCommunity, String writeCommunity, String oid, Object value, InetAddress remoteDevice) 
	{
		super();
		initSet(readCommunity, writeCommunity, oid, value, remoteDevice);
	}

	/**
	 * Test main: SnmpSetValue [agent-address [oid]], by default the agent on this machine.
	 */
	public final static void main(String args[])
	{
		String oid = (args.length > 1) ? args[1] : ".1.3.6.1.4.1.9.9.68.1.2.2.1.2.4";
		String ipAddress = (args.length > 0) ? args[0] : "127.0.0.1";
		try {
			// Sets 2, reads it back, sets 200, then reads again. The 2000 ms sleeps give each
			// asynchronous response time to arrive before the next request is sent.
			SnmpSetValue set = new SnmpSetValue(oid, new Integer(2), ipAddress);
			int status = set.send();
			System.out.println("Successfully sent set request: " + status);
			System.out.println("");
			Thread.sleep(2000);
			SnmpGetValue get = new SnmpGetValue(oid, ipAddress);
			status = get.send();			
			System.out.println("Successfully sent a get request: " + status);
			System.out.println("");
			Thread.sleep(2000);
			set = new SnmpSetValue(oid, new Integer(200), ipAddress);
			status = set.send();
			System.out.println("Successfully sent set request: " + status);
			System.out.println("");
			Thread.sleep(2000);
			get = new SnmpGetValue(oid, ipAddress);
			status = get.send();			
			System.out.println("Successfully sent a get request: " + status);
		} catch (Exception e) {
			System.out.println("DOH!  Failure!");
			e.printStackTrace();
		}		
	}
}
