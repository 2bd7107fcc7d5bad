package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * What MainServlet's start-up gives the sensor-message, response and periodic-task tests: the
 * server's compliance and epo databases on the test database host, and the action environment
 * over them. Also reads and writes the rows the tests look at.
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
     * Runs a query whose first column of the first row is wanted.
     *
     * @return that value as a string, or null without rows
     */
    public static String queryOne(Database db, String sql, Object[] args) throws Exception
    {
        Connection con = db.getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            String value = rs.next() ? rs.getString(1) : null;
            rs.close();
            ps.close();
            return value;
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * Runs an insert, update or delete and commits it.
     */
    public static void update(Database db, String sql, Object[] args) throws Exception
    {
        Connection con = db.getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            ps.close();
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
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
        update(Server.getEpoDb(), "insert into LeafNode (ParentID, NodeName, Type, LastUpdate) values (3, ?, 1, ?)",
               new Object[] { name, now });
        int id = Integer.parseInt(queryOne(Server.getEpoDb(), "select max(AutoID) from LeafNode where NodeName = ?",
                                           new Object[] { name }));
        update(Server.getEpoDb(), "insert into ComputerProperties (ParentID, ComputerName, DomainName, IPAddress, "
               + "NetAddress, SubnetAddress, SubnetMask) values (?, ?, ?, ?, ?, ?, ?)",
               new Object[] { new Integer(id), name, domain, ip, mac, subnet, mask });
        return id;
    }
}
