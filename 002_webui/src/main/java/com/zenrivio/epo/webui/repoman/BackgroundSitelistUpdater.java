/*
 * Runs a one-shot background check that refreshes the site manager and site list files through
 * native calls. When they changed, it signals the native side and a SitelistChanged event, then
 * rebuilds agent packages. RunOnce cancels any earlier timer before scheduling a new task to run
 * at once on a fresh timer. The site manager lock is held only during the native update, and the
 * rebuild runs after the lock is released.
 */
package com.zenrivio.epo.webui.repoman;

import com.zenrivio.epo.core.util.event.EventDispatcher;
import com.zenrivio.epo.core.util.event.EventRegistrar;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class BackgroundSitelistUpdater
{
  Timer timerOnce;



  private final static Logger m_log =
    Logger.getLogger(BackgroundSitelistUpdater.class.getName());
  private final static String m_BackgroundLockName="BackgroundUpdater";

  public void RunOnce()
  {
	cancel();
    m_log.debug("Creating RunOnce task for sitelist modification processing");
    timerOnce = new Timer(false);
    timerOnce.schedule(new BackgroundSitelistUpdaterTask(), 0);
  }

  /**
   * On the first call timerOnce is still null, and the resulting exception is swallowed, as is any
   * other failure from cancelling.
   */
  public void cancel() {
		try {
			timerOnce.cancel();
		} catch (Exception ignore) {
			;
		}
	}  
  

  class BackgroundSitelistUpdaterTask extends TimerTask{
    public void run() {
      int iRet=0;
      boolean bSLChanged=false;
      // check if sitelist.xml needs to be updated
      if (RepositoryManager.singleton().LockSiteManagerXML(m_BackgroundLockName)) {
        try {
        iRet=RepositoryManager.singleton().m_rmanJNI.BackgroundUpdateSiteList_JNI(false);
        // A positive result means something changed and a negative one is an error; zero leads to
        // no signal and no rebuild.
        if (iRet>0) {
          // sitelist was udpated
          m_log.debug("Sitemgr, sitelist, or siteinfo changed, Signalling Sitelist Changed event");
          bSLChanged=true;
          RepositoryManager.singleton().m_rmanJNI.SignalSitelistChanged_JNI();

          EventDispatcher ev = EventRegistrar.createEvent("SitelistChanged");
          ev.triggerEvent();
        } else if (iRet<0){
          m_log.error("Error trying to update sitemgr.xml or sitelist.xml");
        }
        } finally {
        RepositoryManager.singleton().UnLockSiteManagerXML(m_BackgroundLockName);
        }
      }
      else {
        m_log.debug("Sitemgr.xml locked, skipping update");
      }

      if (bSLChanged) {
        m_log.debug("Sitemgr, sitelist, or siteinfo changed, rebuilding agent packages if needed");
        iRet=0;
        RepositoryManager.singleton().m_agentPackage.InitAgentPackage_JNI(false);
        m_log.debug("finished rebuilding agent packages");
      }
    }
  }
}
