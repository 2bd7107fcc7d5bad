/*
 * Deploys an agent to a target machine by building an INI request and posting it to the server
 * through SendConsoleRequest. Setters hold the install settings: agent version, install path, UI
 * suppression and credentials. setPassword encrypts a plain password with EpoPassword only when
 * the action's own credentials are in use, so setUseEPOCredentials must come first. invoke reads a
 * non-reviewer user from the getEPODbConnection database, takes the target IP and NetBIOS name
 * from the context, fills in the domain, and posts the INI under a fresh request path. PackagePath
 * comes from the static language-keyed agent map, which getAgentMap must have loaded beforehand.
 */
package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.common.util.console.SendConsoleRequest;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.epo.EpoDatabase;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoPassword;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.ServerInfo;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Class that will invoke an action to deploy the ePO agent to a target machine
 *
 */
public class PushEPOAgentAction extends ActionImplBase
{
    // get a logger
    private static final Logger m_log = Logger.getLogger(PushEPOAgentAction.class);

    /**
     * getPassword returns this when a password is held, and setPassword ignores it when it comes
     * back, so sending the displayed value back keeps the stored encrypted password.
     */
    public static final String PASSWORD_DISPLAY_FILLER = "********";

    public static final String TYPE = "pushAgent";
    /**
     * The array order sets the 1-based indexes used by getPropertyName: 1 is AgentVersion, 7 is
     * EncryptedPassword.
     */
    public static final String[] PARAM_NAMES = new String[7];
    static
    {
        PARAM_NAMES[0] = "AgentVersion";
        PARAM_NAMES[1] = "SuppressGUI";
        PARAM_NAMES[2] = "InstallPath";
        PARAM_NAMES[3] = "UseEPOCredentials";
        PARAM_NAMES[4] = "DomainAndUser";
        PARAM_NAMES[5] = "Password";
        PARAM_NAMES[6] = "EncryptedPassword";
    }

    private String m_agentVersion = "";
    private String m_username = "";
    private String m_domain = "";
    private String m_encPassword = "";

    /**
     * Written as-is to the InstallPath line; an empty value makes makeCnslrqINI throw.
     */
    private String m_installPath = "<PROGRAM_FILES_DIR>\\McAfee\\Common Framework";
    private boolean m_hideInstallUI = true;
    private boolean m_useEPOCreds = true;

    /**
     * Maps a language key (null stored as "") to that language's map from agent version to package
     * path; getAgentMap fills it lazily and makeCnslrqINI reads it under the same lock.
     */
    private static HashMap m_agentMap = new HashMap();

    private static final int MAX_EPO_ENCRYPT_SIZE = 40;

    /**
     * sendToEpoServer replaces the <GUID> token with a time-plus-random id.
     */
    private static final String FILE_POST_PATH = "Request\\{<GUID>}\\cnslrq.ini";
    /**
     * The platform line separator, so INI lines end in CRLF only on Windows.
     */
    private static final String CRLF = System.getProperty("line.separator");

    /**
     * Seeded from the clock and used only for the random half of request ids.
     */
    private static final Random RAND = new Random(System.currentTimeMillis());

    public PushEPOAgentAction()
    {
        super();
        m_log.debug("PushEPOAgentAction - ctor()");
    }

    public boolean showInActionList()
    {
        return true;
    }

    public void setAgentVersion(final String ver)
    {
        m_log.debug("Setting agent version: " + ver);
        m_agentVersion = ver;
    }

    public String getAgentVersion()
    {
        return m_agentVersion;
    }

    public void setSuppressGUI(final boolean suppressGUI)
    {
        m_log.debug("Setting SuppressGUI: " + suppressGUI);
        m_hideInstallUI = suppressGUI;
    }

    public void setSuppressGUI(final Boolean suppressGUI)
    {
        m_log.debug("Setting SuppressGUI: " + suppressGUI);
        m_hideInstallUI = suppressGUI.booleanValue();
    }

    public Boolean getSuppressGUI()
    {
        return new Boolean(m_hideInstallUI);
    }

    public void setUseEPOCredentials(final boolean val)
    {
        m_log.debug("Setting useEPOCreds: " + val);
        m_useEPOCreds = val;
    }

    public void setUseEPOCredentials(final Boolean val)
    {
        m_log.debug("Setting useEPOCreds: " + val);
        m_useEPOCreds = val.booleanValue();
    }

    public Boolean getUseEPOCredentials()
    {
        return new Boolean(m_useEPOCreds);
    }

    public void setInstallPath(final String ver)
    {
        m_log.debug("Setting installPath: " + ver);
        m_installPath = ver;
    }

    public String getInstallPath()
    {
        return m_installPath;
    }

    public void setUserDomain(final String domain)
    {
        m_log.debug("Setting user domain: " + domain);
        m_domain = domain;
    }

