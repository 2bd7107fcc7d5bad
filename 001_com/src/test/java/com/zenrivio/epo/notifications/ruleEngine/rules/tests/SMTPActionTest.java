package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.core.util.MailListener;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;

import java.util.Base64;

import junit.framework.TestCase;

/**
 * An e-mail notification (SMTPAction): a rule with an e-mail target sends the event's values
 * through MailClient to the configured SMTP server, port 25. The server is played by the core's
 * test MailListener on port 25 of a loopback address of its own; the notification log row gets
 * the subject, the body and the outcome.
 */
public class SMTPActionTest extends TestCase
{
    private static final String MAIL_HOST = "127.0.0.13";

    public SMTPActionTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        TestAlerting.clear();
        TestAlerting.addRule("Virus found", "smtp", new String[][] {
            { "Recipients", "ops@example.org; ; admin@example.org; " },
            { "Subject", "Threat {ReceivedThreatNames} on {AffectedComputerNames}" },
            { "Body", "Rule {NotificationRuleName}: event {EventIDs} ({EventDescriptions})" },
            { "MessageType", "0" } });
    }

    protected void tearDown() throws Exception
    {
        TestAlerting.clear();
    }

    /**
     * The SMTP server gets both recipients (the list's empty entries are skipped), the subject and
     * the body with the event's values; the log row says it succeeded.
     */
    public void testMailSent() throws Exception
    {
        MailListener server = MailListener.listen(MAIL_HOST);
        assertNotNull("nothing can listen on port 25 of " + MAIL_HOST, server);
        Server.getConfiguration().setSmtpServer(MAIL_HOST);
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));

        String mail = server.received();
        assertTrue(mail, mail.indexOf("RCPT TO: <ops@example.org>") >= 0);
        assertTrue(mail, mail.indexOf("RCPT TO: <admin@example.org>") >= 0);
        String subject = "Subject: =?UTF-8?B?"
            + Base64.getEncoder().encodeToString("Threat EICAR test file on HOST1".getBytes("UTF-8")) + "?=";
        assertTrue(mail, mail.indexOf(subject) >= 0);
        assertTrue(mail, mail.indexOf("Rule Virus found: event 1024 (A threat was found and cleaned.)") >= 0);

        assertEquals("0", TestAlerting.queryOne("select Status from NotificationLog where NotificationType='smtp'"));
        assertEquals("Threat EICAR test file on HOST1", TestAlerting.queryOne("select MessageSubject from NotificationLog"));
    }

    /**
     * Without an SMTP server the log row records the failure to connect (status 2).
     */
    public void testNoMailServer() throws Exception
    {
        Server.getConfiguration().setSmtpServer("127.0.0.14");
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));
        assertEquals("2", TestAlerting.queryOne("select Status from NotificationLog where NotificationType='smtp'"));
    }
}
