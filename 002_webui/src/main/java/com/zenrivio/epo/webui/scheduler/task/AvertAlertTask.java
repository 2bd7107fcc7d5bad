/*
 * Executes the scheduled command with its <STID> placeholder replaced by this task's id, then
 * waits for the process and checks its exit code.
 */
package com.zenrivio.epo.webui.scheduler.task;

import org.apache.log4j.Logger;

public class AvertAlertTask extends ServerTask {
	Logger m_log = Logger.getLogger(AvertAlertTask.class);

	public void executeTask() throws ServerTaskException {
		
		String command = getCommand();
		command = command.replaceAll("\\<STID\\>", getTaskId());

		m_log.info("Executing " + command);
		try {
			Process exeProcess = Runtime.getRuntime().exec(command);
			drain(exeProcess.getInputStream());
			drain(exeProcess.getErrorStream());

			//
			// Throw an exception if the process returns something nonzero
			//
			if( exeProcess.waitFor() != 0 ) {
				String errMsg = "Scheduled command \"" + command + "\" did " +
								"not complete properly, returned exit value of " +
								exeProcess.exitValue();
				m_log.error(errMsg);
				// The RuntimeException thrown for a nonzero exit is caught just below, so callers
				// see every failure, including a bad exit code, as a ServerTaskException.
				throw new RuntimeException(errMsg);
			}
		} 
		catch (Exception e) {
			throw new ServerTaskException(e); 
		}

	}
}
