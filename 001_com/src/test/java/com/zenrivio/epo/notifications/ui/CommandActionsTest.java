package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;
import com.zenrivio.epo.notifications.util.Resource;

import junit.framework.TestCase;

/**
 * The commands of external-command notifications and the registered executables they run (job
 * J8) through their actions: an executable registered (RegisteredTools.properties), a command of
 * it saved (the Tools table), both listed, edited and deleted; and executables are changed only
 * from a browser on the server itself.
 */
public class CommandActionsTest extends TestCase
{
    private MockRequest m_session;

    public CommandActionsTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        ManagementTestSetup.start();
        m_session = ManagementTestSetup.adminRequest();
    }

    public void testSaveListEditDelete() throws Exception
    {
        MockRequest noExe = next(new String[0]);
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(new CreateCommandAction(), noExe));
        assertEquals(Resource.getString("commands_req_at_least_one_reg_exe", "en"), noExe.getAttribute("actiontakendesc"));

        assertEquals("createexe.jsp", run(new CreateExeAction(), new String[0]));
        assertEquals("displaycommands.do", run(new SaveExeAction(), new String[] {
            "toolsExeOldName", "", "toolsExeName", "lister", "toolsExePath", "/bin/ls" }));
        assertEquals("/bin/ls", Server.getToolRegistry().getExeCommand("lister"));

        assertEquals("createcommand.jsp", run(new CreateCommandAction(), new String[0]));
        assertEquals("displaycommands.do", run(new SaveCommandAction(), new String[] {
            "toolsCmdId", "", "toolsCmdDisplayName", "List folder", "toolsCmdExeName", "lister", "toolsCmdArgs", "/tmp" }));
        String id = TestAlerting.queryOne("select ToolId from Tools where DisplayName='List folder'");
        MockRequest list = list();
        assertTrue(((String) list.getAttribute("toolsCommandTable")).indexOf("List folder") > 0);
        String exes = (String) list.getAttribute("toolsExeTable");
        assertTrue(exes, exes.indexOf("/bin/ls") > 0);
        // in use by the command: no delete
        assertTrue(exes, exes.indexOf("deleteExe(event)") < 0);

        MockRequest edit = next(new String[] { "toolsCmdId", id });
        assertEquals("createcommand.do", ManagementTestSetup.run(new EditCommandAction(), edit));
        assertEquals("List folder", edit.getAttribute("toolsCmdDisplayName"));
        assertEquals("displaycommands.do", run(new SaveCommandAction(), new String[] {
            "toolsCmdId", id, "toolsCmdDisplayName", "List temp", "toolsCmdExeName", "lister", "toolsCmdArgs", "-l /tmp" }));
        assertEquals("-l /tmp", TestAlerting.queryOne("select CmdLine from Tools where DisplayName='List temp'"));

        MockRequest editExe = next(new String[] { "toolsExeName", "lister" });
        assertEquals("createexe.jsp", ManagementTestSetup.run(new EditExeAction(), editExe));
        assertEquals("/bin/ls", editExe.getAttribute("toolsExePath"));
        // a new name goes to the commands that run it
        assertEquals("displaycommands.do", run(new SaveExeAction(), new String[] {
            "toolsExeOldName", "lister", "toolsExeName", "dir", "toolsExePath", "/bin/ls" }));
        assertNull(Server.getToolRegistry().getExeCommand("lister"));
        assertEquals("dir", TestAlerting.queryOne("select ExeName from Tools where ToolId=" + id));

        assertEquals("displaycommands.do", run(new DeleteCommandAction(), new String[] { "toolsCmdId", id }));
        assertEquals("0", TestAlerting.queryOne("select count(*) from Tools"));
        assertEquals("displaycommands.do", run(new DeleteExeAction(), new String[] { "toolsExeName", "dir" }));
        assertEquals(0, Server.getToolRegistry().getExeCount());
    }

    /**
     * From another computer, executables can be neither added, edited nor saved, and the list
     * offers no edit or delete.
     */
    public void testExecutablesOnlyFromLocalHost() throws Exception
    {
        run(new SaveExeAction(), new String[] { "toolsExeOldName", "", "toolsExeName", "lister", "toolsExePath", "/bin/ls" });
        m_session.setAttribute("ISLOCAL", Boolean.FALSE);

        refused(new CreateExeAction(), new String[0], "saveexeaction_must_be_local");
        refused(new EditExeAction(), new String[] { "toolsExeName", "lister" }, "editexeaction_must_be_local");
        refused(new SaveExeAction(), new String[] { "toolsExeOldName", "lister", "toolsExeName", "lister", "toolsExePath", "/bin/rm" },
                "saveexeaction_must_be_local");
        assertEquals("/bin/ls", Server.getToolRegistry().getExeCommand("lister"));

        String exes = (String) list().getAttribute("toolsExeTable");
        assertTrue(exes, exes.indexOf("lister") > 0);
        assertTrue(exes, exes.indexOf("editExe(event)") < 0 && exes.indexOf("deleteExe(event)") < 0);
    }

    private void refused(ActionBean action, String[] params, String reasonKey) throws Exception
    {
        MockRequest request = next(params);
        assertEquals("actiontaken.jsp", ManagementTestSetup.run(action, request));
        assertEquals(Resource.getString(reasonKey, "en"), request.getAttribute("actiontakendesc"));
        assertEquals("displaycommands.do", request.getAttribute("returnaction"));
    }

    private MockRequest list() throws Exception
    {
        MockRequest request = next(new String[0]);
        assertEquals("commands.jsp", ManagementTestSetup.run(new DisplayCommandsAction(), request));
        return request;
    }

    private MockRequest next(String[] params)
    {
        return ManagementTestSetup.next(m_session, params);
    }

    private String run(ActionBean action, String[] params) throws Exception
    {
        return ManagementTestSetup.run(action, next(params));
    }
}
