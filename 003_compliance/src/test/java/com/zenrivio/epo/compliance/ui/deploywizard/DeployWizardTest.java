package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.MarkSubnetBean;
import com.zenrivio.epo.compliance.ui.UiTestSetup;
import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The sensor deployment wizard, from a subnet marked on its details page to the deploy-sensor
 * actions: machines chosen by the preferences of step 1, one more chosen by hand in step 2, the
 * summary of step 3, and an ePO task per machine.
 */
public class DeployWizardTest extends TestCase
{
    public DeployWizardTest(String name)
    {
        super(name);
    }

    private static final String[] MACHINES = { "WIZ-SRV", "WIZ-WKS" };

    private String[] m_nodes = new String[MACHINES.length];

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
        tearDown();
        UiTestSetup.addNetwork("Wizard", "10.16.1.0", "255.255.255.0");
        for (int i = 0; i < MACHINES.length; i++)
        {
            TestDbServer.update(Server.getEpoDb(), "insert into LeafNode (ParentID, NodeName, Type, AgentPlatform, LastUpdate)"
                + " values (3, ?, 1, ?, '20261201120000')", new Object[] { MACHINES[i], (i == 0) ? "WNTS:5:0:4" : "WXPW:5:1:1" });
            m_nodes[i] = TestDbServer.queryOne(Server.getEpoDb(), "select AutoID from LeafNode where NodeName=?",
                                              new Object[] { MACHINES[i] });
            TestDbServer.update(Server.getEpoDb(), "insert into ComputerProperties (ParentID, ComputerName, IPAddress,"
                + " OSType, OSPlatform, CPUSpeed, TotalPhysicalMemory, SubnetAddress, SubnetMask)"
                + " values (?, ?, ?, 'TestOS', ?, 2000, 1024, '10.16.1.0', '255.255.255.0')",
                new Object[] { new Integer(m_nodes[i]), MACHINES[i], "10.16.1." + (10 + i), (i == 0) ? "Server" : "Workstation" });
        }
    }

    protected void tearDown() throws Exception
    {
        TestDbServer.update(Server.getEpoDb(), "delete from Task where ParentID in (select AutoID from LeafNode"
            + " where NodeName like 'WIZ-%')", new Object[0]);
        TestDbServer.update(Server.getEpoDb(), "delete from ComputerProperties where SubnetAddress='10.16.1.0'", new Object[0]);
        TestDbServer.update(Server.getEpoDb(), "delete from LeafNode where NodeName like 'WIZ-%'", new Object[0]);
        UiTestSetup.cleanUp();
    }

    public void testDeploySensors() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        // marksubnet.do leaves its subnet in the session; the wizard starts with it
        String start = UiTestSetup.run(new MarkSubnetBean(), UiTestSetup.next(session, new String[] {
            "NetworkAddress", "10.16.1.0", "NetworkMask", "255.255.255.0", "searchReturnAction", "displaysubnets.do" }));
        assertEquals("initdeploywizard.do", start);
        assertEquals("deploywizard.do", UiTestSetup.run(new InitDeployWizardAction(), UiTestSetup.next(session,
            new String[] { "searchReturnAction", "displaysubnets.do" })));
        assertEquals("deploywizard.jsp", UiTestSetup.run(new DeployWizardBean(), UiTestSetup.next(session, new String[0])));

        // step 2 without a sensor count: back to the preferences
        MockRequest bad = UiTestSetup.next(session, new String[] { "curStep", "2", "NumberSensorsPerSubnet", "0",
            "SensorDeploySubnetDetailsIndex", "0", "SensorDeployHostIndex", "1" });
        assertEquals("actiontaken.jsp", UiTestSetup.run(new DeployWizardBean(), bad));
        assertEquals("deploywizard.do?curStep=1", bad.getAttribute("returnaction"));

        // step 2: one server machine a subnet, chosen by the operating system and the last update
        MockRequest details = UiTestSetup.next(session, new String[] { "curStep", "2", "deploymentAuto", "true",
            "NumberSensorsPerSubnet", "1", "deploymentCriteria", "03", "HostnameOperation", "0", "HostnameValue", "",
            "SensorDeploySubnetDetailsIndex", "0", "SensorDeployHostIndex", "1" });
        assertEquals("deploywizard.jsp", UiTestSetup.run(new DeployWizardBean(), details));
        assertTrue(((String) details.getAttribute("sensorDeployDetails")).indexOf("name='machineId" + m_nodes[1] + ":WIZ-WKS'") > 0);
        DeployWizardStateBean wizard = (DeployWizardStateBean) session.getSession().getAttribute("deployWizBean");
        assertEquals("WIZ-SRV", wizard.getHostList().getAt(0).getHostnames());

        MockRequest none = UiTestSetup.next(session, new String[] { "curStep", "2" });
        assertEquals("actiontaken.jsp", UiTestSetup.run(new MarkHostsBean(), none));
        assertEquals("deploywizard.do", none.getAttribute("returnaction"));
        assertEquals("deploywizard.do", UiTestSetup.run(new MarkHostsBean(), UiTestSetup.next(session, new String[] {
            "curStep", "2", "machineId" + m_nodes[1] + ":WIZ-WKS", "on" })));

        MockRequest summary = UiTestSetup.next(session, new String[] { "curStep", "3" });
        assertEquals("deploywizard.jsp", UiTestSetup.run(new DeployWizardBean(), summary));
        String info = (String) summary.getAttribute("sensorDeployInfo");
        assertTrue(info.indexOf("WIZ-SRV") > 0 && info.indexOf("WIZ-WKS") > 0);

        assertEquals("displayactionlist.do", UiTestSetup.run(new DeploySensorsBean(), UiTestSetup.next(session,
            new String[] { "curStep", "3", "SensorInstallDir", "C:\\Sensor" })));
        assertEquals(2, UiTestSetup.count("select count(*) from ActionStatus where ActionType='actionstatus_sensor_install'"));
        assertEquals("2", TestDbServer.queryOne(Server.getEpoDb(), "select count(*) from Task where ParentID in"
            + " (select AutoID from LeafNode where NodeName like 'WIZ-%')", new Object[0]));
        assertEquals("C:\\Sensor", Server.getConfiguration().getSensorInstallDir());
    }
}
