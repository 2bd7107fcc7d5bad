package com.zenrivio.epo.common.util.console;

import com.zenrivio.epo.core.db.ServerInfo;

import org.apache.log4j.Logger;

public class SendConsoleRequest
{
	private static final Logger m_log = Logger.getLogger(SendConsoleRequest.class);

	//Types of passwords
	public final static int PASSWORD_PLAINTEXT = 1;
	public final static int PASSWORD_HASHED    = 2;


	/**
	 * True for 3.6 and later. For example, 3.5 gives false, while 3.6 and 4.0 give true.
	 */
	private static boolean isAtlasOrGreater(final int majorVersion, final int minorVersion)
	{
		//>= 3.6 Also includes 4.0 or greater.
		if(majorVersion < 3)
		{
			return false;
		}
		if(majorVersion == 3 && minorVersion < 6)
		{
			return false;
		}
		return true;
	}

	private static int getEPOPort(final ServerInfo servinfo, final int majorVersion, final int minorVersion)
	{
		// Older servers are reached on the console HTTP port, and newer ones on the secure HTTP
		// port.
		boolean swiss = !isAtlasOrGreater(majorVersion, minorVersion);
		Integer portUse;
		if(swiss)
		{
			portUse = servinfo.getConsoleHTTPPort();
		}
		else
		{
			portUse = servinfo.getRmdSecureHttpPort();
		}
		//Fall back to port 81 when no port is set.
		int port = portUse != null ? portUse.intValue() : 81;
		return port;
	}

	/**
	* PushAgent request - POST to webui/pushagent.do
	* @param servinfo       ePO server to connect to
	* @param parentUsername ePO Parent Username
	* @param parentPassword ePO Parent password (hashed or not)
	* @param passwordType   Password hash type (none, plaintext, hashed)
	* @param uri            URI to use in the request
	* @param data           A string of data to send to the server's body
	* @throws Exception     Basic exception service handler
	*/
	public static void sendPushAgentRequest(final ServerInfo servinfo,
								   final String parentUsername,
								   final String parentPassword,
								   final int passwordType,
								   final String uri,
								   final String data ) throws Exception
	{
		int email_flags = 0;
		// version[0] is used as the major number and version[1] as the minor.
		int[] version = ServerInfo.parseEPOVersion(servinfo);

		boolean useAtlas = isAtlasOrGreater(version[0], version[1]);
		m_log.debug("Is atlas or greater: " + useAtlas);
		if(useAtlas)
		{
			// The Atlas path always targets /webui/pushagent.do; uri is used only by the Redtail
			// path.
			AtlasSSLClient sslclient = new AtlasSSLClient(servinfo.getComputerName(), SendConsoleRequest.getEPOPort(servinfo,version[0], version[1]));
			sslclient.postUsingNative(parentUsername, parentPassword, passwordType, "/webui/pushagent.do", data);
		}
		else
		{
			//Use the Redtail style of HTTP directly
			RedtailSecureHttpClient client = new RedtailSecureHttpClient();
			client.postFile(servinfo.getComputerName(), SendConsoleRequest.getEPOPort(servinfo,version[0], version[1]), parentUsername, parentPassword, passwordType, uri, data);
		}
	}

}
