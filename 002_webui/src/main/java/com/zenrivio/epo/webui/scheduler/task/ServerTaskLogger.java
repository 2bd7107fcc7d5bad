/*
 * Records one task run in the log tables: a status on the task's log row and, per instance name, a
 * detail row with progress plus optional message and parameter rows. Most public methods open
 * their own connection, commit and close it; the overloads taking a Connection write through the
 * caller's connection and do not commit. Status changes are written only once a log ID has been
 * set. Every write returns at once when the logging flag lacks the SCHEDULER_LOG bit.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogDetailTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageParamTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

public class ServerTaskLogger
{
	private Logger m_log = Logger.getLogger(ServerTaskLogger.class);
	/**
	 * UNKNOWN (-1) marks an unset log ID, and also an unset percentage or message level in the
	 * logDetail overloads.
	 */
	private final int UNKNOWN = -1;
	
	// message detail levels
	public final int MSGDETAIL_ERROR = 1;
	public final int MSGDETAIL_INFO = 2;
	public final int MSGDETAIL_DEBUG = 3;

	/**
	 * Cached log row, loaded on the first status write and reused by every later one.
	 */
	private ServerTaskLogTable m_serverTaskLog = null;
	private int m_logID = UNKNOWN;
	/**
	 * Defaults to logging on; ServerTask replaces it with the task's flags when it creates the
	 * logger.
	 */
	private int m_loggingFlag = ServerTask.SCHEDULER_LOG;

	public ServerTaskLogTable getServerTaskLog()
	{
		return m_serverTaskLog;
	}

	public void setServerTaskLog(ServerTaskLogTable serverTaskLog)
	{
		m_serverTaskLog = serverTaskLog;
	}

	public int getLogID()
	{
		return m_logID;
	}

	public void setLogID(int logID)
	{
		m_logID = logID;
	}

	public int getLoggingFlag()
	{
		return m_loggingFlag;
	}

	public void setLoggingFlag(int loggingFlag)
	{
		this.m_loggingFlag = loggingFlag;
	}

	/**
	 * Whether task logging is enabled
	 * 
	 * @return
	 */
	public final boolean isEnabled()
	{
		// Only the lowest bit counts: flags 3 enable logging, flags 2 disable it.
		return ((getLoggingFlag() & ServerTask.SCHEDULER_LOG) == ServerTask.SCHEDULER_LOG);
	}

	public final void logStatus(int status) throws SQLException
	{
		// Opens its own connection, commits after the row update and closes it in every case; an
		// SQL failure is logged and then rethrown to the caller.
		if (isEnabled() == false) return;

		Connection conn = null;
		try
		{
			conn = EpoCore.getEpoDb().getConnection();
			logStatus(conn, status);
			conn.commit();
		}		
		catch (SQLException sqle)
		{
			m_log.error("Updating ServerTaskLog table failed: " + sqle.getMessage(), sqle);
			throw sqle;
		}
		finally
		{
			DatabaseUtil.close(conn);
		}		
	}

	public final void logStatus(Connection conn, int status) throws SQLException
	{
		if (isEnabled() == false) return;

		// With no log ID, for example when ServerTask failed to insert the log row, the status is
		// logged as an error and no row is touched.
		if (getLogID() == UNKNOWN)
		{
			m_log.error("Cannot write status: " + status);
		}
		else
		{
			ServerTaskLogTable serverTaskLog = getServerTaskLog();
			if (serverTaskLog == null)
			{
				// Read once by log ID; later calls skip the read and update this same object.
				serverTaskLog = ServerTaskLogTable.getByUniqueId(conn, getLogID());
				setServerTaskLog(serverTaskLog);
			}

			// TheDate is stamped on every status change; the switch picks which of start and end
			// date also moves.
			String strDate = SchedulerUtil.getString(new Date());
			serverTaskLog.setTheDate(strDate);

			// EXECUTING sets the start date, SCHEDULED leaves both dates alone, and every other
			// code, WAITING and unknown values included, sets the end date.
			switch (status) {
				case ServerTask.STATUS_EXECUTING:
					serverTaskLog.setStartDate(strDate);
					break;

				case ServerTask.STATUS_SUCCESS:
					serverTaskLog.setEndDate(strDate);
					break;

				case ServerTask.STATUS_FAIL:
					serverTaskLog.setEndDate(strDate);
					break;

				case ServerTask.STATUS_SCHEDULED:
					break;

				case ServerTask.STATUS_WAITING:
				default:
					serverTaskLog.setEndDate(strDate);
					break;
			}

			serverTaskLog.setStatus(status);

			serverTaskLog.update(conn);
		}
	}

	/**
	 * Progress-only entry: message level UNKNOWN means no message row is added.
	 */
	public final void logDetail(String instanceName, int percentComplete) throws SQLException
	{
		logDetail(instanceName, percentComplete, UNKNOWN, UNKNOWN, null);
	}

	public final void logDetail(Connection conn, String instanceName, int percentComplete) throws SQLException
	{
		logDetail(conn, instanceName, percentComplete, UNKNOWN, UNKNOWN, null);
	}

	/**
	 * Message-only entry: percentage UNKNOWN leaves an existing detail row unchanged, though a new
	 * row is stored with -1.
	 */
	public final void logDetail(String instanceName, int msgLevel, int msgFormatCode, Properties props) throws SQLException
	{
		logDetail(instanceName, UNKNOWN, msgLevel, msgFormatCode, props);
	}

	public final void logDetail(String instanceName, int msgLevel, int msgFormatCode, String param1, String param2,
	        String param3, String param4) throws SQLException
	{
		if (isEnabled() == false) return;

		// Null parameters are skipped, so param1 "x" with the rest null gives a single parameter
		// row named %1.
		Properties props = new Properties();

		if (param1 != null) props.setProperty("%1", param1);
		if (param2 != null) props.setProperty("%2", param2);
		if (param3 != null) props.setProperty("%3", param3);
		if (param4 != null) props.setProperty("%4", param4);

		logDetail(instanceName, UNKNOWN, msgLevel, msgFormatCode, props);
	}

	public final void logDetail(Connection conn, String instanceName, int msgLevel, int msgFormatCode,
	        Properties props) throws SQLException
	{
		logDetail(conn, instanceName, UNKNOWN, msgLevel, msgFormatCode, props);
	}

	/**
	 * Synchronized on this logger, so detail writes from several threads run one at a time, each
	 * with its own connection and commit.
	 */
	private final synchronized void logDetail(String instanceName, int percentComplete, int msgLevel,
	        int msgFormatCode, Properties props) throws SQLException
	{
		if (isEnabled() == false) return;

		Connection conn = null;
		try
		{
			m_log.debug("Acquiring DB Connection for logDetail: " + instanceName + " ("+percentComplete+"%)");
			conn = EpoCore.getEpoDb().getConnection();
			logDetail(conn, instanceName, percentComplete, msgLevel, msgFormatCode, props);
			conn.commit();
			m_log.debug("After commit logDetail: " + instanceName + " ("+percentComplete+"%)");
		}
		catch (java.sql.SQLException sqle)
		{
			m_log.error("Updating ServerTaskLogDetail table failed: " + sqle.getMessage(), sqle);
			throw sqle;
		}
		finally
		{
			DatabaseUtil.close(conn);
			m_log.debug("After closing DB Connection for logDetail: " + instanceName + " ("+percentComplete+"%)");
		}

	}

	/**
	 * Takes the same lock as the wrapper; Java locks are reentrant, so the nested call does not
	 * block.
	 */
	private final synchronized void logDetail(Connection conn, String instanceName, int percentComplete,
	        int msgLevel, int msgFormatCode, Properties props) throws SQLException
	{
		if (isEnabled() == false) return;

		// A hit is updated only when a percentage is given; a miss creates the row with whatever
		// percentage was passed.
		ServerTaskLogDetailTable serverTaskLogDetail = ServerTaskLogDetailTable.getByTaskIdAndInstanceName(conn,
		        getLogID(), instanceName);
		if (serverTaskLogDetail == null)
		{
			serverTaskLogDetail = new ServerTaskLogDetailTable();
			serverTaskLogDetail.setInstanceName(instanceName);
			serverTaskLogDetail.setPercentComplete(percentComplete);
			serverTaskLogDetail.setTaskLogID(getLogID());
			serverTaskLogDetail.add(conn, true);
		}
		else
		{
			if (percentComplete != UNKNOWN)
			{
				m_log.debug("+++Updating " + instanceName + " to " + percentComplete + " percent");
				serverTaskLogDetail.setPercentComplete(percentComplete);
				serverTaskLogDetail.update(conn);
				m_log.debug("---Update complete");
			}
		}

		// A message row is added only when a level is given; it links to the detail row found or
		// created above by that row's ID.
		if (msgLevel != UNKNOWN)
		{
			ServerTaskLogMessageTable serverTaskLogMessage = new ServerTaskLogMessageTable();
			serverTaskLogMessage.setTaskLogDetailID(serverTaskLogDetail.getAutoID());
			serverTaskLogMessage.setMsgLevel(msgLevel);
			serverTaskLogMessage.setMsgFormatCode(msgFormatCode);
			serverTaskLogMessage.setTheDate(SchedulerUtil.getString(new Date()));
			serverTaskLogMessage.add(conn, true);

			if (props != null)
			{
				// One parameter row per property, linked by the message row's ID; Properties gives
				// no fixed key order.
				for (Iterator iter = props.keySet().iterator(); iter.hasNext();)
				{
					String name = (String) iter.next();
					ServerTaskLogMessageParamTable param = new ServerTaskLogMessageParamTable();
					param.setTaskLogMsgID(serverTaskLogMessage.getAutoID());
					param.setName(name);
					param.setValue(props.getProperty(name));
					param.add(conn);
				}
			}
		}
	}

	/**
	 * Multi-line dump of every field by reflection, the cached log row included.
	 */
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
