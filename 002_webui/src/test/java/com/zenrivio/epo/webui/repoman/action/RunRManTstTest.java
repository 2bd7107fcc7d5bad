package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * runrmantst.do: the repository manager's own self test (site-list and repository locks, mirror
 * and replication through their server tasks) as an HTML page.
 */
public class RunRManTstTest extends TestCase
{
    public RunRManTstTest(String name)
    {
        super(name);
    }

    public void testSelfTestPasses() throws Exception
    {
        TestConsole.start();
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new RunRManTst().execute(new MockRequest(), response));
        String page = response.getText();
        assertTrue(page, page.indexOf("Mirror test passed.") >= 0);
        assertTrue(page, page.indexOf("Replication test passed.") >= 0);
        assertTrue(page, page.indexOf("Final result -> Passed<br>") >= 0);
    }
}
