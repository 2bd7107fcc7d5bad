package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The external tools: registered executables (only from the server itself) and the command lines
 * on them, run for this machine.
 */
public class ToolBeansTest extends TestCase
{
    public ToolBeansTest(String name)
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

    public void testExecutablesAndCommandLines() throws Exception
    {
        MockRequest session = UiTestSetup.adminRequest();
        MockRequest remote = UiTestSetup.next(session, new String[] { "exeName", "say", "exePath", "/bin/echo" });
        remote.setAttribute("ISLOCAL", Boolean.FALSE);
        assertEquals("actiontaken.jsp", UiTestSetup.run(new AddExeBean(), remote));
        assertEquals("displaytools.do", UiTestSetup.run(new AddExeBean(),
            UiTestSetup.next(session, new String[] { "exeName", "say", "exePath", "/bin/echo" })));
        assertEquals("/bin/echo", Server.getToolRegistry().getExeCommand("say"));

        MockRequest form = UiTestSetup.next(session, new String[0]);
        assertEquals("addcmdline.jsp", UiTestSetup.run(new DisplayAddCmdLineBean(), form));
        assertTrue(((String) form.getAttribute("cmdTable")).indexOf("<option value='say' >say</option>") > 0);
        MockRequest unnamed = UiTestSetup.next(session, new String[] { "cmdDisplayName", "", "cmdExeName", "say" });
        assertEquals("actiontaken.jsp", UiTestSetup.run(new AddCmdBean(), unnamed));
        assertEquals("displayaddcmdline.do", unnamed.getAttribute("returnaction"));
        assertEquals("displaytools.do", UiTestSetup.run(new AddCmdBean(), UiTestSetup.next(session,
            new String[] { "cmdDisplayName", "Echo address", "cmdExeName", "say", "cmdArgs", "found {IpAddress}", "cmdID", "" })));
        String id = TestDbServer.queryOne(Server.getDb(), "select ToolID from Tools", new Object[0]);

        assertEquals("displayactionlist.do", UiTestSetup.run(new CmdLineBean(),
            UiTestSetup.next(session, new String[] { "cmdID", id })));
        assertEquals(1, UiTestSetup.waitForCount("select count(*) from ActionStatus where Status=0", 1));
        assertTrue(TestDbServer.queryOne(Server.getDb(), "select ActionDetail from ActionStatus", new Object[0])
                   .startsWith("/bin/echo found "));

        // renamed, the executable keeps its command line
        assertEquals("displaytools.do", UiTestSetup.run(new AddExeBean(), UiTestSetup.next(session,
            new String[] { "exeName", "print", "exePath", "/bin/echo", "exeOldName", "say" })));
        assertEquals("print", TestDbServer.queryOne(Server.getDb(), "select ExeName from Tools", new Object[0]));

        assertEquals("displaytools.do", UiTestSetup.run(new DeleteCmdBean(), UiTestSetup.next(session, new String[] { "cmdID", id })));
        assertEquals(0, UiTestSetup.count("select count(*) from Tools"));
        UiTestSetup.run(new DeleteExeBean(), UiTestSetup.next(session, new String[] { "toolsDeleteExeName", "print" }));
        assertEquals(0, Server.getToolRegistry().getExeCount());
    }
}
