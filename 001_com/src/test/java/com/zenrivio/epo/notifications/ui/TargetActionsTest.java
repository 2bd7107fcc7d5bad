package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.ExtToolAction;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.SMTPAction;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.SNMPAction;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * A rule's notifications inside the wizard (job J5): e-mail, SNMP trap and external command
 * notifications made, edited and deleted in the rule being made, and "test now"
 * (testnottarget.do), which runs a notification and logs it.
 */
public class TargetActionsTest extends TestCase
{
    private MockRequest m_session;

    public TargetActionsTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        ManagementTestSetup.start();
        m_session = ManagementTestSetup.adminRequest();
        assertEquals("createrule.jsp", run(new CreateRuleAction(), new String[0]));
    }

    /**
     * An e-mail notification without recipients is refused with the notification's reason; a
     * complete one joins the rule, is edited in place and deleted.
     */
    public void testEmailTarget() throws Exception
    {
        MockRequest missing = next(new String[] { "notificationTargetId", "-1", "messageType", "0",
                                                  "subject", "s", "body", "b" });
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new SaveEmailAction(), missing));
        assertEquals(Resource.getString("smtpaction_missing_recipients", "en"), missing.getAttribute("actiontakendesc"));
        assertEquals(0, rule().getNumNotifications());

        assertEquals("validaterule.do", run(new SaveEmailAction(), new String[] {
            "notificationTargetId", "-1", "messageType", "0", "recipients", "a@example.com", "subject", "s", "body", "b" }));
        SMTPAction email = (SMTPAction) rule().getNotificationTargets().get(0);
        String id = String.valueOf(email.getNotificationTargetId());

        assertEquals("createemail.jsp", run(new EditEmailAction(), new String[] { "notificationTargetId", id }));
        assertSame(email, m_session.getSession().getAttribute("emailTarget"));
        assertEquals("validaterule.do", run(new SaveEmailAction(), new String[] {
            "notificationTargetId", id, "messageType", "1", "recipients", "b@example.com", "subject", "short" }));
        assertEquals(1, rule().getNumNotifications());
        email = (SMTPAction) rule().getNotificationTargets().get(0);
        assertEquals("b@example.com", email.getRecipientValues());
        assertEquals("1", email.getMessageType());

        assertEquals("createrule.jsp", run(new DeleteEmailAction(), new String[] { "notificationTargetId", id }));
        assertEquals(0, rule().getNumNotifications());
    }

    /**
     * An SNMP trap to a saved server and an external command with a saved command join the rule,
     * are offered for editing and are deleted.
     */
    public void testSnmpTrapAndExtToolTargets() throws Exception
    {
        ManagementTestSetup.update("insert into SnmpServer (Name, Address) values ('Trap sink', '127.0.0.3')");
        String serverId = TestAlerting.queryOne("select SnmpServerId from SnmpServer");
        String toolId = String.valueOf(command("echo", "/bin/echo", "rule {NotificationRuleName}"));

        assertEquals("validaterule.do", run(new SaveSnmpTrapAction(), new String[] {
            "notificationTargetId", "-1", "SNMPServer", serverId, "UseSiteNodeName", "false" }));
        SNMPAction trap = (SNMPAction) rule().getNotificationTargets().get(0);
        assertEquals("127.0.0.3", trap.getServerAddress());
        assertEquals(Boolean.FALSE, trap.getUseSiteNodeName());
        assertEquals(Boolean.TRUE, trap.getUseNotificationRuleName());

        assertEquals("validaterule.do", run(new SaveExtToolAction(), new String[] { "notificationTargetId", "-1", "toolSel", toolId }));
        ExtToolAction tool = (ExtToolAction) rule().getNotificationTargets().get(1);
        assertEquals("/bin/echo rule {NotificationRuleName}", tool.getUnLocalizedDetail());

        String trapId = String.valueOf(trap.getNotificationTargetId());
        String toolTargetId = String.valueOf(tool.getNotificationTargetId());
        assertEquals("createsnmptrap.jsp", run(new EditSnmpTrapAction(), new String[] { "notificationTargetId", trapId }));
        assertSame(trap, m_session.getSession().getAttribute("snmpTarget"));
        assertEquals("createexttool.jsp", run(new EditExtToolAction(), new String[] { "notificationTargetId", toolTargetId }));
        assertSame(tool, m_session.getSession().getAttribute("exttoolTarget"));

        assertEquals("createrule.jsp", run(new DeleteSnmpTrapAction(), new String[] { "notificationTargetId", trapId }));
        assertEquals("createrule.jsp", run(new DeleteExtToolAction(), new String[] { "notificationTargetId", toolTargetId }));
        assertEquals(0, rule().getNumNotifications());
    }

    /**
     * Testing a notification of the rule being made runs it at once, writes its steps to the
     * browser and logs it.
     */
    public void testTestNowRunsAndLogs() throws Exception
    {
        String toolId = String.valueOf(command("echo", "/bin/echo", "rule {NotificationRuleName}"));
        // a site of the directory chosen, so that the rule, not stored yet, is not where it was made
        long siteId = ManagementTestSetup.site("Branch office");
        run(new UpdateRuleFromSiteIdAction(), new String[] { "branchNodeId", String.valueOf(siteId) });
        run(new ValidateRuleAction(), new String[] { "ruleName", "Tested rule", "threatExp", "any", "pageNumber", "1" });
        run(new SaveExtToolAction(), new String[] { "notificationTargetId", "-1", "toolSel", toolId });

        MockResponse response = new MockResponse();
        assertEquals("popup_bottom.jsp", ManagementTestSetup.run(new VerifyNotTargetAction(),
            next(new String[] { "SESSIONID", m_session.getSession().getId(), "notificationIndex", "0" }), response));
        assertTrue(response.getText(), response.getText().indexOf("rule Tested rule") > 0);
        assertEquals("Tested rule", TestAlerting.queryOne("select NotificationRuleName from NotificationLog"));
        assertEquals("exttool", TestAlerting.queryOne("select NotificationType from NotificationLog"));
        assertEquals("0", TestAlerting.queryOne("select Status from NotificationLog"));
        assertEquals("/bin/echo rule Tested rule", TestAlerting.queryOne("select NotificationDetails from NotificationLog"));
        assertEquals("Branch office", TestAlerting.queryOne("select SiteNodeName from NotificationLog"));
        assertEquals("0", TestAlerting.queryOne("select count(*) from AlertUserRule"));
    }

    private MockRequest next(String[] params)
    {
        return ManagementTestSetup.next(m_session, params);
    }

    private String run(ActionBean action, String[] params) throws Exception
    {
        return ManagementTestSetup.run(action, next(params));
    }

    private UserRuleBean rule()
    {
        return (UserRuleBean) m_session.getSession().getAttribute("userRuleBean");
    }

    /**
     * Registers an executable and saves a command of alerting that runs it.
     *
     * @return the command's id
     */
    private static int command(String exe, String path, String args) throws Exception
    {
        Server.getToolRegistry().setRegisteredTool(exe, path, TargetActionsTest.class.getClassLoader());
        Tool tool = new Tool();
        tool.setAppAssociation(2);
        tool.setDisplayName("Echo rule");
        tool.setExeName(exe);
        tool.setCmdLine(args);
        Connection con = Server.getDb().getConnection();
        try
        {
            tool.add(con);
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        Server.reloadConfiguration();
        return tool.getId();
    }
}
