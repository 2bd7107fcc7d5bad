/*
 * Sends one plain-text mail by speaking SMTP directly over a socket. send validates the fields set
 * through the constructor or setters, then runs HELO, MAIL FROM, one RCPT TO per recipient, DATA
 * with headers and body, and QUIT, checking each reply code through readAndVerifyResponse. Each of
 * the seven phases is reported to the registered progress listeners as a start and an end, in each
 * listener's language. A failure is reported against the phase where it happened before the
 * exception is rethrown, and the socket is closed whether or not the exchange succeeds.
 */
package com.zenrivio.epo.utility;

import com.zenrivio.epo.notifications.util.Progress;
import com.zenrivio.epo.notifications.util.ProgressListener;
import com.zenrivio.epo.notifications.util.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;


public class MailClient implements Progress {
  private static final Logger  m_log             = Logger.getLogger(MailClient.class);
  private String               m_mailServer;
  /**
   * SMTP port, 25 unless changed through setPort.
   */
  private int                  m_port            = 25;
  private List                 m_recipients;
  private String               m_sender;
  private String               m_subject         = "";
  private String               m_body            = "";
  /**
   * Only "0" (low) and "2" (high) add priority headers; any other value, including the empty
   * default or null, sends none.
   */
  private String               m_priority        = "";
  private ArrayList            m_progListeners   = new ArrayList();
  /**
   * Total passed to startStep; send reports this many phases: validate, connect, HELO, MAIL FROM,
   * RCPT, DATA and QUIT.
   */
  private static final int     NUM_STEPS         = 7;
  /**
   * Reply code of the last server line read, or -1 before any reply or when a line cannot be
   * parsed.
   */
  private int                  m_errNo           = -1;

  public MailClient() {}

  public MailClient(String smtpServer, List recipients, String sender, String subject, String body) {
    m_mailServer = smtpServer;
    m_recipients = recipients;
    m_sender = sender;
    m_subject = subject;
    m_body = body;
  }

