package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.unittests.util.ParamUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The configuration pages' actions: the basic configuration, the columns of a list, the search
 * filter of a list, the server's statistics and the import of the ePO subnets, the compliance
 * rules, and the exceptions exported and imported as XML.
 */
public class ConfigBeansTest extends TestCase
{
    public ConfigBeansTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        UiTestSetup.start();
    }

    protected void tearDown() throws Exception
    {
        UiTestSetup.cleanUp();
    }

    /**
     * The form needs 1 to 1000 rows a page, windows of whole milliseconds above 0 and one of the
     * three ePO lookup methods.
     */
    public void testConfigValidation() throws Exception
    {
        ParamUtil params = new ParamUtil(new UpdateUiConfigBean(), 4);
        params.addParameter("pageCount", true, new String[] { "1", "1000" }, new String[] { "", "0", "1001", "ten" });
        params.addParameter("sensorWindow", true, new String[] { "5400000" }, new String[] { "0", "-5", "x" });
        params.addParameter("machineWindow", true, new String[] { "86400000" }, new String[] { "0", "1.5" });
        params.addParameter("epoDbLookup", true, new String[] { "1", "3", "7" }, new String[] { "2", "x" });
        params.doTests();
    }

    /**
     * The settings are saved and shown again; a period whose box is not ticked is not read, even
     * when its field is sent empty.
     */
    public void testUpdate() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("displayuiconfig.do", UiTestSetup.run(new UpdateUiConfigBean(), UiTestSetup.next(session, new String[] {
            "pageCount", "25", "sensorWindow", "600000", "machineWindow", "3600000", "emailServer", "mail.test.example",
            "emailFromAddress", "rsd@test.example", "epoDbLookup", "3", "networkSortEnabled", "on",
            "deadAgentCheckEnabled", "on", "deadAgentPeriod", "7200000", "additionalEPOAgentPorts", "8081:8082",
            "maxActiveSensors", "3", "maxActiveSensorTime", "60000", "gracePeriod", "1000", "autoRefreshPeriod", "" })));
        MockRequest shown = UiTestSetup.next(session, new String[0]);
        assertEquals("ui_config.jsp", UiTestSetup.run(new DisplayUIConfigBean(), shown));
        assertEquals("25", shown.getAttribute("pageCount"));
        assertEquals("mail.test.example", shown.getAttribute("emailServer"));
        assertEquals(Boolean.TRUE, shown.getAttribute("networkSortEnabled"));
        assertEquals(new Long(7200000), shown.getAttribute("deadAgentPeriod"));
        assertEquals("[\"8081\",\"8082\"]", shown.getAttribute("additionalEPOAgentPorts"));
        assertEquals(Boolean.FALSE, shown.getAttribute("gracePeriodEnabled"));
    }

    /**
     * The columns of the subnet list: the page offers those not shown; the order saved is the
     * list's.
     */
    public void testTableColumns() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest page = UiTestSetup.next(session, new String[] { "configureTableId", "2" });
        assertEquals("configuretable.jsp", UiTestSetup.run(new DisplayConfigureTableBean(), page));
        assertEquals("10:2:9:7:8", page.getAttribute("configTableSelectedCols"));
        assertEquals("displaysubnets.do", page.getAttribute("configTableReturnAction"));
        assertEquals(-1, (":" + page.getAttribute("configTableAvailableCols") + ":").indexOf(":10:"));

        assertEquals("displaysubnets.do", new SaveTableConfig().execute(UiTestSetup.next(session, new String[] {
            "configureTableId", "2", "configTableSelectedCols", "2:10", "configTableReturnAction", "displaysubnets.do" }), null));
        MockRequest list = UiTestSetup.next(session, new String[0]);
        UiTestSetup.addNetwork("Lab", "10.0.1.0", "255.255.255.0");
        UiTestSetup.run(new DisplaySubnetsBean(), list);
        String table = (String) list.getAttribute("Subnet");
        assertTrue(table.indexOf("sortByCol(2)") < table.indexOf("sortByCol(10)"));
        assertEquals("2:10", TestDbServer.queryOne(Server.getDb(), "select SubnetListCols from Configuration", new Object[0]));
    }

    /**
     * A search kept in the machine list's state filters the list, and the search page shows it
     * again.
     */
    public void testSearch() throws Exception
    {
        UiTestSetup.addHost("00e000000001", "10.0.1.1", "LABPC1", null);
        UiTestSetup.addHost("00e000000002", "10.0.1.2", "OFFICE1", null);
        MockRequest session = UiTestSetup.adminRequest();
        UiTestSetup.run(new DisplayMachinesBean(), UiTestSetup.next(session, new String[0]));

        MockRequest search = UiTestSetup.next(session, new String[] { "searchPaginationMgrName", "Host",
            "searchReturnAction", "displaymachines.do", "statusFlags", "2", "conditionMasterLogicOp", "and",
            "conditionType:0", "startsWith", "conditionProp:0", "NetbiosName", "conditionParam0:0", "LAB" });
        assertEquals("displaymachines.do", new SearchBean().execute(search, null));
        assertTrue(((PaginationState) session.getSession().getAttribute("Host")).getSearchSexpStr().indexOf("LAB") > 0);
        UiTestSetup.run(new DisplayMachinesBean(), search);
        String table = (String) search.getAttribute("Host");
        assertTrue(table.indexOf("LABPC1") > 0);
        assertEquals(-1, table.indexOf("OFFICE1"));

        MockRequest again = UiTestSetup.next(session, new String[] { "searchPaginationMgrName", "Host",
            "searchReturnAction", "displaymachines.do" });
        assertEquals("search.jsp", new DisplaySearchBean().execute(again, null));
        assertEquals("and", again.getAttribute("conditionMasterLogicOp"));
        assertEquals("[\"startsWith\",\"NetbiosName\",\"1\",\"LAB\"]", again.getAttribute("searchFilterParams"));
    }

    /**
     * The statistics are reset; the subnets of the ePO machines are imported at once.
     */
    public void testStatisticsAndSync() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        assertEquals("server-statistics.jsp", UiTestSetup.run(new ResetStatisticsBean(), UiTestSetup.next(session, new String[0])));
        assertEquals(0, Server.getStatistics().getNumEventsProcessed());

        TestDbServer.update(Server.getEpoDb(), "insert into ComputerProperties (ParentID, ComputerName, SubnetAddress, SubnetMask)"
            + " values (0, 'SYNC-PC', '10.16.9.0', '255.255.255.0')", new Object[0]);
        try
        {
            assertEquals("display-statistics.do", UiTestSetup.run(new SyncEpoDatabaseBean(), UiTestSetup.next(session, new String[0])));
            assertEquals(1, UiTestSetup.count("select count(*) from Networks where NetworkAddress='10.16.9.0'"));
            MockRequest shown = UiTestSetup.next(session, new String[0]);
            assertEquals("server-statistics.jsp", UiTestSetup.run(new DisplayServerStatistics(), shown));
            assertFalse("--".equals(shown.getAttribute("lastEpoImport")));
        }
        finally
        {
            TestDbServer.update(Server.getEpoDb(), "delete from ComputerProperties where ComputerName='SYNC-PC'", new Object[0]);
        }
    }

    public void testComplianceRules() throws Exception
    {
        TestDbServer.update(Server.getDb(), "insert into MPEComplianceRules (RuleName, RuleDescription) values"
            + " ('Patch level', 'Machines run the current patches')", new Object[0]);
        MockRequest request = UiTestSetup.next(UiTestSetup.adminRequest(), new String[0]);
        assertEquals("compliance.jsp", UiTestSetup.run(new DisplayComplianceBean(), request));
        assertTrue(((String) request.getAttribute("Host")).indexOf("Machines run the current patches") > 0);
    }

    /**
     * The exceptions exported as XML are exceptions again after an import of that file.
     */
    public void testExceptionsExportImport() throws Exception
    {
        UiTestSetup.addHost("00e000000001", "10.0.1.1", "HOSTA", null);
        UiTestSetup.addHost("00e000000002", "10.0.1.2", "HOSTB", null);
        TestDbServer.update(Server.getDb(), "update Hosts set Exception=1 where NetbiosName='HOSTA'", new Object[0]);
        MockRequest session = UiTestSetup.adminRequest();

        ResponseBeansTest.DownloadResponse download = new ResponseBeansTest.DownloadResponse();
        MockRequest export = new FormRequest(session, new String[] { "type", "exceptions", "format", "xml", "action", "export" });
        UiTestSetup.run(new DBIOActionBean(), export, download);
        assertEquals("text/xml", download.m_type);
        String xml = download.m_out.toString("UTF-8");
        assertTrue(xml, xml.indexOf("<MAC>00e000000001</MAC>") > 0);
        assertEquals(-1, xml.indexOf("00e000000002"));

        TestDbServer.update(Server.getDb(), "update Hosts set Exception=0", new Object[0]);
        MockRequest upload = new FormRequest(session, new String[] { "type", "exceptions", "format", "xml",
                                                                      "action", "import", "importFile", xml });
        assertEquals("actiontaken.jsp", UiTestSetup.run(new DBIOActionBean(), upload));
        assertEquals("The file was imported.", upload.getAttribute("actiontakendesc"));
        assertEquals("HOSTA", TestDbServer.queryOne(Server.getDb(), "select NetbiosName from Hosts where Exception=1", new Object[0]));

        MockRequest bad = new FormRequest(session, new String[] { "type", "exceptions", "format", "xml",
                                                                   "action", "import", "importFile", "<nonsense" });
        UiTestSetup.run(new DBIOActionBean(), bad);
        assertEquals("The file to import could not be read: it is not in the expected format.",
                     bad.getAttribute("actiontakendesc"));
    }

    /**
     * A request of a form sent as application/x-www-form-urlencoded, in the session of another.
     */
    static class FormRequest extends MockRequest
    {
        FormRequest(MockRequest session, String[] params)
        {
            super(session);
            setParameters(params);
            Server.setLocal(this);
        }

        public String getContentType()
        {
            return "application/x-www-form-urlencoded";
        }
    }
}
