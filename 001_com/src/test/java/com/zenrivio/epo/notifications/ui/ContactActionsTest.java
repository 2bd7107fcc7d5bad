package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;
import com.zenrivio.epo.notifications.util.Resource;

import junit.framework.TestCase;

/**
 * The e-mail contacts (job J6) through their actions: saved, listed, edited and deleted; the
 * checks of a contact's name and address; a contact that a notification uses cannot be deleted
 * from the list; and the test message to an address.
 */
public class ContactActionsTest extends TestCase
{
    private MockRequest m_session;

    public ContactActionsTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        ManagementTestSetup.start();
        m_session = ManagementTestSetup.adminRequest();
    }

    public void testSaveListEditDelete() throws Exception
    {
        newContact();
        assertEquals("displaycontacts.do", run(new SaveContactAction(), new String[] { "name", "Ops", "emailAddress", "ops@example.com" }));
        assertNull(m_session.getSession().getAttribute("dbobean"));
        String list = list();
        assertTrue(list, list.indexOf("Ops") > 0 && list.indexOf("ops@example.com") > 0);
        String id = TestAlerting.queryOne("select ContactId from Contact where Name='Ops'");

        assertEquals("createcontact.jsp", run(new EditContactAction(), new String[] { "id", id }));
        assertEquals("ops@example.com", ((Contact) m_session.getSession().getAttribute("dbobean")).getEmailAddress());
        assertEquals("displaycontacts.do", run(new SaveContactAction(), new String[] { "name", "Ops desk", "emailAddress", "desk@example.com" }));
        assertEquals("desk@example.com", TestAlerting.queryOne("select EmailAddress from Contact where ContactId=" + id));
        assertEquals("1", TestAlerting.queryOne("select count(*) from Contact"));

        assertEquals("displaycontacts.do", run(new DeleteContactAction(), new String[] { "id", id }));
        assertTrue(list().indexOf("Ops desk") < 0);
    }

    /**
     * An empty name, a bad address and a name that is taken (in any letter case) are refused with
     * the reason, back to the form with what was typed; a reviewer may not save contacts.
     */
    public void testChecks() throws Exception
    {
        ManagementTestSetup.update("insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')");
        newContact();
        refused(new String[] { "name", "", "emailAddress", "x@example.com" }, "savecontact_need_contact_name", "redisplaycontact.do");
        assertEquals("x@example.com", ((Contact) m_session.getSession().getAttribute("dbobean")).getEmailAddress());
        refused(new String[] { "name", "Desk", "emailAddress", "not-an-address" }, "savecontact_need_email", "redisplaycontact.do");
        refused(new String[] { "name", "OPS", "emailAddress", "x@example.com" }, "savecontact_name_not_unique", "redisplaycontact.do");

        EpoUser reviewer = (EpoUser) m_session.getSession().getAttribute(UserUtil.USER_CREDENTIALS);
        reviewer.setWriteAccess(Boolean.FALSE);
        refused(new String[] { "name", "Desk", "emailAddress", "x@example.com" }, "commands_global_admin_or_permitted_site_only",
                "displaycontacts.do");
        assertEquals("1", TestAlerting.queryOne("select count(*) from Contact"));
    }

    /**
     * While a rule's e-mail notification names the contact, its row in the list has no delete
     * control but says it is in use; without the rule it can be deleted.
     */
    public void testContactInUseHasNoDelete() throws Exception
    {
        ManagementTestSetup.update("insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')");
        String id = TestAlerting.queryOne("select ContactId from Contact");
        long rule = ManagementTestSetup.makeRule(m_session, "Uses Ops", "a@example.com; @" + id);

        String list = list();
        assertTrue(list, list.indexOf("deleteItem(" + id + ")") < 0);
        assertTrue(list, list.indexOf(Resource.formatString("genericdestination_in_use", new Contact().getThirdColumnLabel("en"), "en")) > 0);

        run(new DeleteRuleAction(), new String[] { "rule_" + rule, "on" });
        assertTrue(list().indexOf("deleteItem(" + id + ")") > 0);
    }

    /**
     * testcontact.do sends the test message to the address through the configured mail server and
     * writes the steps to the browser (here no mail server answers).
     */
    public void testTestWritesSteps() throws Exception
    {
        String server = Server.getConfiguration().getSmtpServer();
        Server.getConfiguration().setSmtpServer("127.0.0.3");
        try
        {
            MockResponse response = new MockResponse();
            assertEquals("popup_bottom.jsp", ManagementTestSetup.run(new VerifyContactAction(),
                next(new String[] { "emailAddress", "ops@example.com" }), response));
            assertTrue(response.getText(), response.getText().indexOf("127.0.0.3") > 0);
        }
        finally
        {
            Server.getConfiguration().setSmtpServer(server);
        }
        refusedTest(new String[] { "emailAddress", "not-an-address" });
    }

    private void refusedTest(String[] params) throws Exception
    {
        MockRequest request = next(params);
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new VerifyContactAction(), request));
        assertEquals(Resource.getString("savecontact_need_email", "en"), request.getAttribute("actiontakendesc"));
    }

    private void refused(String[] params, String reasonKey, String returnAction) throws Exception
    {
        MockRequest request = next(params);
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new SaveContactAction(), request));
        assertEquals(Resource.getString(reasonKey, "en"), request.getAttribute("actiontakendesc"));
        assertEquals(returnAction, request.getAttribute("returnaction"));
    }

    /**
     * What createcontact.jsp does after createcontact.do: a new contact in the session.
     */
    private void newContact() throws Exception
    {
        assertEquals("createcontact.jsp", run(new CreateContactAction(), new String[0]));
        m_session.getSession().setAttribute("dbobean", new Contact());
    }

    private String list() throws Exception
    {
        MockRequest request = next(new String[0]);
        assertEquals("contacts.jsp", ManagementTestSetup.run(new DisplayContactsAction(), request));
        return (String) request.getAttribute("genericDestTable");
    }

    private MockRequest next(String[] params)
    {
        return ManagementTestSetup.next(m_session, params);
    }

    private String run(ActionBean action, String[] params) throws Exception
    {
        return ManagementTestSetup.run(action, next(params));
    }
}
