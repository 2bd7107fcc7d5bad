package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * An external-tool notification (ExtToolAction): a rule's tool runs, through the core's Runner,
 * the registered executable (here /bin/echo) with the command line of its Tools row, the event's
 * values put in. The log row is written before the tool runs; when the tool ends it gets the
 * exit status and the tool's output.
 */
public class ExtToolActionTest extends TestCase
{
    public ExtToolActionTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        TestAlerting.clear();
        addToolRule("echo", "rule={NotificationRuleName} computer={AffectedComputerNames}");
    }

    /**
     * Adds the rule "Virus" whose notification runs the program of that name in /bin with that
     * command line.
     */
    private static void addToolRule(String exeName, String cmdLine) throws Exception
    {
        Server.getToolRegistry().getToolMap().put(exeName, "/bin/" + exeName);
        TestDbServer.update(Server.getDb(), "insert into Tools (ExeName, DisplayName, CmdLine, AppAssociation)"
            + " values (?, ?, ?, 2)", new Object[] { exeName, exeName, cmdLine });
        String toolId = TestAlerting.queryOne("select max(ToolId) from Tools");
        TestAlerting.addRule("Virus", "exttool", new String[][] { { "toolSel", toolId }, { "toolTTL", "10000" } });
    }

    protected void tearDown() throws Exception
    {
        TestAlerting.clear();
        TestAlerting.execute("delete from Tools");
    }

    public void testToolRuns() throws Exception
    {
        TestAlerting.event(TestAlerting.iniEvent("1024", "HOST1", "EICAR test file"));

        assertEquals("0", TestAlerting.waitFor("select Status from NotificationLog where NotificationType='exttool'", "0"));
        assertEquals("/bin/echo rule=Virus computer=HOST1", TestAlerting.queryOne("select NotificationDetails from NotificationLog"));
        long id = Long.parseLong(TestAlerting.queryOne("select NotificationLogId from NotificationLog"));
        Connection con = Server.getDb().getConnection();
        try
        {
            String output = NotificationLog.getById(con, id).getActionOutput();
            assertTrue(output, output.startsWith("STDOUT: rule=Virus computer=HOST1"));
        }
        finally
        {
            con.close();
        }
    }

    /**
     * The rule's next run is not logged as ended with the status of the run before: its row
     * keeps -1 until its own tool ends.
     */
    public void testNextRunWaitsForItsOwnStatus() throws Exception
    {
        TestAlerting.clear();
        addToolRule("sleep", "{AffectedComputerNames}");

        TestAlerting.event(TestAlerting.iniEvent("1024", "0", "EICAR test file"));
        assertEquals("0", TestAlerting.waitFor("select Status from NotificationLog", "0"));
        TestAlerting.event(TestAlerting.iniEvent("1024", "2", "EICAR test file"));
        assertEquals("2", TestAlerting.waitFor("select count(*) from NotificationLog", "2"));
        String second = "select Status from NotificationLog"
            + " where NotificationLogId=(select max(NotificationLogId) from NotificationLog)";
        Thread.sleep(500);
        assertEquals("-1", TestAlerting.queryOne(second));
        assertEquals("0", TestAlerting.waitFor(second, "0"));
    }
}
