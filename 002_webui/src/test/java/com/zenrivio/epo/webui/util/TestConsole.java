package com.zenrivio.epo.webui.util;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;

import java.io.File;

/**
 * What the console's ControllerServlet starts, for the action tests: the core on the test
 * database (native stand-ins from ../stubs/target/native), the server-task scheduler and the
 * repository manager.
 */
public class TestConsole
{
    public static synchronized void start() throws Exception
    {
        TestDbServer.startEpoCore();
        SchedulerEngine.singleton().initialize();
        RepositoryManager.singleton().initialize();
    }

    /**
     * @return the folder epo.db.dir names
     */
    public static File dbDir()
    {
        return new File(EpoCore.getEpoDb().getEPODBDir());
    }

    /**
     * Runs a query whose first column of the first row is wanted.
     *
     * @return that value as a string, or null without rows
     */
    public static String queryOne(String sql, Object[] args) throws Exception
    {
        return TestDbServer.queryOne(EpoCore.getEpoDb(), sql, args);
    }

    /**
     * Waits up to 30 seconds for a ServerTaskLog row after lastLogId of the named task to end
     * (status 2 success or 3 failure).
     *
     * @return the row's AutoID, or -1 when none ended in time
     */
    public static int waitForTaskLog(String taskName, int lastLogId) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            String id = queryOne("select min(AutoID) from ServerTaskLog where ServerTaskName = ? and AutoID > ? and Status in (2, 3)",
                                 new Object[] { taskName, new Integer(lastLogId) });
            if (id != null)
            {
                return Integer.parseInt(id);
            }
            Thread.sleep(100);
        }
        return -1;
    }

    /**
     * @return the highest ServerTaskLog AutoID so far, 0 without rows
     */
    public static int lastTaskLogId() throws Exception
    {
        String id = queryOne("select max(AutoID) from ServerTaskLog", new Object[0]);
        return (id == null) ? 0 : Integer.parseInt(id);
    }
}
