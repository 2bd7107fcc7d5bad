package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.BodyRequest;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * verifyrepositorycredentials.do: repository settings, from URL parameters and body lines, checked
 * by the native repository manager before they are saved.
 */
public class VerifyRepositoryCredentialsTest extends TestCase
{
    public VerifyRepositoryCredentialsTest(String name)
    {
        super(name);
    }

    /**
     * Settings the check accepts give the success answer; a port that is not a number is
     * refused before the check.
     */
    public void testCheckAndBadPort() throws Exception
    {
        TestConsole.start();
        BodyRequest request = new BodyRequest();
        request.setParameter("sitetype", "ftp");
        request.setBody("server=ftp.example.com\r\nport=21\r\nrelpath=/repo\r\nusername=anonymous\r\npassword=secret\r\n");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new VerifyRepositoryCredentials().execute(request, response));
        assertTrue(response.getText(), response.getText().indexOf("<RepomanResponse error=\"0\">") >= 0);

        request = new BodyRequest();
        request.setParameter("port", "ftp");
        try
        {
            new VerifyRepositoryCredentials().execute(request, new MockResponse());
            fail("port=ftp accepted");
        }
        catch (NumberFormatException e)
        {
        }
    }
}
