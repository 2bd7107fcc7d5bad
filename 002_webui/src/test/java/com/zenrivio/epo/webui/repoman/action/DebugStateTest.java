package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.repoman.RepoLock;
import com.zenrivio.epo.webui.repoman.RepositoryManager;

import junit.framework.TestCase;

/**
 * repoman_debugstate.do: the repository manager's state as an HTML page.
 */
public class DebugStateTest extends TestCase
{
    public DebugStateTest(String name)
    {
        super(name);
    }

    /**
     * The page shows the repository lock and the site-list lock's holder; refresh=n adds the
     * refresh tag in place of the links, and a refresh that is not a number is refused.
     */
    public void testStatePage() throws Exception
    {
        RepositoryManager rm = RepositoryManager.singleton();
        assertEquals(0, rm.m_RepoLock.LockRepository(RepoLock.REPOMAN_LOCK_MIRROR));
        assertTrue(rm.LockSiteManagerXML("DebugStateTest"));
        String page;
        try
        {
            MockResponse response = new MockResponse();
            new DebugState().execute(new MockRequest(), response);
            page = response.getText();
        }
        finally
        {
            rm.UnLockSiteManagerXML("DebugStateTest");
            rm.m_RepoLock.UnlockRepository(RepoLock.REPOMAN_LOCK_MIRROR);
        }
        assertTrue(page, page.indexOf("Repository manager lock status:1<br>") >= 0);
        assertTrue(page, page.indexOf("Site Manager XML locked by:DebugStateTest<br>") >= 0);
        assertTrue(page, page.indexOf("href=\"/webui/repoman_debugstate.do?refresh=10\"") >= 0);

        MockRequest request = new MockRequest();
        request.setParameter("refresh", "5");
        MockResponse response = new MockResponse();
        new DebugState().execute(request, response);
        page = response.getText();
        assertTrue(page, page.indexOf("<meta http-equiv=\"refresh\" content=\"5\"/>") >= 0);
        assertTrue(page, page.indexOf("Site Manager XML lock status:false<br>") >= 0);
        assertEquals(-1, page.indexOf("href="));

        request.setParameter("refresh", "soon");
        try
        {
            new DebugState().execute(request, new MockResponse());
            fail("refresh=soon accepted");
        }
        catch (NumberFormatException e)
        {
        }
    }
}
