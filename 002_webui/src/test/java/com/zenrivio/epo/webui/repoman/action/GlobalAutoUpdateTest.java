package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * globalautoupdate.do: an immediate incremental replication to all sites, after which the
 * SuperAgents of the product are woken up.
 */
public class GlobalAutoUpdateTest extends TestCase
{
    public GlobalAutoUpdateTest(String name)
    {
        super(name);
    }

    /**
     * The __ReplicateNow task runs with no sites named (all of them), incrementally; the action
     * writes no answer.
     */
    public void testReplicatesToAllSites() throws Exception
    {
        TestConsole.start();
        int lastLogId = TestConsole.lastTaskLogId();

        MockRequest request = new MockRequest();
        request.setParameter("productid", "VSCANDAT1000");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new GlobalAutoUpdate().execute(request, response));
        assertEquals("", response.getText());

        int logId = TestConsole.waitForTaskLog("__ReplicateNow", lastLogId);
        assertTrue("no task log", logId > 0);
        assertEquals("2", TestConsole.queryOne("select Status from ServerTaskLog where AutoID = ?", new Object[] { new Integer(logId) }));
        assertEquals("0", ReplicateNowTest.setting("Sites", "Count"));
        assertEquals("1", ReplicateNowTest.setting("Replication", "Incremental"));
    }
}
