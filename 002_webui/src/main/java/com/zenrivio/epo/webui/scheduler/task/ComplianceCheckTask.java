/*
 * Launches the configured command for this task as an operating system process after replacing
 * <STID> with the task id. It logs the final command, blocks until the process exits and turns any
 * failure into ServerTaskException.
 */
package com.zenrivio.epo.webui.scheduler.task;

import org.apache.log4j.Logger;

/**
 * This object encapsulates the ComplianceCheckTask event.
 */
public class ComplianceCheckTask extends ServerTask {
    Logger m_log = Logger.getLogger(ComplianceCheckTask.class);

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
            if (exeProcess.waitFor() != 0) {
                // The process has already ended, so exitValue() gives the code waitFor() just
                // returned; for exit code 2 the message ends "returned exit value of 2".
                String errMsg = "Scheduled command \"" + command + "\" did "
                        + "not complete properly, returned exit value of "
                        + exeProcess.exitValue();
                m_log.error(errMsg);
                throw new RuntimeException(errMsg);
            }
        } catch (Exception e) {
            throw new ServerTaskException(e);
        }
    }
}
