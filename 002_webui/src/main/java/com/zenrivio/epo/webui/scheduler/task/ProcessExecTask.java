package com.zenrivio.epo.webui.scheduler.task;

import org.apache.log4j.Logger;

public class ProcessExecTask extends ServerTask {
	Logger m_log = Logger.getLogger(ProcessExecTask.class);

	public void executeTask() throws ServerTaskException {

		// No "<STID>" substitution here; the command runs exactly as configured.
		String command = getCommand();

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
				// Wrapped below as ServerTaskException.
				throw new RuntimeException(errMsg);
			}
		} 
		catch (Exception e) {
			throw new ServerTaskException(e);
		}
	}
}
