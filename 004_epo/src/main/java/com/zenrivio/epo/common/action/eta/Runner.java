/*
 * Runs an external command on its own thread and reports the exit code and captured output to
 * registered listeners. run starts the process in the temp directory and reads its standard output
 * and error on two helper threads. After the process exits, it builds one text of the form
 * "STDOUT: ... STDERR: ..." and passes it to every listener through dispatchStatus. On an
 * interrupt the process is destroyed and the code becomes 1; on an I/O error the stack trace
 * becomes the output. When a parent thread was given, it is interrupted last to signal completion.
 */
package com.zenrivio.epo.common.action.eta;

import com.zenrivio.epo.common.action.ActionStatusDispatcher;
import com.zenrivio.epo.common.action.ActionStatusListener;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.resource.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class Runner extends Thread implements ActionStatusDispatcher
{
	public void addActionStatusListener(ActionStatusListener listener)
	{
		m_statusListeners.add(listener);
	}

	public void removeActionStatusListener(ActionStatusListener listener)
	{
		m_statusListeners.remove(listener);
	}

	private void dispatchStatus(int status)
	{
		ActionStatusListener listener;
		// Each pass takes the next listener in the loop body, then the loop's update step hands it
		// the status, the output gathered so far, the command and the logger. The set is a
		// HashSet, so call order is not fixed and a listener added twice is called once.
		for (Iterator it = m_statusListeners.iterator(); it.hasNext(); listener.setResults(status, m_output.toString(), m_cmd, m_logger))
			listener = (ActionStatusListener)it.next();

	}

	public Runner(String cmd, Thread parent, DatabaseObject logger)
	{
		m_output = new StringBuffer();
		m_statusListeners = new HashSet();
		m_log = Logger.getLogger(Runner.class);
		m_logger = logger;
		m_cmd = cmd;
		m_parent = parent;
	}

	public void run()
	{
		int retVal = -1;
		// Clears text left by an earlier call to run, so each result holds one run's output.
		m_output.delete(0, m_output.length());
		BufferedReader rc = null;
		BufferedReader rc2 = null;
		StreamReader ty[] = new StreamReader[2];
		Process pr = null;
		Runtime rt = Runtime.getRuntime();
		try
		{
			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			if(m_log.isInfoEnabled())
				m_log.info(Resource.formatString("runner_running", new String[] {
					m_cmd, tempDir.getPath()
				}));
			// String.split makes every single space a separator and does not interpret quotes, so
			// no argument can contain a space.
			pr = rt.exec(m_cmd.split(" "), null, tempDir);
			rc = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			rc2 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			ty[0] = new StreamReader(rc);
			ty[1] = new StreamReader(rc2);
			try
			{
				// Both streams are read while waiting, because a child that fills an unread pipe
				// buffer can block, and waitFor would then never return.
				ty[0].start();
				ty[1].start();
				retVal = pr.waitFor();
				// Joining ensures all output has been read before it is gathered below.
				ty[0].join();
				ty[1].join();
				m_log.debug("The command has completed normally: " + retVal);
			}
			catch(InterruptedException e)
			{
				String msg = Resource.getString("externaltoolaction_stoppingrun");
				m_log.warn(msg);
				if(pr != null)
					pr.destroy();
				retVal = 1;
				m_output.append(msg).append("\n");
			}
			m_log.debug("Gathering the output results.");
			// After an interrupted run a reader may not have finished yet. Its output is then null,
			// which becomes empty text.
			String out = ty[0].getOutput();
			if(out == null)
				out = "";
			m_output.append("STDOUT: ").append(out);
			out = ty[1].getOutput();
			if(out == null)
				out = "";
			m_output.append("STDERR: ").append(out);
			m_log.debug("Setting the results.");
			dispatchStatus(retVal);
		}
		catch(IOException e)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			m_output.append(sw.toString());
			m_log.error(Resource.getString("externaltoolaction_ioerror"), e);
			if(pr != null)
				pr.destroy();
			retVal = 1;
			// Takes the text after "error=" in the trace, up to the next line separator, as the
			// code; if that text is not a plain integer, the code stays 1.
			int errPos = m_output.indexOf("error=");
			if(errPos != -1)
				try
				{
					int lineEndPos = m_output.indexOf(System.getProperty("line.separator"), errPos);
					String temp = m_output.substring(errPos + 6, lineEndPos);
					retVal = Integer.parseInt(temp);
				}
				catch(NumberFormatException e2) { }
			dispatchStatus(retVal);
		}
		// The parent is interrupted only after listeners have been notified, which is how a
		// waiting caller such as main learns the run has ended.
		if(m_parent != null)
		{
			m_log.debug("Interrupting the parent thread.");
			m_parent.interrupt();
		}
	}

	/**
	 * Demo: runs the command line given as the first argument and waits up to 60 s for the runner
	 * to interrupt this thread, then interrupts the runner.
	 */
	public static void main(String args[])
	{
		Runner r = new Runner((args.length > 0) ? args[0] : "C:\\WIN2KS\\system32\\nbtstat.exe -n", Thread.currentThread(), null);
		r.start();
		try
		{
			Thread.sleep(60000L);
			System.out.println("Received no interrupt... killing the child thread.");
			// Interrupting the runner makes its waitFor throw, so the process is destroyed and
			// listeners receive code 1.
			r.interrupt();
			Thread.sleep(60000L);
		}
		catch(InterruptedException e)
		{
			System.out.println("Received an interrupt from the child thread... it must be done.");
		}
	}

	private Thread m_parent;
	private String m_cmd;
	private StringBuffer m_output;
	private Set m_statusListeners;
	private DatabaseObject m_logger;
	private Logger m_log;
	/**
	 * Platform line ending, appended by the readers after each line they collect.
	 */
	private static final String CRLF;

	static 
	{
		CRLF = System.getProperty("line.separator");
	}

	/**
	 * Reads one stream line by line on its own thread. Output stays null until the stream ends or
	 * fails, so reading it before join may give null; on an IOException the lines read so far are
	 * kept.
	 */
	private class StreamReader extends Thread
	{

		public void run()
		{
			if(m_reader != null)
			{
				StringBuffer sb = new StringBuffer();
				try
				{
					for(String line = m_reader.readLine(); line != null; line = m_reader.readLine())
						sb.append(line).append(Runner.CRLF);

				}
				catch(IOException e)
				{
					m_log.debug("", e);
				}
				m_output = sb.toString();
			}
		}

		public String getOutput()
		{
			return m_output;
		}

		private BufferedReader m_reader;
		private String m_output;

		public StreamReader(BufferedReader rc)
		{
			m_output = null;
			m_reader = rc;
		}
	}

}
