package com.zenrivio.epo.notifications.server;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * What the event servlets' init starts, for the tests of the background work: the core and
 * notifications.server.Server on the test databases (the alerting and epo schemas), and the
 * translation and rule engines of RuleEngineSingleton with the translation rules of the web app
 * (TranslationRules.xml). Server reads Alerting.properties from the class path: the settings of
 * the test databases are written into the working directory (target/test-classes), which comes
 * before the main classes.
 * <p>
 * A test rule matches the product events of the INI and XML events below: product family
 * ANTIVIRUS, categories "virus detected (not) cleaned" (event ids 1024 and 1025), threat names
 * containing "eicar", on the directory (events of unknown hosts are placed in its lost &amp;
 * found). Requests and responses are stand-ins made with java.lang.reflect.Proxy.
 */
public class TestAlerting
{
    /** An event from the INI alias file's product (alias/IniFixture.properties). */
    public static String iniEvent(String eventId, String computer, String threat)
    {
        return "[NAIStandardMIB]\r\nSoftwareName=VirusScanner\r\nSoftwareVersion=8.0\r\nEventID=" + eventId
            + "\r\nAgentGUID={01234567-89AB-CDEF-0123-456789ABCDEF}\r\nComputerName=" + computer
            + "\r\nIPAddress=10.0.0.5\r\nThreatName=" + threat + "\r\nFileName=C:\\temp\\eicar.com\r\n";
    }

    public static synchronized void start() throws Exception
    {
        if (!Server.initialized())
        {
            TestDbServer.startEpoCore();
            Properties props = TestDbServer.settings("alerting", "alerting", "db/alerting.sql");
            props.putAll(TestDbServer.settings("epo", "epo", "db/epo.sql"));
            props.setProperty("server.default.language", "en");
            props.setProperty("tool.max.runtime", "10000");
            // the alias files are on the class path; no install folder is put before other names
            props.setProperty("epo.install.dir", "");
            TestDbServer.write(props, new File("Alerting.properties").getAbsoluteFile());
            Server.init(null);

            Map params = new HashMap();
            params.put("RuleEngineService.TranslationFile", "TranslationRules.xml");
            RuleEngineSingleton.getService().init(servletConfig(params), Server.getDb(), Server.getEpoDb());
        }
        // other tests of this run leave their own action environment behind
        ActionEnvironment.setInstance(new ActionEnvironmentImpl());
    }

    /**
     * Adds an enabled rule on the directory with one notification target, and reloads the rules
     * as the RELOAD RULES event does.
     *
     * @param type the target's type (smtp, snmp, exttool)
     * @param settings the target's settings, name and value pairs
     */
    public static void addRule(String name, String type, String[][] settings) throws Exception
    {
        String sql = "insert into AlertUserRule (RuleName, Enabled, BranchNodeId, BranchNodePath, SiteId, CreateDate,"
            + " ModifyDate, Priority, AnyAlertFamily, AnyCategory, ThreatText, ThreatExp, Aggregate, AggregationTime,"
            + " AggByComputer, NumAggComputers, AggByEvents, NumAggEvents, Throttle, ThrottleTime, WorkstationOS,"
            + " ServerOS, UnknownOS) values ('" + name + "', 1, 2, 'Directory', 2, CURRENT_TIMESTAMP,"
            + " CURRENT_TIMESTAMP, 2, 0, 0, 'eicar', 'contains', 0, 60000, 0, 1, 0, 1, 0, 0, 1, 1, 1)";
        execute(sql);
        String ruleId = queryOne("select max(AlertUserRuleId) from AlertUserRule");
        execute("insert into RuleToAFMapping (AlertUserRuleId, AlertFamilyId) values (" + ruleId + ", 2)");
        execute("insert into RuleToCatMapping (AlertUserRuleId, EventCategoryId) values (" + ruleId + ", 2)");
        execute("insert into RuleToCatMapping (AlertUserRuleId, EventCategoryId) values (" + ruleId + ", 3)");
        execute("insert into notificationTarget (AlertUserRuleId, RuleClassName, LocaleName) values (" + ruleId
            + ", '" + type + "', 'en')");
        String targetId = queryOne("select max(NotificationTargetId) from notificationTarget");
        for (int i = 0; i < settings.length; i++)
        {
            execute("insert into NotificationTargetSettings (NotificationTargetId, Name, [Value]) values (" + targetId
                + ", '" + settings[i][0] + "', '" + settings[i][1] + "')");
        }
        event("RELOAD RULES");
    }

    /**
     * Drops the rules, their targets and the notification log, and reloads the (no) rules.
     */
    public static void clear() throws Exception
    {
        execute("delete from NotificationTargetSettings");
        execute("delete from notificationTarget");
        execute("delete from RuleToAFMapping");
        execute("delete from RuleToCatMapping");
        execute("delete from AlertUserRule");
        execute("delete from NotificationLog");
        event("RELOAD RULES");
    }

