package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;

import java.sql.Connection;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The notification rules (job J4) through their actions: the wizard (createrule.do,
 * validaterule.do, the notification actions, saverule.do), editing with a new directory node
 * (editrule.do, updaterulefromsiteid.do) and enabling, disabling and deleting several rules at once.
 */
public class RuleActionsTest extends TestCase
{
    private MockRequest m_session;

    public RuleActionsTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        ManagementTestSetup.start();
        m_session = ManagementTestSetup.adminRequest();
    }

    /**
     * A rule made through the five steps, with an e-mail notification to a contact and an SNMP
     * trap to a saved server, is stored with its settings, products, categories and
     * notifications; the wizard's bean is gone and the rule list follows.
     */
    public void testWizardSavesRule() throws Exception
    {
        ManagementTestSetup.update("insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')");
        String contactId = TestAlerting.queryOne("select ContactId from Contact where Name='Ops'");
        ManagementTestSetup.update("insert into SnmpServer (Name, Address) values ('Trap sink', '127.0.0.3')");
        String serverId = TestAlerting.queryOne("select SnmpServerId from SnmpServer where Name='Trap sink'");

        assertEquals("createrule.jsp", run(new CreateRuleAction(), new String[0]));
        assertEquals("createrule.jsp", run(new ValidateRuleAction(), new String[] {
            "ruleName", "Virus alert", "description", "Viruses found", "priority", "1", "enabled", "true",
            "pageNumber", "2" }));
        assertEquals("createrule.jsp", run(new ValidateRuleAction(), new String[] {
            "anyAlertFamily", "false", "productSelection", "ANTIVIRUS", "anyCategory", "false",
            "categorySelection", "VIRUS_DETECTED_CLEANED:VIRUS_DETECTED_NOT_CLEANED", "workstationOS", "true",
            "serverOS", "true", "unknownOS", "false", "threatExp", "contains", "threatText", "eicar", "pageNumber", "3" }));
        assertEquals("createrule.jsp", run(new ValidateRuleAction(), new String[] {
            "aggregate", "false", "throttle", "true", "throttleTime", "600000", "pageNumber", "4" }));
        assertEquals("createemail.jsp", run(new CreateEmailAction(), new String[0]));
        assertEquals("validaterule.do", run(new SaveEmailAction(), new String[] {
            "notificationTargetId", "-1", "messageType", "0", "recipients", "@" + contactId,
            "subject", "Virus: {NotificationRuleName}", "body", "{ReceivedThreatNames} on {SourceComputers}" }));
        assertEquals("validaterule.do", run(new SaveSnmpTrapAction(), new String[] {
            "notificationTargetId", "-1", "SNMPServer", serverId, "UseSiteNodeName", "false" }));
        assertEquals("createrule.jsp", run(new ValidateRuleAction(), new String[] { "pageNumber", "5" }));
        assertEquals("displayrulelist.do", run(new SaveRuleAction(), new String[] { "pageNumber", "6" }));
        assertNull(m_session.getSession().getAttribute("userRuleBean"));

        long id = Long.parseLong(TestAlerting.queryOne("select AlertUserRuleId from AlertUserRule where RuleName='Virus alert'"));
        AlertUserRule rule = load(id);
        assertEquals(1, rule.getPriority());
        assertTrue(rule.getEnabled());
        assertEquals("contains", rule.getThreatExp());
        assertEquals("eicar", rule.getThreatText());
        assertTrue(rule.getThrottle());
        assertEquals(600000L, rule.getThrottleTime().longValue());
        assertEquals(Boolean.FALSE, rule.getUnknownOS());
        assertEquals(Arrays.asList(new String[] { "ANTIVIRUS" }), rule.getAlertFamilyNames());
        assertEquals(2, rule.getEventCategoryNames().size());
        assertEquals(2, rule.getNotificationTargets().size());
        assertEquals("@" + contactId, TestAlerting.queryOne(
            "select s.Value from NotificationTargetSettings s join notificationTarget n on n.NotificationTargetId=s.NotificationTargetId"
            + " where n.RuleClassName='smtp' and s.Name='Recipients'"));
        assertEquals(serverId, TestAlerting.queryOne(
            "select s.Value from NotificationTargetSettings s join notificationTarget n on n.NotificationTargetId=s.NotificationTargetId"
            + " where n.RuleClassName='snmp' and s.Name='SNMPServer'"));
    }

    /**
     * A stored rule, edited and given a site of the directory, is saved with the site's path and
     * id, and keeps its one notification.
     */
    public void testEditFromSiteId() throws Exception
    {
        long siteId = ManagementTestSetup.site("Branch office");
        long id = ManagementTestSetup.makeRule(m_session, "Site rule", "ops@example.com");

        assertEquals("createrule.jsp", run(new EditRuleAction(), new String[] { "ruleId", String.valueOf(id) }));
        UserRuleBean bean = (UserRuleBean) m_session.getSession().getAttribute("userRuleBean");
        assertEquals(id, bean.getId());
        assertEquals("validaterule.do", run(new UpdateRuleFromSiteIdAction(), new String[] {
            "branchNodeId", String.valueOf(siteId), "pageNumber", "1" }));
        assertEquals("Directory\\Branch office", bean.getBranchNodePath());
        assertEquals("displayrulelist.do", run(new SaveRuleAction(), new String[] { "pageNumber", "6" }));

        AlertUserRule rule = load(id);
        assertEquals("Directory\\Branch office", rule.getBranchNodePath());
        assertEquals(siteId, rule.getBranchNodeId());
        assertEquals(siteId, rule.getSiteId());
        assertEquals(1, rule.getNotificationTargets().size());
    }

    /**
     * Rules chosen by their checkboxes are disabled, enabled and deleted together, the deleted ones
     * with their notifications.
     */
    public void testEnableDisableDeleteSeveral() throws Exception
    {
        long a = ManagementTestSetup.makeRule(m_session, "Rule A", "a@example.com");
        long b = ManagementTestSetup.makeRule(m_session, "Rule B", "b@example.com");

        assertEquals("displayrulelist.do", run(new DisableRuleAction(), new String[] { "rule_" + a, "on", "rule_" + b, "on" }));
        assertFalse(load(a).getEnabled());
        assertFalse(load(b).getEnabled());

        assertEquals("displayrulelist.do", run(new EnableRuleAction(), new String[] { "rule_" + a, "on" }));
        assertTrue(load(a).getEnabled());
        assertFalse(load(b).getEnabled());

        assertEquals("displayrulelist.do", run(new DeleteRuleAction(), new String[] { "rule_" + a, "on", "rule_" + b, "on" }));
        assertEquals("0", TestAlerting.queryOne("select count(*) from AlertUserRule"));
        assertEquals("0", TestAlerting.queryOne("select count(*) from notificationTarget"));
        assertEquals("0", TestAlerting.queryOne("select count(*) from NotificationTargetSettings"));
    }

    private String run(com.zenrivio.epo.core.ui.ActionBean action, String[] params) throws Exception
    {
        return ManagementTestSetup.run(action, ManagementTestSetup.next(m_session, params));
    }

    private static AlertUserRule load(long id) throws Exception
    {
        Connection con = Server.getDb().getConnection();
        try
        {
            return AlertUserRule.getUserRuleById(con, id, AlertUserRule.class, Server.getNotificationTargetFactory());
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }
}
