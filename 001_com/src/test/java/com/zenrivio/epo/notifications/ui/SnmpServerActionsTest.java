package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.server.TestAlerting;
import com.zenrivio.epo.notifications.util.Resource;

import junit.framework.TestCase;

/**
 * The SNMP servers (job J7) through their actions: saved, listed, edited and deleted, a server
 * that an SNMP trap notification sends to kept from deletion in the list, and the test trap.
 */
public class SnmpServerActionsTest extends TestCase
{
    private MockRequest m_session;

    public SnmpServerActionsTest(String name)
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
        newServer();
        MockRequest noAddress = next(new String[] { "name", "Trap sink", "address", "" });
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new SaveSnmpServerAction(), noAddress));
        assertEquals(Resource.getString("savesnmpserver_need_address", "en"), noAddress.getAttribute("actiontakendesc"));
        assertEquals("redisplaysnmpserver.do", noAddress.getAttribute("returnaction"));
        assertEquals("createsnmpserver.jsp", run(new RedisplaySnmpServerAction(), new String[0]));
        assertEquals("Trap sink", ((SnmpServer) m_session.getSession().getAttribute("dbobean")).getName());

        assertEquals("displaysnmpservers.do", run(new SaveSnmpServerAction(), new String[] { "name", "Trap sink", "address", "127.0.0.3" }));
        String id = TestAlerting.queryOne("select SnmpServerId from SnmpServer where Name='Trap sink'");
        assertTrue(list().indexOf("deleteItem(" + id + ")") > 0);

        assertEquals("createsnmpserver.jsp", run(new EditSnmpServerAction(), new String[] { "id", id }));
        assertEquals("displaysnmpservers.do", run(new SaveSnmpServerAction(), new String[] { "name", "Trap sink 2", "address", "127.0.0.4" }));
        assertEquals("127.0.0.4", TestAlerting.queryOne("select Address from SnmpServer where SnmpServerId=" + id));

        // an SNMP trap notification of a rule sends to it
        run(new CreateRuleAction(), new String[0]);
        run(new ValidateRuleAction(), new String[] { "ruleName", "Traps", "pageNumber", "1" });
        run(new SaveSnmpTrapAction(), new String[] { "notificationTargetId", "-1", "SNMPServer", id });
        run(new SaveRuleAction(), new String[] { "anyAlertFamily", "true", "anyCategory", "true", "pageNumber", "6" });
        String list = list();
        assertTrue(list, list.indexOf("deleteItem(" + id + ")") < 0);

        run(new DeleteRuleAction(), new String[] { "rule_" + TestAlerting.queryOne("select AlertUserRuleId from AlertUserRule"), "on" });
        assertEquals("displaysnmpservers.do", run(new DeleteSnmpServerAction(), new String[] { "id", id }));
        assertEquals("0", TestAlerting.queryOne("select count(*) from SnmpServer"));
    }

    /**
     * testsnmpserver.do sends a trap to the address and writes the steps to the browser.
     */
    public void testTestSendsTrap() throws Exception
    {
        MockResponse response = new MockResponse();
        assertEquals("popup_bottom.jsp", ManagementTestSetup.run(new VerifySnmpServerAction(),
            next(new String[] { "address", "127.0.0.3" }), response));
        assertTrue(response.getText(), response.getText().indexOf(Resource.getString("snmpaction_sending_trap", "en")
                                                                  + " ... " + Resource.getString("common_success", "en")) > 0);
    }

    /**
     * What createsnmpserver.jsp does after createsnmpserver.do: a new server in the session.
     */
    private void newServer() throws Exception
    {
        assertEquals("createsnmpserver.jsp", run(new CreateSnmpServerAction(), new String[0]));
        m_session.getSession().setAttribute("dbobean", new SnmpServer());
    }

    private String list() throws Exception
    {
        MockRequest request = next(new String[0]);
        assertEquals("snmpservers.jsp", ManagementTestSetup.run(new DisplaySnmpServersAction(), request));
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
