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
        assertEquals("displaypolicies.do", logIn("Mozilla/5.0"));
        assertEquals(ControllerServlet.BLANK_JSP, logIn(ControllerServlet.MCUPLOAD_USER_AGENT));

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
     * @return where the administrator's log-in from that user agent goes on to
     */
    private static String logIn(final String userAgent) throws Exception
    {
        MockRequest request = new MockRequest()
        {
            public String getHeader(String name)
            {
                return "user-agent".equalsIgnoreCase(name) ? userAgent : null;
            }
        };
        request.setParameters(new String[] { "name", "admin", "password", "admin123", "LanguageId", "0409" });
        return MockRequest.runAction(new LoginAction(), request, null);
    }
}
