package com.zenrivio.epo.notifications.ruleEngine.service.tests;

import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineEventService;
import com.zenrivio.epo.notifications.server.TestAlerting;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * The rules of event intake (RuleEngineEventService): events are taken only from the local host
 * (the application server's address, here 127.0.0.1) or over HTTPS, and only up to the maximum
 * event size of the servlet's settings (here 600 bytes), whether the body has a Content-Length or
 * is chunked. A refused event gets 406 (not acceptable).
 */
public class RuleEngineEventServiceTest extends TestCase
{
    private static final String EVENT = TestAlerting.iniEvent("1024", "HOST1", "EICAR test file");

    private RuleEngineEventService m_servlet;

    public RuleEngineEventServiceTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        Map params = new HashMap();
        params.put("Maximum Event Size", "600");
        m_servlet = new RuleEngineEventService();
        m_servlet.init(TestAlerting.servletConfig(params));
    }

    public void testLocalHost() throws Exception
    {
        assertTrue(m_servlet.isLocal(TestAlerting.request(new HashMap(), "127.0.0.1", "")));
        assertFalse(m_servlet.isLocal(TestAlerting.request(new HashMap(), "192.0.2.7", "")));
    }

    /**
     * From another computer an event is taken over HTTPS only.
     */
    public void testOtherHostNeedsHttps() throws Exception
    {
        assertEquals(HttpServletResponse.SC_NOT_ACCEPTABLE, post("192.0.2.7", EVENT, new HashMap()));

        Map secure = new HashMap();
        secure.put("secure", new String[] { "true" });
        assertEquals(0, post("192.0.2.7", EVENT, secure));
    }

    public void testMaximumSize() throws Exception
    {
        StringBuffer big = new StringBuffer(EVENT);
        while (big.length() <= 600)
            big.append("Padding=x\r\n");
        assertEquals(HttpServletResponse.SC_NOT_ACCEPTABLE, post("127.0.0.1", big.toString(), new HashMap()));

        Map chunked = new HashMap();
        chunked.put("chunked", new String[] { "true" });
        assertEquals(HttpServletResponse.SC_NOT_ACCEPTABLE, post("127.0.0.1", big.toString(), chunked));
        assertEquals(0, post("127.0.0.1", EVENT, chunked));
    }

    /**
     * @return the status the servlet sent as an error, 0 when none
     */
    private int post(String remoteAddr, String body, Map params) throws Exception
    {
        int[] status = new int[1];
        m_servlet.doPost(TestAlerting.request(params, remoteAddr, body), TestAlerting.response(status));
        return status[0];
    }
}
