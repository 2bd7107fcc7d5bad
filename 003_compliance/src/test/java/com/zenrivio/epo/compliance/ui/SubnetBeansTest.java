package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The subnet pages' actions: the list, renaming, removing, and marking subnets for sensor
 * deployment.
 */
public class SubnetBeansTest extends TestCase
{
    public SubnetBeansTest(String name)
    {
        super(name);
    }

    private int m_lab;
    private int m_office;

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
        m_lab = UiTestSetup.addNetwork("Lab", "10.0.1.0", "255.255.255.0");
        m_office = UiTestSetup.addNetwork("", "10.0.2.0", "255.255.255.0");
        UiTestSetup.addHost("00e000000001", "10.0.1.1", "HOSTA", new Integer(m_lab));
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    /**
     * The list shows each subnet with its checkbox (address and mask); a new name is saved.
     */
    public void testListAndRename() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest request = UiTestSetup.next(session, new String[] { "statusFlags", "1" });
        assertEquals("subnetlist.jsp", UiTestSetup.run(new DisplaySubnetsBean(), request));
        String table = (String) request.getAttribute("Subnet");
        assertTrue(table.indexOf("name='patternSub10.0.1.0' value='255.255.255.0'") > 0);
        assertTrue(table.indexOf("clickNonCheckboxCell(" + m_office + ",") > 0);

        assertEquals("displaysubnetdetails.do", UiTestSetup.run(new UpdateSubnetNameBean(), UiTestSetup.next(session,
            new String[] { "subnetId", Integer.toString(m_office), "subnetName", "Office" })));
        assertEquals("Office", TestDbServer.queryOne(Server.getDb(), "select NetworkName from Networks where NetworkID=?",
                                                    new Object[] { new Integer(m_office) }));
    }

    /**
     * A search shows only the subnets it finds, and the pager counts only those.
     */
    public void testSearch() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        UiTestSetup.run(new DisplaySubnetsBean(), UiTestSetup.next(session, new String[0]));
        MockRequest search = UiTestSetup.next(session, new String[] { "searchPaginationMgrName", "Subnet",
            "searchReturnAction", "displaysubnets.do", "statusFlags", "2", "conditionMasterLogicOp", "and",
            "conditionType:0", "startsWith", "conditionProp:0", "NetworkName", "conditionParam0:0", "La" });
        assertEquals("displaysubnets.do", new SearchBean().execute(search, null));
        UiTestSetup.run(new DisplaySubnetsBean(), search);
        String table = (String) search.getAttribute("Subnet");
        assertTrue(table.indexOf("clickNonCheckboxCell(" + m_lab + ",") > 0);
        assertEquals(-1, table.indexOf("clickNonCheckboxCell(" + m_office + ","));
        assertEquals(1, ((PaginationState) session.getSession().getAttribute("Subnet")).getPagMgr().getListCount());
    }

    /**
     * A column list that is not numbers is put back to the default, and the configuration is
     * reloaded after the list's connection went back.
     */
    public void testColumnsReset() throws Exception
    {
        TestDbServer.update(Server.getDb(), "update Configuration set SubnetListCols='10::2'", new Object[0]);
        Server.reloadConfiguration();
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[0]);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new DisplaySubnetsBean(), request));
        assertEquals(Server.getConfiguration().getSLColsDefault(), Server.getConfiguration().getSubnetListCols());
    }

    /**
     * A subnet with machines stays; the empty ones selected together are all removed.
     */
    public void testRemove() throws Exception
    {
        UiTestSetup.addNetwork("", "10.0.3.0", "255.255.255.0");
        UiTestSetup.addNetwork("", "10.0.4.0", "255.255.255.0");
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("actiontaken.jsp", UiTestSetup.run(new RemoveSubnetsBean(),
            UiTestSetup.next(session, new String[] { "patternSub10.0.1.0", "255.255.255.0" })));
        assertEquals("displaysubnets.do", UiTestSetup.run(new RemoveSubnetsBean(), UiTestSetup.next(session,
            new String[] { "patternSub10.0.2.0", "255.255.255.0", "patternSub10.0.3.0", "255.255.255.0",
                           "patternSub10.0.4.0", "255.255.255.0" })));
        assertEquals(1, UiTestSetup.count("select count(*) from Networks"));
    }

    /**
     * Marked subnets are kept in the session and lead to the deployment wizard; unmarking takes
     * them out again.
     */
    public void testMarkAndUnmark() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("initdeploywizard.do", UiTestSetup.run(new MarkSubnetsBean(), UiTestSetup.next(session,
            new String[] { "patternSub10.0.1.0", "255.255.255.0", "patternSub10.0.2.0", "255.255.255.0" })));
        EpoHostList marked = SessionState.getEpoHostList(session);
        assertEquals(2, marked.size());

        UiTestSetup.run(new UnmarkSubnetsBean(), UiTestSetup.next(session, new String[] { "patternSub10.0.1.0", "255.255.255.0" }));
        assertEquals(1, marked.size());
        assertEquals("10.0.2.0", marked.getAt(0).getNetworkAddress());

        assertEquals("initdeploywizard.do", UiTestSetup.run(new MarkSubnetBean(), UiTestSetup.next(session,
            new String[] { "NetworkAddress", "10.0.1.0", "NetworkMask", "255.255.255.0" })));
        assertEquals("10.0.1.0", marked.getAt(0).getNetworkAddress());

        UiTestSetup.run(new MarkAllSubnetsBean(), UiTestSetup.next(session, new String[0]));
        assertEquals(2, marked.size());
        UiTestSetup.run(new UnmarkAllSubnetsBean(), UiTestSetup.next(session, new String[0]));
        assertTrue(marked.isEmpty());
    }
}
