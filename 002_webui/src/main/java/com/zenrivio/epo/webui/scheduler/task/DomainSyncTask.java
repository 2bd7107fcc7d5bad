/*
 * Hands this scheduled task's id, parsed as an integer, to the native domain sync routine; a
 * non-numeric id or any error from that call surfaces as ServerTaskException.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.common.server.ServerNative;

import org.apache.log4j.Logger;

public class DomainSyncTask extends ServerTask {
	Logger m_log = Logger.getLogger(DomainSyncTask.class);

	public void executeTask() throws ServerTaskException {

        m_log.info("Executing domain sync task");
		try {
            ServerNative.processDomainSyncTask(new Integer(getTaskId()));
        } 
        catch (Exception e) {
			throw new ServerTaskException(e);
		}
	}
}
