package com.zenrivio.epo.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A mail server for tests: one SMTP session on port 25 of an address of this machine, answered in
 * the background; what the client sends is kept.
 */
public class MailListener extends Thread
{
    private final ServerSocket m_socket;
    private final StringBuffer m_received = new StringBuffer();

    private MailListener(ServerSocket socket)
    {
        m_socket = socket;
    }

    /**
     * @return a listener that answers, or null where the machine does not let a test listen on
     *         the SMTP port
     */
    public static MailListener listen(String address) throws Exception
    {
        MailListener listener;
        try
        {
            listener = new MailListener(new ServerSocket(25, 1, InetAddress.getByName(address)));
        }
        catch (IOException e)
        {
            return null;
        }
        listener.start();
        return listener;
    }

    public void run()
    {
        try
        {
            Socket client = m_socket.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            out.write("220 test\r\n");
            out.flush();
            for (String line = in.readLine(); line != null && !line.startsWith("QUIT"); line = in.readLine())
            {
                m_received.append(line).append('\n');
                if (line.startsWith("DATA"))
                {
                    out.write("354 go on\r\n");
                    out.flush();
                    for (line = in.readLine(); line != null && !line.equals("."); line = in.readLine())
                    {
                        m_received.append(line).append('\n');
                    }
                }
                out.write("250 ok\r\n");
                out.flush();
            }
            out.write("221 bye\r\n");
            out.flush();
            client.close();
        }
        catch (Exception e)
        {
            m_received.append(e);
        }
    }

    /**
     * Waits up to 10 seconds for the session to end and stops listening.
     *
     * @return what the client sent
     */
    public String received() throws Exception
    {
        join(10000);
        m_socket.close();
        return m_received.toString();
    }
}