    /**
     * Hands an event to the translation engine, as the event servlet does.
     */
    public static void event(String text)
    {
        RuleEngineSingleton.getService().processMessage(text, request(new HashMap(), "127.0.0.1", text),
                                                         response(new int[1]));
    }

    public static void execute(String sql) throws Exception
    {
        Connection con = Server.getDb().getConnection();
        try
        {
            Statement st = con.createStatement();
            st.executeUpdate(sql);
            st.close();
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * @return the first column of the first row, or null without rows
     */
    public static String queryOne(String sql) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), sql, new Object[0]);
    }

    /**
     * Waits up to 10 seconds for the query's first value to be the expected one.
     *
     * @return the last value read
     */
    public static String waitFor(String sql, String expected) throws Exception
    {
        String value = queryOne(sql);
        for (int i = 0; i < 100 && !expected.equals(value); i++)
        {
            Thread.sleep(100);
            value = queryOne(sql);
        }
        return value;
    }

    /**
     * A servlet config whose context has the given init parameters (the servlet's own are the
     * same).
     */
    public static ServletConfig servletConfig(final Map params)
    {
        final ServletContext context = (ServletContext) stub(ServletContext.class, new Answer()
        {
            public Object answer(String method, Object[] args)
            {
                return method.equals("getInitParameter") ? params.get(args[0]) : null;
            }
        });
        return (ServletConfig) stub(ServletConfig.class, new Answer()
        {
            public Object answer(String method, Object[] args)
            {
                if (method.equals("getServletContext"))
                    return context;
                if (method.equals("getInitParameter"))
                    return params.get(args[0]);
                if (method.equals("getInitParameterNames"))
                    return Collections.enumeration(params.keySet());
                return method.equals("getServletName") ? "test" : null;
            }
        });
    }

    /**
     * A request from an address, with the parameters (String[] values) and a session of its own;
     * its body is the text.
     */
    public static HttpServletRequest request(final Map params, final String remoteAddr, final String body)
    {
        final Map sessionAttributes = new HashMap();
        final Map attributes = new HashMap();
        final HttpSession session = (HttpSession) stub(HttpSession.class, new Answer()
        {
            public Object answer(String method, Object[] args)
            {
                if (method.equals("getAttribute"))
                    return sessionAttributes.get(args[0]);
                if (method.equals("setAttribute"))
                    sessionAttributes.put(args[0], args[1]);
                if (method.equals("removeAttribute"))
                    sessionAttributes.remove(args[0]);
                return null;
            }
        });
        return (HttpServletRequest) stub(HttpServletRequest.class, new Answer()
        {
            public Object answer(String method, Object[] args)
            {
                if (method.equals("getParameter"))
                    return params.containsKey(args[0]) ? ((String[]) params.get(args[0]))[0] : null;
                if (method.equals("getParameterValues"))
                    return params.get(args[0]);
                if (method.equals("getParameterNames"))
                    return Collections.enumeration(params.keySet());
                if (method.equals("getSession"))
                    return session;
                if (method.equals("getAttribute"))
                    return attributes.get(args[0]);
                if (method.equals("setAttribute"))
                    attributes.put(args[0], args[1]);
                if (method.equals("getRemoteAddr"))
                    return remoteAddr;
                if (method.equals("isSecure"))
                    return Boolean.valueOf(params.containsKey("secure"));
                if (method.equals("getIntHeader"))
                    return Integer.valueOf(params.containsKey("chunked") ? -1 : body.getBytes().length);
                if (method.equals("getReader"))
                    return new BufferedReader(new StringReader(body));
                return null;
            }
        });
    }

    /**
     * A response that keeps the status of sendError in status[0] (0 while none was sent).
     */
    public static HttpServletResponse response(final int[] status)
    {
        return (HttpServletResponse) stub(HttpServletResponse.class, new Answer()
        {
            public Object answer(String method, Object[] args)
            {
                if (method.equals("sendError"))
                    status[0] = ((Integer) args[0]).intValue();
                return null;
            }
        });
    }

    /** What a stand-in answers to a call. */
    public interface Answer
    {
        Object answer(String method, Object[] args);
    }

    private static Object stub(Class type, final Answer answer)
    {
        return Proxy.newProxyInstance(TestAlerting.class.getClassLoader(), new Class[] { type }, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                Object value = answer.answer(method.getName(), (args == null) ? new Object[0] : args);
                if (value == null && method.getReturnType() == boolean.class)
                    return Boolean.FALSE;
                if (value == null && method.getReturnType() == int.class)
                    return Integer.valueOf(0);
                return value;
            }
        });
    }
}