    public String getUserDomain()
    {
        return m_domain;
    }

    public void setUserName(final String uname)
    {
        m_log.debug("Setting username: " + uname);
        m_username = uname;
    }

    public String getUserName()
    {
        return m_username;
    }

    /**
     * The plain text is never kept; only its encrypted form is stored, and only while
     * m_useEPOCreds is false. Otherwise a new password is dropped, and null is ignored.
     */
    public void setPassword(final String s) throws Exception
    {
        String encPw = "";

        if (s != null)
        {
            // check to see if the filler value was passed in.  If so, just
            // ignore it and return quickly.
            if (s.equals(PASSWORD_DISPLAY_FILLER))
            {
                m_log.debug("setPassword - leaving password as is.");
                return;
            }

            // don't encrypt if using epo credentials
            if (!m_useEPOCreds)
            {
                char[] cBuf = new char[MAX_EPO_ENCRYPT_SIZE];  //allocate a buffer

                m_log.debug("Encrypting password...");
                encPw = EpoPassword.encryptPassphrase(s);
                Arrays.fill(cBuf, (char)0);  //clear the buffer
                // setEncryptedPassword ignores an empty result, so the previous value survives.
                setEncryptedPassword(encPw);
            }
        }
    }

    public String getPassword()
    {
        // Never returns the real password; "" signals that server credentials are in use.
        return m_useEPOCreds ? "" : PASSWORD_DISPLAY_FILLER;
    }

    /**
     * Null or empty input leaves the current value, so a blank field cannot clear a stored
     * password.
     */
    public void setEncryptedPassword(final String enc)
    {
        // Only allow us to reset if something real is being encrypted
        if (enc != null && enc.length() > 0)
        {
            m_log.debug("Setting encrypted password.");
            m_encPassword = enc;
        }
        else
        {
            m_log.debug("Not resetting encrypted password with NULL...");
        }
    }

    public String getEncryptedPassword()
    {
        // Hidden as "" while server credentials are in use, even if an encrypted value is stored.
        return m_useEPOCreds ? "" : m_encPassword;
    }

    /**
     * Splits at the first backslash: "CORP\admin" gives domain "CORP" and user "admin"; "a\b\c"
     * gives "a" and "b\c"; no backslash gives domain "". Null input throws.
     */
    public void setDomainAndUser(final String duString)
    {
        String domStr = duString;
        String dom = "";
        String user;

        int epoPlaceHolder = domStr.indexOf('\\');
        if (epoPlaceHolder != -1)
        {
            dom = domStr.substring(0, epoPlaceHolder);
            domStr = domStr.substring(epoPlaceHolder + 1);
        }

        user = domStr;

        m_log.debug("Setting d and u: " + dom + " and " + user);

        setUserName(user);
        setUserDomain(dom);
    }

    /**
     * Reverse of setDomainAndUser: the backslash is added only when the domain is non-empty, so
     * domain "" and user "admin" give "admin".
     */
    public String getDomainAndUser()
    {
        String domAndUser = "";

        String dom = getUserDomain();
        String user = getUserName();

        if (dom != null && dom.length() > 0)
        {
            domAndUser += dom + "\\";
        }

        if (user != null && user.length() > 0)
        {
            domAndUser += user;
        }

        return domAndUser;
    }

    /**
     * Posts the push agent request file to the ePO server.
     */
    private void sendToEpoServer(final String userName, final String password,
            final String cnslRqIni) throws Exception
    {
        ServerInfo si = ActionEnvironment.instance().getEpoServerInfo();

        // generate a unique request id
        long id = System.currentTimeMillis();

        // Millisecond time, a dash, then a random long that may be negative, so two requests made
        // in the same millisecond still get different paths.
        String g = Long.toString(id) + "-" + Long.toString(RAND.nextLong());

        // construct the file path
        String pfn = FILE_POST_PATH.replaceFirst("<GUID>", g);

        m_log.debug("PostFileName is: " + pfn);

        SendConsoleRequest.sendPushAgentRequest(si, userName, password, 2, pfn, cnslRqIni);
    }

    public int invoke(final ActionContext actionCxt, final ActionStatus stat)
            throws ActionInvocationException
    {
        Connection con = null;
        // A local copy, so the NetBIOS fallback below never overwrites the configured m_domain.
        String domain = m_domain;

        try
        {
            con = ActionEnvironment.instance().getEPODbConnection();

            // get the username and password
            EpoUser user = EpoUser.getNonReviewer(con);

            String ip = (String)actionCxt.getParamProperty("IpAddress");
            String nname = (String)actionCxt.getParamProperty("NetbiosName");

            if (nname == null) nname = "";

            // if we didn't get a domain name and we aren't using epo cred,s set
            // to target machine's netbios name
            if ((domain == null || domain.length() == 0 || domain.equals("."))
                    && !m_useEPOCreds)
            {
                domain = nname;
            }

            m_log.debug("Sending push request for target at: " + ip);

            sendToEpoServer(user.getUserName(), user.getPassword(), makeCnslrqINI(ip, domain));
        }
        catch (Exception e)
        {
            // Every failure, including makeCnslrqINI's missing-parameter exception, comes out
            // wrapped in a new ActionInvocationException.
            throw new ActionInvocationException(e);
        }
        finally
        {
            DatabaseUtil.close(con);
        }

        // A post that succeeds always returns -1; failures show up only as exceptions.
        return -1;
    }

