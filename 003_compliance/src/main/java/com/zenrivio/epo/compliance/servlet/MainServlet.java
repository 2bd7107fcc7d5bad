/*
 * Receives sensor reports over HTTP POST. A request is accepted only when its first client
 * certificate has the expected subject name. Its body is then parsed into a HostDetectedMessage
 * and handed to MessageProcessor with a retrying ErrorHandlerImpl. The answer carries a
 * ContinueOperation header taken from the server's active sensor table. GET only returns a short
 * localized page. init must run EpoCore.start before Server.init, destroy shuts Server down, and
 * the Server statics are shared by all requests.
 */
package com.zenrivio.epo.compliance.servlet;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.message.HostDetectedMessage;
import com.zenrivio.epo.compliance.message.MessageParser;
import com.zenrivio.epo.compliance.rsd.ErrorHandler;
import com.zenrivio.epo.compliance.rsd.MessageProcessor;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.compliance.util.Timer;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The main application servlet. This servlet is the receiving end for data
 * sent by the RSD sensor. The intent is for this servlet to be lightweight
 * yet robust. All the heavy lifting is performed by classes in the server
 * and in the rsd packages, and the parsing of incoming messages is handled
 * by the MessageParser class.
 */
public class MainServlet extends HttpServlet {
	/**
	 * The logger to use to write to the log file.
	 */
	private static final Logger m_log = Logger.getLogger(MainServlet.class.getName());

	/**
	 * Default constructor for the MainServlet
	 */
	public MainServlet() {
		super();
	}

	/**
	 * Handles a GET request. This servlet only expects POST requests from
	 * sensors, so all we do is send the user back a short message about
	 * what this servlet is.
	 * @param req The incoming servlet request
	 * @param res The outgoing servlet response.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		// Set up the response
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		// Get the locale info for the response.
		String lang = UserUtil.getLanguageForUser(req);

		// Send some basic info in response to this otherwise bogus request.
		out.println("<html><head><title>");
		out.println(Resource.getString("mainservlet_title", lang));
		out.println("</title></head><body><b>");
		out.println(Resource.getString("mainservlet_rmd_system", lang));
		out.println("</b></body></html>");
	}

	/**
	 * Handles POST requests from the RSD sensor. Only requests carrying the
	 * RSD sensor's client certificate are honored; all others get an access
	 * denied response.
	 * @param req The servlet request payload
	 * @param res The servlet response object in which we store data to be
	 *  sent to the client.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		// Set up variables for later use.
		HostDetectedMessage packet = null;
		Timer timer = null;
		long parseTime = 0;
		// Read once per request, so the timer start and the statistics at the end agree even if
		// profiling is switched while the request runs.
		boolean performingProfiling = Server.profilingEnabled();
		boolean success = false;

		// Insure that we allow only authenticated requests to come through,
		// else return an HTTP 401 (access denied) error and exit.
		if (!isRequestTrusted(req)) {
			// The address is used only for the log line. A null address becomes an empty string so
			// the formatted message still gets a value.
			String address = req.getRemoteAddr();
			if (address == null)
				address = "";

			m_log.error(Resource.formatString("mainservlet_error_unauthenticated", address));
			// Rejection happens before the body is read, so an unauthenticated request never
			// reaches the parser, the processor or the sensor table.
			res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// Otherwise, parse the data that was enclosed in the request
		// into a HostDetectedMessage object.
		if (performingProfiling) {
			timer = new Timer();
			timer.start();
		}

		// Any exception here, including one from the debug lines that read the sensor name, ends
		// the request with a 500 before processing. Nothing is stored and no ContinueOperation
		// header is sent.
		try {
			if (m_log.isDebugEnabled())
				m_log.debug("Starting to parse event from sensor...");

			// The request body stream goes straight to the parser; the servlet reads nothing from
			// it first.
			packet = MessageParser.parseEvent(req.getInputStream());

			if (m_log.isDebugEnabled())
				m_log.debug("Successfully parsed message from sensor:" + packet.getSensor().getSensorName());

			// Full dumps are written at debug level, so they appear only when the logger also has
			// debug output enabled.
			if (Server.shouldLogAllEvents()) {
				m_log.debug("\n======================================================================\n");
				m_log.debug(packet.toString());
				m_log.debug("\n======================================================================\n");
			}
		} catch (Exception e) {
			// If we ran into an error, print an informative
			// message and report a server error.
			m_log.error(Resource.formatString("mainservlet_template_error_parsing_request", e.toString()), e);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// When profiling is off, timer stays null and parseTime stays 0, and the profiling block
		// at the end is skipped as well.
		if (performingProfiling)
			parseTime = timer.elapsed();

		// Once we've built the message object, send it off for processing.
		// The processEvent method takes care of retrying and logging errors
		// if the work cannot be performed.
		success = processEvent(packet);

		// Now determine if the sensor should remain active or inactive
		if (shouldSensorBeActive(packet))
			res.addHeader("ContinueOperation", "yes");
		else
			res.addHeader("ContinueOperation", "no");

		// Indicate that we've processed this request ok
		res.setStatus(HttpServletResponse.SC_OK);

		// Print a message if we have debugging enabled
		if (m_log.isDebugEnabled())
			m_log.debug("Finished processing message from sensor:" + packet.getSensor().getSensorName());

		// If we're profiling, then collect data on how the server is
		// performing.
		if (performingProfiling) {
			// total covers parsing, processing and the active-sensor decision. For example, total
			// 120 and parseTime 30 record 90 as processing time. The response is marked 200
			// whether or not processEvent succeeded, so a failure shows only here and in the logs.
			long total = timer.elapsed();

			if (success) {
				Server.getStatistics().eventProcessed(packet.getNumHosts(), total, total - parseTime);
				if (m_log.isDebugEnabled())
					m_log.debug("Parsing time: " + parseTime + ", Message processing time: " + (total - parseTime));
			} else {
				// A failed event records only its total time, without a host count.
				Server.getStatistics().errorEvent(total);
			}
		}

	}

	/**
	 * Determine whether or not the incoming servlet request should be
	 * trusted. The check trusts requests that have a client X.509
	 * certificate that matches that of the RSD sensor.
	 * @param req The servlet request that we're evaluating.
	 * @return Whether or not the request should be trusted.
	 */
	private static final boolean isRequestTrusted(HttpServletRequest req) {
		// The servlet container sets this standard attribute when the TLS client presented a
		// certificate chain. It is null when no certificate was sent.
		X509Certificate[] certs = (X509Certificate[])req.getAttribute("javax.servlet.request.X509Certificate");
		if (certs == null || certs.length < 1)
			return false;

		// Only the first certificate in the chain, the client's own, is checked, by an exact
		// string match of its subject name. Any difference in spacing or in the order of the name
		// parts fails the match.
		return certs[0].getSubjectDN().getName().equals("CN=RogueSystemSensor, OU=ePO, O=McAfee");
	}

