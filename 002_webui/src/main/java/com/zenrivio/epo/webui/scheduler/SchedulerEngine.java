package com.zenrivio.epo.webui.scheduler;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskSettingTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTypeTable;
import com.zenrivio.epo.webui.scheduler.schedule.Immediate;
import com.zenrivio.epo.webui.scheduler.schedule.Once;
import com.zenrivio.epo.webui.scheduler.schedule.Schedule;
import com.zenrivio.epo.webui.scheduler.task.ServerTask;
import com.zenrivio.epo.webui.scheduler.task.TaskDetail;
import com.zenrivio.epo.webui.scheduler.task.UnknownTask;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.UnableToInterruptJobException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The SchedulerEngine is a wrapper around the Quartz Scheduler and provides some logic to
 * determine if a scheduled task needs to be updated or deleted.
 * 
 * The scheduler engine must be initialized via the initialize() method prior to calling 
 * loadNewOrChangedServerTasks() or runTaskNow(int).
 * 
 * Shutdown should be called if the engine needs to be stopped and re-initialized.
 */
public class SchedulerEngine {
	private final Logger m_log = Logger.getLogger(SchedulerEngine.class);

	/**
	 * Types are keyed by task type code, tasks by Integer task id, and setting collections by
	 * Integer task id.
	 */
	private Map m_serverTaskTypeMap = new HashMap();
	private Map m_serverTaskByIdMap = new HashMap();
	private Map m_serverTaskSettingMap = new HashMap();
	private Database m_db = null;
	
	/**
	 * These values are compared against the ServerTask modif state column.
	 */
	private static final int MODIF_UNCHANGED = 0;
	private static final int MODIF_NEW = 1;
	private static final int MODIF_SCHEDULE_CHANGED = 2;
	private static final int MODIF_DELETE = 3;
	
	public static final String DEFAULT_EPO_GROUP = "ePO Server Task Group";
	
	/**
	 * This is created eagerly when the class loads. All callers share this instance through
	 * singleton().
	 */
	private static SchedulerEngine schedulerEngine = new SchedulerEngine();
	private boolean initialized = false;
	
	private Scheduler scheduler = null;

	/**
	 * SchedulerEngine singleton - private constructor to prevent external creation.
	 */
	private SchedulerEngine() {
	}

	/**
	 * Scheduler Engine singleton
	 * @return The single SchedulerEngine instance.
	 */
	public static SchedulerEngine singleton() {
		return schedulerEngine;
	}

	/**
	 * Initializes the SchedulerEngine
	 * @throws SchedulerException Exception thrown if the SchedulerEngine can't be initialized.
	 */
	public synchronized void initialize() throws SchedulerException {
		// Repeated calls after a successful start do nothing. The flag is set last, so if any step
		// throws it stays false and the next call starts again from the log cleanup.
		if (!isInitialized()) {
			// clean up server task logs that may have changed state on an unclean shutdown...
			cleanUpServerTaskLog();
						
			// Construct the Scheduler instance
	        StdSchedulerFactory factory = new StdSchedulerFactory();
	        scheduler = factory.getScheduler();

	        // Start up the Scheduler...
	        scheduler.start();
			
	        // DEBUG - print scheduler info...
	        m_log.debug("SchedulerClass: " + scheduler.getClass().getName());
	        
			// load all existing scheduled tasks
			loadExistingScheduledTasks();
			setInitialized(true);
		}
	}

	/**
	 * Shutsdown the SchedulerEngine
	 */
	public void shutdown() throws SchedulerException {
		m_log.info("Scheduler shutdown called...");
		if (scheduler != null) {
			synchronized (this) {
				// Holding the engine lock keeps initialize from running while jobs are being
				// interrupted and the scheduler is stopped.
				List executingJobList = scheduler.getCurrentlyExecutingJobs();
				m_log.info("Currently "+ executingJobList.size() +" ServerTasks are running...");
				for (Iterator it = executingJobList.iterator(); it.hasNext();) {
					JobExecutionContext jobExeCtx = (JobExecutionContext) it.next();
					Job job = jobExeCtx.getJobInstance();
					m_log.info("Try to interrupt: "+ job.toString());
					// Jobs that are not InterruptableJob keep running. Quartz's no-argument
					// shutdown does not wait for them to finish.
					if (job instanceof InterruptableJob) {
						try {
							((InterruptableJob) job).interrupt();
						} catch (UnableToInterruptJobException e) {
							m_log.error("Unable to interrupt job!", e);
						}
					}
					jobExeCtx = null;
					job = null;
				}
				scheduler.shutdown();
				setInitialized(false);
			}
		}
	}
	
	/**
	 * Finalize override that will shutdown the scheduler when the SchedulerEngine is garbage collected...
	 */
	public void finalize() throws Throwable {
		m_log.info(this.getClass().getName() +" finalize called...");
		shutdown();
		super.finalize();
	}

	/**
	 * Sets the initialized flag to true or false.
	 * @param initialized
	 */
	private void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	/**
	 * Returns true if the SchedulerEngine has been successfully initialized, false otherwise.
	 * @return True if the SchedulerEngine has been successfully initialized, false otherwise.
	 */
	public boolean isInitialized() {
		return this.initialized;
	}
	
	/**
	 * The database is looked up only while m_db is null, so a value given to setDatabase before
	 * first use is kept.
	 */
	private Database getDatabase() {
		if (m_db == null) {
			m_db = EpoCore.getEpoDb();
		}
		return m_db;
	}
	
