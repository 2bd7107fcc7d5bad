package com.zenrivio.epo.notifications.ruleEngine.service.tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

/**
 * Load test that posts every file in a chosen directory to a local event endpoint and prints the
 * average time per event.
 */
public class PerformanceCheck {
	// Some host specific configuration parameters
	static final String hostService = "http"; // no ssl on this
	static final String hostName = "localhost";
	static final String hostPort = "8080";
	static final String hostPath = "/Salt/event";
	static final String httpMethod = "POST";

	/** Where the events go; the second argument of main replaces it. */
	String m_url = hostService + "://" + hostName + ":" + hostPort + hostPath;

	/**
	 * Posts the contents of every file in the given directory as an event to
	 * the configured server URL.
	 * 
	 * @param dirName
	 *            The directory to pull XML event data from. The directory
	 *            should include the trailing path separator.
	 */
	public void exerciseServer(String dirName) {
		URL url = null;
		String[] dirList = (new File(dirName)).list();
		// Characters read per pass. A longer file is read over several passes and appended to
		// eventData.
		int encodingLmt = 8192;
		int eventsSent = 0;
		double eventTimes = System.currentTimeMillis();
		double runStart = System.currentTimeMillis();

		try {
			url = new URL(m_url);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		System.out.println("Test running!");
		// Timing restarts after URL setup, so only the send loop is measured.
		runStart = System.currentTimeMillis();

		// For each potential event collect that data.
		for (int index = 0; index < dirList.length; index++) {
			// One dot per 100 files shows progress on long runs.
			if ((index % 100) == 0)
				System.out.print(".");

			InputStreamReader input = null;
			char eventDataBuffer[] = new char[encodingLmt];
			int dataLen = 0;
			StringBuffer eventData = new StringBuffer();
			String currentState = "";
			try {
				input = new InputStreamReader(new FileInputStream(dirName
						+ dirList[index]), "UTF-8");
				while ((dataLen = input.read(eventDataBuffer, 0,
						eventDataBuffer.length)) > 0) {
					eventData.append(eventDataBuffer, 0, dataLen);
				}
				input.close();
				String evtXml = eventData.toString();

				// Send the event
				HttpURLConnection evtPoster = (HttpURLConnection) url
						.openConnection();
				evtPoster.setDoOutput(true);
				evtPoster.setDoInput(true);
				evtPoster.setRequestMethod(httpMethod);
				OutputStream strm = evtPoster.getOutputStream();
				strm.write(evtXml.getBytes());
				strm.flush();
				strm.close();
				// A non-OK response is only printed, and the event is still counted as sent.
				if (evtPoster.getResponseCode() != HttpURLConnection.HTTP_OK)
					System.out.println("Error sending, response is "
							+ evtPoster.getResponseMessage());
				evtPoster.disconnect();
				evtPoster = null;
				eventsSent++;

			} catch (UnsupportedEncodingException ex) {
				System.out.println("Encoding error " + ex.getLocalizedMessage());
			} catch (FileNotFoundException ex) {
				System.out.println("Event file not found error "
						+ ex.getLocalizedMessage());
			}

			catch (IOException ex) {
				System.out.println("Event file " + index
						+ " I/O Error handling event "
						+ ex.getLocalizedMessage());
				ex.printStackTrace();
				// File-not-found and encoding errors are caught first and move on to the next
				// file. Any other I/O error ends the whole run.
				break;
			}
			// Time of the last processed file. The average is the elapsed time since runStart
			// divided by the events sent.
			eventTimes = System.currentTimeMillis();
		}
		System.out.println("\n" + eventsSent + " events sent " + " -- " + " "
				+ ((eventTimes - runStart) / eventsSent));
	}

	/**
	 * @param args
	 *            the directory of the event files, and optionally the address they are posted
	 *            to (default http://localhost:8080/Salt/event)
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: PerformanceCheck <event directory> [<event URL>]");
			return;
		}
		PerformanceCheck chk = new PerformanceCheck();
		if (args.length > 1)
			chk.m_url = args[1];

		String dirName = args[0];
		if (!dirName.endsWith(File.separator))
			dirName += File.separator;
		chk.exerciseServer(dirName);
	}

}
