package com.zenrivio.epo.compliance.message;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.db.io.XMLDock;
import com.zenrivio.epo.core.util.DateParser;
import com.zenrivio.epo.core.util.DateParserException;

import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the XML of a sensor's message (see HostDetectedMessage) into a HostDetectedMessage.
 * The sensor, network and hosts it returns are not yet in the database: their ids are -1.
 */
public class MessageParser
{
    /**
     * Parses a message.
     *
     * @param in the XML of the message; read to the end, not closed
     * @return the message
     * @throws Exception if the XML cannot be read or is not a sensor message
     */
    public static HostDetectedMessage parseEvent(InputStream in) throws Exception
    {
        DocumentBuilder builder = XMLDock.newDocumentBuilder();
        Document doc = builder.parse(in);
        Element root = doc.getDocumentElement();
        if (!"HostDetectedMessage".equals(root.getTagName()))
        {
            throw new ParseException("Not a HostDetectedMessage: " + root.getTagName(), 0);
        }

        HostDetectedMessage msg = new HostDetectedMessage();

        Element net = child(root, "Network");
        msg.setNetwork(new Network("", text(net, "NetworkAddress"), text(net, "SubnetMask")));

        Element sen = child(root, "Sensor");
        msg.setSensor(new Sensor(-1,
                                 text(sen, "MAC"),
                                 text(sen, "Name"),
                                 text(sen, "IPAddress"),
                                 text(sen, "OSPlatform"),
                                 text(sen, "OSFamily"),
                                 text(sen, "OSVersion"),
                                 time(sen, "LastCommunicationTime"),
                                 text(sen, "Domain"),
                                 text(sen, "Sid"),
                                 text(sen, "GUID")));

        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element)node).getTagName().equals("Host"))
            {
                msg.addHost(parseHost((Element)node));
            }
        }

        return msg;
    }

    /**
     * Builds a Host from a Host element.
     */
    private static Host parseHost(Element e) throws DateParserException
    {
        Host h = new Host();
        h.setMAC(text(e, "MAC"));
        h.setIpAddress(text(e, "IPAddress"));
        h.setNetbiosName(text(e, "NetbiosName"));
        h.setDnsName(text(e, "DnsName"));
        h.setNetbiosComment(text(e, "NetbiosComment"));
        h.setOSInfo(text(e, "OSPlatform"), text(e, "OSFamily"), text(e, "OSVersion"));
        h.setDomain(text(e, "Domain"));
        h.setSid(text(e, "Sid"));

        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element)node).getTagName().equals("User"))
            {
                h.addUser(node.getTextContent().trim());
            }
        }

        h.setFirstDetectTime(time(e, "FirstDetectTime"));
        h.setLastDetectTime(time(e, "LastDetectTime"));
        return h;
    }

    /**
     * @return the first child element of that name
     * @throws ParseException if there is none
     */
    private static Element child(Element parent, String name) throws ParseException
    {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element)node).getTagName().equals(name))
            {
                return (Element)node;
            }
        }
        throw new ParseException("Missing element " + name + " in " + parent.getTagName(), 0);
    }

    /**
     * @return the trimmed text of the child element of that name, or "" if there is none
     */
    private static String text(Element parent, String name)
    {
        try
        {
            return child(parent, name).getTextContent().trim();
        }
        catch (ParseException e)
        {
            return "";
        }
    }

    /**
     * @return the time in the child element of that name, or null if there is none
     */
    private static Timestamp time(Element parent, String name) throws DateParserException
    {
        String value = text(parent, name);
        if (value.length() == 0)
        {
            return null;
        }
        return new Timestamp(new DateParser().convert(value).getTime());
    }
}
