package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.util.BodyRequest;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * replicatenow.do: the sites and method stored on the __ReplicateNow server task, which runs at
 * once.
 */
public class ReplicateNowTest extends TestCase
{
    public ReplicateNowTest(String name)
    {
        super(name);
    }

    /**
     * URL parameters and body lines name=value are both read, a body line winning; the task
     * replicates to the sites given and leaves the repository unlocked.
     */
    public void testReplicationRunsWithSites() throws Exception
    {
        TestConsole.start();
        int lastLogId = TestConsole.lastTaskLogId();

        BodyRequest request = new BodyRequest();
        request.setParameter("sitelist", "Ignored");
        request.setParameter("incremental", "true");
        request.setBody("sitelist=SiteA|SiteB\r\nincremental=false\r\n");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new ReplicateNow().execute(request, response));
        assertTrue(response.getText(), response.getText().indexOf("<RepomanResponse error=\"0\">") >= 0);

        int logId = TestConsole.waitForTaskLog("__ReplicateNow", lastLogId);
        assertTrue("no task log", logId > 0);
        assertEquals("2", TestConsole.queryOne("select Status from ServerTaskLog where AutoID = ?", new Object[] { new Integer(logId) }));
        assertEquals("SiteA|SiteB", MirrorNowTest.params(logId));
        assertEquals("0", setting("Replication", "Incremental"));
        assertEquals("2", setting("Sites", "Count"));
        assertEquals(0, RepositoryManager.singleton().m_iDebugLastReplicationResult);
        assertEquals(0, RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus());
    }

    static String setting(String section, String name) throws Exception
    {
        return TestConsole.queryOne("select s.[Value] from ServerTaskSetting s, ServerTask t where s.ParentId = t.AutoId"
            + " and t.ServerTaskName = '__ReplicateNow' and s.SectionName = ? and s.SettingName = ?", new Object[] { section, name });
    }
}