  // ------------------------------------------------
  // This method actually contacts the SMTP server and sends the mail.
  // The subject is sent BASE64-encoded in the =?UTF-8?B?...?= form.
  public void send() throws MailClientException, IOException {
    m_log.debug("Sending email");

    // Shared by the start, success and failure reports, so a failure is reported against the phase
    // that was running; it only increases after a phase ends well.
    int step = 1;
    // Created before the try so the finally block can close it even when validation or connecting
    // fails.
    Socket sock = new Socket();

    try {
      dispatchSimpleProgress(step, "mailclient_validating", true, true);
      m_log.debug("Validating data");
      validateData();
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // Connect to the server. set up the socket and the data streams
      // to and from the server.
      dispatchFormattedProgress(step, "mailclient_connecting", new Object[] { m_mailServer, new Integer(m_port) }, true, true);
      m_log.debug("Connecting to the server.");
      // An unresolved host makes connect throw UnknownHostException, which is reported with its
      // own message below.
      sock.connect(new InetSocketAddress(m_mailServer, m_port));

      OutputStreamWriter conversation =
        new OutputStreamWriter(sock.getOutputStream(), "UTF-8");

      BufferedReader serverResponse =
        new BufferedReader(new InputStreamReader(sock.getInputStream()));

      //
      // Validate that the connection is accepted, then we can
      // proceed.
      readAndVerifyResponse(serverResponse, 220);
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // The HELO command identifies the client to the server
      // by the local host name.
      dispatchSimpleProgress(step, "mailclient_helo", true, true);

      // The name comes from a reverse lookup of the socket's local address and is the textual IP
      // address when no name is found.
      String heloString =
        "HELO " + sock.getLocalAddress().getHostName() + "\r\n";

      m_log.debug("Sending HELO: " + heloString);
      conversation.write(heloString);
      conversation.flush();
      readAndVerifyResponse(serverResponse, 250);
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // In the MAIL FROM: command, you specify the return path.
      dispatchSimpleProgress(step, "mailclient_from", true, true);

      // MAIL FROM and the From header both strip line breaks from the sender, so it cannot start
      // an extra command or header line.
      String mail_from = "MAIL FROM: <" + stripLineBreaks(m_sender) + ">\r\n";

      m_log.debug("Sending MAIL FROM: " + mail_from);
      conversation.write(mail_from);
      conversation.flush();
      readAndVerifyResponse(serverResponse, 250);
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // In the next segment, we tell the server who the mail is going
      // to be sent to, one RCPT statement per recipient.
      ListIterator it = m_recipients.listIterator();
      dispatchSimpleProgress(step, "mailclient_rcpt", true, true);

      while (it.hasNext()) {
        Object o = it.next();

        if (o != null) {
          String newcontactlist = stripLineBreaks(o.toString());

          m_log.debug("Setting mail RCPT TO: <" + newcontactlist + ">");

          if (newcontactlist.length() <= 0) {
            continue;
          }

          String rcpt = "RCPT TO: <" + newcontactlist + ">";

          m_log.debug("Sending RCPT: " + rcpt);
          conversation.write(rcpt);
          conversation.write("\r\n");
          conversation.flush();
          readAndVerifyResponse(serverResponse, 250);
        }
      }

      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // The DATA statement starts the message itself. The 354 response
      // indicates that the server is ready for the headers and body.
      dispatchSimpleProgress(step, "mailclient_sending", true, true);
      m_log.debug("Sending message.");
      conversation.write("DATA\r\n");
      conversation.flush();
      readAndVerifyResponse(serverResponse, 354);
      // Headers follow the 354 reply directly; the body is declared as UTF-8 8bit text, matching
      // the UTF-8 writer used for the whole conversation.
      conversation.write("Content-type: text/plain; charset=UTF-8\r\n");
      conversation.write("Content-Transfer-Encoding: 8bit\r\n");

      // if low priority
      if ("0".equals(m_priority)) {
        conversation.write("X-Priority: 5 (Lowest)\r\n");
        conversation.write("X-MSMail-Priority: Low\r\n");
        conversation.write("Importance: Low\r\n");
      }
      // if high priority
      else if ("2".equals(m_priority)) {
        conversation.write("X-Priority: 1 (Highest)\r\n");
        conversation.write("X-MSMail-Priority: High\r\n");
        conversation.write("Importance: High\r\n");
      }
      String sender = stripLineBreaks(m_sender);
      conversation.write("From: \"" + sender + "\" <" + sender + ">\r\n");
      // To uses the same filter as RCPT, so both list the same addresses; [a@x, b@y] gives To:
      // "a@x"<a@x>,"b@y"<b@y>.
      StringBuffer to = new StringBuffer();
      ListIterator iter = m_recipients.listIterator();
      while (iter.hasNext()) {
          Object o = iter.next();
          if (o != null) {
              String rcpt = stripLineBreaks(o.toString());
              if (rcpt.length() > 0) {
                  if (to.length() != 0) {
                      to.append(",");
                  }
                  to.append("\"").append(rcpt).append("\"<").append(rcpt).append(">");
              }
          }
      }
      conversation.write("To: " + to.toString() + "\r\n");
      // A null or empty subject still writes an empty Subject header.
      if (m_subject != null && m_subject.length() > 0) {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Subject: =?UTF-8?B?");
        // The encoded word stays on one header line. Example: "Hi" is bytes 48 69, which gives
        // "Subject: =?UTF-8?B?SGk=?=".
        String[] lines = java.util.Base64.getEncoder().encodeToString(m_subject.getBytes("UTF-8")).split("\n");
        for (int i = 0; i < lines.length; i++) {
            sbuf.append(lines[i].trim());
        }
        sbuf.append("?=\r\n");
        m_log.debug(sbuf.toString());
        conversation.write(sbuf.toString());
      } else {
        conversation.write("Subject: \r\n");        
      }
      // Lines starting with '.' are dot-stuffed so the body cannot end the data section early.
      String body = m_body.replaceAll("(?m)^\\.", "..");
      // The leading CRLF, after the last header's own CRLF, makes the blank line that separates
      // headers from body.
      conversation.write("\r\n" + body);

      // The \r\n.\r\n statement signals the end of the data section.
      conversation.write("\r\n.\r\n");
      conversation.flush();
      // A 250 here means the message was accepted; a bad reply to QUIT after this still makes send
      // throw.
      readAndVerifyResponse(serverResponse, 250);
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;

      //
      // Tell the server we are done.
      dispatchSimpleProgress(step, "mailclient_disconnecting", true, true);
      conversation.write("QUIT\r\n");
      conversation.flush();
      readAndVerifyResponse(serverResponse, 221);
      
      m_log.debug("Done.");
      dispatchSimpleProgress(step, "common_success", false, true);
      step++;
    } catch (UnknownHostException e) {
      dispatchFormattedProgress(step, "mailclient_unabletoresolve", new Object[] { e.getMessage() }, false, false);
      throw (e);
    } catch (IOException e) {
      dispatchFormattedProgress(step, "common_failed", new Object[] { e.getMessage() }, false, false);
      throw (e);
    } catch (MailClientException e) {
      dispatchFormattedProgress(step, "common_failed", new Object[] { e.getMessage() }, false, false);
      throw (e);
    } finally {
      // Closing the socket also closes its input and output streams, so the reader and writer are
      // not closed separately.
      sock.close();
    }
  }

