/*
 * Runs the configured command line as an external process after putting this task's id into it.
 * Launch errors, interruptions and nonzero exit codes all reach the scheduler as
 * ServerTaskException.
 */
package com.zenrivio.epo.webui.scheduler.task;

import org.apache.log4j.Logger;

public class ActiveDirectoryDiscoveryTask extends ServerTask {
	Logger m_log = Logger.getLogger(ActiveDirectoryDiscoveryTask.class);

	public void executeTask() throws ServerTaskException {
		String command = getCommand();

		// The pattern matches the literal text <STID>, so "tool.exe /t <STID>" for task 42 becomes
		// "tool.exe /t 42".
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
				throw new RuntimeException(errMsg);
			}
		} 
		catch (Exception e) {
			throw new ServerTaskException(e);
		}
	}
}
