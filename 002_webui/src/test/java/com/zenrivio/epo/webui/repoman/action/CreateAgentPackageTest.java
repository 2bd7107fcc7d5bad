package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.TestConsole;

import junit.framework.TestCase;

/**
 * createagentpackage.do: the agent package built now (async=false) or in the background
 * (async=true).
 */
public class CreateAgentPackageTest extends TestCase
{
    public CreateAgentPackageTest(String name)
    {
        super(name);
    }

    /**
     * Both ways answer success; a parameter other than async is refused with -3100 naming it.
     */
    public void testSyncAsyncAndUnknownParameter() throws Exception
    {
        TestConsole.start();
        assertEquals("<?xml version=\"1.0\"?>\n<RepomanResponse error=\"0\"><!-- 0 = No error -->\n</RepomanResponse>\n",
                     create("async", "false").replaceAll("\r", ""));
        assertTrue(create("async", "true").indexOf("<RepomanResponse error=\"0\">") >= 0);

        String text = create("wait", "1");
        assertTrue(text, text.indexOf("<RepomanResponse error=\"1\">") >= 0);
        assertTrue(text, text.indexOf("<Message StringID=\"-3100\">") >= 0);
        assertTrue(text, text.indexOf("<Param ID=\"%1\">wait</Param>") >= 0);
    }

    private static String create(String name, String value) throws Exception
    {
        MockRequest request = new MockRequest();
        request.setParameter(name, value);
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new CreateAgentPackage().execute(request, response));
        return response.getText();
    }
}
