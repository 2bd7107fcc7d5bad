/*
 * Keeps one process-wide instance that owns the repository lock, the JNI helper objects and a
 * background sitelist updater, and writes XML replies for repoman web actions. initialize loads
 * the native library, then runs a sitelist update, builds agent packages and signals that agents
 * may connect, in that order and only once. A separate timed lock over the site manager XML admits
 * one named requester at a time for five minutes, and the holder can renew it. When RepoLock
 * releases its last replication site it calls Exec_RepositoryUnlockedTrigger, which sends any
 * pending global auto-update wake-up.
 */
package com.zenrivio.epo.webui.repoman;

import com.zenrivio.epo.common.server.ServerNative;
import com.zenrivio.epo.core.EpoCore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The RepositoryManager singleton class is the central access point for the various aspects
 * of the product repository. This includes replication, mirror and checkin.
 */
public class RepositoryManager
{
	private final Logger m_log = Logger.getLogger(RepositoryManager.class);

	/**
	 * This flag can stay true after the lock has lapsed, so each reader also checks
	 * m_SiteManagerLockExpiresTime against the current time.
	 */
	private boolean m_fSiteManagerXMLLocked = false;
	/**
	 * Time in epoch milliseconds when the site manager lock lapses; the initial 0 always reads as
	 * already expired.
	 */
	private long m_SiteManagerLockExpiresTime = 0;
	private String m_SiteManagerLockedBy = null;
	
	public int m_iDebugLastMirrorResult = RepoErrors.REPOMAN_TASKNOTRUN;
	public int m_iDebugLastReplicationResult = RepoErrors.REPOMAN_TASKNOTRUN;
	
	/**
	 * Created when the class loads, which also creates the helper objects below; singleton()
	 * returns this instance.
	 */
	private static RepositoryManager repositoryManager = new RepositoryManager();
	public AgentPackage m_agentPackage = new AgentPackage();
 	public RManJNI m_rmanJNI = new RManJNI();
	public RManTst m_RManTst = new RManTst();
    public RepoLock m_RepoLock = new RepoLock();
    private boolean initialized = false;
    /**
     * SetGlobalAutoUpdateProductID sets this value and the pending flag together, and
     * Exec_RepositoryUnlockedTrigger clears the flag when it uses them.
     */
    private String m_strGlobalAutoUpdateProductID = "";
    private boolean m_fGlobalAutoUpdatePending = false;
    
    private BackgroundSitelistUpdater m_bsu = new BackgroundSitelistUpdater();
    
    
	/**
	 * Synchronized so that two concurrent callers cannot both see initialized as false and load
	 * the library twice.
	 */
	public synchronized void initialize()
    {

        m_log.debug("Repository Manager initializing");
        if ( !initialized )
        {
        	//Load the Repoman JNI DLL
        	String dllPath = com.zenrivio.epo.core.EpoCore.getEpoDb().getEPOInstallDir() + "/RmanJNI.dll";
        	m_log.debug("Repository Manager loading " + dllPath);
        	// System.load needs an absolute path and throws if the library cannot be found or
        	// linked; initialized then stays false, so a later call tries again.
        	System.load(dllPath);
        	m_log.debug("Repository Manager loaded " + dllPath);

            RepositoryManager.singleton().m_rmanJNI.BackgroundUpdateSiteList_JNI(false);
            
            m_log.info("Creating agent package(s)");
            RepositoryManager.singleton().m_agentPackage.InitAgentPackage_JNI(false);

            // Agents can hit now...
            m_log.debug("Repository Manager Signaling ready event");
            RepositoryManager.singleton().m_rmanJNI.SignalOpenForBusiness_JNI();
            // Set only after every startup step has returned without throwing.
            initialized = true;
        }
        
        m_log.debug("Repository Manager initialized");

    }
    
    
    /**
     * RepoLock.UnlockRepository calls this only after its site map becomes empty and its state
     * returns to none; only replication unlocks do anything here.
     */
    void Exec_RepositoryUnlockedTrigger(int iLockedByObjectType)
    {
    	if (iLockedByObjectType == RepoLock.REPOMAN_LOCK_REPLICATION)
    	{
            if (m_fGlobalAutoUpdatePending)
            {
                String strPkgID = m_strGlobalAutoUpdateProductID;
                // The flag is cleared before the native calls, so if either call fails the wake-up
                // is not tried again on the next unlock.
                m_fGlobalAutoUpdatePending = false;

                //Make JNI call to make a superagent wakeup call
                try
                {
                    // A null request sends no wake-up, and exceptions from either call are logged
                    // at debug level and swallowed so the unlock that triggered this still
                    // completes.
                    String strRequest = m_rmanJNI.CreateSuperAgentPingRequest_JNI(m_strGlobalAutoUpdateProductID);
                    if (strRequest != null)
                    {
                        try
                        {
                            ServerNative.processAgentWakeUpCall(strRequest);
                        }
                        catch (Exception e)
                        {
                            m_log.debug("Unhandled exception thrown by ServerNative.processAgentWakeUpCall()");
                        }
                    }
                }
                catch (Exception e)
                {
                    m_log.debug("Unhandled exception thrown by m_rmanJNI.CreateSuperAgentPingRequest_JNI()");
                }
            }
        }
    }
    
