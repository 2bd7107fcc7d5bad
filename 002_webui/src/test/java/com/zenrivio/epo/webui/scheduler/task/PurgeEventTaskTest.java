package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import junit.framework.TestCase;

/**
 * The purge-event task deletes the events of the listed ids older than the age it is set to.
 */
public class PurgeEventTaskTest extends TestCase
{
    public PurgeEventTaskTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
    }

    private static void addEvent(Connection conn, int eventId, int daysAgo) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement("insert into Events (TVDEventID, EventDateTime) values (?, ?)");
        ps.setInt(1, eventId);
        ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() - daysAgo * 86400000L));
        ps.executeUpdate();
        ps.close();
    }

    private static int countEvents(Connection conn, int eventId) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement("select count(*) from Events where TVDEventID = ?");
        ps.setInt(1, eventId);
        ResultSet rs = ps.executeQuery();
        rs.next();
        int count = rs.getInt(1);
        ps.close();
        return count;
    }

    /**
     * Set to a month (szDaysOld 3) and event id 91001 (szBasedOn 1): of two 91001 events, the one
     * 40 days old goes and the one of today stays; an old event of another id stays too.
     */
    public void testOldEventsOfTheListedIdsAreDeleted() throws Exception
    {
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            addEvent(conn, 91001, 40);
            addEvent(conn, 91001, 0);
            addEvent(conn, 91002, 40);
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        int taskId = SchedulerTestData.addTask("PurgeEvent", "purge event test", 0, new String[][] {
            { "General", "szDaysOld", "3" },
            { "General", "szBasedOn", "1" },
            { "BasedOnType", "szNumTypes", "1" },
            { "BasedOnType", "Event_0", "91001" },
        });
        int since = SchedulerTestData.lastLogId();
        SchedulerEngine.singleton().runTaskNow(taskId);
        assertEquals(2, SchedulerTestData.waitForRun(taskId, since).getStatus());

        conn = EpoCore.getEpoDb().getConnection();
        try
        {
            assertEquals(1, countEvents(conn, 91001));
            assertEquals(1, countEvents(conn, 91002));
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }
}
