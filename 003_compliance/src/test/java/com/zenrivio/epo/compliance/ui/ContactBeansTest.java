package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.unittests.util.ParamUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.util.MailListener;

import junit.framework.TestCase;

/**
 * The e-mail contacts: what a contact needs, adding, changing, deleting one that no response uses,
 * and the test e-mail.
 */
public class ContactBeansTest extends TestCase
{
    public ContactBeansTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    /**
     * A contact needs a name of at most 255 characters and a valid e-mail address of at most 254.
     */
    public void testValidation() throws Exception
    {
        ParamUtil params = new ParamUtil(new AddContactBean(), 2);
        params.addParameter("parameter_", true, new String[] { "Ops", "Night shift" },
                            new String[] { "", repeat('n', 256) });
        params.addParameter("parameter1_", true, new String[] { "ops@example.com" },
                            new String[] { "", "not-an-address", repeat('a', 243) + "@example.com" });
        params.doTests();
    }

    private static String repeat(char c, int count)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++)
        {
            text.append(c);
        }
        return text.toString();
    }

    public void testAddEditDelete() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("displayresponseconfig.do", UiTestSetup.run(new AddContactBean(), UiTestSetup.next(session,
            new String[] { "parameter_", "Ops", "parameter1_", "ops@example.com", "parameter2_", "" })));
        String id = TestDbServer.queryOne(Server.getDb(), "select ContactId from Contact where Name='Ops'", new Object[0]);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new AddContactBean(), UiTestSetup.next(session,
            new String[] { "parameter_", "OPS", "parameter1_", "other@example.com", "parameter2_", "" })));

        MockRequest edit = UiTestSetup.next(session, new String[] { "parameter_", id });
        assertEquals("displayaddcontact.do", UiTestSetup.run(new EditContactBean(), edit));
        assertEquals("ops@example.com", edit.getAttribute("contactAddress"));
        UiTestSetup.run(new AddContactBean(), UiTestSetup.next(session,
            new String[] { "parameter_", "Ops", "parameter1_", "team@example.com", "parameter2_", id }));
        assertEquals("team@example.com", TestDbServer.queryOne(Server.getDb(),
            "select EmailAddress from Contact where ContactId=?", new Object[] { id }));

        assertEquals("displayresponseconfig.do", UiTestSetup.run(new DeleteContactBean(),
            UiTestSetup.next(session, new String[] { "parameter_", id })));
        assertEquals(0, UiTestSetup.count("select count(*) from Contact"));
    }

    /**
     * The test e-mail is reported as not sent while nothing listens at the configured mail server,
     * then goes to the contact's address through a listener of this test (on the SMTP port, where
     * the machine lets a test listen there).
     */
    public void testTestEmail() throws Exception
    {
        TestDbServer.update(Server.getDb(), "update Configuration set EmailServer='127.0.0.116'", new Object[0]);
        TestDbServer.update(Server.getDb(), "insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')",
                           new Object[0]);
        String id = TestDbServer.queryOne(Server.getDb(), "select ContactId from Contact", new Object[0]);
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[] { "parameter_", id });
        assertEquals("actiontaken.jsp", UiTestSetup.run(new VerifyEmailBean(), request));
        assertEquals("The test e-mail could not be sent. Please check the mail server settings.",
                     request.getAttribute("actiontakendesc"));

        MailListener smtp = MailListener.listen("127.0.0.116");
        if (smtp == null)
        {
            return;
        }
        request = UiTestSetup.next(request, new String[0]);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new VerifyEmailBean(), request));
        String received = smtp.received();
        assertEquals("The test e-mail was sent.", request.getAttribute("actiontakendesc"));
        assertTrue(received, received.indexOf("RCPT TO: <ops@example.com>") >= 0);
    }
}
