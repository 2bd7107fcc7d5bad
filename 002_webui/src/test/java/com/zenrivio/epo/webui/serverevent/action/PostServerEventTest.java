package com.zenrivio.epo.webui.serverevent.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.webui.util.TestConsole;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * postserverevent.do: a server event written as XML into <epo.db.dir>/Events for the event
 * parser.
 */
public class PostServerEventTest extends TestCase
{
    public PostServerEventTest(String name)
    {
        super(name);
    }

    /**
     * The event is written as one SrvEvent*.xml file in UTF-8 with its values escaped; without an
     * event id, or with a parameter the action does not know, nothing is written.
     */
    public void testEventFile() throws Exception
    {
        TestConsole.start();
        File events = new File(TestConsole.dbDir(), "Events");
        File[] old = events.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();

        MockRequest request = event();
        request.setParameter("threatname", "W32/T\u00ebst <&>");
        MockResponse response = new MockResponse();
        assertEquals("blankJSP", new PostServerEvent().execute(request, response));
        String[] names = events.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("SrvEvent\\d+\\.xml"));
        String xml = new String(Files.readAllBytes(new File(events, names[0]).toPath()), "UTF-8");
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ePOServerEvent><MachineInfo><MachineName>SRV1</MachineName>"));
        assertTrue(xml, xml.indexOf("<IPAddress>127.0.0.1</IPAddress><OSName>Linux</OSName>") >= 0);
        assertTrue(xml, xml.indexOf("<Event><EventID>1051</EventID><Severity>3</Severity><GMTTime>") >= 0);
        assertTrue(xml, xml.indexOf("<ThreatName>W32/T\u00ebst &lt;&amp;&gt;</ThreatName></Event></ePOSoftware></ePOServerEvent>") >= 0);

        request = event();
        request.setParameter("eventid", "");
        new PostServerEvent().execute(request, new MockResponse());
        request = event();
        request.setParameter("colour", "red");
        new PostServerEvent().execute(request, new MockResponse());
        assertEquals(1, events.list().length);
    }

    private static MockRequest event()
    {
        MockRequest request = new MockRequest();
        request.setParameter("eventid", "1051");
        request.setParameter("eventseverity", "3");
        request.setParameter("machinename", "SRV1");
        request.setParameter("platform", "Linux");
        return request;
    }
}
