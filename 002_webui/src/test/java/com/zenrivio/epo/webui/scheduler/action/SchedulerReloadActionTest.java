package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskSettingTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.Connection;

import junit.framework.TestCase;

import org.quartz.Trigger;

/**
 * Reloading changed server tasks: the ServerTask row's ModifState says what changed (1 new, 2
 * schedule changed, 3 delete), and the reload brings the scheduler and the row in line.
 */
public class SchedulerReloadActionTest extends TestCase
{
    public SchedulerReloadActionTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
    }

    private void reload() throws Exception
    {
        assertEquals("blankJSP", new SchedulerReloadAction().execute(new MockRequest(), new MockResponse()));
    }

    /**
     * Sets the task's ModifState and, when given, one of its settings.
     */
    private void change(int taskId, int modifState, String section, String name, String value) throws Exception
    {
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            if (section != null)
            {
                SchedulerTestData.setSetting(conn, taskId, section, name, value);
            }
            ServerTaskTable task = ServerTaskTable.getByTaskId(conn, taskId);
            task.setModifState(modifState);
            task.update(conn);
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    private Trigger[] triggers(int taskId) throws Exception
    {
        return SchedulerEngine.singleton().getScheduler().getTriggersOfJob(Integer.toString(taskId),
            SchedulerEngine.DEFAULT_EPO_GROUP);
    }

    /**
     * A new task is scheduled; after its start time is moved and the row marked as changed, the
     * reload replaces its trigger, stores the new next run time and marks the row unchanged.
     */
    public void testChangedScheduleIsRescheduled() throws Exception
    {
        int taskId = SchedulerTestData.addTask("ProcessExec", "reload test", 1, SchedulerTestData.dailyTomorrowAt(3));
        reload();
        SchedulerTestData.waitForNextRunTime(taskId, SchedulerTestData.tomorrowAt(3));

        change(taskId, 2, "Schedule", "StartDateTime", SchedulerTestData.tomorrowAt(5));
        reload();

        ServerTaskTable task = SchedulerTestData.waitForNextRunTime(taskId, SchedulerTestData.tomorrowAt(5));
        assertEquals(0, task.getModifState());
        assertEquals(4, task.getStatus());
        Trigger[] triggers = triggers(taskId);
        assertEquals(1, triggers.length);
        assertEquals(SchedulerUtil.getDate(SchedulerTestData.tomorrowAt(5)), triggers[0].getNextFireTime());
    }

    /**
     * A task marked for deletion leaves the scheduler, and its row and settings leave the
     * database.
     */
    public void testTaskMarkedForDeletionIsDeleted() throws Exception
    {
        int taskId = SchedulerTestData.addTask("ProcessExec", "delete test", 1, SchedulerTestData.dailyTomorrowAt(3));
        reload();
        assertEquals(1, triggers(taskId).length);

        change(taskId, 3, null, null, null);
        reload();

        assertNull(SchedulerEngine.singleton().getScheduler().getJobDetail(Integer.toString(taskId),
            SchedulerEngine.DEFAULT_EPO_GROUP));
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            assertNull(ServerTaskTable.getByTaskId(conn, taskId));
            assertTrue(ServerTaskSettingTable.getByTaskId(conn, taskId).isEmpty());
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }
}
