package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.notifications.util.Resource;

import junit.framework.TestCase;

/**
 * The checks of the rule wizard's steps (validaterule.do): going forward, each step's fields must
 * be complete, and a failed check sends the wizard back to its step with the reason, the rule as it
 * was typed kept in the session.
 */
public class ValidateRuleActionTest extends TestCase
{
    private MockRequest m_session;

    public ValidateRuleActionTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        ManagementTestSetup.start();
        m_session = ManagementTestSetup.adminRequest();
    }

    public void testPageChecks() throws Exception
    {
        ManagementTestSetup.makeRule(m_session, "Taken name", "ops@example.com");
        ManagementTestSetup.run(new CreateRuleAction(), ManagementTestSetup.next(m_session, new String[0]));

        refused(new String[] { "ruleName", " ", "pageNumber", "2" }, "1", "validateruleaction_rule_name_blank");
        refused(new String[] { "ruleName", "Taken name", "pageNumber", "2" }, "1", "validateruleaction_rule_name_already_exists");
        passes(new String[] { "ruleName", " Checked rule ", "pageNumber", "2" });
        assertEquals("Checked rule", rule().getRuleName());

        refused(new String[] { "anyAlertFamily", "true", "anyCategory", "true", "workstationOS", "false",
                               "serverOS", "false", "unknownOS", "false", "pageNumber", "3" },
                "2", "validateruleaction_need_prod_and_cat");
        refused(new String[] { "anyAlertFamily", "false", "productSelection", "", "serverOS", "true", "pageNumber", "3" },
                "2", "validateruleaction_need_prod_and_cat");
        passes(new String[] { "anyAlertFamily", "true", "pageNumber", "3" });

        refused(new String[] { "aggregate", "true", "aggregationTime", "0", "pageNumber", "4" },
                "3", "validateruleaction_need_aggregate_time");
        refused(new String[] { "aggregationTime", "60000", "aggByEvents", "true", "numAggEvents", "0", "pageNumber", "4" },
                "3", "validateruleaction_need_number_of_events");
        refused(new String[] { "aggregate", "false", "throttle", "true", "throttleTime", "0", "pageNumber", "4" },
                "3", "validateruleaction_need_throttle_time");
        passes(new String[] { "throttle", "false", "pageNumber", "4" });

        refused(new String[] { "pageNumber", "5" }, "4", "validateruleaction_need_at_least_one_notification_target");
        // going back is not checked
        passes(new String[] { "pageNumber", "1" });
    }

    private void refused(String[] params, String page, String reasonKey) throws Exception
    {
        MockRequest request = ManagementTestSetup.next(m_session, params);
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new ValidateRuleAction(), request));
        assertEquals(Resource.getString(reasonKey, "en"), request.getAttribute("actiontakendesc"));
        assertEquals("createrule.do", request.getAttribute("returnaction"));
        assertEquals(page, rule().getPageNumber());
    }

    private void passes(String[] params) throws Exception
    {
        MockRequest request = ManagementTestSetup.next(m_session, params);
        assertEquals("createrule.jsp", ManagementTestSetup.run(new ValidateRuleAction(), request));
    }

    private UserRuleBean rule()
    {
        return (UserRuleBean) m_session.getSession().getAttribute("userRuleBean");
    }
}
