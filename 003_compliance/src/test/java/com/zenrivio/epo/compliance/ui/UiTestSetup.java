package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.db.RogueTypes;
import com.zenrivio.epo.compliance.server.ActionEnvironmentImpl;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.ui.ActionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * What MainServlet's start-up gives the management pages, for the tests of their actions: the core
 * and Server.init on the test databases (db/compliance.sql and the core's db/epo.sql). Server reads
 * ComplianceServer.properties and the registry of executables (RegisteredTools.properties) from
 * the class path: both are written into the test classes' folder, which comes before the main
 * classes. The requests are those of the logged-in administrator, from the server itself.
 */
public class UiTestSetup
{
    private static boolean m_started = false;

    /** The configuration of the schema, as the server started with it. */
    private static Configuration m_configuration = null;

    /**
     * Starts the server once; then sets the action environment and cleans up as cleanUp does.
     */
    public static synchronized void start() throws Exception
    {
        if (!m_started)
        {
            TestDbServer.startEpoCore();
            Properties props = TestDbServer.settings("compliance", "compliance", "db/compliance.sql");
            props.putAll(TestDbServer.settings("epo", "epo", "db/epo.sql"));
            props.setProperty("server.default.language", "en");
            props.setProperty("tool.max.runtime", "10000");
            File classes = new File(UiTestSetup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            TestDbServer.write(props, new File(classes, "ComplianceServer.properties"));
            new FileOutputStream(new File(classes, "RegisteredTools.properties")).close();
            Server.init(null);
            // the first import of the ePO subnets runs when the server starts
            for (int i = 0; i < 100 && Server.getEpoSubnetImporter().getLastRunTime() == 0; i++)
            {
                Thread.sleep(50);
            }
            m_configuration = Server.getConfiguration();
            m_started = true;
        }
        // other tests of the run may leave an action environment of their own behind
        ActionEnvironment.setInstance(new ActionEnvironmentImpl());
        cleanUp();
    }

    /**
     * Leaves no trace of a test for the others of the run: empties the compliance tables and the
     * registry of executables, puts the configuration back as the server started with it and
     * reloads it (the server's responses are then none again).
     */
    public static synchronized void cleanUp() throws Exception
    {
        Connection con = Server.getDb().getConnection();
        try
        {
            QueryUtil.clearAllTables(con);
            DatabaseUtil.executeUpdate(con, "delete from MPEComplianceRules");
            m_configuration.update(con);
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        Server.getToolRegistry().getToolMap().clear();
        Server.getToolRegistry().writeRegisteredTools(UiTestSetup.class.getClassLoader());
        Server.reloadConfiguration();
    }

    /**
     * @return a request of the administrator in a new session, from the server itself
     */
    public static MockRequest adminRequest() throws Exception
    {
        MockRequest request = MockRequest.signedIn(Server.getEpoDb(), "admin");
        Server.setLocal(request);
        return request;
    }

    /**
     * @return the next request of the same session, with the parameters given as name, value, ...
     */
    public static MockRequest next(MockRequest session, String[] params)
    {
        MockRequest request = new MockRequest(session);
        request.setParameters(params);
        Server.setLocal(request);
        return request;
    }

    /**
     * Runs an action as the controller does: initBean, validate and, when that passes, execute.
     *
     * @return the destination: a page or the next action
     */
    public static String run(ActionBean action, MockRequest request) throws Exception
    {
        return run(action, request, new MockResponse());
    }

    public static String run(ActionBean action, MockRequest request, MockResponse response) throws Exception
    {
        return MockRequest.runAction(action, request, response);
    }

    /**
     * Adds a machine a sensor reported just now, rogue (no agent).
     *
     * @return its HostID
     */
    public static int addHost(String mac, String ip, String name, Integer networkId) throws Exception
    {
        Host host = new Host(mac, ip, name, name.toLowerCase() + ".test.example");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        host.setLastDetectTime(now);
        host.setFirstDetectTime(now);
        host.setFirstRogueTime(now);
        host.setRogueType(RogueTypes.NO_AGENT);
        host.setNetworkID(networkId);
        host.setException(false);
        host.setDeleted(false);
        Connection con = Server.getDb().getConnection();
        try
        {
            host.add(con, true);
            con.commit();
            return host.getId();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * @return the NetworkID of a new subnet
     */
    public static int addNetwork(String name, String address, String mask) throws Exception
    {
        Network network = new Network(name, address, mask);
        Connection con = Server.getDb().getConnection();
        try
        {
            network.add(con, true);
            con.commit();
            return network.getId();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * @return the first column of the first row of a query of the compliance database, as a number
     */
    public static int count(String sql) throws Exception
    {
        return Integer.parseInt(TestDbServer.queryOne(Server.getDb(), sql, new Object[0]));
    }

    /**
     * Waits up to 10 seconds for a query's count to reach the number given.
     *
     * @return the last count read
     */
    public static int waitForCount(String sql, int wanted) throws Exception
    {
        int found = count(sql);
        for (int i = 0; i < 200 && found < wanted; i++)
        {
            Thread.sleep(50);
            found = count(sql);
        }
        return found;
    }
}