    /**
     * Runs the background sitelist updater once.
     */
    public void TriggerBackgroundSitelistProcessing()
    {
        // Must not be called after Shutdown, which sets m_bsu to null.
        RepositoryManager.singleton().m_bsu.RunOnce();
    }
    
	public static RepositoryManager singleton() 
    {
		return repositoryManager;
	}
	
	
	public void Shutdown()
	{
		// Shutdown is meant to run once: a second call would dereference the null m_bsu.
		m_bsu.cancel();
		
		m_bsu = null;
	}

	public synchronized void SetGlobalAutoUpdateProductID(String strProductID)
	{
		m_strGlobalAutoUpdateProductID = strProductID;
		m_fGlobalAutoUpdatePending = true;
	}

	public boolean Debug_GetSiteManagerLockedState()
	{
		long timeNow = System.currentTimeMillis();
		boolean fLockState = m_fSiteManagerXMLLocked;

		// Reports false once the expiry time has passed, even though the flag was never cleared.
		if ( m_SiteManagerLockExpiresTime < timeNow )
			fLockState = false; //its worn off so it doesnt really matter

		return fLockState;
	}

	public long Debug_GetSiteManagerLockExpiresTime()
	{
		return m_SiteManagerLockExpiresTime;
	}

	public String Debug_GetSiteManagerLockedBy()
	{
		return m_SiteManagerLockedBy;
	}
	
	/**
	 * Grants the lock when it is free, already expired, or held by the same requester, and each
	 * grant restarts the five-minute window. Example: A locks at minute 0; B is refused at minute
	 * 2 but succeeds at minute 6.
	 */
	public synchronized boolean LockSiteManagerXML(String strRequester)
	{
		long timeNow = System.currentTimeMillis();
		
		if ( m_fSiteManagerXMLLocked &&
			 (0 != strRequester.compareTo(m_SiteManagerLockedBy)) && 
		     ( m_SiteManagerLockExpiresTime >= timeNow ) )
		{
			m_log.warn("Unable to lock sitemanager XML by " + strRequester + ", already locked by " + m_SiteManagerLockedBy);
			return false;
		}
		else
		{
			m_SiteManagerLockedBy = strRequester;
			// 1000 * 60 * 5 = 300000 ms.
			m_SiteManagerLockExpiresTime = timeNow + ( 1000 * 60 * 5 ); //5 minute timeout
			m_fSiteManagerXMLLocked = true;
		}		
		return m_fSiteManagerXMLLocked;
	}

	/**
	 * Only renews a lock that this requester holds and that has not expired; it never takes a free
	 * lock. Example: A holds the lock until T; a refresh before T moves expiry to now + 5 min, and
	 * once T has passed A must call LockSiteManagerXML again.
	 */
	public synchronized boolean LockRefreshSiteManagerXML(String strRequester)
	{
		boolean fResult = false;
		long timeNow = System.currentTimeMillis();
		
		if (m_fSiteManagerXMLLocked)
		{
			if ( null != m_SiteManagerLockedBy )
			{
				if ( 0 == strRequester.compareTo(m_SiteManagerLockedBy) )
				{
					if ( m_SiteManagerLockExpiresTime > timeNow )
					{
						m_SiteManagerLockExpiresTime = timeNow + ( 1000 * 60 * 5 ); //5 minute timeout
						m_fSiteManagerXMLLocked = true;

						fResult = true;
					}
					else
						m_log.warn("Unlock sitemanager requested by " + strRequester + " but lock is expired.  Time now=" + timeNow + ", expires=" + m_SiteManagerLockExpiresTime);
					
				}
				else
					m_log.warn("Failed to unlock sitemanager. Requested by " + strRequester + " but locked by " + m_SiteManagerLockedBy);
			}
			else
				m_log.warn("Failed to unlock sitemanager. Requested by " + strRequester + " but locked by " + m_SiteManagerLockedBy);
		}
		else
			m_log.warn("Failed to unlock sitemanager. Not currently locked" );
					
		return fResult;
	}
	
