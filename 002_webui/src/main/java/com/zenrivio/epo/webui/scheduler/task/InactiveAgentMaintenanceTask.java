/*
 * Calls the SP_DeadAgentRemoval stored procedure with the task id, the current date as text and
 * three values read from the task's settings, then commits. The connection comes from the core
 * database and is closed in the finally block whatever the outcome. Any failure is first turned
 * into a SchedulerException carrying the original message and then wrapped in ServerTaskException.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class InactiveAgentMaintenanceTask extends ServerTask {
	private Logger m_log = Logger.getLogger(InactiveAgentMaintenanceTask.class);

	public void executeTask() throws ServerTaskException {
		try {
			Connection con = null;
			try {
				// Open a database connection
				con = EpoCore.getEpoDb().getConnection();

				String sqlCmd = "{call SP_DeadAgentRemoval(?, ?, ?, ?, ?)}";

				// The task id must be numeric; a non-numeric id throws before the statement is
				// prepared and ends up as ServerTaskException.
				int nTaskId = Integer.parseInt(getTaskId());
				String strCurrentDate = SchedulerUtil.getString(new Date());
				String strDaysLapse = getTaskSetting("Param0001", "DaysLapse");
				String strAction = getTaskSetting("Param0002", "Action");
				String strGroupName = getTaskSetting("Param0003", "GroupName");

				// Prepare the statement
				CallableStatement cs = con.prepareCall(sqlCmd);
				cs.setInt(1, nTaskId);
				cs.setString(2, strCurrentDate);
				cs.setString(3, strDaysLapse);
				cs.setString(4, strAction);
				cs.setString(5, strGroupName);

				m_log.debug("Executing StoredProcedure: " + sqlCmd + "\n" + 
						    "TaskID   : " + nTaskId + "\n" +
						    "Date     : " + strCurrentDate + "\n" +
						    "DaysLapse: " + strDaysLapse + "\n" +
						    "Action   : " + strAction + "\n" +
						    "GroupName: " + strGroupName);

				// Execute...
				cs.execute();

				// Cleanup
				cs.close();
				// The commit comes after execute so the procedure's changes persist on this
				// connection; an exception at any earlier step skips it.
				con.commit();

			} catch (Exception e) {
				e.printStackTrace();
				throw new SchedulerException("Problem executing InactiveAgentMaintenance Task: " + e.getMessage(), e);
				
			} finally {
				DatabaseUtil.close(con);
			}
		} 
		catch(Exception e) {
			throw new ServerTaskException(e);
		}
	}


}
