package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;

import java.sql.Connection;

import junit.framework.TestCase;

import org.quartz.SchedulerException;

/**
 * Running a server task now: the task runs on a scheduler thread, logs its run in ServerTaskLog
 * and writes its next run time back, as the task base class does.
 */
public class SchedulerAddActionTest extends TestCase
{
    public SchedulerAddActionTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
    }

    /**
     * A command task with a daily schedule, run now, runs its command (the seeded /bin/true), is
     * logged as done under its type's name, and writes the daily schedule's next run time back
     * with status scheduled (4).
     */
    public void testRunNow() throws Exception
    {
        String tomorrow = SchedulerTestData.tomorrowAt(3);
        int taskId = SchedulerTestData.addTask("ProcessExec", "run now test", 1, SchedulerTestData.dailyTomorrowAt(3));
        SchedulerEngine.singleton().loadNewOrChangedServerTasks();
        SchedulerTestData.waitForNextRunTime(taskId, tomorrow);
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            ServerTaskTable task = ServerTaskTable.getByTaskId(conn, taskId);
            task.setNextRunTime("0");
            task.setStatus(0);
            task.update(conn);
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
        int since = SchedulerTestData.lastLogId();

        MockRequest request = new MockRequest();
        request.setParameter("taskid", Integer.toString(taskId));
        assertEquals("blankJSP", new SchedulerAddAction().execute(request, new MockResponse()));

        ServerTaskLogTable log = SchedulerTestData.waitForRun(taskId, since);
        assertEquals(2, log.getStatus());
        assertEquals("run now test", log.getServerTaskName());
        assertEquals("ProcessExec", log.getServerTaskTypeCode());
        assertEquals("Run Command", log.getTranslatedTaskTypeName());
        assertTrue(log.getStartDate().compareTo(log.getEndDate()) <= 0);

        assertEquals(4, SchedulerTestData.waitForNextRunTime(taskId, tomorrow).getStatus());
    }

    /**
     * An id that names no task fails with the scheduler's error.
     */
    public void testUnknownTaskId() throws Exception
    {
        MockRequest request = new MockRequest();
        request.setParameter("taskid", "999999");
        try
        {
            new SchedulerAddAction().execute(request, new MockResponse());
            fail("an unknown task id must fail");
        }
        catch (SchedulerException e)
        {
            assertEquals("Unable to find task with associated taskId: 999999", e.getMessage());
        }
    }
}
