/*
 * Queues background rebuilds of the agent package through a synchronized native call, and limits
 * how many requests can be queued or running. RunOnce raises a counter under m_countLock and
 * schedules a task on a fresh non-daemon Timer. The task calls the native method, lowers the
 * counter under the same lock, and cancels the timer.
 */
package com.zenrivio.epo.webui.repoman;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class AgentPackage {
  private final Logger  m_log = Logger.getLogger (getClass());
  Timer m_timerOnce;
  int iRunningCount=0;
  private final Object m_countLock = new Object();

  public synchronized native boolean InitAgentPackage_JNI(boolean dobackgroundUpdate);
  
  
  // if no request is already queued, will create a task to update agent package
  // in the background
  public void RunOnce()
  {
	  synchronized (m_countLock)
	  {
	  // Because the native call is synchronized, one rebuild can run while a second waits; at a
	  // count of 2 a third request is dropped.
	  if (iRunningCount< 2)
	  {
		    m_log.debug("Creating RunOnce task for creating agent package");
		    iRunningCount++;
		    m_timerOnce = new Timer(false);
		    m_timerOnce.schedule(new AgentPackageTask(), 0);
	  }
	  else
	  {
		  m_log.debug("Agent package request already queued waiting for another to finish, discarding this request");
	  }
	  }
  }

  class AgentPackageTask extends TimerTask{;
  public void run() {
	  m_log.debug("Running CreateAgentPackage background request");
	  InitAgentPackage_JNI(true);
	  synchronized (m_countLock)
	  {
		  iRunningCount--;
	  }
	  m_timerOnce.cancel();
  }
  }



  
}
