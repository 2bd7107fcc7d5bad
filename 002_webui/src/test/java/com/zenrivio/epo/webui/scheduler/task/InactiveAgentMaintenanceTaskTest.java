package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import junit.framework.TestCase;

/**
 * The inactive-agent task hands its settings to the procedure SP_DeadAgentRemoval, which moves
 * the computers whose agent has not reported for DaysLapse days into the group GroupName
 * (Action 1).
 */
public class InactiveAgentMaintenanceTaskTest extends TestCase
{
    public InactiveAgentMaintenanceTaskTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
    }

    private static int addComputer(Connection conn, String name, String lastUpdate) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement(
            "insert into LeafNode (ParentID, NodeName, Type, LastUpdate) values (2, ?, 1, ?)");
        ps.setString(1, name);
        ps.setString(2, lastUpdate);
        ps.executeUpdate();
        ps.close();
        ps = conn.prepareStatement("select AutoID from LeafNode where NodeName = ?");
        ps.setString(1, name);
        ResultSet rs = ps.executeQuery();
        rs.next();
        int id = rs.getInt(1);
        ps.close();
        return id;
    }

    private static int parentOf(Connection conn, int computer) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement("select ParentID from LeafNode where AutoID = ?");
        ps.setInt(1, computer);
        ResultSet rs = ps.executeQuery();
        rs.next();
        int parent = rs.getInt(1);
        ps.close();
        return parent;
    }

    /**
     * Of two computers in the Directory (2), the one last heard of 40 days ago moves to
     * Lost&Found (3); the one heard of today stays.
     */
    public void testInactiveComputerIsMoved() throws Exception
    {
        int inactive;
        int active;
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            inactive = addComputer(conn, "inactive agent test",
                SchedulerUtil.getString(new Date(System.currentTimeMillis() - 40 * 86400000L)));
            active = addComputer(conn, "active agent test", SchedulerUtil.getString(new Date()));
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        int taskId = SchedulerTestData.addTask("InactiveAgentMaintenance", "inactive agent test", 0, new String[][] {
            { "Param0001", "DaysLapse", "30" },
            { "Param0002", "Action", "1" },
            { "Param0003", "GroupName", "Lost&Found" },
        });
        int since = SchedulerTestData.lastLogId();
        SchedulerEngine.singleton().runTaskNow(taskId);
        assertEquals(2, SchedulerTestData.waitForRun(taskId, since).getStatus());

        conn = EpoCore.getEpoDb().getConnection();
        try
        {
            assertEquals(3, parentOf(conn, inactive));
            assertEquals(2, parentOf(conn, active));
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }
}
