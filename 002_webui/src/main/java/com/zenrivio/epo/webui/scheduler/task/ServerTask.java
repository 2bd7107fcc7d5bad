package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;
import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.UnableToInterruptJobException;

/**
 * ServerTask is the abstract base class of all ServerTasks
 */
public abstract class ServerTask implements InterruptableJob
{

	// vanilla status constants
	public static final String SCHEDULE_DATE_NEVER = "NEVER";
	/**
	 * Bit 0 of FLAGS; when set, both ServerTask and ServerTaskLogger write to the task log tables.
	 */
	public static final int SCHEDULER_LOG = 1;
	/**
	 * Status codes stored in the log and task tables; ServerTaskLogger picks which date to stamp
	 * from them.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_EXECUTING = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_FAIL = 3;
	public static final int STATUS_SCHEDULED = 4;

	// tasks' param names
	public static final String TASKTYPENAME = "TASKTYPENAME";
	public static final String TASKTYPECODE = "TASKTYPECODE";
	public static final String COMMAND = "COMMAND";
	public static final String NAME = "NAME";
	public static final String TASKID = "TASKID";
	public static final String FLAGS = "FLAGS";
	public static final String RUNNOW = "RUNNOW";

	private Logger m_log = Logger.getLogger(ServerTask.class);
	private JobDataMap m_jobDataMap = null;
	private ServerTaskLogger m_serverTaskLogger = null;

	/**
	 * To be implemented by the task and is abstract here
	 * @throws ServerTaskException
	 */
	public abstract void executeTask() throws ServerTaskException;

	/**
	 * To be implemented by the task; throws an exception if this method is not implemented.
	 * @throws ServerTaskException
	 */
	public void interruptTask() throws ServerTaskException
	{
		// With this default, interrupt() logs the failure, marks the log entry FAIL and reports
		// UnableToInterruptJobException, so interruptible tasks must override it.
		throw new ServerTaskException("User did not create an interruptTask() function!");
	}

	/**
	 * Retrieves the value of the "Group.Name" parameter
	 * 
	 * @param strGroup
	 * @param strName
	 * @return
	 */
	public String getTaskSetting(String strGroup, String strName)
	{
		// The key joins group and name with a dot: ("Sites", "Count") reads "Sites.Count". Returns
		// null until execute has stored the data map.
		return getParameter(strGroup + "." + strName);
	}

	/**
	 * Retrieves a parameter and returns a string respresenting the value
	 * @param strName
	 * @return
	 */
	private String getParameter(String strName)
	{
		if (m_jobDataMap != null)
		{
			return m_jobDataMap.getString(strName);
		}
		return null;
	}

	/**
	 * Retrieves a parameter and returns a number representing the value
	 * 
	 * @param strName
	 * @return
	 */
	private int getIntParameter(String strName)
	{
		if (m_jobDataMap != null)
		{
			return m_jobDataMap.getInt(strName);
		}
		// Without a data map getParameter returns null, so this path throws NumberFormatException.
		return Integer.parseInt(getParameter(strName));
	}

	public boolean isTaskLoggingEnabled()
	{
		return ((getFlags() & SCHEDULER_LOG) == SCHEDULER_LOG);
	}

	public String getCommand()
	{
		return getParameter(COMMAND);
	}

	public String getName()
	{
		return getParameter(NAME);
	}

	public String getTaskTypeCode()
	{
		return getParameter(TASKTYPECODE);
	}

	public String getTaskTypeName()
	{
		return getParameter(TASKTYPENAME);
	}

	public String getTaskId()
	{
		return getParameter(TASKID);
	}

	public int getFlags()
	{
		return getIntParameter(FLAGS);
	}

	public boolean isRunNow()
	{
		// Only the exact string "true" counts; null or any other value means false.
		return ("true".equals(getParameter(RUNNOW)));
	}
	
