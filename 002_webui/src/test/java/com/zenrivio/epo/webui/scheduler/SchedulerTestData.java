package com.zenrivio.epo.webui.scheduler;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskSettingTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Test data of the scheduler tests: the core and the scheduler started on the test database,
 * server tasks added through the scheduler's table classes, and the wait for a run in the task
 * log.
 */
public class SchedulerTestData
{
    /** English, the locale of the seeded ConsoleStrings. */
    public static final int LOCALE = 1033;

    /**
     * Starts the core on the test database and the scheduler with the seeded tasks, once.
     */
    public static synchronized void startScheduler() throws Exception
    {
        TestDbServer.startEpoCore();
        SchedulerEngine.singleton().initialize();
    }

    /**
     * Adds an enabled server task.
     *
     * @param settings {section, name, value} of each setting
     * @return the task's id
     */
    public static int addTask(String taskTypeCode, String name, int modifState, String[][] settings)
        throws Exception
    {
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            ServerTaskTable task = new ServerTaskTable();
            task.setTaskTypeCode(taskTypeCode);
            task.setServerTaskName(name);
            task.setStatus(0);
            task.setModifState(modifState);
            task.setEnabled(1);
            task.add(conn);
            for (int i = 0; i < settings.length; i++)
            {
                setSetting(conn, task.getTaskId(), settings[i][0], settings[i][1], settings[i][2]);
            }
            conn.commit();
            return task.getTaskId();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Writes one setting of a task, without committing.
     */
    public static void setSetting(Connection conn, int taskId, String section, String name, String value)
        throws Exception
    {
        ServerTaskSettingTable setting = ServerTaskSettingTable.getByIdentity(conn, taskId, section, name);
        if (setting == null)
        {
            setting = new ServerTaskSettingTable();
            setting.setParentId(taskId);
            setting.setSectionName(section);
            setting.setSettingName(name);
            setting.setSettingValue(value);
            setting.add(conn, false);
        }
        else
        {
            setting.setSettingValue(value);
            setting.update(conn);
        }
    }

    /**
     * The settings of an enabled daily schedule starting tomorrow at the given hour.
     */
    public static String[][] dailyTomorrowAt(int hour)
    {
        return new String[][] {
            { "Settings", "Enabled", "1" },
            { "Schedule", "Type", "0" },
            { "Schedule", "StartDateTime", tomorrowAt(hour) },
            { "Schedule", "RepeatDays", "1" },
            { "Schedule", "RunIfMissed", "0" },
        };
    }

    /**
     * Tomorrow at the given hour, as the scheduler stores dates (yyyyMMddHHmmss).
     */
    public static String tomorrowAt(int hour)
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return SchedulerUtil.getString(cal.getTime());
    }

    /**
     * Adds a finished run of the seeded Run Command type to the task log, logged at the given date.
     *
     * @return the run's log row id
     */
    public static int addLog(String taskName, String date) throws Exception
    {
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            ServerTaskLogTable log = new ServerTaskLogTable();
            log.setServerTaskID(0);
            log.setServerTaskName(taskName);
            log.setServerTaskTypeCode("ProcessExec");
            log.setServerTaskTypeName(1005);
            log.setTheDate(date);
            log.setStartDate(date);
            log.setEndDate(date);
            log.setStatus(2);
            log.add(conn, true);
            conn.commit();
            return log.getAutoID();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * @return the id of the newest task log row, 0 when there is none
     */
    public static int lastLogId() throws Exception
    {
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            Collection logs = ServerTaskLogTable.getLatestN(conn, 1, LOCALE);
            return logs.isEmpty() ? 0 : ((ServerTaskLogTable) logs.iterator().next()).getAutoID();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Waits up to ten seconds for a run of the task, logged after the given log row, to end
     * (done or failed).
     *
     * @return the run's log row
     */
    public static ServerTaskLogTable waitForRun(int taskId, int sinceLogId) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            Connection conn = EpoCore.getEpoDb().getConnection();
            try
            {
                for (Iterator it = ServerTaskLogTable.getSince(conn, sinceLogId, LOCALE).iterator(); it.hasNext();)
                {
                    ServerTaskLogTable log = (ServerTaskLogTable) it.next();
                    if (log.getServerTaskID() == taskId && (log.getStatus() == 2 || log.getStatus() == 3))
                    {
                        return log;
                    }
                }
                conn.commit();
            }
            finally
            {
                DatabaseUtil.close(conn);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task " + taskId + " did not run");
    }

    /**
     * Waits up to ten seconds for the task's stored next run time to become the given one.
     *
     * @return the task's row
     */
    public static ServerTaskTable waitForNextRunTime(int taskId, String nextRunTime) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        ServerTaskTable task = null;
        while (System.currentTimeMillis() < end)
        {
            Connection conn = EpoCore.getEpoDb().getConnection();
            try
            {
                task = ServerTaskTable.getByTaskId(conn, taskId);
                conn.commit();
            }
            finally
            {
                DatabaseUtil.close(conn);
            }
            if (nextRunTime.equals(task.getNextRunTime()))
            {
                return task;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task " + taskId + " has next run time " + task.getNextRunTime() + ", not " + nextRunTime);
    }
}
