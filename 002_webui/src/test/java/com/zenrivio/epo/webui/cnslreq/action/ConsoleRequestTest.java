package com.zenrivio.epo.webui.cnslreq.action;

import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.BodyRequest;
import com.zenrivio.epo.webui.util.StreamResponse;
import com.zenrivio.epo.webui.util.TestConsole;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * The console requests of agents and other servers, handed to the server engine (ServerNative):
 * agentwakeupcall.do, pushagent.do, geteventlog.do, processextendednap.do, querylicensedata.do.
 */
public class ConsoleRequestTest extends TestCase
{
    public ConsoleRequestTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestConsole.start();
    }

    /**
     * A wake-up call's body is saved as <epo.db.dir>/Request/<id>/cnslagpg.dat for the engine.
     */
    public void testAgentWakeUpCall() throws Exception
    {
        String body = "[Request]\r\nType=WakeUp\r\nComputers=PC1,PC2\r\n";
        File file = postRequest(new AgentWakeUpCallAction(), body, "cnslagpg.dat");
        assertEquals(body, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /**
     * A push request's body is saved as <epo.db.dir>/Request/<id>/cnslrq.ini for the engine.
     */
    public void testPushAgent() throws Exception
    {
        String body = "[Request]\r\nType=PushAgent\r\nComputers=PC3\r\n";
        File file = postRequest(new PushAgentAction(), body, "cnslrq.ini");
        assertEquals(body, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /**
     * Entries start..end of the event log come back as bytes (none are kept here); a missing or
     * negative start, or an end before it, gets 500 and nothing is asked of the engine.
     */
    public void testGetEventLog() throws Exception
    {
        StreamResponse response = getEventLog("0", "10");
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertEquals("application/octet-stream", response.getContentType());
        assertEquals(0, response.getContentLength());

        String[][] bad = { { null, "10" }, { "-1", "10" }, { "5", null }, { "5", "4" } };
        for (int i = 0; i < bad.length; i++)
        {
            response = getEventLog(bad[i][0], bad[i][1]);
            assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response.getStatus());
            assertNull(response.getContentType());
        }
    }

    /**
     * The file the filename header names inside <epo.db.dir> is handed to the engine; a missing
     * header or a file outside the folder gets 500.
     */
    public void testProcessExtendedNAP() throws Exception
    {
        Files.write(new File(TestConsole.dbDir(), "nap.dat").toPath(), "NAP".getBytes("UTF-8"));
        assertEquals(HttpServletResponse.SC_OK, extendedNap("nap.dat"));
        assertEquals(HttpServletResponse.SC_OK, extendedNap("\\nap.dat"));
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, extendedNap(null));
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, extendedNap("../nap.dat"));
    }

    /**
     * The licence data the engine gives come back as bytes: none, as there is no licence.
     */
    public void testQueryLicenseData() throws Exception
    {
        StreamResponse response = new StreamResponse();
        assertEquals("blankJSP", new QueryLicenseDataAction().execute(new BodyRequest(), response));
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertEquals("application/octet-stream", response.getContentType());
        assertEquals(0, response.getBytes().length);
    }

    /**
     * Posts the body to the action and finds the one request file it wrote.
     */
    private static File postRequest(com.zenrivio.epo.core.ui.ActionBean action, String body, String fileName) throws Exception
    {
        File requests = new File(TestConsole.dbDir(), "Request");
        Set before = new HashSet();
        String[] names = requests.list();
        for (int i = 0; names != null && i < names.length; i++)
            before.add(names[i]);

        BodyRequest request = new BodyRequest();
        request.setBody(body.getBytes("UTF-8"), "application/octet-stream");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", action.execute(request, response));
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());

        names = requests.list();
        File found = null;
        for (int i = 0; i < names.length; i++)
        {
            if (!before.contains(names[i]))
            {
                assertNull("two new requests", found);
                found = new File(new File(requests, names[i]), fileName);
            }
        }
        assertNotNull("no request written", found);
        assertTrue(found.getPath(), found.isFile());
        return found;
    }

    private static StreamResponse getEventLog(String start, String end) throws Exception
    {
        BodyRequest request = new BodyRequest();
        if (start != null)
            request.setParameter("start", start);
        if (end != null)
            request.setParameter("end", end);
        StreamResponse response = new StreamResponse();
        assertEquals("blankJSP", new GetEventLogAction().execute(request, response));
        return response;
    }

    private static int extendedNap(String fileName) throws Exception
    {
        BodyRequest request = new BodyRequest();
        if (fileName != null)
            request.setHeader("filename", fileName);
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new ProcessExtendedNAPAction().execute(request, response));
        return response.getStatus();
    }
}
