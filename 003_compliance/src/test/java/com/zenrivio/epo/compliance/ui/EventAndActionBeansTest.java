package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * The event list and the action progress: removed entries are dismissed, shown under the
 * dismissed filter and purged from there.
 */
public class EventAndActionBeansTest extends TestCase
{
    public EventAndActionBeansTest(String name)
    {
        super(name);
    }

    private int m_host;

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
        m_host = UiTestSetup.addHost("00e000000001", "10.0.1.1", "HOSTA", null);
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    public void testEventsRemoveAndPurge() throws Exception
    {
        int[] events = new int[2];
        Connection con = Server.getDb().getConnection();
        try
        {
            Host host = Host.getByID(con, m_host);
            events[0] = EventFactory.createNewRogueHostEvent(con, host, null, null).getId();
            events[1] = EventFactory.createUserRequestEvent(con, host, null, null).getId();
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest list = UiTestSetup.next(session, new String[] { "eventsFilter", "2" });
        assertEquals("eventslist.jsp", UiTestSetup.run(new DisplayEventsListBean(), list));
        String table = (String) list.getAttribute("eventInfo");
        assertTrue(table.indexOf("name='patEvent" + events[0] + "'") > 0);
        assertEquals(-1, table.indexOf("patEvent" + events[1]));

        assertEquals("displayevents.do", UiTestSetup.run(new RemoveEventsBean(),
            UiTestSetup.next(session, new String[] { "patEvent" + events[0], "on" })));
        list = UiTestSetup.next(session, new String[] { "eventsFilter", "7" });
        UiTestSetup.run(new DisplayEventsListBean(), list);
        assertEquals(Boolean.FALSE, list.getAttribute("purgeDisabled"));

        assertEquals("displayevents.do", UiTestSetup.run(new PurgeDismissedBean(), UiTestSetup.next(session,
            new String[] { "purgeDismissedTable", "EventLog", "purgeDismissedCol", "Archive" })));
        assertEquals(1, UiTestSetup.count("select count(*) from EventLog"));
    }

    public void testActionsRemoveAndPurge() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        UiTestSetup.run(new ManualActionBean(), UiTestSetup.next(session, new String[] {
            "actionType", "Mark for action", "returnaction", "displayactionlist.do", "Rogue" + m_host, "on" }));
        assertEquals(1, UiTestSetup.waitForCount("select count(*) from ActionStatus where Status=0", 1));
        String id = TestDbServer.queryOne(Server.getDb(), "select ActionStatusID from ActionStatus", new Object[0]);

        MockRequest list = UiTestSetup.next(session, new String[] { "actionsFilter", "2" });
        assertEquals("actionlist.jsp", UiTestSetup.run(new DisplayActionStatusBean(), list));
        assertTrue(((String) list.getAttribute("actionInfo")).indexOf("name='patAction" + id + "'") > 0);

        assertEquals("displayactionlist.do", UiTestSetup.run(new RemoveActionsBean(), UiTestSetup.next(session,
            new String[] { "patAction" + id, "on", "removeTarget", "displayactionlist.do" })));
        list = UiTestSetup.next(session, new String[] { "actionsFilter", "9" });
        UiTestSetup.run(new DisplayActionStatusBean(), list);
        assertEquals(Boolean.FALSE, list.getAttribute("purgeDisabled"));
        assertEquals("displayactionlist.do", UiTestSetup.run(new PurgeDismissedBean(), UiTestSetup.next(session,
            new String[] { "purgeDismissedTable", "ActionStatus", "purgeDismissedCol", "Archive" })));
        assertEquals(0, UiTestSetup.count("select count(*) from ActionStatus"));

        // only the lists' own dismissed rows are purged
        assertEquals("actiontaken.jsp", UiTestSetup.run(new PurgeDismissedBean(), UiTestSetup.next(session,
            new String[] { "purgeDismissedTable", "Hosts", "purgeDismissedCol", "Deleted" })));
    }
}
