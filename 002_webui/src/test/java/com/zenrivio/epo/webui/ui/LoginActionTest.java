package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.webui.servlet.ControllerServlet;

import junit.framework.TestCase;

/**
 * The console's log-in (login.do): a browser goes on to the first page, displaypolicies.do, which
 * without a nodeID (as /start too) goes on to the policies of the user's root node; a console
 * client (AtlasSSLClient) is answered at once, in the reply that carries its session cookie.
 */
public class LoginActionTest extends TestCase
{
    public LoginActionTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        TestDbServer.startEpoCore();
    }

    public void testFirstPage() throws Exception
    {
        assertEquals("displaypolicies.do", logIn("Mozilla/5.0", "127.0.0.1", "admin123"));
        assertEquals(ControllerServlet.BLANK_JSP, logIn(ControllerServlet.MCUPLOAD_USER_AGENT, "127.0.0.1", "admin123"));

        MockRequest request = MockRequest.signedIn(EpoCore.getEpoDb(), "admin");
        assertEquals("displaypolicies.do?nodeID=2&nodeType=4",
                MockRequest.runAction(new DisplayPoliciesAction(), request, null));
        request.setParameters(new String[] { "nodeID", "2", "nodeType", "4" });
        assertEquals("PolicyAssignment.jsp", MockRequest.runAction(new DisplayPoliciesAction(), request, null));
    }

    /**
     * A request that names a session by its SESSIONID finds that session's user only while the
     * session lasts.
     */
    public void testSessionIdEndsWithSession() throws Exception
    {
        MockRequest session = MockRequest.signedIn(EpoCore.getEpoDb(), "admin");
        MockRequest request = new MockRequest();
        request.setParameter(UserUtil.SESSION_ID_PARAM, session.getSession().getId());
        assertNotNull(UserUtil.getEpoUser(request));

        session.getSession().invalidate();
        assertNull(UserUtil.getEpoUser(request));
    }

    /**
     * Three failed log-ins from one client address, each in a new session, end its log-ins: the
     * fourth, even with the right password, is refused.
     */
    public void testAttemptsCountedByClient() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            assertEquals("login.jsp", logIn("Mozilla/5.0", "10.0.0.9", "wrong"));
        }
        assertEquals("logout.do", logIn("Mozilla/5.0", "10.0.0.9", "admin123"));
        assertEquals("displaypolicies.do", logIn("Mozilla/5.0", "10.0.0.10", "admin123"));
    }

    /**
     * @return where the administrator's log-in with that password, in a new session of a client
     *         at that address with that user agent, goes on to
     */
    private static String logIn(final String userAgent, final String address, String password) throws Exception
    {
        MockRequest request = new MockRequest()
        {
            public String getRemoteAddr()
            {
                return address;
            }

            public String getHeader(String name)
            {
                return "user-agent".equalsIgnoreCase(name) ? userAgent : null;
            }
        };
        request.setParameters(new String[] { "name", "admin", "password", password, "LanguageId", "0409" });
        return MockRequest.runAction(new LoginAction(), request, null);
    }
}
