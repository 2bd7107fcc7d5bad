package com.zenrivio.epo.notifications.ruleEngine.service.tests;

import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;

import junit.framework.TestCase;

/**
 * Events through the translation engine of the web app (TranslationRules.xml) to a user rule
 * loaded from the database (one without a threat name): INI events (ParseIniAction), XML events
 * (ParseXmlAction), XML containers split event by event (HandleEpoMultiEventRule) and RELOAD
 * RULES. The rule's target
 * runs /bin/echo as an external tool; each notification it sends is a NotificationLog row, written
 * before the tool runs.
 */
public class RuleEngineSingletonTest extends TestCase
{
    private static final String CONTAINER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<EPOEvent><MachineInfo><MachineName>HOST3</MachineName>"
        + "<AgentGUID>{22222222-3333-4444-5555-666666666666}</AgentGUID><IPAddress>10.0.0.7</IPAddress></MachineInfo>"
        + "<Product ProductName=\"VirusScanner\" ProductVersion=\"8.0\"><EventList>"
        + "<event format=\"antivirus\"><EventID>1024</EventID><ThreatName>EICAR test file</ThreatName></event>"
        + "<event format=\"antivirus\"><EventID>1029</EventID></event>"
        + "<event format=\"antivirus\"><EventID>1025</EventID><ThreatName>EICAR test file</ThreatName></event>"
        + "</EventList></Product></EPOEvent>";

    public RuleEngineSingletonTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        TestAlerting.clear();
        Server.getToolRegistry().getToolMap().put("echo", "/bin/echo");
        TestAlerting.execute("insert into Tools (ExeName, DisplayName, CmdLine, AppAssociation) values ('echo', 'Echo', '{EventIDs}', 2)");
        String toolId = TestAlerting.queryOne("select max(ToolId) from Tools");
        TestAlerting.addRule("Virus found", "exttool", new String[][] { { "toolSel", toolId }, { "toolTTL", "10000" } });
        // a rule without a threat name
        TestAlerting.execute("update AlertUserRule set ThreatText=null, ThreatExp=null");
        TestAlerting.event("RELOAD RULES");
    }

    protected void tearDown() throws Exception
    {
        TestAlerting.clear();
        TestAlerting.execute("delete from Tools");
    }

    /**
     * An INI event of the rule's product reaches the rule, also without its product version (the
     * product's mapping of any version); one outside its categories (1029, update succeeded) does
     * not.
     */
    public void testIniEvent() throws Exception
    {
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));
        TestAlerting.event(TestAlerting.iniEvent("1029", "HOST1", "EICAR test file"));
        assertEquals("1", TestAlerting.queryOne("select count(*) from NotificationLog"));
        assertEquals("HOST1", TestAlerting.queryOne("select AffectedComputerNames from NotificationLog where EventIDs='1024'"));

        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST2", "EICAR test file").replaceFirst("SoftwareVersion=8.0\r\n", ""));
        assertEquals("1", TestAlerting.queryOne("select count(*) from NotificationLog where AffectedComputerNames='HOST2'"));
    }

    /**
     * A single XML event is parsed and reaches the rule.
     */
    public void testXmlEvent() throws Exception
    {
        TestAlerting.event("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AntiVirusEvent format=\"antivirus\">"
            + "<ProductName>VirusScanner</ProductName><EventID>1025</EventID><ComputerName>HOST4</ComputerName>"
            + "<ThreatName>EICAR test file</ThreatName></AntiVirusEvent>");
        assertEquals("HOST4", TestAlerting.queryOne("select AffectedComputerNames from NotificationLog where EventIDs='1025'"));
    }

    /**
     * Each event of a container goes through the rules on its own: the two virus events match,
     * the update event between them does not take on the first event's category.
     */
    public void testMultiEventContainer() throws Exception
    {
        TestAlerting.event(CONTAINER);
        assertEquals("2", TestAlerting.queryOne("select count(*) from NotificationLog"));
        assertEquals("0", TestAlerting.queryOne("select count(*) from NotificationLog where EventIDs='1029'"));
        assertEquals("HOST3", TestAlerting.queryOne("select AffectedComputerNames from NotificationLog where EventIDs='1025'"));
    }

    /**
     * A rule disabled in the database still sends until RELOAD RULES reloads the rules.
     */
    public void testReloadRules() throws Exception
    {
        TestAlerting.execute("update AlertUserRule set Enabled=0");
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));
        assertEquals("1", TestAlerting.queryOne("select count(*) from NotificationLog"));

        TestAlerting.event("RELOAD RULES");
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));
        assertEquals("1", TestAlerting.queryOne("select count(*) from NotificationLog"));
    }
}
