package com.zenrivio.epo.compliance.message;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message a rogue system sensor posts: the sensor itself, the subnet it listens on and the
 * machines it saw there. The message is XML of this form (times are ISO-8601 with an offset):
 * <pre>
 * &lt;HostDetectedMessage&gt;
 *   &lt;Network&gt;
 *     &lt;NetworkAddress&gt;192.168.1.0&lt;/NetworkAddress&gt;
 *     &lt;SubnetMask&gt;255.255.255.0&lt;/SubnetMask&gt;
 *   &lt;/Network&gt;
 *   &lt;Sensor&gt;
 *     &lt;MAC&gt;00b0d0f964de&lt;/MAC&gt; &lt;Name&gt;...&lt;/Name&gt; &lt;IPAddress&gt;...&lt;/IPAddress&gt;
 *     &lt;OSPlatform&gt;...&lt;/OSPlatform&gt; &lt;OSFamily&gt;...&lt;/OSFamily&gt; &lt;OSVersion&gt;...&lt;/OSVersion&gt;
 *     &lt;Domain&gt;...&lt;/Domain&gt; &lt;Sid&gt;...&lt;/Sid&gt; &lt;GUID&gt;...&lt;/GUID&gt;
 *     &lt;LastCommunicationTime&gt;2003-03-13T10:35:20.000-08:00&lt;/LastCommunicationTime&gt;
 *   &lt;/Sensor&gt;
 *   &lt;Host&gt;
 *     &lt;MAC&gt;...&lt;/MAC&gt; &lt;IPAddress&gt;...&lt;/IPAddress&gt; &lt;NetbiosName&gt;...&lt;/NetbiosName&gt;
 *     &lt;DnsName&gt;...&lt;/DnsName&gt; &lt;NetbiosComment&gt;...&lt;/NetbiosComment&gt;
 *     &lt;OSPlatform&gt;...&lt;/OSPlatform&gt; &lt;OSFamily&gt;...&lt;/OSFamily&gt; &lt;OSVersion&gt;...&lt;/OSVersion&gt;
 *     &lt;Domain&gt;...&lt;/Domain&gt; &lt;Sid&gt;...&lt;/Sid&gt; &lt;User&gt;...&lt;/User&gt; (any number)
 *     &lt;FirstDetectTime&gt;...&lt;/FirstDetectTime&gt; &lt;LastDetectTime&gt;...&lt;/LastDetectTime&gt;
 *   &lt;/Host&gt;
 *   ... (any number of Host elements)
 * &lt;/HostDetectedMessage&gt;
 * </pre>
 * MessageParser reads this form and toXML writes it. Elements left out are empty values.
 */
public class HostDetectedMessage
{
    /**
     * The form of the times: ISO-8601 with milliseconds and offset.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public HostDetectedMessage()
    {
    }

    /**
     * @return the subnet the sensor listens on; its id is set once the message is processed
     */
    public Network getNetwork()
    {
        return m_network;
    }

    public void setNetwork(Network network)
    {
        m_network = network;
    }

    /**
     * @return the sensor that sent the message; its ids are set once the message is processed
     */
    public Sensor getSensor()
    {
        return m_sensor;
    }

    public void setSensor(Sensor sensor)
    {
        m_sensor = sensor;
    }

    public void addHost(Host host)
    {
        m_hosts.add(host);
    }

    /**
     * @param i 0-based index of the machine
     * @return the machine as the sensor described it
     */
    public Host getHost(int i)
    {
        return (Host)m_hosts.get(i);
    }

    /**
     * @return the number of machines the sensor reported
     */
    public int getNumHosts()
    {
        return m_hosts.size();
    }

    /**
     * @return the machines, as Host objects
     */
    public List getHosts()
    {
        return m_hosts;
    }

    /**
     * @return the message in its XML form
     */
    public String toXML()
    {
        StringBuffer xml = new StringBuffer(1024);
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<HostDetectedMessage>\n");

        xml.append("  <Network>\n");
        element(xml, "NetworkAddress", m_network.getNetworkAddress());
        element(xml, "SubnetMask", m_network.getSubnetMask());
        xml.append("  </Network>\n");

        xml.append("  <Sensor>\n");
        element(xml, "MAC", m_sensor.getMAC());
        element(xml, "Name", m_sensor.getSensorName());
        element(xml, "IPAddress", m_sensor.getIpAddress());
        element(xml, "OSPlatform", m_sensor.getOSPlatform());
        element(xml, "OSFamily", m_sensor.getOSFamily());
        element(xml, "OSVersion", m_sensor.getOSVersion());
        element(xml, "Domain", m_sensor.getDomain());
        element(xml, "Sid", m_sensor.getSid());
        element(xml, "GUID", m_sensor.getGUID());
        element(xml, "LastCommunicationTime", formatTime(m_sensor.getLastCommunicationTime()));
        xml.append("  </Sensor>\n");

        for (int i = 0; i < m_hosts.size(); i++)
        {
            Host h = getHost(i);
            xml.append("  <Host>\n");
            element(xml, "MAC", h.getMAC());
            element(xml, "IPAddress", h.getIpAddress());
            element(xml, "NetbiosName", h.getNetbiosName());
            element(xml, "DnsName", h.getDnsName());
            element(xml, "NetbiosComment", h.getNetbiosComment());
            element(xml, "OSPlatform", h.getOSPlatform());
            element(xml, "OSFamily", h.getOSFamily());
            element(xml, "OSVersion", h.getOSVersion());
            element(xml, "Domain", h.getDomain());
            element(xml, "Sid", h.getSid());
            String users = h.getUsers();
            if (users != null && users.length() > 0)
            {
                String[] names = users.split(", ");
                for (int j = 0; j < names.length; j++)
                {
                    element(xml, "User", names[j]);
                }
            }
            element(xml, "FirstDetectTime", formatTime(h.getFirstDetectTime()));
            element(xml, "LastDetectTime", formatTime(h.getLastDetectTime()));
            xml.append("  </Host>\n");
        }

        xml.append("</HostDetectedMessage>\n");
        return xml.toString();
    }

    /**
     * @return the time in the message's ISO-8601 form, or null for null
     */
    public static String formatTime(Timestamp time)
    {
        if (time == null)
        {
            return null;
        }
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(time.getTime()));
    }

    /**
     * Appends an element with the value escaped; a null value writes nothing.
     */
    private static void element(StringBuffer xml, String name, String value)
    {
        if (value == null)
        {
            return;
        }
        xml.append("    <").append(name).append('>');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '<':
                    xml.append("&lt;");
                    break;
                case '>':
                    xml.append("&gt;");
                    break;
                case '&':
                    xml.append("&amp;");
                    break;
                default:
                    xml.append(c);
            }
        }
        xml.append("</").append(name).append(">\n");
    }

    /**
     * Returns a formatted representation of the message to be used in logging.
     */
    public String toString()
    {
        StringBuffer data = new StringBuffer();
        String newline = System.getProperty("line.separator");
        data.append(m_sensor).append(newline);
        data.append(m_network);
        data.append(m_hosts.size()).append(" host(s):").append(newline);
        for (int i = 0; i < m_hosts.size(); i++)
        {
            data.append(getHost(i));
        }
        return data.toString();
    }

    private Network m_network = null;
    private Sensor m_sensor = null;
    private List m_hosts = new ArrayList();
}
