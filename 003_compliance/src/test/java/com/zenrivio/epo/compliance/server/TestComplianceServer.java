package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * What MainServlet's start-up gives the sensor-message, response and periodic-task tests: the
 * server's compliance and epo databases on the test database host, and the action environment
 * over them. Also puts ePO computers into the tree.
 */
public class TestComplianceServer
{
    public static synchronized void start() throws Exception
    {
        if (Server.getDb() == null)
        {
            Properties props = TestDbServer.settings("compliance", "compliance", "db/compliance.sql");
            props.putAll(TestDbServer.settings("epo", "epo", "db/epo.sql"));
            Server.initDatabase(props);
        }
        ActionEnvironment.setInstance(new ActionEnvironmentImpl());
    }

    /**
     * Puts a machine with a working agent into the ePO tree (under Lost&Found, its agent last
     * seen now), as the ePO server records the machines it manages.
     *
     * @return the AutoID of its LeafNode row
     */
    public static int addEpoComputer(String name, String domain, String mac, String ip,
                                      String subnet, String mask) throws Exception
    {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        TestDbServer.update(Server.getEpoDb(), "insert into LeafNode (ParentID, NodeName, Type, LastUpdate) values (3, ?, 1, ?)",
               new Object[] { name, now });
        int id = Integer.parseInt(TestDbServer.queryOne(Server.getEpoDb(), "select max(AutoID) from LeafNode where NodeName = ?",
                                           new Object[] { name }));
        TestDbServer.update(Server.getEpoDb(), "insert into ComputerProperties (ParentID, ComputerName, DomainName, IPAddress, "
               + "NetAddress, SubnetAddress, SubnetMask) values (?, ?, ?, ?, ?, ?, ?)",
               new Object[] { new Integer(id), name, domain, ip, mac, subnet, mask });
        return id;
    }
}
