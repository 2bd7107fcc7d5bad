package com.zenrivio.epo.core.db;

import com.zenrivio.epo.core.db.base.EpoDbTestCase;

/**
 * Reading this server's row of ServerInfo and the ePO version in it. Also builds the server
 * info that the web apps' test environments hand to their actions.
 */
public class ServerInfoTest extends EpoDbTestCase
{
    public ServerInfoTest(String name)
    {
        super(name);
    }

    /**
     * A server info as the schema's seed row describes this server: ePO 3.6.0 on localhost,
     * agents on port 8080, sensors on 8443.
     */
    public static ServerInfo createTestServerInfo()
    {
        ServerInfo info = new ServerInfo();
        info.setConfigName("Default");
        info.setDnsName("localhost");
        info.setComputerName("localhost");
        info.setLastKnownTCPIP("127.0.0.1");
        info.setConsoleHTTPPort(new Integer(8080));
        info.setAgentHTTPPort(new Integer(8080));
        info.setServerHttpPort(new Integer(8080));
        info.setePOVersion("3.6.0");
        info.setSensorSecureHttpPort(new Integer(8443));
        return info;
    }

    /**
     * The seed row loads through the setters, and its version parses into its parts.
     */
    public void testLoad() throws Exception
    {
        ServerInfo info = ServerInfo.load(m_con);
        assertNotNull(info);
        assertEquals("localhost", info.getComputerName());
        assertEquals("127.0.0.1", info.getLastKnownTCPIP());
        assertEquals(new Integer(8080), info.getAgentHTTPPort());
        assertEquals(new Integer(8443), info.getSensorSecureHttpPort());
        assertEquals(8, info.getTheTimestamp().length);

        int[] version = ServerInfo.parseEPOVersion(info);
        assertEquals(3, version.length);
        assertEquals(3, version[0]);
        assertEquals(6, version[1]);
        assertEquals(0, version[2]);
    }
}