	protected void setDatabase(Database db) { 
		m_db = db;
	}
	
	/**
	 * Clean up any lingering scheduler log items from a previous unclean shutdown.
	 */
	private void cleanUpServerTaskLog() {
		Connection conn = null;
		try {
			m_log.info("Cleaning up ServerTask log entries...");
			conn = getDatabase().getConnection();
			// retrieve a collection of all log items left in an unfinished state...
			Collection logs = ServerTaskLogTable.getInitCleanup(conn);
			// This commit ends the read before rows are changed. Each row is committed on its own,
			// so fixes already made stay in place if a later row fails.
			conn.commit();
			for (Iterator it = logs.iterator(); it.hasNext(); ) {
				ServerTaskLogTable log = (ServerTaskLogTable)it.next();
				m_log.info("Server Task "+ log.getServerTaskName() +" has an invalid log status ("+ log.getStatus() +"), setting log entry to FAILED.");
				
				if (log.getStatus() == ServerTask.STATUS_SCHEDULED) {
					// delete the log entry - its trigger will be recreated.
					m_log.debug("Deleting: "+ log.getServerTaskName());
					DatabaseUtil.executeUpdate(conn, "delete from ServerTaskLog where AutoID = "+ log.getAutoID());
				} else {
					// otherwise mark the log entry as FAILED
					m_log.debug("Marking "+ log.getServerTaskName() +" as FAILED...");
					// set status to FAILED
					log.setStatus(ServerTask.STATUS_FAIL);
					log.update(conn);
				}
				conn.commit();
			}
		} catch (Exception e) {
			// Don't error hard out on this - log only if we can't cleanup.
			m_log.warn("ServerTaskLog cleanup failed on Scheduler initialization: "+ e.toString(), e);
		} finally {
			DatabaseUtil.close(conn);
		}

	}
	
