package com.zenrivio.epo.webui.scheduler.task;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class AuditReportTask extends ServerTask 
{
	Logger m_log	= Logger.getLogger(AuditReportTask.class);

    public void executeTask() throws ServerTaskException 
    {
		String command = getCommand();

		// Every "<STID>" placeholder in the command is replaced with this task's id before
		// execution.
		command = command.replaceAll("\\<STID\\>", getTaskId());

		m_log.info("Executing " + command);
		try {
			Process exeProcess = Runtime.getRuntime().exec(command);
			drain(exeProcess.getErrorStream());
			drain(exeProcess.getInputStream());

			//
			// Throw an exception if the process returns something nonzero
			//
			if( exeProcess.waitFor() != 0 ) {
				String errMsg = "Scheduled command \"" + command + "\" did " +
								"not complete properly, returned exit value of " +
								exeProcess.exitValue();
				m_log.error(errMsg);
				// The catch below wraps this, so a nonzero exit reaches callers as
				// ServerTaskException.
				throw new RuntimeException(errMsg);
			}
		} 
		catch (Exception e) {
			throw new ServerTaskException(e);
		}
    }

    private static void drain(final InputStream in)
    {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) { }
				} catch (IOException e) {
				} finally {
					try { in.close(); } catch (IOException e) { }
				}
			}
		};
		t.setDaemon(true);
		t.start();
    }
}