	/**
	 * Given a message from a sensor, this method sends the message to a
	 * message processor. The task of processing the message is attempted
	 * a number of times, given by Server.numEventProcRetries(), each
	 * time culling out any errors that came out of the attempt to update
	 * the database. It uses a ErrorHandlerImpl error listener to perform
	 * all the error handling and logging.
	 * @param packet The incoming message to process
	 * @return Whether or not processing the event was successful.
	 * @see ErrorHandler
	 * @see ErrorHandlerImpl
	 */
	private boolean processEvent(HostDetectedMessage packet) {
		// One handler serves every attempt. Its flag is reset before each try, so an earlier
		// failure does not count against a later success.
		ErrorHandlerImpl handler = new ErrorHandlerImpl();
		// The value is a retry count, so the loop makes retries plus one attempts: with 2 it tries
		// three times. A negative value is clamped to 0, which gives exactly one attempt.
		int attemptsLeft = Server.numEventProcRetries();
		if (attemptsLeft < 0)
			attemptsLeft = 0;

		while (attemptsLeft >= 0) {
			// Clear out the error handler
			handler.clearErrors();

			// Attempt to process the message.
			MessageProcessor.instance().processEvent(packet, Server.getDb(), Server.getEpoDb(), handler);

			// If we were successful in processing the message, then exit.
			if (!handler.hadErrors())
				return true;

			// Otherwise, log that we're retrying.
			m_log.warn(Resource.getString("mainservlet_retrying_process_event"));
			// Every failed attempt logs a retry warning, including the last one before the method
			// gives up with false.
			--attemptsLeft;
		}

		// If we ran out of number of tries, then return that we couldn't do it.
		return false;
	}

