package com.zenrivio.epo.core.db;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.Queries;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * Reading this server's row of ServerInfo and the ePO version in it. Also builds the server
 * info that the web apps' test environments hand to their actions.
 */
public class ServerInfoTest extends TestCase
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

    private static Database m_db = null;
    private Connection m_con;

    public void setUp() throws Exception
    {
        if (m_db == null)
        {
            m_db = new Database(TestDbServer.settings("epo", "epo", "db/epo.sql"), "epo", Queries.VALIDATE_EPO_DB);
        }
        m_con = m_db.getConnection();
    }

    public void tearDown() throws Exception
    {
        m_con.rollback();
        m_con.close();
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
