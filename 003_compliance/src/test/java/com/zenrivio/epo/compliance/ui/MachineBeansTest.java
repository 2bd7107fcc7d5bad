package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.util.MailListener;

import java.sql.Connection;
import java.util.List;

import junit.framework.TestCase;

/**
 * The machine pages' actions: the list (filter, sort, pages), the comment and the removal of a
 * machine's events, removing machines, an action run by hand and the agent push.
 */
public class MachineBeansTest extends TestCase
{
    public MachineBeansTest(String name)
    {
        super(name);
    }

    private int[] m_hosts;

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
        int net = UiTestSetup.addNetwork("Lab", "10.0.1.0", "255.255.255.0");
        m_hosts = new int[3];
        m_hosts[0] = UiTestSetup.addHost("00e000000003", "10.0.1.3", "HOSTC", new Integer(net));
        m_hosts[1] = UiTestSetup.addHost("00e000000001", "10.0.1.1", "HOSTA", new Integer(net));
        m_hosts[2] = UiTestSetup.addHost("00e000000002", "10.0.1.2", "HOSTB", new Integer(net));
        TestDbServer.update(Server.getDb(), "update Configuration set PageCount=2", new Object[0]);
        Server.reloadConfiguration();
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    /**
     * A page holds two machines; the same column twice sorts the other way; the exception filter
     * shows none of these rogue machines.
     */
    public void testListFilterSortPages() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest request = UiTestSetup.next(session, new String[] { "statusFlags", "3", "sortColumn", "6" });
        assertEquals("machinelist.jsp", UiTestSetup.run(new DisplayMachinesBean(), request));
        String table = (String) request.getAttribute("Host");
        assertTrue(table.indexOf("3 items in 2 pages") > 0);
        assertTrue(table.indexOf("HOSTA") > 0 && table.indexOf("HOSTB") > table.indexOf("HOSTA"));
        assertTrue(table.indexOf("name='Rogue" + m_hosts[1] + "'") > 0);
        assertEquals(-1, table.indexOf("HOSTC"));

        request = UiTestSetup.next(session, new String[] { "sortColumn", "6" });
        UiTestSetup.run(new DisplayMachinesBean(), request);
        table = (String) request.getAttribute("Host");
        assertTrue(table.indexOf("HOSTC") > 0 && table.indexOf("HOSTB") > table.indexOf("HOSTC"));

        request = UiTestSetup.next(session, new String[] { "index", "3" });
        UiTestSetup.run(new DisplayMachinesBean(), request);
        assertEquals("3", request.getAttribute("index"));
        assertTrue(((String) request.getAttribute("Host")).indexOf("HOSTA") > 0);