  /**
   * Requires server, recipients, sender and body to be set and the recipient list to be non-empty;
   * subject and priority are not checked, and send copes with a null subject.
   */
  private void validateData() throws MailClientException {
    if ((m_mailServer == null) || (m_recipients == null) || (m_sender == null) || (m_body == null)) {
      throw new MailClientException("Internal Error: MailClient not configured properly before send()");
    }

    if (m_recipients.size() == 0) {
      throw new MailClientException(Resource.getString("mailclient_failed_no_recipients"));
    }
  }

  private void readAndVerifyResponse(BufferedReader conversation, int expectedOK) throws MailClientException, IOException {
    // A null line, which means the server closed the connection, gives code -1 and so never
    // matches any expected code.
    String result = conversation.readLine();

    // A dash after the code marks a continuation line, so the final line carries the reply.
    while (result != null && result.length() > 3 && result.charAt(3) == '-') {
      result = conversation.readLine();
    }

    m_errNo = getResult(result);

    if (m_errNo != expectedOK) {
      throw new MailClientException(Resource.formatString("mailclient_bad_response", result));
    }
  }

  // ------------------------------------------------
  // The reply code is the text before the first space (or the whole line)
  // of the SMTP server's response line. An unreadable line gives -1.
  private int getResult(String result) {
    if (result == null) {
      return -1;
    }
    // "250 OK" has its space at index 3 and gives 250; a bare "221" is parsed whole; "ESMTP ready"
    // fails to parse and gives -1.
    int end = result.indexOf(" ");
    try {
      return Integer.parseInt(end < 0 ? result : result.substring(0, end));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  // ------------------------------------------------
  // Addresses go into single SMTP command and header lines,
  // so any CR or LF characters are removed from them.
  private static String stripLineBreaks(String value) {
    // Expects a non-null value; send calls it only after validateData or a null check. "a@x\r\n"
    // becomes "a@x".
    return value.replaceAll("[\\r\\n]", "");
  }

  //
  // ************ ACCESSORS
  //
  public String getMailServer() {
    return m_mailServer;
  }

  public void setMailServer(String mailServer) {
    m_mailServer = mailServer;
  }

  public int getPort() {
    return m_port;
  }

  public void setPort(int port) {
    m_port = port;
  }

  public List getRecipients() {
    return m_recipients;
  }

  public void setRecipients(List recipients) {
    m_recipients = recipients;
  }

  public String getSender() {
    return m_sender;
  }

  public void setSender(String sender) {
    m_sender = sender;
  }

  public String getSubject() {
    return m_subject;
  }

  public void setSubject(String subject) {
    m_subject = subject;
  }

  public String getBody() {
    return m_body;
  }

  public void setBody(String body) {
    m_body = body;
  }

  public String getPriority() {
    return m_priority;
  }

  public void setPriority(String priority) {
    m_priority = priority;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zenrivio.epo.notifications.util.Progress#addProgressListener(com.zenrivio.epo
   * .notifications.util.ProgressListener)
   */
  public void addProgressListener(ProgressListener pl) {
    // Listeners keep their adding order and duplicates are allowed, so a listener added twice gets
    // every event twice; removeProgressListener drops only the first occurrence per call.
    m_progListeners.add(pl);
    m_log.debug("Adding progress listener: " + pl + " size is now: " + m_progListeners.size());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zenrivio.epo.notifications.util.Progress#removeProgressListener(com.zenrivio.epo
   * .notifications.util.ProgressListener)
   */
  public void removeProgressListener(ProgressListener pl) {
    m_progListeners.remove(pl);
    m_log.debug("Removing progress listener: " + pl + " size is now: " + m_progListeners.size());
  }

  /**
   * Formats the message separately for each listener, in that listener's language, before passing
   * it on.
   */
  private void dispatchFormattedProgress(int step, String prop, Object[] params, boolean start, boolean success) {
    ListIterator it = m_progListeners.listIterator();

    while (it.hasNext()) {
      ProgressListener pl = (ProgressListener) it.next();
      String formattedStr = Resource.formatString(prop, params, pl.getLanguage());

      dispatchProgress(pl, step, formattedStr, start, success);
    }
  }

  private void dispatchSimpleProgress(int step, String prop, boolean start, boolean success) {
    ListIterator it = m_progListeners.listIterator();

    while (it.hasNext()) {
      ProgressListener pl = (ProgressListener) it.next();
      String str = Resource.getString(prop, pl.getLanguage());

      dispatchProgress(pl, step, str, start, success);
    }
  }

  /**
   * Start events carry the step total NUM_STEPS; end events carry 0 for success and 1 for failure
   * instead.
   */
  private void dispatchProgress(ProgressListener pl, int step, String str, boolean start, boolean success) {
    m_log.debug("Dispatching progress to pl: " + pl);

    if (start) {
      pl.startStep(step, NUM_STEPS, str);
    } else {
      pl.endStep(step, success ? 0 : 1, str);
    }
  }
}