	/**
	 * Determines whether or not a given sensor should be active or idle.
	 * This works by looking at the sensor's ID number and its network ID
	 * number, which are handed to the server's active sensor table to
	 * determine if a sensor should be active or passive.
	 * @param packet The incoming message to process.
	 * @return Whether or not the sensor should remain active
	 */
	private boolean shouldSensorBeActive(HostDetectedMessage packet) {
		int networkID = packet.getNetwork().getId();
		int sensorID = packet.getSensor().getId();
		// The sensor's last communication time is the clock handed to the sensor table for
		// rotation and inactivity. Decisions therefore follow message times rather than the server
		// clock.
		long currentTime = packet.getSensor().getLastCommunicationTime().getTime();

		// If we were unable to parse out either of these IDs then we
		// assume that we can't determine if the sensor should be active
		// or not. It's best to signal the sensor to go into passive
		// mode so that we don't inadvertantly take things down.
		if (networkID == -1 || sensorID == -1) {
			m_log.debug("Incoming message missing sensorID/networkID; asking sensor to be passive.");
			return false;
		}

		// While the table is disabled this is always true. Otherwise the call also records the
		// report, so every accepted message updates the table, even one whose processing failed.
		boolean active = Server.getActiveSensorTable().processSensor(networkID, sensorID, currentTime);
		if (active)
			m_log.debug("Asking sensor to be active :" + packet.getSensor().getSensorName());
		else
			m_log.debug("Asking sensor to be passive:" + packet.getSensor().getSensorName());

		return active;
	}

	/**
	 * Overrides the init method belonging to the HttpServlet class. The
	 * init method is called by a servlet container when the servlet should
	 * be loaded; it initializes the server so that it can correctly process
	 * messages from RSD sensors.
	 */
	public void init() throws javax.servlet.ServletException {
		try {
			// The core first (its settings, logging and epo database), as Server.init asks EpoCore.
			EpoCore.start();
			// Perform all initialization.
			Server.init(getServletContext());
			m_log.info(Resource.getString("mainservlet_init_complete"));
		} catch(Exception e) {
			// Rethrow all errors as ServletExceptions so that
			// we can ensure that they get logged wherever
			// servlet exceptions typically get logged.
			m_log.error(Resource.formatString("mainservlet_template_error_initializing", e.getMessage()), e);
			// Wrapping the exception as a ServletException makes the container keep the servlet
			// out of service, so no POST is handled without an initialized Server.
			throw new ServletException(e);
		}
	}

	/**
	 * Shuts down the servlet and the server behind it.
	 */
	public void destroy() {
		Server.shutdown();
		m_log.info(Resource.getString("mainservlet_stopped"));
	}

	/**
	 * An internal class that handles all error messaging that goes on during
	 * an attempt to process a message from the RSD sensor. This class is
	 * invoked after the message has been parsed.
	 * <P>
	 * The handler emits error messages if errors occur when trying to
	 * insert or find data from the database and records that an error
	 * occurred so that the operation can be retried.
	 */
	public static class ErrorHandlerImpl implements ErrorHandler {
		/**
		 * Any of the three callbacks sets this flag and only clearErrors resets it, so a single
		 * error anywhere in an attempt marks the whole attempt as failed.
		 */
		private boolean m_hadErrors = false;

		/**
		 * Emits a message to the log about an error that occurred while
		 * trying to insert a sensor into the database.
		 * @param packet The message that generated the error.
		 * @param ex The error that caused this event to be generated.
		 */
		public void onSensorInsertError(HostDetectedMessage packet, Exception ex) {
			m_log.error(Resource.formatString("mainservlet_template_error_sensor_insert", ex.toString()), ex);
			// The failed message is logged in full through toString, so the event can be
			// identified later.
			m_log.error(Resource.formatString("mainservlet_template_event_name", packet.toString()));
			m_hadErrors = true;
		}

		/**
		 * Emits a message to the log about an error that occurred while
		 * trying to insert a host into the database.
		 * @param host The host that generated the error.
		 * @param ex The error that caused this event to be generated.
		 */
		public void onHostInsertError(Host host, Exception ex) {
			m_log.error(Resource.formatString("mainservlet_template_error_host_insert", ex.toString()), ex);
			m_log.error(Resource.formatString("mainservlet_template_host_name", host.toString()));
			m_hadErrors = true;
		}

		/**
		 * Emits a message to the log about a generic error that occurred.
		 * @param ex The error that caused this event to be generated.
		 */
		public void onError(Exception ex) {
			m_log.error(Resource.formatString("mainservlet_template_error_processing_event", ex.toString()), ex);
			m_hadErrors = true;
		}

		/**
		 * Clears the error flag before another attempt to process an event.
		 */
		public void clearErrors() {
			m_hadErrors = false;
		}

		/**
		 * Determines if any errors occurred while this error handler was
		 * used. The onSensorInsertError, onHostInsertError and onError
		 * methods set the m_hadErrors flag to indicate that we ran into
		 * an error.
		 */
		public boolean hadErrors() {
			return m_hadErrors;
		}
	}
}