        request = UiTestSetup.next(session, new String[] { "statusFlags", "4", "index", "1" });
        UiTestSetup.run(new DisplayMachinesBean(), request);
        assertTrue(((String) request.getAttribute("Host")).indexOf("0 items in 0 pages") > 0);
    }

    /**
     * The compliance rules page keeps its own list state, so the machine list opened after it in
     * the same session still sorts by a column of its own.
     */
    public void testListAfterCompliancePage() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("compliance.jsp", UiTestSetup.run(new DisplayComplianceBean(), UiTestSetup.next(session, new String[0])));
        MockRequest request = UiTestSetup.next(session, new String[0]);
        assertEquals("machinelist.jsp", UiTestSetup.run(new DisplayMachinesBean(), request));
        assertTrue(((String) request.getAttribute("Host")).indexOf("3 items in 2 pages") > 0);
    }

    /**
     * A column list that is not numbers is put back to the default, and the configuration is
     * reloaded after the list's connection went back.
     */
    public void testColumnsReset() throws Exception
    {
        TestDbServer.update(Server.getDb(), "update Configuration set MachineListCols='29:x:4'", new Object[0]);
        Server.reloadConfiguration();
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[0]);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new DisplayMachinesBean(), request));
        assertEquals(Server.getConfiguration().getMLColsDefault(), Server.getConfiguration().getMachineListCols());
    }

    /**
     * The comment is saved; the machine's event (without actions) is dismissed by its row.
     */
    public void testCommentAndRemoveEvents() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        String id = Integer.toString(m_hosts[0]);
        assertEquals("displaymachinedetails.do", UiTestSetup.run(new UpdateMachineCommentBean(),
            UiTestSetup.next(session, new String[] { "machineId", id, "machineComment", "seen in the lab" })));
        assertEquals("seen in the lab", TestDbServer.queryOne(Server.getDb(),
            "select Comments from Hosts where HostID=?", new Object[] { new Integer(m_hosts[0]) }));

        Connection con = Server.getDb().getConnection();
        try
        {
            EventFactory.createNewRogueHostEvent(con, Host.getByID(con, m_hosts[0]), null, null);
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        assertEquals("displaymachinedetails.do", UiTestSetup.run(new RemoveMachineEABean(),
            UiTestSetup.next(session, new String[] { "machineId", id, "patAction0", "on" })));
        assertEquals(1, UiTestSetup.count("select count(*) from EventLog where Archive=1 and SourceHostId=" + id));
    }

    /**
     * Machines checked by their status and id are marked deleted; none checked is refused.
     */
    public void testRemoveSelected() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("displaymachines.do", UiTestSetup.run(new RemoveSelectedBean(),
            UiTestSetup.next(session, new String[] { "Rogue" + m_hosts[0], "on", "Rogue" + m_hosts[1], "on" })));
        assertEquals(2, UiTestSetup.count("select count(*) from Hosts where Deleted=1"));
        assertEquals("actiontaken.jsp", UiTestSetup.run(new RemoveSelectedBean(), UiTestSetup.next(session, new String[0])));
    }

    /**
     * The action chosen by its label runs for the checked machines and returns to the list.
     */
    public void testManualAction() throws Exception
    {
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[] {
            "actionType", "Mark as exception", "returnaction", "displaymachines.do", "Rogue" + m_hosts[2], "on" });
        assertEquals("displaymachines.do", UiTestSetup.run(new ManualActionBean(), request));
        assertEquals(1, UiTestSetup.waitForCount("select count(*) from Hosts where Exception=1", 1));
        assertEquals("1", TestDbServer.queryOne(Server.getDb(), "select count(*) from ActionStatus where TargetHostId=?"
            + " and ActionType='actionstatus_except_host'", new Object[] { new Integer(m_hosts[2]) }));
    }

    /**
     * Adding a machine to the ePO directory by hand puts it, as a new computer, into the rogue
     * machines' group that the action makes under the lost-and-found node.
     */
    public void testAddToEpoTree() throws Exception
    {
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[] {
            "actionType", "Add to ePO directory", "returnaction", "displaymachines.do", "Rogue" + m_hosts[0], "on" });
        try
        {
            assertEquals("displaymachines.do", UiTestSetup.run(new ManualActionBean(), request));
            assertEquals("3", TestDbServer.queryOne(Server.getEpoDb(), "select g.ParentID from LeafNode n join BranchNode g"
                + " on n.ParentID = g.AutoID where n.NodeName = 'HOSTC'", new Object[0]));
            assertEquals("00000000-0000-0000-0000-000000000000", TestDbServer.queryOne(Server.getEpoDb(),
                "select AgentGUID from LeafNode where NodeName = 'HOSTC'", new Object[0]));
        }
        finally
        {
            TestDbServer.update(Server.getEpoDb(), "delete from LeafNode where NodeName = 'HOSTC'", new Object[0]);
            TestDbServer.update(Server.getEpoDb(), "delete from BranchNode where ParentID = 3", new Object[0]);
        }
    }

    /**
     * A pre-configured e-mail action (of no response), run by hand on a checked machine, mails its
     * contact about the machine.
     */
    public void testManualEmail() throws Exception
    {
        TestDbServer.update(Server.getDb(), "update Configuration set EmailServer='127.0.0.118'", new Object[0]);
        TestDbServer.update(Server.getDb(), "insert into Contact (Name, EmailAddress) values ('Ops', 'ops@example.com')",
                            new Object[0]);
        TestDbServer.update(Server.getDb(), "insert into Actions (ResponseID, Type) values (NULL, 'smtp')", new Object[0]);
        TestDbServer.update(Server.getDb(), "insert into ActionSettings (ActionId, Name, Value) select ActionID, 'ContactID',"
            + " (select cast(ContactId as varchar(10)) from Contact) from Actions", new Object[0]);
        TestDbServer.update(Server.getDb(), "insert into ActionSettings (ActionId, Name, Value) select ActionID, 'Body',"
            + " 'Machine {FriendlyName}' from Actions", new Object[0]);
        Server.reloadConfiguration();
        ActionUtil.buildActions("en");
        MailListener smtp = MailListener.listen("127.0.0.118");
        if (smtp == null)
        {
            return;
        }
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[] {
            "actionType", "Send e-mail-(unnamed)", "returnaction", "displaymachines.do", "Rogue" + m_hosts[1], "on" });
        assertEquals("displaymachines.do", UiTestSetup.run(new ManualActionBean(), request));
        String received = smtp.received();
        assertTrue(received, received.indexOf("RCPT TO: <ops@example.com>") >= 0);
        assertTrue(received, received.indexOf("Machine HOSTA") >= 0);
    }

    /**
     * The push action chosen in the list opens the push page with the checked machines and the
     * server's agent; the push page's form hands a request for each machine on to the console
     * (the native stand-in answers it as sent), so each push stays pending.
     */
    public void testPushAgent() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest request = UiTestSetup.next(session, new String[] { "actionType", "Push ePO agent",
            "returnaction", "displaymachines.do", "Rogue" + m_hosts[1], "on", "Rogue" + m_hosts[2], "on" });
        assertEquals("agentpush.jsp", UiTestSetup.run(new ManualActionBean(), request));
        List machines = (List) session.getSession().getAttribute("sessionSelectedMachines");
        assertEquals(2, machines.size());
        assertTrue(((String) request.getAttribute("availableEpoAgents")).indexOf("value='ePO Agent 3.5.0 (Windows)'") > 0);

        assertEquals("displayactionlist.do", UiTestSetup.run(new EpoCnslrqBean(), UiTestSetup.next(session, new String[] {
            "agentVersion", "ePO Agent 3.5.0 (Windows)", "useEpoCredentials", "on", "installPath", "C:\\Agent" })));
        for (int i = 1; i < 3; i++)
        {
            assertEquals("-1", TestDbServer.queryOne(Server.getDb(), "select Status from ActionStatus"
                + " where ActionType='actionstatus_agent_push' and TargetHostId=?", new Object[] { new Integer(m_hosts[i]) }));
        }
    }
}
