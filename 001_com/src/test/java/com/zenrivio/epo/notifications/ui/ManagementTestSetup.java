package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.ExtToolAction;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;
import com.zenrivio.epo.notifications.server.ActionEnvironmentImpl;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * What the alerting server sets up for the actions of its management pages, for their tests:
 * Server's two databases on the test database server (db/alerting.sql and the core's db/epo.sql),
 * the configuration, tools and product mappings read from them, the action environment, the
 * registry of executables (a RegisteredTools.properties of its own in the working folder, which
 * comes before the application's on the class path) and the rule engines. The requests are those
 * of the logged-in administrator, from the server itself.
 */
public class ManagementTestSetup
{
    private static final String[] TABLES = { "RuleToAFMapping", "RuleToCatMapping", "NotificationTargetSettings",
                                             "notificationTarget", "AlertUserRule", "NotificationLog", "Contact",
                                             "SnmpServer", "Tools" };

    private static boolean m_started = false;

    /**
     * Starts the pieces once, then sets the action environment and empties the rule, notification,
     * contact, SNMP server and command tables and the registry of executables.
     */
    public static synchronized void start() throws Exception
    {
        if (!m_started)
        {
            Properties props = TestDbServer.settings("alerting", "alerting", "db/alerting.sql");
            props.putAll(TestDbServer.settings("epo", "epo", "db/epo.sql"));
            Server.initDatabase(props);
            Server.reloadConfiguration();
            Server.loadMappingUtil();

            FileOutputStream out = new FileOutputStream(new File("RegisteredTools.properties"));
            out.close();
            ToolRegistry.register(2, Server.getToolRegistry());
            m_started = true;
        }
        // other tests of the run may leave an environment, a run time or stopped rule engines behind
        ActionEnvironment.setInstance(new ActionEnvironmentImpl());
        ExtToolAction.setTTL(10000);
        RuleEngineSingleton.getService().init(servletConfig(), Server.getDb(), Server.getEpoDb());
        Connection con = Server.getDb().getConnection();
        try
        {
            for (int i = 0; i < TABLES.length; i++)
            {
                DatabaseUtil.executeUpdate(con, "delete from " + TABLES[i]);
            }
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        Server.getToolRegistry().getToolMap().clear();
        Server.getToolRegistry().writeRegisteredTools(ManagementTestSetup.class.getClassLoader());
        Server.reloadConfiguration();
    }

    /**
     * @return a request of the administrator in a new session, from the server itself
     */
    public static MockRequest adminRequest() throws Exception
    {
        MockRequest request = MockRequest.signedIn(Server.getEpoDb(), "admin");
        request.setAttribute("ISLOCAL", Boolean.TRUE);
        return request;
    }

    /**
     * @return the next request of the same session, with the parameters given as name, value, ...
     */
    public static MockRequest next(MockRequest session, String[] params)
    {
        MockRequest request = new MockRequest(session);
        request.setParameters(params);
        request.setAttribute("ISLOCAL", session.getAttribute("ISLOCAL"));
        return request;
    }

    /**
     * Runs an action as the controller does: initBean, validate and, when that passes, execute.
     *
     * @return the destination: a page or the next action
     */
    public static String run(ActionBean action, MockRequest request) throws Exception
    {
        return run(action, request, new MockResponse());
    }

    public static String run(ActionBean action, MockRequest request, MockResponse response) throws Exception
    {
        return MockRequest.runAction(action, request, response);
    }

    /**
     * Makes a rule through the wizard's actions, as a user does: any product and category, every
     * event, one e-mail notification; then saves it.
     *
     * @param recipients the e-mail notification's recipients (addresses, @ContactId)
     * @return the new rule's id
     */
    public static long makeRule(MockRequest session, String name, String recipients) throws Exception
    {
        run(new CreateRuleAction(), next(session, new String[0]));
        run(new ValidateRuleAction(), next(session, new String[] { "ruleName", name, "pageNumber", "2" }));
        run(new ValidateRuleAction(), next(session, new String[] { "anyAlertFamily", "true", "anyCategory", "true",
                                                                   "pageNumber", "3" }));
        run(new ValidateRuleAction(), next(session, new String[] { "aggregate", "false", "pageNumber", "4" }));
        MockRequest email = next(session, new String[] { "notificationTargetId", "-1", "messageType", "0",
                                                         "recipients", recipients, "subject", "{NotificationRuleName}",
                                                         "body", "{SourceComputers}" });
        if (!"validaterule.do".equals(run(new SaveEmailAction(), email)))
        {
            throw new IllegalStateException("the e-mail notification was refused");
        }
        run(new ValidateRuleAction(), email);
        MockRequest save = next(session, new String[] { "pageNumber", "6" });
        if (!"displayrulelist.do".equals(run(new SaveRuleAction(), save)))
        {
            throw new IllegalStateException("the rule was not saved: " + save.getAttribute("actiontakendesc"));
        }
        return Long.parseLong(TestAlerting.queryOne("select AlertUserRuleId from AlertUserRule where RuleName='" + name + "'"));
    }

    /**
     * @return the id of the directory's site of that name, made when missing
     */
    public static long site(String name) throws Exception
    {
        Connection con = Server.getEpoDb().getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement("select AutoID from BranchNode where NodeName=?");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
            {
                PreparedStatement insert = con.prepareStatement(
                    "insert into BranchNode (NodeName, Type, ParentID, TheTimestamp) values (?, 6, 2, X'0000000000000001')");
                insert.setString(1, name);
                insert.executeUpdate();
                insert.close();
                con.commit();
                rs = ps.executeQuery();
                rs.next();
            }
            long id = rs.getLong(1);
            ps.close();
            return id;
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * Runs a statement on the alerting database and commits it.
     */
    public static void update(String sql) throws Exception
    {
        TestDbServer.update(Server.getDb(), sql, new Object[0]);
    }

    /**
     * The web application's settings the rule engines read: the translation rules' resource.
     */
    private static ServletConfig servletConfig()
    {
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(
            ManagementTestSetup.class.getClassLoader(), new Class[] { ServletContext.class },
            (proxy, method, args) -> ("getInitParameter".equals(method.getName())
                                      && "RuleEngineService.TranslationFile".equals(args[0])) ? "TranslationRules.xml" : null);
        return (ServletConfig) Proxy.newProxyInstance(
            ManagementTestSetup.class.getClassLoader(), new Class[] { ServletConfig.class },
            (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null);
    }
}