	/**
	 * Clears only the flag; the holder and expiry fields keep their values, which matters nothing
	 * once the flag is false. An expired lock cannot be unlocked here, but LockSiteManagerXML
	 * already treats it as free.
	 */
	public synchronized boolean UnLockSiteManagerXML(String strRequester)
	{
		boolean fResult = false;
		long timeNow = System.currentTimeMillis();
		
		if (m_fSiteManagerXMLLocked)
		{
			if ( null != m_SiteManagerLockedBy )
			{
				if ( 0 == strRequester.compareTo(m_SiteManagerLockedBy) )
				{
					if ( m_SiteManagerLockExpiresTime > timeNow )
					{
						m_fSiteManagerXMLLocked = false;
						fResult = true;
					}
					else
						m_log.warn("Unlock sitemanager requested by " + strRequester + " but lock is expired.  Time now=" + timeNow + ", expires=" + m_SiteManagerLockExpiresTime);
					
				}
				else
					m_log.warn("Failed to unlock sitemanager. Requested by " + strRequester + " but locked by " + m_SiteManagerLockedBy);
			}
			else
				m_log.warn("Failed to unlock sitemanager. Requested by " + strRequester + " but locked by " + m_SiteManagerLockedBy);
		}
		else
			m_log.warn("Failed to unlock sitemanager. Not currently locked" );
					
		return fResult;
	}
	
	
	
	/**
	 * Writes a reply with error="1", a Message carrying the string ID, and one Param per property,
	 * with keys and values XML-escaped. Param order follows Properties key iteration, which is
	 * unordered. An IOException is swallowed, so the client may receive a partial reply.
	 */
	public static void SendRepomanErrorResponse(HttpServletResponse response, int iMessageStringID, Properties parameters)
	{
		try
		{
			// Set before getWriter, because under the servlet API a content type set after the
			// writer is obtained does not change its encoding.
			response.setContentType("text/xml");
			PrintWriter pw = response.getWriter();
			
			pw.println("<?xml version=\"1.0\"?>");
			pw.println("<RepomanResponse error=\"1\">");
			pw.println("<Message StringID=\"" + iMessageStringID + "\">");
			
			if ( null != parameters )
			{
				for ( Iterator i = parameters.keySet().iterator();
					  i.hasNext(); )
				{
					String strKey = (String)i.next();
					String strValue = parameters.getProperty(strKey);
					pw.println("<Param ID=\"" + EscapeXml(strKey) + "\">" + EscapeXml(strValue) + "</Param>");
				}
			}
			
			pw.println("</Message>");
			pw.println("</RepomanResponse>");
			pw.close();
		}
		catch ( IOException ioe)
		{
		}
	}

	// Escapes XML special characters so parameter text cannot alter the response markup
	private static String EscapeXml(String str)
	{
		// A null value passes through unescaped and prints as "null" when concatenated.
		if ( null == str )
			return str;
		// "&" must be replaced first so the entities added by later replacements are not escaped
		// again. Example: "<" becomes "&lt;", not "&amp;lt;".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Maps up to four positional values to keys "%1" to "%4" and drops nulls; for example ("a",
	 * null, "c", null) produces only Params %1 and %3.
	 */
	public static void SendRepomanErrorResponse(HttpServletResponse response, int iMessageStringID, String strParm1, String strParm2, String strParm3, String strParm4)
	{
		Properties props = new Properties();
		if ( null != strParm1 )
			props.setProperty("%1", strParm1);
		if ( null != strParm2 )
			props.setProperty("%2", strParm2);
		if ( null != strParm3 )
			props.setProperty("%3", strParm3);
		if ( null != strParm4 )
			props.setProperty("%4", strParm4);
		SendRepomanErrorResponse(response, iMessageStringID, props);
	}
	

	/**
	 * Same envelope as the error reply, but with error="0" and no Message element.
	 */
	public static void SendRepomanSuccessResponse(HttpServletResponse response)
	{
		try
		{
			response.setContentType("text/xml");
			PrintWriter pw = response.getWriter();
			
			pw.println("<?xml version=\"1.0\"?>");
			pw.println("<RepomanResponse error=\"0\"><!-- 0 = No error -->");
			pw.println("</RepomanResponse>");
			pw.close();
		}
		catch ( IOException ioe)
		{
		}
	}
}
