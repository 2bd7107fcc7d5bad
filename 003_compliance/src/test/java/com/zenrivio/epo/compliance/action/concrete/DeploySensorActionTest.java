package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.EPOActionContext;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.message.HostDetectedMessage;
import com.zenrivio.epo.compliance.rsd.MessageProcessor;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.server.TestComplianceServer;
import com.zenrivio.epo.compliance.servlet.MainServlet;
import com.zenrivio.epo.core.db.base.TestDbServer;

import java.sql.Timestamp;

import junit.framework.TestCase;

/**
 * The deploy-sensor action, as the sensor deployment wizard runs it for a managed machine of the
 * ePO tree: an ePO client task on the machine's leaf node that installs the sensor and tells it
 * which server and port to report to. The action stays pending, keyed by the machine's agent
 * GUID, until a sensor with that GUID reports.
 */
public class DeploySensorActionTest extends TestCase
{
    public DeploySensorActionTest(String name)
    {
        super(name);
    }

    private static final String GUID = "0a0b0c0d-0000-4000-8000-000000001201";

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
        Server.reloadConfiguration();
    }

    public void testDeploy() throws Exception
    {
        int leafNode = TestComplianceServer.addEpoComputer("SENSORHOST", "TESTDOMAIN", "0a0b0c001201", "10.0.212.5",
                                                           "10.0.212.0", "255.255.255.0");
        TestDbServer.update(Server.getEpoDb(), "update LeafNode set AgentGUID = ? where AutoID = ?",
                                    new Object[] { GUID, new Integer(leafNode) });
        Network net = new Network("", "10.0.212.0", "255.255.255.0");

        ActionInvoker.invokeAction(new DeploySensorAction(),
                                   new EPOActionContext(EventTypes.USER_REQUEST, -1, net, leafNode, "SENSORHOST"));

        String task = epo("select AutoID from Task where ParentID = ?", new Integer(leafNode));
        assertNotNull(task);
        assertEquals(Server.getTomcatPort(), epo("select SettingValue from TaskSettings where ParentID = ? and SettingName = 'ServerPort'",
                                                 new Integer(task)));
        assertEquals("-1", status());

        HostDetectedMessage msg = new HostDetectedMessage();
        msg.setNetwork(net);
        msg.setSensor(new Sensor(-1, "0a0b0c001201", "SENSORHOST", "10.0.212.5", "", "", "",
                                 new Timestamp(System.currentTimeMillis()), "TESTDOMAIN", "", GUID));
        MainServlet.ErrorHandlerImpl errors = new MainServlet.ErrorHandlerImpl();
        MessageProcessor.instance().processEvent(msg, Server.getDb(), Server.getEpoDb(), errors);
        assertFalse(errors.hadErrors());
        assertEquals("0", status());
    }

    private static String status() throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), "select Status from ActionStatus where EndKey = ? and ActionType = ?",
                                             new Object[] { GUID, "actionstatus_sensor_install" });
    }

    private static String epo(String sql, Integer id) throws Exception
    {
        return TestDbServer.queryOne(Server.getEpoDb(), sql, new Object[] { id });
    }
}
