package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * notifymastercatalogupdate.do, notifyserversettingsmodified.do and notifysuperagentmodified.do:
 * notices that the repository manager acts on without an answer.
 */
public class NotifyTest extends TestCase
{
    public NotifyTest(String name)
    {
        super(name);
    }

    /**
     * A master catalog notice is passed to the native repository manager; server settings and
     * SuperAgent notices each start the background site-list update.
     */
    public void testNotices() throws Exception
    {
        TestConsole.start();
        assertEquals("", notify(new NotifyMasterCatalogUpdate()));

        ActionBean[] updaters = { new NotifyServerSettingsModified(), new NotifySuperagentModified() };
        RepositoryManager rm = RepositoryManager.singleton();
        for (int i = 0; i < updaters.length; i++)
        {
            assertTrue(rm.LockSiteManagerXML("NotifyTest"));
            assertTrue(rm.UnLockSiteManagerXML("NotifyTest"));
            assertEquals("", notify(updaters[i]));
            for (int wait = 0; wait < 100 && !"BackgroundUpdater".equals(rm.Debug_GetSiteManagerLockedBy()); wait++)
            {
                Thread.sleep(50);
            }
            assertEquals(updaters[i].getClass().getName(), "BackgroundUpdater", rm.Debug_GetSiteManagerLockedBy());
        }
    }

    private static String notify(ActionBean action) throws Exception
    {
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", action.execute(new MockRequest(), response));
        assertEquals(MockResponse.SC_OK, response.getStatus());
        return response.getText();
    }
}
