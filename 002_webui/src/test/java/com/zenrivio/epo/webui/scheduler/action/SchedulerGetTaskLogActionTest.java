package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerTestData;
import com.zenrivio.epo.webui.scheduler.task.ServerTaskLogger;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.util.Date;

import junit.framework.TestCase;

/**
 * The task log as XML: one TaskLog element per run, with its details, messages and message
 * parameters, chosen by one of latest, days, since or list, in the language of langid.
 */
public class SchedulerGetTaskLogActionTest extends TestCase
{
    public SchedulerGetTaskLogActionTest(String name)
    {
        super(name);
    }

    private static int m_oldLog;
    private static int m_newLog;

    public void setUp() throws Exception
    {
        SchedulerTestData.startScheduler();
        if (m_newLog == 0)
        {
            m_oldLog = SchedulerTestData.addLog("task log test",
                                                SchedulerUtil.getString(new Date(System.currentTimeMillis() - 10 * 86400000L)));
            m_newLog = SchedulerTestData.addLog("task log test", SchedulerUtil.getString(new Date()));
        }
    }

    /**
     * The XML for the given parameters, asked by a user with the default language.
     */
    private String taskLog(String[][] params) throws Exception
    {
        MockRequest request = new MockRequest();
        request.getSession().setAttribute(UserUtil.USER_CREDENTIALS, new EpoUser());
        for (int i = 0; i < params.length; i++)
        {
            request.setParameter(params[i][0], params[i][1]);
        }
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new SchedulerGetTaskLogAction().execute(request, response));
        String xml = response.getText();
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"?>"));
        assertTrue(xml, xml.trim().endsWith("</TaskLogList>"));
        return xml;
    }

    private static int count(String text, String part)
    {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
        {
            n++;
        }
        return n;
    }

    /**
     * latest=1 gives only the newest run. A langid starting with 0 is hexadecimal: 0409 is
     * English (1033), whose name the run's type gets.
     */
    public void testLatestInHexLangid() throws Exception
    {
        assertEquals(1, count(taskLog(new String[][] { { "latest", "1" } }), "<TaskLog "));

        String xml = taskLog(new String[][] { { "list", Integer.toString(m_newLog) }, { "langid", "0409" } });
        assertTrue(xml, xml.indexOf("<TaskLog id='" + m_newLog + "' ServerTaskID='0' ServerTaskName='task log test'"
            + " ServerTaskTypeCode='ProcessExec' TranslatedTaskTypeName='Run Command' ServerTaskTypeName='1005'") >= 0);
    }

    /**
     * since gives the runs after a log id, list the listed runs, days the runs of the last days.
     */
    public void testSinceListAndDays() throws Exception
    {
        String xml = taskLog(new String[][] { { "since", Integer.toString(m_oldLog) } });
        assertTrue(xml, xml.indexOf("<TaskLog id='" + m_newLog + "'") >= 0);
        assertTrue(xml, xml.indexOf("<TaskLog id='" + m_oldLog + "'") < 0);

        xml = taskLog(new String[][] { { "list", m_oldLog + "," + m_newLog } });
        assertEquals(2, count(xml, "<TaskLog "));

        xml = taskLog(new String[][] { { "days", "5" } });
        assertTrue(xml, xml.indexOf("<TaskLog id='" + m_newLog + "'") >= 0);
        assertTrue(xml, xml.indexOf("<TaskLog id='" + m_oldLog + "'") < 0);
    }

    /**
     * A message the task logger writes at its error level is shown as an error (E), with its
     * parameters, under its instance.
     */
    public void testErrorMessage() throws Exception
    {
        ServerTaskLogger logger = new ServerTaskLogger();
        logger.setLogID(m_newLog);
        logger.logDetail("Site1", logger.MSGDETAIL_ERROR, 7, "DistributedRepository1", null, null, null);

        String xml = taskLog(new String[][] { { "list", Integer.toString(m_newLog) } });
        assertTrue(xml, xml.indexOf("<TaskLogDetail PercentComplete='-1' InstanceName='Site1'>") >= 0);
        assertTrue(xml, xml.indexOf("<TaskLogMessage StringID='7' Level='E' TheDate='") >= 0);
        assertTrue(xml, xml.indexOf("<Param ID='%1' Value='DistributedRepository1'/>") >= 0);
    }

    /**
     * Only a global administrator may read the task logs, as only one may change the tasks: a
     * site administrator or a reviewer may not.
     */
    public void testOnlyGlobalAdministrators() throws Exception
    {
        EpoUser user = new EpoUser("admin", "");
        user.setWriteAccess(Boolean.TRUE);
        assertTrue(new SchedulerGetTaskLogAction().isAuthorized(user));

        user.setRootNodeId(Long.valueOf(3));
        assertFalse(new SchedulerGetTaskLogAction().isAuthorized(user));
        assertFalse(new SchedulerGetTaskLogAction().isAuthorized(new EpoUser()));
    }
}
