/*
 * Checks SMTP settings by sending one test message. The setters take the form values, and validate
 * fills a missing server or from address from the stored configuration. If any value is missing or
 * empty, validate logs the problem and points an action-taken page back to displayconfig.do.
 * Otherwise it returns null, and execute sends the message with the current field values,
 * streaming progress to the response.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.MailClient;

import java.io.BufferedWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This action is used when testing an SMTP connection.
 */
public class VerifyEmailAction extends ActionValidatorBase {
    /**
     * Who to send the message to.
     */
    public void setRecipient(String recipient) {
        m_recipient = recipient;
    }

    public String getRecipient() {
        return m_recipient;
    }

    /**
     * Set the name or IP address of the SMTP server.
     */
    public void setSmtpServer(String server) {
        m_server = server;
    }

    public String getSmtpServer() {
        return m_server;
    }

    /**
     * Set the name of the from address to send messages from.
     */
    public void setSmtpFromAddr(String from) {
        m_from = from;
    }

    public String getSmtpFromAddr() {
        return m_from;
    }

    /**
     * Validate the data passed in from the form.
     */
    public String validate(HttpServletRequest request) throws Exception {
        String title, details;
        AlertingConfig config;

        config = Server.getConfiguration();
        // Only null falls back to the configuration, so an empty form value is kept and fails the
        // length check below; for example, server "" stays "" and produces the length message.
        if (m_server == null) {
            m_server = config.getSmtpServer();
        }
        if (m_from == null) {
            m_from = config.getSmtpFromAddr();
        }
        // Null here means neither the form nor the configuration supplied the value, which gets a
        // different message from a value that is present but empty.
        if ((m_recipient != null) && (m_server != null) && (m_from != null)) {
            if ((m_recipient.length() > 0) && (m_server.length() > 0) &&
                    (m_from.length() > 0)) {
                // Null tells the caller that validation passed and execute can run.
                return null;
            }

            details = Resource.getString("testemail_action_value_length_0",
                                         m_lang);
        } else {
            details = Resource.getString("testemailaction_value_was_null",
                                         m_lang);
        }

        title = Resource.getString("testemailaction_validation_failed", m_lang);
        Logger.getLogger(VerifyEmailAction.class).error(title + "\n" + details);
        SessionUtil.setActionTakenPageAttr(request, title, details,
                                           "displayconfig.do");

        return "actiontaken.jsp";
    }

    /**
     * Try to send a message to the SMTP server.
     *
     * <BR/>
     * <B>POST</B>:    An e-mail has (possibly) been sent.
     *
     * <BR/>
     * @return        The name of the JSP to display.
     */
    public String execute(HttpServletRequest request,
                          HttpServletResponse response)
                   throws Exception {
        Vector recipients;
        MailClient  client;

        recipients = new Vector();
        // The whole recipient string becomes the single entry, so it is passed to the mail client
        // as one recipient.
        recipients.add(m_recipient);
        try {
            client = new MailClient(m_server, recipients, m_from,
                                    Resource.getString("testemailaction_subject",
                                    m_lang),
                                    Resource.getString("testemailaction_body",
                                                       m_lang));
            setupProgressListeners(client, response);
            client.send();
            removeProgressListeners(client);
        } catch (Exception e) {
            Logger.getLogger(VerifyEmailAction.class).error(
                        Resource.getString("testemailaction_send_failed", m_lang),
                        e);
        }
        // This runs after the try block, so the popup bottom is written whether or not sending
        // succeeded.
        addPopupBottom(new BufferedWriter(response.getWriter()));

        return "popup_bottom.jsp";
    }

    private String  m_recipient;
    private String  m_server;
    private String  m_from;
}
