package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogDetailTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageParamTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.task.ServerTaskLogger;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * Purging the task log: the runs logged more than daysold days ago go, with their details,
 * messages and message parameters.
 */
public class SchedulerPurgeTaskLogActionTest extends TestCase
{
    public SchedulerPurgeTaskLogActionTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
    }

    /**
     * Adds a finished run, logged at the given date, with one message and its parameter.
     */
    private static int addLog(String date) throws Exception
    {
        int id = SchedulerTestData.addLog("purge test", date);
        ServerTaskLogger logger = new ServerTaskLogger();
        logger.setLogID(id);
        logger.logDetail("purge test", logger.MSGDETAIL_INFO, 1, "value", null, null, null);
        return id;
    }

    private MockResponse purge(String daysOld) throws Exception
    {
        MockRequest request = new MockRequest();
        request.setParameter("daysold", daysOld);
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new SchedulerPurgeTaskLogAction().execute(request, response));
        return response;
    }

    /**
     * daysold=30 deletes a run logged 40 days ago, its detail, message and parameter, and keeps
     * a run of today with its detail.
     */
    public void testPurge() throws Exception
    {
        int oldLog = addLog(SchedulerUtil.getString(new Date(System.currentTimeMillis() - 40 * 86400000L)));
        int newLog = addLog(SchedulerUtil.getString(new Date()));
        ServerTaskLogDetailTable detail;
        ServerTaskLogMessageTable message;
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            detail = ServerTaskLogDetailTable.getByTaskIdAndInstanceName(conn, oldLog, "purge test");
            message = (ServerTaskLogMessageTable) ServerTaskLogMessageTable.getByTaskLogDetailID(conn, detail.getAutoID()).iterator().next();
            assertEquals(1, ServerTaskLogMessageParamTable.getByMessageId(conn, message.getAutoID()).size());
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        assertEquals(HttpServletResponse.SC_OK, purge("30").getStatus());

        conn = EpoCore.getEpoDb().getConnection();
        try
        {
            assertNull(ServerTaskLogTable.getByUniqueId(conn, oldLog));
            assertTrue(ServerTaskLogDetailTable.getAllByTaskLogId(conn, oldLog).isEmpty());
            assertTrue(ServerTaskLogMessageTable.getByTaskLogDetailID(conn, detail.getAutoID()).isEmpty());
            assertTrue(ServerTaskLogMessageParamTable.getByMessageId(conn, message.getAutoID()).isEmpty());
            assertNotNull(ServerTaskLogTable.getByUniqueId(conn, newLog));
            assertEquals(1, ServerTaskLogDetailTable.getAllByTaskLogId(conn, newLog).size());
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * A negative daysold purges nothing and is refused with 409 Conflict.
     */
    public void testNegativeDaysOld() throws Exception
    {
        int log = addLog(SchedulerUtil.getString(new Date(System.currentTimeMillis() - 40 * 86400000L)));
        assertEquals(HttpServletResponse.SC_CONFLICT, purge("-1").getStatus());
        Connection conn = EpoCore.getEpoDb().getConnection();
        try
        {
            assertNotNull(ServerTaskLogTable.getByUniqueId(conn, log));
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }
}
