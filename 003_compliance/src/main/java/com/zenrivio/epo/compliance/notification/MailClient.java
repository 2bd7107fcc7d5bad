package com.zenrivio.epo.compliance.notification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Sends one plain-text e-mail to one recipient through a raw SMTP conversation with the mail
 * server on port 25: HELO, MAIL FROM, RCPT TO, DATA, QUIT. There is no authentication and no
 * encryption.
 */
public class MailClient
{
    private static final Logger m_log = Logger.getLogger(MailClient.class);

    /**
     * The port SMTP servers listen on.
     */
    public static final int SMTP_PORT = 25;

    private String m_mailServer = null;
    private int m_port = SMTP_PORT;
    private String m_recipientAddress = null;
    private String m_recipientName = "";
    private String m_senderAddress = null;
    private String m_senderName = "";
    private String m_subject = "";
    private String m_body = "";

    public MailClient()
    {
    }

    /**
     * Constructor method
     * @param mailServer        host name or address of the SMTP server
     * @param recipientAddress  the e-mail address to send to
     * @param recipientName     the name shown for the recipient
     * @param senderAddress     the e-mail address the mail comes from
     * @param senderName        the name shown for the sender
     * @param subject           the subject
     * @param body              the text
     */
    public MailClient(String mailServer, String recipientAddress, String recipientName,
                      String senderAddress, String senderName, String subject, String body)
    {
        m_mailServer = mailServer;
        setRecipient(recipientAddress, recipientName);
        setSender(senderAddress, senderName);
        m_subject = subject;
        m_body = body;
    }

    /**
     * Contacts the SMTP server and sends the mail.
     *
     * @throws Exception if the client is not set up, the server cannot be reached, or the
     *         server refuses a step; the message names the reply of the server
     */
    public void send() throws Exception
    {
        if (m_mailServer == null || m_mailServer.length() == 0 || m_recipientAddress == null
            || m_senderAddress == null)
        {
            throw new IllegalStateException("MailClient not configured properly before send()");
        }

        m_log.debug("Sending email to " + m_recipientAddress + " through " + m_mailServer);
        Socket sock = new Socket();
        try
        {
            sock.connect(new InetSocketAddress(m_mailServer, m_port));
            Writer conversation = new OutputStreamWriter(sock.getOutputStream(), "UTF-8");
            BufferedReader serverResponse =
                new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));

            readAndVerifyResponse(serverResponse, 220);

            command(conversation, "HELO " + sock.getLocalAddress().getHostName());
            readAndVerifyResponse(serverResponse, 250);

            command(conversation, "MAIL FROM: <" + stripLineBreaks(m_senderAddress) + ">");
            readAndVerifyResponse(serverResponse, 250);

            command(conversation, "RCPT TO: <" + stripLineBreaks(m_recipientAddress) + ">");
            readAndVerifyResponse(serverResponse, 250);

            command(conversation, "DATA");
            readAndVerifyResponse(serverResponse, 354);

            conversation.write("Content-type: text/plain; charset=UTF-8\r\n");
            conversation.write("Content-Transfer-Encoding: 8bit\r\n");
            conversation.write("From: " + address(m_senderName, m_senderAddress) + "\r\n");
            conversation.write("To: " + address(m_recipientName, m_recipientAddress) + "\r\n");
            if (m_subject != null && m_subject.length() > 0)
            {
                // The subject is sent as a UTF-8 encoded word, so any language survives.
                conversation.write("Subject: =?UTF-8?B?"
                    + Base64.getEncoder().encodeToString(m_subject.getBytes("UTF-8")) + "?=\r\n");
            }
            else
            {
                conversation.write("Subject: \r\n");
            }
            // Lines end with CRLF as SMTP wants, and lines starting with '.' are dot-stuffed so
            // the body cannot end the data early.
            String body = (m_body == null) ? "" : m_body.replaceAll("\r?\n", "\r\n")
                                                        .replaceAll("(?m)^\\.", "..");
            conversation.write("\r\n" + body + "\r\n.\r\n");
            conversation.flush();
            readAndVerifyResponse(serverResponse, 250);

            command(conversation, "QUIT");
            readAndVerifyResponse(serverResponse, 221);
            m_log.debug("Done.");
        }
        finally
        {
            sock.close();
        }
    }

    private static void command(Writer conversation, String line) throws IOException
    {
        m_log.debug("SMTP: " + line);
        conversation.write(line + "\r\n");
        conversation.flush();
    }

    /**
     * Reads one reply, skipping the lines of a multi-line reply, and checks its code.
     */
    private static void readAndVerifyResponse(BufferedReader in, int expectedOK)
        throws IOException
    {
        String line = in.readLine();
        while (line != null && line.length() > 3 && line.charAt(3) == '-')
        {
            line = in.readLine();
        }
        if (line == null || line.length() < 3 || !line.startsWith(Integer.toString(expectedOK)))
        {
            throw new IOException("Unexpected SMTP reply (expected " + expectedOK + "): " + line);
        }
    }

    /**
     * @return "name" &lt;address&gt;, or &lt;address&gt; without a name
     */
    private static String address(String name, String address)
    {
        String addr = "<" + stripLineBreaks(address) + ">";
        if (name == null || name.length() == 0)
        {
            return addr;
        }
        return "\"" + stripLineBreaks(name).replaceAll("\"", "'") + "\" " + addr;
    }

    /**
     * Addresses go into single command and header lines, so CR and LF are removed from them.
     */
    private static String stripLineBreaks(String value)
    {
        return value.replaceAll("[\\r\\n]", "");
    }

    public String getMailServer()
    {
        return m_mailServer;
    }

    public void setMailServer(String mailServer)
    {
        m_mailServer = mailServer;
    }

    public int getPort()
    {
        return m_port;
    }

    public void setPort(int port)
    {
        m_port = port;
    }

    /**
     * Sets who the mail goes to.
     * @param address   the e-mail address
     * @param name      the name shown, may be empty
     */
    public void setRecipient(String address, String name)
    {
        m_recipientAddress = address;
        m_recipientName = name;
    }

    /**
     * Sets who the mail comes from.
     * @param address   the e-mail address
     * @param name      the name shown, may be empty
     */
    public void setSender(String address, String name)
    {
        m_senderAddress = address;
        m_senderName = name;
    }

    public String getSubject()
    {
        return m_subject;
    }

    public void setSubject(String subject)
    {
        m_subject = subject;
    }

    public String getBody()
    {
        return m_body;
    }

    public void setBody(String body)
    {
        m_body = body;
    }
}
