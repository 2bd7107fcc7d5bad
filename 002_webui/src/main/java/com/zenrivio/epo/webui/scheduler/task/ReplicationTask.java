package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.webui.repoman.Replicate;
import com.zenrivio.epo.webui.repoman.RepositoryManager;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * ReplicationTask extends the ServerTask class
 * Performs replication to the specified sites.
 * 
 */
public class ReplicationTask extends ServerTask
{

	Logger m_log = Logger.getLogger(ReplicationTask.class);

	/**
	 * Checked before each RunTask attempt, so an abort takes effect only between attempts, at most
	 * one 10-second busy wait after it is set.
	 */
	boolean m_fAbort = false;
	/**
	 * True for the whole of executeTask and cleared on every exit path; interruptTask polls it
	 * once a second until it drops.
	 */
	boolean m_fRunning = false;

	/**
	 * Tell the repository manager to stop what it is doing
	 * 
	 * @throws ServerTaskException
	 * @see com.zenrivio.epo.webui.scheduler.task.ServerTask#interruptTask()
	 */
	public void interruptTask() throws ServerTaskException
	{
		// Set before the running check, so a task that has not yet reached its retry loop never
		// calls RunTask.
		m_fAbort = true;
		if (m_fRunning == false)
		{
			m_log.debug("This ReplicationTask was not running, no need to interrupt: " + getTaskId());
			return;
		}
		m_log.debug("Interrupting ReplicationTask: " + getTaskId());
		RepositoryManager.singleton().m_rmanJNI.Abort_JNI();

		try
		{
			// Blocks the interrupting thread until executeTask returns, so FAIL is written only
			// after the replication call has ended.
			while (m_fRunning == true)
			{
				m_log.debug("Waiting for ReplicationTask (" + getTaskId() + ") to exit");
				Thread.sleep(1000);
			}
			m_log.debug("Interrupted ReplicationTask: " + getTaskId());

			try
			{
				ServerTaskLogger serverTaskLogger = this.getServerTaskLogger();
				serverTaskLogger.logStatus(ServerTask.STATUS_FAIL);
			}
			catch (SQLException e)
			{
				throw new ServerTaskException(e);
			}
		}
		catch (InterruptedException e1)
		{
			throw new ServerTaskException(e1);
		}
	}

	/**
	 * Runs a replication task
	 * Initializes ServerTaskLogger, gets what sites to replicate to from
	 * task parameters, then attempt to run the task by calling Replicate.RunTask
	 * (See Repository Manager documentation for details)
	 * If the RunTask result code indicates that the host is busy, then we wait
	 * (sleep) and re-attempt to run the task.  Note that no logging take place
	 * in this loop, except when a busy result code differs from the previous one.
	 * If the result code is not busy, the loop is exited, the final result code is
	 * checked to see if it was successful or not.
	 * 
	 * @throws ServerTaskException
	 * @see com.zenrivio.epo.webui.scheduler.task.ServerTask#executeTask()
	 */
	public void executeTask() throws ServerTaskException
	{
		try
		{
			m_fRunning = true;
			ServerTaskLogger serverTaskLogger = this.getServerTaskLogger();

			//
			// Get all the sites to be replicated to - Sites.[SiteN]
			//
			String strSites = "";
			int nCount = 0;
			try
			{
				String strCount = getTaskSetting("Sites", "Count");
				// A missing or non-numeric count throws here and is caught below, leaving no
				// sites.
				nCount = (Integer.valueOf(strCount)).intValue();
				m_log.debug("Replication - Count of sites: " + nCount);

				for (int i = 1; i <= nCount; i++)
				{
					String strSiteN = "Site" + i;
					String strLine = getTaskSetting("Sites", strSiteN);
					// Empty lines are skipped; a missing line throws and keeps the sites joined so
					// far. Site1="A", Site2="", Site3="B" gives "A|B".
					if (strLine.length() > 0)
					{
						m_log.debug("Replication - " + strSiteN + ": " + strLine);

						if (strSites.length() != 0)
							strSites += "|";

						strSites += strLine;
					}
				}
			}
			catch (Exception e)
			{
				// keep the sites collected so far
			}

			boolean fIncremental;
			try
			{
				String strIncremental = getTaskSetting("Replication", "Incremental");
				// Only the exact value "1" enables incremental; any other value or a missing
				// setting means full replication.
				fIncremental = (strIncremental.compareTo("1") == 0);
			}
			catch (Exception e)
			{
				fIncremental = false;
			}

			String strIniFile = "UnusedParam"; // notused
			String strLogKeyword = "Replication_" + serverTaskLogger.getLogID();

			// If RepositoryManager is running another task we'll get back an error code and then sleep & try again.

			Replicate repInstance = new Replicate();

			boolean fRetry = true;
			int lResult = -1;
			int lLastResult = -1;

			// Overwrites the EXECUTING status that ServerTask.execute wrote and sets the log
			// entry's end date.
			serverTaskLogger.logStatus(ServerTask.STATUS_WAITING);

			while (fRetry == true && !m_fAbort)
			{
				lResult = repInstance.RunTask(fIncremental, strSites, strIniFile, strLogKeyword, serverTaskLogger);
				switch (lResult)
				{
					// These codes are retried every 10 seconds with no limit, until another code
					// comes back or an abort is set.
					case -3005:
					case -3004:
					case -3003:
					case -3002:
					case -3001:
						// host or task busy
						if (lLastResult != lResult)
						{
							// dont flood logger
							serverTaskLogger.logDetail("", serverTaskLogger.MSGDETAIL_INFO, lResult, null);
						}
						// sleep (10 secs) and then retry on host or task busy.
						Thread.sleep(10000);
						break;

					default:
						// in all other cases, we should be done
						fRetry = false;
						break;
				}

				// If the result code is the same or different (log once or any change - dont flood)
				lLastResult = lResult;
			}

			// Fails on any non-busy error, on a busy code left by an abort, and on the initial -1
			// when an abort came before the first attempt.
			if (lResult < 0)
			{
				// an error occurred talking to the rman
				m_fRunning = false; // all done.  return error
				throw new ServerTaskException("Failed");
			}

		}
		catch (Exception e)
		{
			// The ServerTaskException thrown above also lands here and becomes the cause of a new
			// one.
			m_fRunning = false; // all done.  return error
			throw new ServerTaskException(e);
		}

		m_fRunning = false; // all done

	}
}
