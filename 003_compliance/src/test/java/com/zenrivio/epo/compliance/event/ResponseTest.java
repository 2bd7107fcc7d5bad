package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.concrete.MarkForAction;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.server.TestComplianceServer;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * An automatic response: for each event of its type whose machine, subnet and sensor meet its
 * condition, its actions are queued on the action invoker, which runs them and records how they
 * went in ActionStatus.
 */
public class ResponseTest extends TestCase
{
    public ResponseTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
    }

    /**
     * A response to new rogue machines whose NetBIOS name starts with LAB, marking them for
     * action: the LAB machine's event gets the action, done; another machine's event and a user
     * request about the LAB machine get none.
     */
    public void testConditionAndAction() throws Exception
    {
        Host lab;
        Host other;
        EventImplBase labEvent;
        EventImplBase otherEvent;
        EventImplBase request;
        Connection conn = Server.getDb().getConnection();
        try
        {
            Network net = new Network("", "10.0.207.0", "255.255.255.0");
            net.add(conn, true);
            lab = addHost(conn, "0a0b0c000701", "LAB701", net);
            other = addHost(conn, "0a0b0c000702", "PC702", net);
            labEvent = EventFactory.createNewRogueHostEvent(conn, lab, net, null);
            otherEvent = EventFactory.createNewRogueHostEvent(conn, other, net, null);
            request = EventFactory.createUserRequestEvent(conn, lab, net, null);
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        ActionInvoker invoker = new ActionInvoker(1);
        try
        {
            Response response = new Response(new Response.DefaultErrorHandler(), invoker);
            response.setEventType(EventTypes.NEW_ROGUE_HOST);
            response.setCondition(SexpSerializer.read("( startsWith NetbiosName \"LAB\" )"));
            response.addAction(new MarkForAction());

            response.handleEvent(labEvent);
            response.handleEvent(otherEvent);
            response.handleEvent(request);

            for (int i = 0; i < 100 && !"0".equals(status(lab)); i++)
            {
                Thread.sleep(50);
            }
        }
        finally
        {
            invoker.stop();
        }

        assertEquals("0", status(lab));
        assertEquals("actionstatus_mark_for_action", query("select ActionType from ActionStatus where EventLogId = ?", labEvent.getId()));
        assertEquals("1", query("select MarkedForAction from Hosts where HostID = ?", lab.getId()));
        assertEquals("1", query("select count(*) from ActionStatus where TargetHostId = ?", lab.getId()));
        assertEquals("0", query("select count(*) from ActionStatus where TargetHostId = ?", other.getId()));
        assertEquals("0", query("select MarkedForAction from Hosts where HostID = ?", other.getId()));
    }

    private static Host addHost(Connection conn, String mac, String name, Network net) throws Exception
    {
        Host host = new Host(mac, "", name, "");
        host.setNetworkID(new Integer(net.getId()));
        host.add(conn, true);
        return host;
    }

    /**
     * @return the status of the action taken for the machine, or null before it is queued
     */
    private static String status(Host host) throws Exception
    {
        return query("select Status from ActionStatus where TargetHostId = ?", host.getId());
    }

    private static String query(String sql, int id) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), sql, new Object[] { new Integer(id) });
    }
}