	/**
	 * Causes the task script to stop executing
	 * 
	 * @see org.quartz.InterruptableJob#interrupt()
	 */
	final public void interrupt() throws UnableToInterruptJobException
	{
		m_log.info("Interrupt " + this.getClass().getName() + " called!");
		try
		{
			interruptTask();
		}
		catch (ServerTaskException e)
		{
			// FAIL is written only when a logger already exists; none is created here.
			m_log.error("Interrupt Task Failure: " + e.getMessage(), e);

			if (m_serverTaskLogger != null)
			{
				try
				{
					m_serverTaskLogger.logStatus(STATUS_FAIL);
				}
				catch (SQLException e2)
				{
					m_log.error("Unable to set log status to FAIL!", e2);
				}
			}

			throw new UnableToInterruptJobException(e);
		}
	}

	// Checks whether another firing of the same task is already executing.
	public boolean isTaskRunning(JobExecutionContext context) throws SchedulerException
	{
		boolean isRunning = false;

		// Run-now firings and a null context skip the check and always run.
		if ((context != null) && !isRunNow())
		{
			Scheduler scheduler = SchedulerEngine.singleton().getScheduler();

			List list = scheduler.getCurrentlyExecutingJobs();

			for(Iterator i = list.iterator(); i.hasNext();)
			{
				JobExecutionContext currentTask = (JobExecutionContext) i.next();
				String checkTaskName = context.getJobDetail().getJobDataMap().getString(ServerTask.NAME);
				String currentTaskName = currentTask.getJobDetail().getJobDataMap().getString(ServerTask.NAME);
				if (checkTaskName.equals(currentTaskName))
				{
					long checkTaskFireTime = context.getFireTime().getTime();
					long currentTaskFireTime = currentTask.getFireTime().getTime();
					
					m_log.debug("Found running task " + currentTaskName + " with a fire time of " + currentTaskFireTime + "; check fire = " + checkTaskFireTime);
					// An entry with the same fire time is this firing itself; a different fire
					// time means another firing of the same name is still running.
					if (checkTaskFireTime != currentTaskFireTime) {
						m_log.debug("Match found.  Task " + context.getJobDetail().getJobDataMap().getString(ServerTask.NAME) + " is already running!");
						isRunning = true;
						break;
					}
				}
			}
		}

		return isRunning;
	}

	/**
	 * Tells the task to execute its code
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	final public void execute(JobExecutionContext context)
	{
		// Must come first: every parameter getter, including getName and getTaskId, reads this
		// map.
		m_jobDataMap = context.getJobDetail().getJobDataMap();

		try
		{
			if (isTaskRunning(context))
			{
				m_log.warn("Task " + getName() + " is already running, do not schedule again.");
				// A skipped firing still refreshes the stored next run time and status.
				writeNextRunTimeToDatabase(context);
				return;
			}
		}
		catch (Exception e)
		{
			// A failed check is only logged; the task then runs anyway.
			m_log.error("Error occurred checking to see if task was running: " + e.toString(), e);
		}

		// Creates the log row, when logging is enabled, before EXECUTING is written to it.
		m_serverTaskLogger = this.getServerTaskLogger();

		try
		{
			m_serverTaskLogger.logStatus(STATUS_EXECUTING);

			executeTask();

			m_serverTaskLogger.logStatus(STATUS_SUCCESS);
		}
		catch (java.sql.SQLException sqle)
		{
			// A database failure is only logged; the log entry keeps whatever status it last
			// received.
			m_log.error("ServerTask execute failed on DB call: " + sqle.getMessage(), sqle);
		}
		catch (ServerTaskException e)
		{
			m_log.error("Execute Task Failure: " + e.getMessage(), e);
			try
			{
				m_serverTaskLogger.logStatus(STATUS_FAIL);
			}
			catch (SQLException e2)
			{
				m_log.error("Unable to update ServerTaskLog table with failure status.");
			}
		}
		finally
		{
			// Runs after success, failure and database errors alike.
			writeNextRunTimeToDatabase(context);
		}
	}

	/**
	 * Retrieves the next run time for the specified job (considering all triggers)
	 * 
	 * @param jobContext Quartz scheduler job context
	 * @return Date of next scheduled run
	 */
	private Date getNextRunTime(JobExecutionContext jobContext)
	{
		Date nextRunTime = null;

		JobDetail jobDetail = jobContext.getJobDetail();

		try
		{
			Trigger[] triggers = jobContext.getScheduler().getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());

			m_log.debug("Number of triggers for job: " + jobDetail.getName() + " - " + triggers.length);

			for (int i = 0; i < triggers.length; i++) {
				Trigger trigger = triggers[i];
				m_log.debug("Trigger: " + trigger.getNextFireTime());

				Date ft = trigger.getFireTimeAfter(new Date());

				m_log.debug(" FireTime after now: " + ft);

				// if nextRunTime has not been found or ft is before nextRunTime, set it
				if ((nextRunTime == null) || ((ft != null) && (nextRunTime.after(ft))))
				{
					nextRunTime = ft;
				}
				
			}
		}
		catch (SchedulerException e)
		{
			m_log.error("Unable to determine next run time for " + jobDetail.getName(), e);
		}

