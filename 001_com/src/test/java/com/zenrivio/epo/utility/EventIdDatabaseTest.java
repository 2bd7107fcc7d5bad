package com.zenrivio.epo.utility;

import com.zenrivio.epo.notifications.server.TestAlerting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import junit.framework.TestCase;

/**
 * The event categories of the alerting database, printed as a java.beans XML document, then
 * "Done".
 */
public class EventIdDatabaseTest extends TestCase
{
    public EventIdDatabaseTest(String name)
    {
        super(name);
    }

    public void testPrintsDocument() throws Exception
    {
        TestAlerting.start();
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try
        {
            EventIdDatabase.main(new String[] { "Alerting.properties" });
        }
        finally
        {
            System.setOut(console);
        }
        String text = out.toString("UTF-8").trim();
        assertTrue(text.endsWith("Done"));
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            text.substring(text.indexOf("<?xml"), text.lastIndexOf("Done")).getBytes("UTF-8")));
        assertEquals("java", xml.getDocumentElement().getTagName());
        assertEquals(EventIdDatabase.class.getName(),
                     xml.getElementsByTagName("object").item(0).getAttributes().getNamedItem("class").getNodeValue());
    }
}
