/*
 * Substitutes the task id into the configured command, runs it as a separate process and waits for
 * it to end, treating a nonzero exit code as failure.
 */
package com.zenrivio.epo.webui.scheduler.task;

import org.apache.log4j.Logger;

public class AuditReportTask extends ServerTask 
{
	Logger m_log	= Logger.getLogger(AuditReportTask.class);

    public void executeTask() throws ServerTaskException 
    {
		String command = getCommand();

		command = command.replaceAll("\\<STID\\>", getTaskId());

		m_log.info("Executing " + command);
		try {
			// exec(String) splits the command on whitespace and starts the program directly,
			// without a shell, so shell syntax in the setting reaches the program as plain
			// arguments.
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
