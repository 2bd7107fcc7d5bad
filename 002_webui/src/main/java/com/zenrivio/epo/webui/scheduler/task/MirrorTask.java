/*
 * Runs a repository mirror through Mirror.RunTask and lets another thread stop it. executeTask
 * sets m_fRunning, keeps calling RunTask while it returns one of the codes -3001 to -3005, and
 * clears the flag before returning or throwing. interruptTask sets m_fAbort, which ends the retry
 * loop; if a run is in progress it also calls the native abort and polls once a second until
 * executeTask clears m_fRunning, then logs status 3.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.webui.repoman.Mirror;
import com.zenrivio.epo.webui.repoman.RepositoryManager;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class MirrorTask extends ServerTask {
	Logger m_log = Logger.getLogger(MirrorTask.class);
	/**
	 * Read at the top of each retry pass, so an abort requested before or during a run prevents
	 * any further RunTask call.
	 */
	boolean m_fAbort = false;
	boolean m_fRunning = false;

	public void interruptTask() throws ServerTaskException
	{
		m_fAbort = true;
		
		//	
		//	Nothing to abort if the task is not running yet
		//
		if ( !m_fRunning ) {
			m_log.debug("This MirrorTask was not running, no need to interrupt: " + getTaskId());
			return;
		}

		m_log.debug("Interrupting MirrorTask: " + getTaskId());
		RepositoryManager.singleton().m_rmanJNI.Abort_JNI();
		try {
			// Blocks the interrupting thread until executeTask clears m_fRunning, which happens
			// once RunTask returns and the loop sees m_fAbort.
			while ( m_fRunning ) {
				m_log.debug("Waiting for MirrorTask (" + getTaskId() + ") to exit");
				Thread.sleep(1000);
			}

			m_log.debug("Interrupted MirrorTask: " + getTaskId());
			try {
				getServerTaskLogger().logStatus(3);
			}
			catch(SQLException sqle) {
				throw new ServerTaskException(sqle);
			}
		}
		catch(InterruptedException ie) {
			throw new ServerTaskException(ie);
		}
	}

	public void executeTask() throws ServerTaskException {

		try {
			//	Set the running flag
			m_fRunning = true;

			ServerTaskLogger stl = getServerTaskLogger();

			//	Now, run the task
			String szSitelistName	= getTaskSetting("Mirror", "MirrorSiteName");
			String szBranch			= getTaskSetting("Mirror", "TargetBranch");
			// Only the exact setting "1" enables the flag; "0", "true" or an empty value all give
			// false.
			boolean fLegacySupport	= getTaskSetting("Mirror", "LegacySupport").compareTo("1") == 0;
			boolean fMove2PrevBranch= getTaskSetting("Mirror", "MoveToPrevBranch").compareTo("1") == 0;
			String szProductVersions= "UnusedParam";
			String szTaskName		= "Mirror_" + stl.getLogID();

			boolean fAgain = true;
			boolean fStarting;
			int nLastError = -1;
			int nError = -1;

			Mirror mirror = new Mirror();
			stl.logStatus(0);

			while( fAgain && !m_fAbort ) {
				nError = mirror.RunTask(szSitelistName, szBranch, 
										  fLegacySupport, fMove2PrevBranch,
										  szProductVersions, szTaskName, stl);
				
				switch(nError) {
					// Transient errors: log once per new error, wait and retry
					case -3005:
					case -3004:
					case -3003:
					case -3002:
					case -3001:

						// Example: results -3002, -3002, -3003 log a detail on the first and third
						// pass only, with a 10 second pause after each.
						fStarting = nError != nLastError;
						if ( fStarting ) {
							stl.logDetail(szSitelistName, 2, nError, null);
						}
						Thread.sleep(10000);
						break;

					default:
						fAgain = false;
						break;
				}

				nLastError = nError;
			}

			// Any negative code counts as failure, including a retried code left when an abort
			// ends the loop, or -1 if an abort came before the first RunTask; this exception is
			// caught below and wrapped again.
			if ( nError < 0 ) {
				m_fRunning = false;
				throw new ServerTaskException("Failed");
			}
		}
		catch(Exception e) {
			m_fRunning = false;
			throw new ServerTaskException(e);
		}

		m_fRunning = false;
	}
}