	/**
	 * Loads the ServerTaskType and ServerTasks into maps to enable scheduling.
	 * @throws SchedulerException If an exception occurs during loading the ServerTaskType and ServerTasks.
	 */
	private void loadExistingScheduledTasks() throws SchedulerException {
		Connection conn = null;
		try {
			conn = getDatabase().getConnection();
			
			// load the ServerTaskType map...
			loadServerTaskTypeMap(conn);
			
			// load the ServerTask map...
			loadServerTaskMap(conn);
			
			// for all the ServerTasks we just loaded, let's load their ServerTaskSettings...
			Iterator it = m_serverTaskByIdMap.keySet().iterator();
			while (it.hasNext()) {
				Integer taskId = (Integer)it.next();
				loadServerTaskSettingMap(conn, taskId.intValue());
			}
		} catch (Exception e) {
			throw new SchedulerException("Problem loading Server Tasks: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}

		// schedule existing tasks in memory... 
		scheduleExistingTasks();
	}
	
	/**
	 * Loads the ServerTaskType map into memory.
	 * @throws SchedulerException If an exception occurs during loading the ServerTaskType.
	 */
	private void loadServerTaskTypeMap() throws SchedulerException {
		Connection conn = null;
		try {
			conn = getDatabase().getConnection();
			
			// load the ServerTaskType map...
			loadServerTaskTypeMap(conn);
		} catch (Exception e) {
			throw new SchedulerException("Problem loading Server Tasks: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	/**
	 * Loads the ServerTaskType map into memory.
	 * @throws SchedulerException If an exception occurs during loading the ServerTaskType.
	 */
	private void loadServerTaskTypeMap(Connection conn) throws SchedulerException {
		try {
			Collection serverTaskTypes = ServerTaskTypeTable.getAllTasks(conn);
			if (serverTaskTypes != null) {
				// The map is cleared only when a collection was read; a null result keeps the old
				// types. Types are keyed by code, and a repeated code keeps the last row.
				m_serverTaskTypeMap.clear();
				for (Iterator it = serverTaskTypes.iterator(); it.hasNext();) {
					ServerTaskTypeTable serverTaskType = (ServerTaskTypeTable)it.next();
					addServerTaskType(serverTaskType.getTaskTypeCode(), serverTaskType);
				}
			} else {
				m_log.error("Failed to read the ePO database.");
			}
		} catch (Exception e) {
			throw new SchedulerException("Load Existing Scheduled Tasks failed: "+ e.getMessage(), e);
		}
	}

	/**
	 * Adds a ServerTaskType to the m_serverTaskTypeMap
	 * @param taskTypeCode
	 * @param serverTaskType
	 */
	private void addServerTaskType(String taskTypeCode, ServerTaskTypeTable serverTaskType) {
		m_serverTaskTypeMap.put(taskTypeCode, serverTaskType);
	}

	/**
	 * Returns the ServerTaskType corresponding to the taskTypeCode argument.
	 * @param taskTypeCode TaskTypeCode to use for lookup.
	 * @return ServertaskType associated with the taskTypeCode argument
	 */
	private ServerTaskTypeTable getServerTaskType(String taskTypeCode) {
		return (ServerTaskTypeTable)m_serverTaskTypeMap.get(taskTypeCode);		
	}
	
	/**
	 * Loads the ServerTaskMap into memory.
	 * @throws SchedulerException If an exception occurs during the loading of the ServerTaskMap.
	 */
	private void loadServerTaskMap() throws SchedulerException {
		Connection conn = null;
		try {
			conn = getDatabase().getConnection();
			
			// load the ServerTask map...
			loadServerTaskMap(conn);
		} catch (Exception e) {
			throw new SchedulerException("Problem loading Server Tasks: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}

	}
	
	/**
	 * Loads the ServerTaskMap into memory.
	 * @throws SchedulerException If an exception occurs during the loading of the ServerTaskMap.
	 */
	private void loadServerTaskMap(Connection conn) throws SchedulerException {
		try {
			Collection serverTasks = ServerTaskTable.getAllTasks(conn);
			if (serverTasks != null) {
				// The map is cleared only when a collection was read. A null result keeps the
				// previously loaded tasks.
				m_serverTaskByIdMap.clear();
				for (Iterator it = serverTasks.iterator(); it.hasNext();) {
					ServerTaskTable serverTask = (ServerTaskTable)it.next();
					
					// handle delete tasks first...
					if (!deleteTask(conn, serverTask)) {
						addServerTaskById(serverTask.getTaskId(), serverTask);
						m_log.debug("ServerTask: \n"+ serverTask.toString());
					}
				}
			} else {
				m_log.warn("No Server Tasks available in the ePO database.");
			}
		} catch (Exception e) {
			throw new SchedulerException("Load Existing Scheduled Tasks failed: "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Deletes a scheduled task (JobDetail) if the modif_state is set to MODIF_DELETE (3)
	 * @param conn The database connection to use for deletes
	 * @param serverTask The servertask to check for deletion
	 * @return True if the scheduled task was deleted, false otherwise
	 * @throws Exception Thrown if a problem occurs updating the database or with the scheduler
	 */
	private boolean deleteTask(Connection conn, ServerTaskTable serverTask) 
		throws Exception {
		boolean deleted = false;
		
		// handle delete tasks first...
		if (serverTask.getModifState() == SchedulerEngine.MODIF_DELETE) {
			// this task is marked for deletion, so remove it from the scheduler if possible
			// and then delete it from the database
			deleteTask(serverTask.getTaskId());
			deleted = true;
			
			// remove the task from ServerTask table...
			PreparedStatement ps = conn.prepareStatement("delete from ServerTask where AutoID = ?");
			ps.setInt(1, serverTask.getTaskId());
			ps.executeUpdate();
			ps.close();
			
			// remove all the task settings for the task being removed...
			ps = conn.prepareStatement("delete from ServerTaskSetting where ParentID = ?");
			ps.setInt(1, serverTask.getTaskId());
			ps.executeUpdate();
			ps.close();
			
			conn.commit();
			
			m_log.debug("Deleting task ("+ serverTask.getTaskId() +"): "+ serverTask.toString());
		}
		return deleted;
	}
	
	/**
	 * Deletes a Scheduled task (JobDetail)
	 * @param taskId Task's ID that corresponds to its JobDetail's name.
	 * @return True on success, false otherwise.
	 * @throws Exception If the job can't be deleted - will throw a SchedulerException.
	 */
	private boolean deleteTask(int taskId) 
		throws Exception {
		m_log.debug("Deleting task: "+ taskId);
		// delete the task from the scheduler if the task exists...
		boolean deleted = scheduler.deleteJob(Integer.toString(taskId), DEFAULT_EPO_GROUP);
		m_log.debug("Did Delete: "+ deleted);
		return deleted;
	}

	/**
	 * Adds a ServerTask to the m_serverTaskByIdMap.
	 * @param taskId
	 * @param serverTask
	 */
	private void addServerTaskById(int taskId, ServerTaskTable serverTask) {
		// Keys are Integer objects, so every lookup must wrap the id the same way.
		m_serverTaskByIdMap.put(new Integer(taskId), serverTask);
	}

	/**
	 * Get the collection of server tasks.
	 * @return Collection of ServerTaskTable objects
	 */
	public Collection getServerTasks() {
		// This returns the map's live values view, so its contents change when the task map is
		// reloaded.
		return m_serverTaskByIdMap.values();
	}
	
	/**
	 * Get a ServerTaskTable for a particular task's id.
	 * @param taskId ServerTask's id that corresponds to its JobDetail's name.
	 * @return ServerTaskTable object were ServerTaskTable.getTaskId() == taskId
	 */
	private ServerTaskTable getServerTaskById(int taskId) {
		return (ServerTaskTable)m_serverTaskByIdMap.get(new Integer(taskId));
	}
	
	/**
	 * Loads the server task setting map into memory for all settings of a particular task.
	 * @param taskId
	 * @throws SchedulerException
	 */
	private void loadServerTaskSettingMap(int taskId) 
		throws SchedulerException {
		Connection conn = null;
		try {
			conn = getDatabase().getConnection();
			
			// load the ServerTaskSetting map...
			loadServerTaskSettingMap(conn, taskId);
		} catch (Exception e) {
			throw new SchedulerException("Load Existing Scheduled Tasks failed: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}
	}
	
	/**
	 * Loads the server task setting map into memory for all settings of a particular task.
	 * @param taskId
	 * @throws SchedulerException
	 */
	private void loadServerTaskSettingMap(Connection conn, int taskId) 
		throws SchedulerException {
		try {
			// remove the old settings if present...
			m_serverTaskSettingMap.remove(new Integer(taskId));
			
			Collection serverTaskSettings = ServerTaskSettingTable.getByTaskId(conn, taskId);
			m_log.debug("Number of settings for "+ taskId +": "+ serverTaskSettings.size());
			if (serverTaskSettings != null) {
				m_serverTaskSettingMap.put(new Integer(taskId), serverTaskSettings);
			} else {
				m_log.error("Failed to read the ePO database.  No settings found.");
			}
		} catch (Exception e) {
			throw new SchedulerException("Load Existing Scheduled Tasks failed: "+ e.getMessage(), e);
		}
		
	}
	
	/**
	 * Gets the server tasks setting for a a particular task's id
	 * @param taskId
	 * @return Collection of ServerTaskSettingTable objects for the task
	 */
	private Collection getServerTaskSetting(int taskId) {
		return (Collection)m_serverTaskSettingMap.get(new Integer(taskId));
	}
	

	/**
	 * Creates the TaskDetail model objects for Quartz quartz scheduler from the ePO server tasks.
	 * @throws SchedulerException
	 */
	private void scheduleExistingTasks() throws SchedulerException {
		m_log.debug("Creating Scheduleable Tasks");

		Iterator itServerTask = m_serverTaskByIdMap.keySet().iterator();
		while (itServerTask.hasNext()) {
			Integer taskId = (Integer)itServerTask.next();
			// Only tasks that were already unchanged are scheduled here. handleModifState
			// schedules new and changed tasks itself and returns their original state, so they are
			// not scheduled a second time.
			if (MODIF_UNCHANGED == handleModifState(taskId)) {
				scheduleTask(taskId.intValue());
			}
		}
		
		// Logging and debugging...
		dumpJobsAndTriggers(null);
	}

	public void reloadAllServerTasks() throws SchedulerException {
		// A Quartz scheduler cannot be restarted after shutdown, so initialize builds a new one
		// and reloads every task from the database.
		shutdown();
		initialize();
	}
	
	/**
	 * Schedules, reschedules or deletes a task according to its modif state.
	 * @param taskId ID of the server task to handle
	 * @return The modif state the task had before handling
	 */
	private int handleModifState(Integer taskId) throws SchedulerException {
		// handle delete tasks first...
		ServerTaskTable serverTask = (ServerTaskTable)m_serverTaskByIdMap.get(taskId);
		int originalModifState = serverTask.getModifState();
		
		if (serverTask.getModifState() == MODIF_UNCHANGED) {
			// this server task is unchanged, nothing to do.
			return originalModifState;
		}
		
		if (serverTask.getModifState() == MODIF_NEW || serverTask.getModifState() == MODIF_SCHEDULE_CHANGED) {
			// we have a new server task or a server task that needs its schedule updated...
			// load the task setting maps so we can do some re-schedules...
			loadServerTaskSettingMap(taskId.intValue());
			
			TaskDetail task = createTaskDetail(taskId);
			if (serverTask.getModifState() == MODIF_SCHEDULE_CHANGED) {
				// we are rescheduling this task, so we want to clear the next_run_time
				// so that RunIfMissed actions and IMMEDIATE schedules can be handled when
				// we rescheschedule the task...
				if ("NEVER".equals(serverTask.getNextRunTime())) {
					// This only changes the in-memory row; the update below persists it. With 0
					// instead of NEVER, scheduleTask no longer skips an Immediate schedule or a
					// finished Once schedule, so a changed task can fire again.
					serverTask.setNextRunTime("0");
				}
				
				// if this task already exists, this will delete it in preperation for a reschedule
				try {
					deleteTask(task.getTaskId());
				} catch (Exception e) {
					// log only, the task may not be present in the scheduler...
					m_log.error("Unable to delete existing scheduled task: "+ e.getMessage(), e);
				}
			}
			Connection conn = null;
			try {
				conn = getDatabase().getConnection();
				serverTask.setModifState(MODIF_UNCHANGED);
				// The modif state and any NEVER-to-0 change are written here, before scheduleTask,
				// because scheduleTask reads the next run time back from the database rather than
				// from this object. If scheduleTask then throws, the row already says unchanged,
				// and later loads will not pick the task up again.
				serverTask.update(conn);
				conn.commit();
			} catch (Exception e) {
				throw new SchedulerException("Problem updating Server Tasks: "+ e.getMessage(), e);
			} finally {
				DatabaseUtil.close(conn);
			}

			// finally schedule the task...
			scheduleTask(task);
		} else if (serverTask.getModifState() == MODIF_DELETE) {
			Connection conn = null;
			try {
				m_log.debug("In handleModifState, trying to delete...");
				conn = getDatabase().getConnection();
				boolean deletedTask = deleteTask(conn, serverTask);
				m_log.debug("In handleModifState, deleting task "+ serverTask.getTaskId() +": "+ deletedTask);
			} catch (Exception e) {
				throw new SchedulerException("Unable to delete task: "+ e.getMessage(), e);
			} finally {
				DatabaseUtil.close(conn);
			}
		}
		
		// return the original state of the task...
		return originalModifState;
	}
	
	/**
	 * Loads the ServerTask and setting maps and then schedule any new or modified tasks.
	 * @throws Exception
	 */
	public void loadNewOrChangedServerTasks() 
		throws Exception {
		// The reload also deletes tasks marked for deletion. Every remaining task then goes
		// through handleModifState, which leaves unchanged tasks alone.
		loadServerTaskMap();

		Iterator itServerTask = m_serverTaskByIdMap.keySet().iterator();
		while (itServerTask.hasNext()) {
			Integer taskId = (Integer)itServerTask.next();
			handleModifState(taskId);
		}

		// Logging and debugging...
		dumpJobsAndTriggers(null);
	}
	
	/**
	 * Utility method to dump scheduled jobs and triggers. 
	 * @param writer Writer to write out debug
	 */
	private void dumpJobsAndTriggers(PrintWriter writer) {
		// Logging and debugging...
		if (m_log.isDebugEnabled() || writer != null) {
			try {
				StringBuffer sb = new StringBuffer();
				String jobNames[] = scheduler.getJobNames(DEFAULT_EPO_GROUP);
				if (jobNames == null || jobNames.length == 0) {
					m_log.debug("No jobs!\n");
				} else {
					for (int j = 0; j < jobNames.length; j++) {
						JobDetail jobDetail = scheduler.getJobDetail(jobNames[j], DEFAULT_EPO_GROUP);
						sb.append("\nTaskName: ").append(jobDetail.getJobDataMap().getString("NAME"));
						sb.append("\n  TaskID: ").append(jobDetail.getJobDataMap().getString("TASKID"));
						
						Trigger triggers[] = scheduler.getTriggersOfJob(jobNames[j], DEFAULT_EPO_GROUP);
						if (triggers != null && triggers.length != 0) {
							for (int t=0; t<triggers.length; t++) {
								sb.append("\n  Schedule: ").append(triggers[t].getName());
								sb.append("\n    StartTime:").append(triggers[t].getStartTime());
								sb.append("\n    EndTime:  ").append(triggers[t].getEndTime());
								sb.append("\n    NextTime: ").append(triggers[t].getNextFireTime());
								sb.append("\n    PrevTime: ").append(triggers[t].getPreviousFireTime());
							}
						} else {
							sb.append("\n  Not scheduled!");
						}

					}
					
					m_log.debug("Current scheduled tasks in SchedulerEngine memory:\n"+ sb.toString() +"\n");
				}
				if (writer != null) {
					writer.println(sb.toString());
				}
			} catch (Exception e) {
				m_log.debug("Job Info log creation failed... ", e);
				if (writer != null) {
					e.printStackTrace(writer);
				}
			}
		}
		
	}
	
	/**
	 * Utility method to debug running jobs
	 * @param writer The writer to write debug to.
	 */
	public void debug(PrintWriter writer) {
		dumpJobsAndTriggers(writer);
		
		try {
			// The writer must not be null. The lock keeps this listing from overlapping with
			// shutdown.
			synchronized (this) {
				List executingJobList = scheduler.getCurrentlyExecutingJobs();
				writer.println("Currently "+ executingJobList.size() +" ServerTasks are running...");
				for (Iterator it = executingJobList.iterator(); it.hasNext();) {
					JobExecutionContext jobExeCtx = (JobExecutionContext) it.next();
					Job job = jobExeCtx.getJobInstance();
					writer.println(" - Job: "+ job.toString());
				}
			}
		} catch (SchedulerException e) {
			e.printStackTrace(writer);
		}
		
	}
	
	/**
	 * Run a task identified by the taskId immediately.
	 * @param taskId TaskId to be run immediately
	 * @throws SchedulerException If the task can't be run and/or an exception occurred
	 */
	public void runTaskNow(int taskId) 
		throws SchedulerException {
		TaskDetail task = createTaskDetail(taskId);
		JobDetail jobDetail = getSchedulerJobDetail(task);
		
		// flag this jobDetail as a run now request.
		jobDetail.getJobDataMap().put("RUNNOW", "true");
		// Quartz's job store hands out copies of its JobDetails, so the settings just read and
		// the RUNNOW flag reach the task only once the copy is stored back.
		scheduler.addJob(jobDetail, true);

		// only set a single run once for the scheduler engine...
		Immediate schedule = new Immediate();

		// Only the first trigger of the Immediate schedule is used, bound to the task's job.
		// Unlike scheduleTask, this does not update the stored next run time.
		Trigger trigger = (Trigger)schedule.getTriggers().iterator().next();
		// set the trigger's job name to the task name and job group...
		trigger.setJobName(Integer.toString(taskId));
		trigger.setJobGroup(jobDetail.getGroup());
		
		m_log.debug("RunTaskNow: Scheduling and adding immediate trigger for "+ jobDetail.getName() +" - "+ task.getName());
		scheduler.scheduleJob(trigger);
	}

	/**
	 * Given a taskId, creates a TaskDetail object for scheduling with Quartz
	 * @param taskId TaskId to use for creation of the TaskDetail object
	 * @return TaskDetail that is ready for scheduling in quartz
	 * @throws SchedulerException If an error occurs loading or building the TaskDetail.
	 */
	public TaskDetail createTaskDetail(int taskId) 
		throws SchedulerException {
		TaskDetail task = new TaskDetail();
		
		// get the task from the ePO ServerTask table...
		ServerTaskTable serverTask = getServerTaskById(taskId);
		// A cache miss reloads the whole task map once, which also deletes tasks marked for
		// deletion, and then gives up. The task type lookup below follows the same rule.
		if (serverTask == null) {
			loadServerTaskMap();
			serverTask = getServerTaskById(taskId);
			if (serverTask == null) {
				throw new SchedulerException("Unable to find task with associated taskId: "+ taskId);
			}
		}

		// get the task type info from the associated ServerTaskType table entry...
		ServerTaskTypeTable serverTaskType = getServerTaskType(serverTask.getTaskTypeCode());
		if (serverTaskType == null) {
			loadServerTaskTypeMap();
			serverTaskType = getServerTaskType(serverTask.getTaskTypeCode());
			if (serverTaskType == null) {
				throw new SchedulerException("Unable to find task type with associated taskTypeCode: "+ serverTask.getTaskTypeCode());
			}
		}
		
		// update the task detail with information derived from the ServerTaskType table...
		task.setCommand(serverTaskType.getCommand());
		task.setName(serverTask.getServerTaskName());
		task.setTaskTypeCode(serverTask.getTaskTypeCode());
		task.setServerTask(serverTaskType.getJavaClass());
		task.setTaskTypeName(serverTaskType.getServerTaskTypeName());
		task.setTaskId(serverTask.getTaskId());
		task.setFlags(serverTaskType.getFlags());
		
		// get the parameters associated with the serverTask...
		loadServerTaskSettingMap(taskId);
		task.updateParameters(extractParametersFromServerTaskSetting(getServerTaskSetting(taskId)));
		
		return task;
	}
	
	/**
	 * Schedule a task with Quartz.
	 * @param taskId Task id to be scheduled
	 * @throws SchedulerException If a problem occurs during scheduling
	 */
	public void scheduleTask(int taskId) 
		throws SchedulerException {
		scheduleTask(createTaskDetail(taskId));
	}

	/**
	 * Builds the parameter map from a task's settings.
	 * @param taskSettingColl Collection of ServerTaskSettingTable objects
	 * @return Map of (key)"section.setting", (value)"settingStringValue"
	 */
	private Map extractParametersFromServerTaskSetting(Collection taskSettingColl) {
		Map parms = new HashMap();
		
		Iterator it = taskSettingColl.iterator();
		while (it.hasNext()) {
			ServerTaskSettingTable taskSetting = (ServerTaskSettingTable)it.next();
			// Keys take the form "section.setting", e.g. section Main with setting Timeout gives
			// "Main.Timeout". If a key repeats, the last setting read wins.
			parms.put(taskSetting.getSectionName() +"."+ taskSetting.getSettingName(), taskSetting.getSettingValue());
		}
		
		return parms;
	}
	
	/**
	 * Gets the Quartz JobDetail for a task, creating and adding it to the scheduler if needed
	 * @param task Task to get the JobDetail for
	 * @return JobDetail The JobDetail updated with the task's parameters
	 */
	private JobDetail getSchedulerJobDetail(TaskDetail task) 
		throws SchedulerException {
		// see if there is an existing JobDetail associated with the TaskDetail
		JobDetail schedulerJobDetail = scheduler.getJobDetail(Integer.toString(task.getTaskId()), DEFAULT_EPO_GROUP);
		if (schedulerJobDetail == null) {
			// if there was not a JobDetail for this task, create one and add it to the scheduler...
			m_log.debug("Creating new JobDetail for task ("+ task.getTaskId() +"): "+ task.getName());
			
			Class jobClass = null;
			try {
				jobClass = Class.forName(task.getServerTask());
			} catch (ClassNotFoundException e) {
				// assume unknown task
				jobClass = UnknownTask.class;
				m_log.error("Unable to find class \""+ task.getServerTask() +"\": "+ e.getMessage(), e);
			} catch (NullPointerException e) {
				// assume unknown task
				jobClass = UnknownTask.class;
				m_log.error("No class found for task: \""+ task.getName() +"\": "+ e.getMessage(), e);
			} catch (Exception e) {
				String errStr = null;
				if (task == null) {
					errStr = "TaskDetail is null!"; 
				} else {
					errStr = "Unable to create task "+ task.getName() +"("+ task.getServerTask() +"): "+ e.getMessage();
				}
				m_log.error(errStr, e);
				throw new SchedulerException(errStr, e);
			}
			
			schedulerJobDetail = new JobDetail(Integer.toString(task.getTaskId()), DEFAULT_EPO_GROUP, jobClass);
			
			// add the parameter map to the JobDataMap
			m_log.debug("Add ServerTask: "+ task);
			
			// update the new JobDetail with parameters from the TaskDetail
			updateJobDetail(schedulerJobDetail, task);

			// adde the job (JobDetail) to the scheduler
			scheduler.addJob(schedulerJobDetail, true);
		} else {
			// update the JobDetail (and therefore its JobDataMap) with the parameters from the TaskDetail
			updateJobDetail(schedulerJobDetail, task);
			
			m_log.debug("Using existing JobDetail (w/ updated params) for task ("+ task.getTaskId() +"): "+ task.getName());
		}
		
		return schedulerJobDetail;
	}
	
	/**
	 * Updates the JobDetail that was associated with the Scheduler with the parameters from the TaskDetail 
	 * @param jobDetail JobDetail to be updated
	 * @param taskDetail TaskDetail to update from
	 */
	private void updateJobDetail(JobDetail jobDetail, TaskDetail taskDetail) {
		// updates to jobDetail come in three flavors:
		// (1) parameter values of the ServerTask
		// (2) server task command string
		// (3) parameter values of the ServerTaskType
		
		// update type (1) - the associated parameter values of the ServerTask
		jobDetail.getJobDataMap().putAll(taskDetail.getParameters());
		
		// update type (2)  - server task command string
		jobDetail.getJobDataMap().put("COMMAND", 						taskDetail.getCommand());
		jobDetail.getJobDataMap().put("NAME", 						taskDetail.getName());

		// update type (3) - the associated parameter values of the ServerTaskType
		jobDetail.getJobDataMap().put("TASKTYPECODE", 				taskDetail.getTaskTypeCode());
		jobDetail.getJobDataMap().put("TASKTYPENAME", 				Integer.toString(taskDetail.getTaskTypeName()));
		jobDetail.getJobDataMap().put("TASKID", 						Integer.toString(taskDetail.getTaskId()));
		jobDetail.getJobDataMap().put("FLAGS", 						taskDetail.getFlags());
	}
	
	/**
	 * Add a scheduled task to Quartz, setup and schedule the task for the next run and then schedule it.
	 * @param task Task to launch and schedule
	 * @throws SchedulerException If an error occurs during the process of scheduling the task
	 */
	public void scheduleTask(TaskDetail task) 
		throws SchedulerException {
		// create/get the Quartz JobDetail for the scheduler.
		JobDetail schedulerJobDetail = getSchedulerJobDetail(task);
		
		Date nextRunTime = null;
		String nextRunTimeStr = getNextRunTimeString(task.getTaskId());
		m_log.debug("Task ("+ task.getTaskId() +") "+ task.getName() +" - NextRunTime: \""+ nextRunTimeStr +"\"");
		nextRunTime = SchedulerUtil.getDate(nextRunTimeStr);
		boolean scheduledOnce = false;
		// A stored time in the past, e.g. from downtime, gets one extra Once run if the task
		// allows it. With a delay of 5 minutes, the start is now + 5 * 60000 = 300000 ms. The long
		// literal keeps the product in long arithmetic.
		if (nextRunTime != null && task.isRunIfMissed() && nextRunTime.before(new Date())) {
			// we have missed running this schedule (it's set to run in the past - maybe at system initialization time).
			// we want to now schedule a run sometime in the near future (if it is set to do so):
			//   task.getRunIfMissedDelayMins() minutes from now in the future...
			Once schedule = new Once();
			// The delay is given in minutes and converted to milliseconds here.
			long startTime = new Date().getTime() + (task.getRunIfMissedDelayMins() * 60000L);
			schedule.setStartTime(new Date(startTime));
			
			m_log.debug("RunMissed: new Once trigger and scheduling new job for "+ schedulerJobDetail.getName() +" - "+ task.getName());
			Trigger trigger = (Trigger)schedule.getTriggers().iterator().next();
			// set the trigger's job name to the task name and job group...
			trigger.setJobName(Integer.toString(task.getTaskId()));
			trigger.setJobGroup(schedulerJobDetail.getGroup());
			scheduler.scheduleJob(trigger);
			
			// mark so we don't continue loop about creating a Once schedule
			// for a Once task.
			scheduledOnce = true;
		}
		
		Schedule schedule = SchedulerUtil.createSchedule(task);
		// Without a schedule, nothing is added and the stored next run time is left unchanged.
		if (schedule == null) {
			m_log.error("No Schedule found for Task: "+ task.getName());
		} else {
			if (schedule.isEnabled()) {
				// A stored NEVER on an Immediate schedule means the task is not started again on
				// every load. Here nextRunTime keeps the value parsed from the stored string.
				if ("NEVER".equals(nextRunTimeStr) && schedule instanceof Immediate) {
					m_log.info("Immediate Schedule has a next run time of NEVER, will not schedule this task: "+ task.getName());
				} else {
					boolean shouldSchedule = true;
					if ("NEVER".equals(nextRunTimeStr) && schedule instanceof Once) {
						if (schedule.getStartTime().before(new Date())) {
							// we've run this at least once and are finished.
							m_log.info("Once schedule has a next run time in the past, will not schedule this task: "+ task.getName());
							shouldSchedule = false;
						}
					} else if (schedule instanceof Once && scheduledOnce) {
						m_log.info("Once schedule was already scheduled due to RunIfMissed, don't schedule again...");
						shouldSchedule = false;
					} 

					if (shouldSchedule) {
						// For Immediate schedules set the start time of the trigger at schedule time...
						if (schedule instanceof Immediate) {
							// An Immediate schedule always starts at the moment it is scheduled,
							// whatever start time it was built with.
							schedule.setStartTime(new Date());
						}
						
						m_log.debug("Found Schedule: "+ schedule);
						// we have a schedule for the task, add it to the scheduler...
						List triggerList = schedule.getTriggers();
						for (Iterator it = triggerList.iterator(); it.hasNext();) {
							Trigger trigger = (Trigger)it.next();
							// set the trigger's job name to the task name and job group...
							trigger.setJobName(Integer.toString(task.getTaskId()));
							trigger.setJobGroup(schedulerJobDetail.getGroup());
							m_log.debug("Schedule: Adding associated trigger and scheduling "+ schedulerJobDetail.getName() +" - "+ task.getName());
							scheduler.scheduleJob(trigger);
						}

					}
					
					// get the next run time to put into the task table entry...
					nextRunTime = getNextRunTime(schedulerJobDetail);
				}
			} else {
				m_log.warn("Schedule is not enabled, no schedule created.");
				// just set the nextRunTime to null...
				nextRunTime = null;
			}
			m_log.debug("NextRunTime is: "+ nextRunTime);
			updateDatabaseWithNextRunTime(nextRunTime, task.getTaskId());
		}
	}
	
	/**
	 * Get the next run time (in string form) for the server task that corresponds bt taskId
	 * @param taskId ID of the server task to retrieve the next run time from
	 * @return String containing the next run time or null if no next run time
	 */
	private String getNextRunTimeString(int taskId) {
		String nextRunTime = null;
		Connection conn = null;
		try {
			conn = getDatabase().getConnection();
			ServerTaskTable toUpdate = ServerTaskTable.getByTaskId(conn, taskId);
			nextRunTime = toUpdate.getNextRunTime();
		} catch (SQLException e) {
			m_log.error("Unable to update NextRunTime: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}
		
		return nextRunTime;
	}
	
	/**
	 * Get the the next run time for the job's triggers
	 * @param jobDetail JobDetail whose triggers are checked for the next run time
	 * @return Date containing the next run time or null if no next run time
	 */
	public Date getNextRunTime(JobDetail jobDetail) 
		throws SchedulerException {
		Date nextRunTime = null;
		Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
		m_log.debug("Number of triggers for job: "+ jobDetail.getJobDataMap().getString("NAME") +" - "+ triggers.length);
		for (int t=0; t<triggers.length; t++) {
			Trigger trigger = triggers[t];
			m_log.debug("Trigger: "+ trigger.getNextFireTime());
			Date triggerNext = trigger.getFireTimeAfter(new Date());
			m_log.debug(" FireTime after now: "+ triggerNext);
			
			// Keeps the earliest non-null fire time. For triggers next due at 10:00 and 09:30 the
			// result is 09:30. It stays null when no trigger fires after now.
			if (nextRunTime == null || (triggerNext != null &&  nextRunTime.after(triggerNext))) {
				nextRunTime = triggerNext;
			}
		}
		return nextRunTime;
	}
	
	/**
	 * Updates the database for a particular ServerTask with its new NextRunTime and Status
	 * @param nextRunTime The next run time for the task
	 * @param taskId The task's ID to be updated with the next run time and status
	 */
	public void updateDatabaseWithNextRunTime(Date nextRunTime, int taskId) {
		Connection conn = null;
		try {
			String nextRunTimeStr = null;
			int status = ServerTask.STATUS_WAITING;
			// A null time is stored as the text NEVER with status 0. scheduleTask and
			// handleModifState test for that exact string.
			if (nextRunTime != null) {
				nextRunTimeStr = SchedulerUtil.getString(nextRunTime); 
				status = ServerTask.STATUS_SCHEDULED;
			} else {
				nextRunTimeStr = ServerTask.SCHEDULE_DATE_NEVER;
				status = ServerTask.STATUS_WAITING;
			}
			m_log.debug("Updating DB with NextRunTime="+ nextRunTimeStr +"; Status="+ status);
			conn = getDatabase().getConnection();
			ServerTaskTable toUpdate = ServerTaskTable.getByTaskId(conn, taskId);
			toUpdate.setNextRunTime(nextRunTimeStr);
			toUpdate.setStatus(status);
			toUpdate.update(conn);
			
			conn.commit();
		} catch (SQLException e) {
			m_log.error("Unable to update NextRunTime: "+ e.getMessage(), e);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	/**
	 * Interrupts a running ServerTask
	 * @param taskId ID of the ServerTask to interrupt
	 * @throws SchedulerException If the task cannot be found, or is not running on a scheduler with interrupt turned on.
	 */
	public void interrupt(int taskId) 
		throws SchedulerException {
		scheduler.interrupt(Integer.toString(taskId), DEFAULT_EPO_GROUP);
	}

	/**
	 * Returns the underlying Quartz Scheduler
	 * @return Quartz Scheduler being used by this SchedulerEngine.
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}
	
	/**
	 * Returns the collection of all scheduled jobs and their associated JobDetail
	 * @return HashSet of all jobs and their JobDetail
	 * @throws SchedulerException If a problem occurs during the collection of the scheduled jobs
	 */
	public Collection getScheduledTasks() 
		throws SchedulerException {
		Set jobSet = new HashSet();
		// This covers every job group in the scheduler, not only DEFAULT_EPO_GROUP.
		String jobGroups[] = scheduler.getJobGroupNames();
		if (jobGroups == null) {
			return jobSet;
		}
		
		for (int g=0; g<jobGroups.length; g++) {
			String jobNames[] = scheduler.getJobNames(jobGroups[g]);
			if (jobNames == null) {
				continue;
			}
			
			for (int j = 0; j < jobNames.length; j++) {
				JobDetail jobDetail = scheduler.getJobDetail(jobNames[j], jobGroups[g]);
				jobSet.add(jobDetail);
			}
		}
		
		return jobSet;
	}

	/**
	 * Returns a HashSet of all triggers that are associated with a particular jobDetail 
	 * @param jobDetail JobDetail to get triggers for.
	 * @return HashSet of of Quartz trigger objects.
	 * @throws SchedulerException If a problem occurs during the collection of the triggers
	 */
	public Collection getTriggers(JobDetail jobDetail)
		throws SchedulerException {
		
		Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
		Set triggerSet = new HashSet();
		// A set does not keep the trigger order that Quartz returned.
		for (int t=0; t<triggers.length; t++) {
			triggerSet.add(triggers[t]);
		}
		
		return triggerSet;
	}
}
