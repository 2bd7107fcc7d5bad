package com.zenrivio.epo.webui.repoman;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskSettingTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskTable;
import com.zenrivio.epo.webui.scheduler.task.ServerTask;
import com.zenrivio.epo.webui.scheduler.task.ServerTaskLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Stores settings for the immediate replication task and runs the replication under a replication
 * lock.
 */
public class Replicate {
    private final Logger m_log = Logger.getLogger(this.getClass());



    //=========================================================================
    //=========================================================================
    public Replicate() {

    }


    //=========================================================================
    /**
     * this method does the actual replication
     *
     * @param isIncremental : whether the replication is incremental
     * @param strSettings : the site list, separated by pipes
     * @param propInfo_LastResult passed through to the native replication
     * @param propInfo_LastResultData passed through to the native replication
     * @param task task logger used to report the running status
     *
     * @return result code of the replication, 0 on success
     */
    public int RunTask(
        boolean  isIncremental,
        String   strSettings,
        String   propInfo_LastResult,
        String   propInfo_LastResultData,
        ServerTaskLogger task )
    {


        String msg = "Running Replicate task, settings:\r\n";
        msg += "   sitelist=" + strSettings+"\r\n";
        msg += "   incremental=" + isIncremental+"\r\n";
        m_log.debug(msg);

        int iError = -1;
        int lockError = -1;

        // Type 2 locks only the listed sites. On a conflict the lock returns non-zero, replication
        // is skipped, and that lock code becomes the result.
        lockError = RepositoryManager.singleton().m_RepoLock.LockRepository(
                RepoLock.REPOMAN_LOCK_REPLICATION, strSettings );

        //replicate only when the target sites could be locked for replication
        if ( lockError == 0 )
        {
            try {
                // Status logging failures are ignored so they never stop the replication.
                task.logStatus(ServerTask.STATUS_EXECUTING);
            }
            catch(Exception e) {}

            try {
                iError =
                    RepositoryManager.singleton().m_rmanJNI.DoReplication_JNI(
                            isIncremental,
                            strSettings,
                            propInfo_LastResult,
                            propInfo_LastResultData,
                            task);
            }
            finally {
                //unconditionally unlock
                RepositoryManager.singleton().m_RepoLock.UnlockRepository (
                        RepoLock.REPOMAN_LOCK_REPLICATION, strSettings );
            }
        }
        else
        {
            iError = lockError;
        }

        // This is set on both paths, so a waiter polling for -3500 also sees lock failures.
        RepositoryManager.singleton().m_iDebugLastReplicationResult = iError;

        m_log.debug("Replicate task returned "+iError);
        return iError;
    }


    private void AddOrUpdateTaskSetting(Connection sqlCon, int taskId,
                String section, String settingName, String settingValue ) throws SQLException
    {
        // Looks up the row by task id, section and name. An existing row is updated, so scheduling
        // again overwrites values instead of adding duplicates.
        ServerTaskSettingTable setting =
            new ServerTaskSettingTable();

        setting.setParentId(taskId);
        setting.setSectionName(section);
        setting.setSettingName(settingName);

        ServerTaskSettingTable oldSetting =
            (ServerTaskSettingTable)setting.getFromDatabase(sqlCon);

        if(oldSetting == null) {
            setting.setSettingValue(settingValue);
            setting.add(sqlCon);
        }
        else {
            oldSetting.setSettingValue(settingValue);
            oldSetting.update(sqlCon);
        }
    }

    private static final String STR_REPLICATE_NOW_TASKNAME = "__ReplicateNow";

    //=========================================================================
    /**
     * stores the settings in the immediate replication task and runs it now.
     *
     * @param bReplicationMethods : whether the replication is incremental
     * @param strSettings : the site list, separated by pipes
     *
     * @return 0 on success, otherwise the error code of the failed step
     */
    public int ScheduleImmediate(
        boolean bReplicationMethods,
        String strSettings)
    {
        boolean iError = false;

        String msg = "Scheduling Replicate task, settings:\r\n";
        msg += "   sitelist=" + strSettings+"\r\n";
        msg += "   incremental=" + bReplicationMethods+"\r\n";
        m_log.debug(msg);

        // Each step sets errorcode before it runs, so an exception leaves the code of the step
        // that failed. That is -3203 for the connection, -3202 for the lookup and settings, and
        // -3205 for starting the task.
        int errorcode = -3201;
        int taskId = -1;

        Connection con = null;
        try {
            //get connection
            errorcode = -3203;
            con = EpoCore.getEpoDb().getConnection();

            //find the identity of the task to be run
            errorcode = -3202;
            ServerTaskTable t = ServerTaskTable.getByTaskName(con, STR_REPLICATE_NOW_TASKNAME);
            taskId = t.getTaskId();
            // A negative id skips both storing and running, and the method then returns -3202.
            if(taskId >= 0) {
                AddOrUpdateTaskSetting(con, taskId, "Settings", "Enabled", "0");
                //
                //we have to put the supplied strSettings into the task
                //parameters list
                //the settings written are:
                //Replication>Incremental = 0/1
                //Settings>Enabled = 0/1
                //Sites>Count = 0...n
                //Sites>Site(n) = site_name
                //
                //strSettings contains the site list separated by pipes.

                //count the sites
                StringTokenizer tokener = new StringTokenizer(strSettings,"|");
                // StringTokenizer skips empty tokens, so "A||B" counts 2 and an empty list counts
                // 0. Count therefore matches the Site entries written below.
                int count = tokener.countTokens();
                m_log.debug("Immediate Replication - Site count: "+count);
                AddOrUpdateTaskSetting(con, taskId, "Sites", "Count", new Integer(count).toString());

                int i = 0;
                while(tokener.hasMoreTokens()) {
                    // Names are 1-based: Site1, Site2, and so on.
                    String name = "Site"+(++i);
                    String site = tokener.nextToken();
                    m_log.debug("Immediate Replication - "+name+": "+site);
                    AddOrUpdateTaskSetting(con, taskId, "Sites", name, site);
                }
                if(count != i) {
                    m_log.error("Error, count of sites not equal to count of "+
                        "sites stored for replication task");
                }

                //mark as incremental as supplied
                AddOrUpdateTaskSetting(con, taskId, "Replication", "Incremental", bReplicationMethods ? "1" : "0");


                //wrap up and disconnect
                con.commit();

                //creation ended successfully
                iError = true;

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            iError = false;
        }
        finally {
            DatabaseUtil.close(con);
        }

        try {
            //run the task whose settings we have just stored
            if(iError) {
                // This runs only after every setting was written and committed. errorcode becomes
                // 0 only if runTaskNow returns without throwing.
                errorcode = -3205;

                SchedulerEngine.singleton().runTaskNow(taskId);

                //success
                errorcode = 0;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            iError = false;
        }
        return ( errorcode );
    }
}
