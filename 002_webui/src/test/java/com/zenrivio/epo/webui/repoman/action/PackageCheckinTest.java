package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;

import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * beginpackagecheckin.do and endpackagecheckin.do: the repository lock of a package check-in, as
 * getrepositorystate.do reports it.
 */
public class PackageCheckinTest extends TestCase
{
    public PackageCheckinTest(String name)
    {
        super(name);
    }

    /**
     * A check-in locks the repository (state 3); a second one gets 409 while the lock is held. The
     * end releases it; a second end gets 409.
     */
    public void testSecondCheckinIsRefused() throws Exception
    {
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new BeginPackageCheckin().execute(new MockRequest(), response));
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertTrue(response.getText(), response.getText().indexOf("<RepomanResponse error=\"0\">") >= 0);
        assertTrue(state().indexOf("<RepomanLockStatus result=\"3\"/>") >= 0);

        try
        {
            response = new MockResponse();
            new BeginPackageCheckin().execute(new MockRequest(), response);
            assertEquals(HttpServletResponse.SC_CONFLICT, response.getStatus());
            assertEquals("", response.getText());
        }
        finally
        {
            response = new MockResponse();
            new EndPackageCheckin().execute(new MockRequest(), response);
        }
        assertEquals(HttpServletResponse.SC_OK, response.getStatus());
        assertTrue(response.getText().indexOf("<RepomanResponse error=\"0\">") >= 0);
        assertTrue(state().indexOf("<RepomanLockStatus result=\"0\"/>") >= 0);

        response = new MockResponse();
        new EndPackageCheckin().execute(new MockRequest(), response);
        assertEquals(HttpServletResponse.SC_CONFLICT, response.getStatus());
    }

    private static String state() throws Exception
    {
        MockResponse response = new MockResponse();
        new GetRepositoryState().execute(new MockRequest(), response);
        return response.getText();
    }
}
