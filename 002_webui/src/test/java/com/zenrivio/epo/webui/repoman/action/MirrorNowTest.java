package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.repoman.RepoErrors;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * mirrornow.do: the mirror settings stored on the __MirrorNow server task, which runs at once.
 */
public class MirrorNowTest extends TestCase
{
    public MirrorNowTest(String name)
    {
        super(name);
    }

    /**
     * The task runs with the source and branch given (the mirror reports them in the task log)
     * and leaves the repository unlocked; an unknown parameter is refused with -3100.
     */
    public void testMirrorRunsWithSettings() throws Exception
    {
        TestConsole.start();
        int lastLogId = TestConsole.lastTaskLogId();
        RepositoryManager.singleton().m_iDebugLastMirrorResult = RepoErrors.REPOMAN_TASKNOTRUN;

        MockRequest request = new MockRequest();
        request.setParameter("source", "MirrorNowTestSite");
        request.setParameter("targetbranch", "Previous");
        request.setParameter("legacysupport", "true");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new MirrorNow().execute(request, response));
        assertTrue(response.getText(), response.getText().indexOf("<RepomanResponse error=\"0\">") >= 0);

        int logId = TestConsole.waitForTaskLog("__MirrorNow", lastLogId);
        assertTrue("no task log", logId > 0);
        assertEquals("2", TestConsole.queryOne("select Status from ServerTaskLog where AutoID = ?", new Object[] { new Integer(logId) }));
        assertEquals("MirrorNowTestSite|Previous", params(logId));
        assertEquals("1", TestConsole.queryOne("select s.[Value] from ServerTaskSetting s, ServerTask t where s.ParentId = t.AutoId"
            + " and t.ServerTaskName = '__MirrorNow' and s.SectionName = 'Mirror' and s.SettingName = 'LegacySupport'", new Object[0]));
        assertEquals(0, RepositoryManager.singleton().m_iDebugLastMirrorResult);
        assertEquals(0, RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus());

        request = new MockRequest();
        request.setParameter("sourcesite", "x");
        response = new MockResponse();
        new MirrorNow().execute(request, response);
        String text = response.getText().replaceAll("\r", "");
        assertTrue(text, text.indexOf("<Message StringID=\"-3100\">\n<Param ID=\"%1\">sourcesite</Param>") >= 0);
    }

    /**
     * The values of the task log's message parameters, joined with '|' in parameter order.
     */
    static String params(int logId) throws Exception
    {
        String sql = "select p.[Value] from ServerTaskLogMessageParam p, ServerTaskLogMessage m, ServerTaskLogDetail d"
            + " where p.TaskLogMsgID = m.AutoID and m.TaskLogDetailID = d.AutoID and d.TaskLogID = ? and p.Name = ?";
        String first = TestConsole.queryOne(sql, new Object[] { new Integer(logId), "%1" });
        String second = TestConsole.queryOne(sql, new Object[] { new Integer(logId), "%2" });
        return (second == null) ? first : first + "|" + second;
    }
}
