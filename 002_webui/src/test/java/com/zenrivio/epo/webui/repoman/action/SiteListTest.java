package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.util.BodyRequest;
import com.zenrivio.epo.webui.util.TestConsole;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * getsitelist.do and putsitelist.do: <epo.db.dir>/sitemgr.xml under the site-list lock, taken for
 * the "token" parameter or else for the requested session id.
 */
public class SiteListTest extends TestCase
{
    private static final String SITES = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n"
        + "<SiteLists>\r\n<SiteList Name=\"Gr\u00fcn\"><HttpSite Name=\"NAIHttp\" Server=\"update.example.com:80\"/></SiteList>\r\n</SiteLists>\r\n";
    private static final String SAVED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
        + "<SiteLists><SiteList Name=\"Gr\u00fcn\"><HttpSite Name=\"NAIHttp\" Server=\"update.example.com:80\"/></SiteList></SiteLists>";

    public SiteListTest(String name)
    {
        super(name);
    }

    /**
     * The token that locked the list with lock=true may put a new one, which is written as UTF-8
     * and handed back by the next get; another token gets 409 for the lock and the put. The put
     * releases the lock and starts the background site-list update.
     */
    public void testPutWhatIsGot() throws Exception
    {
        TestConsole.start();
        RepositoryManager rm = RepositoryManager.singleton();
        File file = new File(TestConsole.dbDir(), "sitemgr.xml");
        file.delete();

        MockResponse response = get("true", "T1", "S1");
        assertEquals(HttpServletResponse.SC_NOT_FOUND, response.getStatus());
        assertEquals("T1", rm.Debug_GetSiteManagerLockedBy());
        assertEquals(HttpServletResponse.SC_CONFLICT, get("true", "T2", "S1").getStatus());
        assertEquals(HttpServletResponse.SC_CONFLICT, put(SITES, "T2", "S1").getStatus());
        assertFalse(file.exists());

        response = put(SITES, "T1", "S2");
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertEquals(SAVED, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        waitForBackgroundUpdate(rm);

        response = get(null, null, "S2");
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertEquals(SAVED, response.getText());

        // Without a token the requested session id holds the lock.
        assertEquals(HttpServletResponse.SC_OK, get("true", null, "S3").getStatus());
        assertEquals("S3", rm.Debug_GetSiteManagerLockedBy());
        assertEquals(HttpServletResponse.SC_CONFLICT, put(SITES, null, "S4").getStatus());
        assertEquals(HttpServletResponse.SC_OK, put(SITES.replaceAll("Gr\u00fcn", "Blau"), null, "S3").getStatus());
        assertEquals(SAVED.replaceAll("Gr\u00fcn", "Blau"), get(null, null, "S4").getText());
        waitForBackgroundUpdate(rm);
    }

    private static MockResponse get(String lock, String token, String sessionId) throws Exception
    {
        BodyRequest request = new BodyRequest();
        if (lock != null)
            request.setParameter("lock", lock);
        if (token != null)
            request.setParameter("token", token);
        request.setRequestedSessionId(sessionId);
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new GetSiteList().execute(request, response));
        return response;
    }

    private static MockResponse put(String body, String token, String sessionId) throws Exception
    {
        BodyRequest request = new BodyRequest();
        if (token != null)
            request.setParameter("token", token);
        request.setRequestedSessionId(sessionId);
        request.setBody(body.getBytes("UTF-8"), "text/xml");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new PutSiteList().execute(request, response));
        return response;
    }

    /**
     * The background update locks the list as "BackgroundUpdater" and releases it again.
     */
    private static void waitForBackgroundUpdate(RepositoryManager rm) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            if ("BackgroundUpdater".equals(rm.Debug_GetSiteManagerLockedBy()) && !rm.Debug_GetSiteManagerLockedState())
                return;
            Thread.sleep(50);
        }
        fail("no background site-list update; last locked by " + rm.Debug_GetSiteManagerLockedBy());
    }
}