		return nextRunTime;
	}

	/**
	 * Updates the next run time of the ServerTask in the ServerTask table
	 * 
	 * @param jobContext Quartz scheduler job context
	 */
	final private void writeNextRunTimeToDatabase(JobExecutionContext jobContext)
	{
		String strNextRunTime;
		int nStatus = STATUS_WAITING;
		
		Connection conn = null;

		try
		{
			Date nextRunTime = null;

			nextRunTime = getNextRunTime(jobContext);

			// No future fire time stores "NEVER" with WAITING; otherwise the time with SCHEDULED.
			if (nextRunTime != null) {
				strNextRunTime = SchedulerUtil.getString(nextRunTime);
				nStatus = STATUS_SCHEDULED;
			} else {
				strNextRunTime = SCHEDULE_DATE_NEVER;
			}

			conn = EpoCore.getEpoDb().getConnection();
			ServerTaskTable task = ServerTaskTable.getByTaskId(conn, getTaskId());
			task.setNextRunTime(strNextRunTime);
			task.setStatus(nStatus);
			task.update(conn);
			conn.commit();
		}	
		catch (java.sql.SQLException e)
		{
			m_log.error("Unable to update NextRunTime: " + e.getMessage(), e);
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
	}

	/**
	 * Makes sure a ServerTaskLogger object has been created
	 * @return
	 */
	public ServerTaskLogger getServerTaskLogger()
	{
		// Built once per instance and reused by later calls, including interruptTask. If the
		// insert fails, the log ID stays -1 and status writes are skipped.
		if (m_serverTaskLogger == null)
		{
			m_serverTaskLogger = new ServerTaskLogger();
			m_serverTaskLogger.setLoggingFlag(getFlags());

			if (isTaskLoggingEnabled())
			{
				String strDate = SchedulerUtil.getString(new Date());

				ServerTaskLogTable serverTaskLog = new ServerTaskLogTable();
				// Task ID and type name must be numeric strings; NumberFormatException is not
				// caught here and reaches the caller.
				serverTaskLog.setServerTaskID(Integer.parseInt(getTaskId()));
				serverTaskLog.setServerTaskName(getName());
				serverTaskLog.setServerTaskTypeCode(getTaskTypeCode());
				serverTaskLog.setServerTaskTypeName(Integer.parseInt(getTaskTypeName()));

				serverTaskLog.setTheDate(strDate);
				serverTaskLog.setStartDate(strDate);
				serverTaskLog.setEndDate(strDate);
				serverTaskLog.setStatus(STATUS_WAITING);
				
				Connection conn = null;
				try
				{
					conn = EpoCore.getEpoDb().getConnection();
					serverTaskLog.add(conn, true);
					conn.commit();
					
					// Later status and detail writes go to the row with this ID.
					m_serverTaskLogger.setLogID(serverTaskLog.getAutoID());					
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					m_log.error("Creating Log entry failed: " + e.getMessage(), e);
				}
				finally
				{
					DatabaseUtil.close(conn);
				}
			}
		}

		return m_serverTaskLogger;
	}

	public void setServerTaskLogger(ServerTaskLogger logger)
	{
		m_serverTaskLogger = logger;
	}

	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	/**
	 * Reads and discards a child process's output on a daemon thread, so that the child never
	 * blocks on a full pipe; the stream is closed at its end.
	 */
	protected static void drain(final InputStream in)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					while (in.read(buf) != -1)
					{
						// discarded
					}
				}
				catch (IOException e)
				{
					// the child has gone
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						// nothing left to release
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
