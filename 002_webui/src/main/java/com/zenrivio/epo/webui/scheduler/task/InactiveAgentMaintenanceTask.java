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

				// Five positional parameters, bound in this order below: task id, current date,
				// days lapse, action, group name.
				String sqlCmd = "{call SP_DeadAgentRemoval(?, ?, ?, ?, ?)}";

				// A non-numeric task id fails here, before the call; the finally block still
				// closes the connection.
				int nParam1 = Integer.parseInt(getTaskId());
				String strParam2 = SchedulerUtil.getString(new Date());
				String strParam3 = getTaskSetting("Param0001", "DaysLapse");
				String strParam4 = getTaskSetting("Param0002", "Action");
				String strParam5 = getTaskSetting("Param0003", "GroupName");

				// Prepare the statement
				CallableStatement cs = con.prepareCall(sqlCmd);
				cs.setInt(1, nParam1);
				cs.setString(2, strParam2);
				cs.setString(3, strParam3);
				cs.setString(4, strParam4);
				cs.setString(5, strParam5);

				m_log.debug("Executing StoredProcedure: " + sqlCmd + "\n" + 
						    "TaskID   : " + nParam1 + "\n" +
						    "Date     : " + strParam2 + "\n" +
						    "DaysLapse: " + strParam3 + "\n" +
						    "Action   : " + strParam4 + "\n" +
						    "GroupName: " + strParam5);

				// Execute...
				cs.execute();

				// Cleanup
				cs.close();
				// Committed only after execute returns, so an exception skips the commit.
				con.commit();

			} catch (Exception e) {
				e.printStackTrace();
				// Wrapped here, then wrapped again by the outer catch as ServerTaskException.
				SchedulerException ex = new SchedulerException("Problem executing InactiveAgentMaintenance Task: " + e.getMessage(), e);
				throw ex;
				
			} finally {
				// Runs on success and failure alike.
				DatabaseUtil.close(con);
			}
		} 
		catch(Exception e) {
			throw new ServerTaskException(e);
		}
	}


}
