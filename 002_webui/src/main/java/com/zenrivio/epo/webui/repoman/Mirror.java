/*
 * Runs a repository mirror through a native call under the repository mirror lock, and schedules
 * an immediate run of the __MirrorNow scheduler task. RunTask returns the native result, or the
 * lock result when locking fails, and records it in RepositoryManager. ScheduleImmediate writes
 * the mirror settings into that task's setting rows and commits them. It closes the connection,
 * and only then asks the scheduler to run the task, returning a negative code for the step that
 * failed or 0 on success.
 */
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

import org.apache.log4j.Logger;

public class Mirror {
  private final static String STR_MIRROR_NOW_TASKNAME="__MirrorNow";
  private final Logger m_log =  Logger.getLogger (getClass());

  public int RunTask(String MirrorSiteName, String TargetBranch, boolean bLegacySupport,
                     boolean bMoveToPrevBranch, String ListOfSitesToCopyOut, String TargetBranchFilename, ServerTaskLogger serverTaskLogger) {
    int ret = -1;
    int ilockres = -1;

    String msg="Running Mirror task, settings:\r\n"+
      "   source=" + MirrorSiteName + "\r\n"+
      "   targetbranch=" + TargetBranch + "\r\n"+
      "   legacysupport=" + bLegacySupport +"\r\n"+
      "   movetoprevious=" + bMoveToPrevBranch +"\r\n";

    m_log.debug(msg);
    // try to acquire the repository lock
    ilockres=RepositoryManager.singleton().m_RepoLock.LockRepository(RepoLock.REPOMAN_LOCK_MIRROR);
    // Any nonzero lock result is passed back as ret, so callers see lock failures through the same
    // return value as mirror errors.
    if (ilockres==0) {
	    // report the task as running
	    try {
	    	// A status-report failure must not escape here, because the try/finally that releases
	    	// the lock starts only below.
	    	serverTaskLogger.logStatus(ServerTask.STATUS_EXECUTING);
	    } catch (Exception e){
	      // silent exception
	    }
      try {
      ret=RepositoryManager.singleton().m_rmanJNI.DoMirror_JNI(
        MirrorSiteName,
        TargetBranch,
        bLegacySupport,
        bMoveToPrevBranch,
        ListOfSitesToCopyOut,
        TargetBranchFilename,
        serverTaskLogger);
      } finally {
      // Runs even if the native mirror throws, so the lock is released.
      RepositoryManager.singleton().m_RepoLock.UnlockRepository(RepoLock.REPOMAN_LOCK_MIRROR);
      }
    }
    else {
      ret=ilockres;
    }

    m_log.debug("Mirror task returned "+ret);
    RepositoryManager.singleton().m_iDebugLastMirrorResult = ret;
    return ret;
  }

  /**
   * Looks up the row by parent task id, section and setting name; inserts a new row with the value
   * when none is found, otherwise updates the found row's value.
   */
  private void AddOrUpdateTaskSetting(Connection connection, int parentId, String sectionName, String settingName, String settingValue) throws SQLException  
  {
  	ServerTaskSettingTable sts= new ServerTaskSettingTable();
  	sts.setParentId(parentId);
  	sts.setSectionName(sectionName);
  	sts.setSettingName(settingName);
  	ServerTaskSettingTable ret=(ServerTaskSettingTable)sts.getFromDatabase(connection);
  	if (ret==null) {
  		sts.setSettingValue(settingValue);
  		sts.add(connection);
  	} else {
  		ret.setSettingValue(settingValue);
  		ret.update(connection);
  	}
  }
  
  
  public int ScheduleImmediate(String MirrorSiteName, String TargetBranch, boolean bLegacySupport,
			       boolean bMoveToPrevBranch) {
  boolean bOK=false;
  String msg="Scheduling RunNow Mirror task, settings:\r\n"+
    "   source=" + MirrorSiteName + "\r\n"+
    "   targetbranch=" + TargetBranch + "\r\n"+
    "   legacysupport=" + bLegacySupport +"\r\n"+
    "   movetoprevious=" + bMoveToPrevBranch +"\r\n";

    m_log.debug(msg);

    int iTaskID=-1;
    final int ERR_CREATETABLEOBJECT=-3301;
    final int ERR_GETTASKID=-3302;  
    final int ERR_DBCONNECTION=-3303;  
    final int ERR_UPDATESETTINGS=-3304;  
    final int ERR_RUNTASKNOW=-3305;  
    
    // iError is set before each step, so the return value names the step that failed; if
    // getByTaskName throws, returns null, or yields a negative id, for example, -3302 is returned.
    int iError=ERR_CREATETABLEOBJECT;
    Connection connection = null;
    try {
      iError=ERR_DBCONNECTION;
      connection = EpoCore.getEpoDb().getConnection();
      // get current task ID
      iError=ERR_GETTASKID;
      iTaskID=(ServerTaskTable.getByTaskName(connection, STR_MIRROR_NOW_TASKNAME)).getTaskId();
      if (iTaskID>=0) {
        // update job settings
        iError=ERR_UPDATESETTINGS;
        AddOrUpdateTaskSetting(connection, iTaskID, "Settings", "Enabled", "0");
        AddOrUpdateTaskSetting(connection, iTaskID, "Mirror", "MirrorSiteName", MirrorSiteName);
        AddOrUpdateTaskSetting(connection, iTaskID, "Mirror", "TargetBranch", TargetBranch);
        AddOrUpdateTaskSetting(connection, iTaskID, "Mirror", "LegacySupport", (bLegacySupport!=false)?"1":"0");
        AddOrUpdateTaskSetting(connection, iTaskID, "Mirror", "MoveToPrevBranch", (bMoveToPrevBranch!=false)?"1":"0");
        // An exception in any of the five writes skips this commit and leaves bOK false, so the
        // task is not run and -3304 is returned.
        connection.commit();
        bOK=true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
     DatabaseUtil.close(connection);
    }

    // The run request is made only after the settings were committed and the connection closed;
    // success here is the only path that returns 0.
    try {
      if (bOK) {
      iError=ERR_RUNTASKNOW;
      SchedulerEngine.singleton().runTaskNow(iTaskID);
      iError=0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return iError;
  }
}