    public String getActionStatusBaseKey()
    {
        return "actionstatus_agent_push";
    }

    /**
     * The check and the load both happen under the m_agentMap lock, so concurrent first calls for
     * one language load it once; the map is then read after the lock is released.
     */
    public static final HashMap getAgentMap(final String lang) throws Exception
    {
        String key = (lang == null) ? "" : lang;

        synchronized (m_agentMap)
        {
            if (m_agentMap.get(key) == null)
            {
                loadAgentMap(lang);
            }
        }

        return (HashMap)m_agentMap.get(key);
    }

    /**
     * static synchronized takes the class lock, which is separate from the m_agentMap monitor that
     * getAgentMap already holds.
     */
    private static synchronized void loadAgentMap(final String lang) throws Exception
    {
        Connection con = null;

        try
        {
            con = ActionEnvironment.instance().getEPODbConnection();

            HashMap amTmp = EpoDatabase.getAgentList(con, "EPO", 68, lang);

            String key = (lang == null) ? "" : lang;

            m_agentMap.put(key, amTmp);
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    public String getType()
    {
        return TYPE;
    }

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }

    public String getPropertyName(final int index)
    {
        // 1-based with no range check: index 0 or 8 throws ArrayIndexOutOfBoundsException.
        return PARAM_NAMES[index - 1];
    }

    /**
     * Creates the cnslrq.ini file for the target that consists of the defaults
     * specified in the push agent action and the IP address of the given
     * machine
     *
     * @param ip
     *            The IP address of the machine
     * @param domain
     *            The domain of the credentials sent to the machine
     * @return String contents of the cnslrq.ini file
     */
    private String makeCnslrqINI(final String ip, final String domain) throws ActionInvocationException
    {
        // Checked before anything is built, so a missing agent version or install path fails
        // invoke with a localized message.
        if (m_agentVersion.length() == 0 || m_installPath.length() == 0)
        {
            throw new ActionInvocationException(Resource.getString("pushepoagentaction_nullparameters"));
        }

        StringBuffer iniFileContents = new StringBuffer(1024);

        iniFileContents.append("[AgentInstall]");
        iniFileContents.append(CRLF);
        iniFileContents.append("PackagePath=");

        synchronized (m_agentMap)
        {
            // search the language map for the path to the selected agent version
            for (Iterator iter = m_agentMap.entrySet().iterator();  iter.hasNext();)
            {
                Map.Entry me = (Map.Entry)iter.next();
                String path = (String)((HashMap)me.getValue()).get(m_agentVersion);
                if (path != null)
                {
                    iniFileContents.append(path);
                    break;
                }
            }
        }

        iniFileContents.append(CRLF);
        iniFileContents.append("HideInstallUI=");
        // A suppressed UI gives "HideInstallUI=1", otherwise "0".
        iniFileContents.append(m_hideInstallUI ? "1" : "0");
        iniFileContents.append(CRLF);
        iniFileContents.append("UserName=");
        iniFileContents.append(m_username);
        iniFileContents.append(CRLF);
        iniFileContents.append("DomainName=");
        iniFileContents.append(domain);
        iniFileContents.append(CRLF);
        iniFileContents.append("Password=");
        iniFileContents.append(m_encPassword);
        iniFileContents.append(CRLF);
        iniFileContents.append("InstallPath=");
        iniFileContents.append(m_installPath);
        iniFileContents.append(CRLF);
        // One target per request, under the key ComputerList0.
        iniFileContents.append("ComputerList0");
        iniFileContents.append("=");
        iniFileContents.append(ip);
        iniFileContents.append(CRLF);

        if (m_log.isDebugEnabled())
        {
            // mask the password before logging
            m_log.debug("Sending agent INI file: " + CRLF + iniFileContents.toString().replace(
                    "Password=" + m_encPassword, "Password=" + PASSWORD_DISPLAY_FILLER));
        }

        return iniFileContents.toString();
    }

    public boolean appliesToStatus(final int status)
    {
        boolean retVal;

        // Only status 2 applies; any other value gives false.
        switch (status)
        {
        case 2:
            retVal = true;
            break;
        default:
            retVal = false;
        }

        return retVal;
    }
}
