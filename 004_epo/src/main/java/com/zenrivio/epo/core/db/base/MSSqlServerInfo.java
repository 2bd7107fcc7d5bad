package com.zenrivio.epo.core.db.base;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks a host's SQL Server Browser service (UDP port 1434) which instances it runs and on which
 * TCP port each listens.
 */
public class MSSqlServerInfo
{
    /** Port of the SQL Server Browser service. */
    public static final int BROWSER_PORT = 1434;

    /** Name of the instance that has no name. */
    public static final String DEFAULT_INSTANCE = "MSSQLSERVER";

    private static final int TIMEOUT_MS = 5000;

    /** Upper-case instance name to TCP port. */
    private final Map m_ports = new HashMap();

    /**
     * Queries the host's instances.
     *
     * @param host the database server's name or address
     * @throws SQLException if the browser service does not answer
     */
    public void getInfo(String host) throws SQLException
    {
        try
        {
            DatagramSocket socket = new DatagramSocket();
            try
            {
                socket.setSoTimeout(TIMEOUT_MS);
                // 0x03: list all instances of this host
                byte[] request = { 3 };
                socket.send(new DatagramPacket(request, 1, InetAddress.getByName(host), BROWSER_PORT));
                byte[] buf = new byte[65535];
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                // 0x05, a 16-bit length, then "ServerName;X;InstanceName;Y;...;tcp;1433;;" per instance
                if (reply.getLength() < 3 || buf[0] != 5)
                {
                    throw new SQLException("Unexpected answer from the SQL Server Browser of " + host);
                }
                parse(new String(buf, 3, reply.getLength() - 3, StandardCharsets.US_ASCII));
            }
            finally
            {
                socket.close();
            }
        }
        catch (java.io.IOException e)
        {
            throw new SQLException("No answer from the SQL Server Browser of " + host + ": " + e.getMessage());
        }
    }

    /**
     * @param instance an instance name; null or "" means the default instance
     * @return its TCP port, or -1 when unknown
     */
    public int getPortForInstance(String instance)
    {
        String name = (instance == null || instance.length() == 0) ? DEFAULT_INSTANCE : instance;
        Integer port = (Integer) m_ports.get(name.toUpperCase());
        return (port == null) ? -1 : port.intValue();
    }

    private void parse(String text)
    {
        String[] records = text.split(";;");
        for (int ii = 0; ii < records.length; ++ii)
        {
            String[] fields = records[ii].split(";");
            String instance = null;
            for (int jj = 0; jj + 1 < fields.length; jj += 2)
            {
                if (fields[jj].equalsIgnoreCase("InstanceName"))
                {
                    instance = fields[jj + 1];
                }
                else if (fields[jj].equalsIgnoreCase("tcp") && instance != null)
                {
                    try
                    {
                        m_ports.put(instance.toUpperCase(), Integer.valueOf(fields[jj + 1]));
                    }
                    catch (NumberFormatException e)
                    {
                        // no usable port for this instance
                    }
                }
            }
        }
    }
}
