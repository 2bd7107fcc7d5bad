package com.zenrivio.epo.common.util.console;

import com.zenrivio.epo.common.server.ServerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Posts to the ePO web UI over HTTP or HTTPS and keeps one session cookie per instance.
 * m_sessionId and m_triedOnce make an instance stateful, so all calls on one instance share that
 * session and retry state.
 */
public class AtlasSSLClient
{

	// Used by postFile and postFiles methods to support automatic login
	// and automatic login retry.
	private String m_sessionId = null;
	public String getSessionId()
	{
		return m_sessionId;
	}

	private String m_epoServerName;
	private int    m_serverPort;
        private String m_protocol;

        private final static String LOGIN_URI = "/webui/login.do";
        private final static String BEGIN_UPLOAD_URI = "/webui/beginupload.do";
        private final static String UPLOAD_FILE_URI = "/webui/uploadfile.do";
        private final static String END_UPLOAD_URI = "/webui/endupload.do";
        private final static String SESSION_ID = "JSESSIONID";
        private final static String DEFAULT_PROTOCOL = "https";
	public AtlasSSLClient(final String epoServerName, final int serverPort)
	{
		m_epoServerName = epoServerName;
		m_serverPort    = serverPort;
                m_protocol      = DEFAULT_PROTOCOL; //use default https protocol
	}

        /**
         * The protocol string goes straight into the URL, so it must be a scheme the URL class
         * accepts. Only "https" (any case) gets the socket factory in doPost.
         */
        public AtlasSSLClient( final String protocol, final String epoServerName, final int serverPort)
        {
                m_epoServerName = epoServerName;
                m_serverPort = serverPort;
                m_protocol = protocol;
        }


	/**
	 * A new TLS context is built for every request. Null key and trust managers leave both to the
	 * provider defaults.
	 */
	private static final SSLContext createSSLContext() throws NoSuchAlgorithmException, KeyManagementException
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");

		//Use the platform's default trust managers to validate server certificates.
		sslContext.init(null, null, new java.security.SecureRandom());

		return sslContext;
	}

	/**
	 *
   * Performs an HTTPS Post to the ePO server.
	 *
	 * @param uri         Webserver URI (URL minus the protocol, server name, and port)
	 * @param headers     A map of HTTP headers to add to the POST request
	 * @param body        Body of the request
	 * @param contentType Content-type header.  If null, application/octet-stream is used instead.
	 * @return            Server response, preceded by the HTTP header values.
	 * @throws IOException              If a problem happened sending/receiving data
	 * @throws NoSuchAlgorithmException If there is an internal error to create an SSL client for HTTPS
	 * @throws KeyManagementException   If there is an internal error to create an SSL client for HTTPS
	 * @throws LoginRequiredException   If a login is required.
	 */
	private StringBuffer doPost(final String uri,
								final HashMap headers,
								final String body,
								final String contentType)	throws java.io.IOException,
																 java.security.NoSuchAlgorithmException,
																 java.security.KeyManagementException,
																 LoginRequiredException
	{
                URL url = new URL(m_protocol, m_epoServerName, m_serverPort, uri);
		StringBuffer contents = new StringBuffer(1024);
		HttpURLConnection uc = (HttpURLConnection)url.openConnection();
		// Any protocol other than https is sent without the custom socket factory.
		if(url.getProtocol().equalsIgnoreCase("https"))
		{
			HttpsURLConnection uc2 = (HttpsURLConnection)uc;
			uc2.setSSLSocketFactory(createSSLContext().getSocketFactory());
		}

		uc.setRequestMethod("POST");

		//Set up the content type (either the user specified one, or the default)
		if(contentType != null)
		{
			uc.setRequestProperty("Content-type", contentType);
		}
		else
		{
			uc.setRequestProperty("Content-type", "application/octet-stream");
		}
		uc.setRequestProperty("user-agent", "McUpload 1.0");

		//Set up any additional headers the user specified
		if(headers != null)
		{
			// Custom headers are applied after Content-type and user-agent, so a key of the same
			// name in the map replaces those values.
			for(Iterator i = headers.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry me = (Map.Entry)i.next();
				uc.setRequestProperty(me.getKey().toString(), me.getValue().toString());
			}//for
		}

		//If we have a session cookie, add it to the request.
		if(m_sessionId != null)
		{
			// The session cookie is set last, so it overrides any Cookie entry passed in the map.
			uc.setRequestProperty("Cookie", new StringBuffer().append(SESSION_ID).append("=").append(m_sessionId).toString());
		}

		uc.setDoInput(true);
		uc.setDoOutput(true);
		uc.connect();

		//Send the body
		OutputStreamWriter out = new OutputStreamWriter(uc.getOutputStream(), "UTF-8");
		// body must be non-null; postFiles passes "" for the begin and end calls, which sends an
		// empty body.
		out.write(body.toString());
		out.flush();
		out.close();

		//Throw a LoginRequiredException so the caller of this routine knows to log in.
		if(uc.getResponseCode() == 401)
		{
			// This is checked before any response text is read, so a 401 gives the caller no
			// headers or body.
			throw new LoginRequiredException();
		}

		//deliver back all the HTTP header values as well as the response.
		for(int i = 1; uc.getHeaderFieldKey(i) != null; i++)
		{
			// Index 0 is the status line, so the loop starts at 1 and stops at the first index
			// with no key. Only the values are appended, not the names. A cookie header therefore
			// shows up as a line such as "JSESSIONID=ABC123; Path=/", which is the text doLogin
			// searches.
			contents.append(uc.getHeaderField(i)).append("\r\n");
		}

		// For other error statuses getInputStream throws IOException, so only 401 becomes
		// LoginRequiredException.
		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		String line;
		while((line = in.readLine()) != null)
		{
			// readLine strips line endings, so each line gets CRLF added back.
			contents.append(line).append("\r\n");
		}
		in.close();

		return contents;
	}

	private class LoginRequiredException extends Exception
	{
		;
	}

	/**
	 * Retry guard shared by postFiles and postUsingNativeWithHeaders. It is set before the single
	 * retry and cleared when that retry fails as well.
	 */
	private boolean m_triedOnce = false;

	/**
	 * Logs into the ePO server (over HTTPS) and stores the Session ID
	 * internally so that future POST requests will work.
	 *
	 * @param parentUsername  ePO Parent Username.
	 * @param parentPassword  ePO Parent password (hashed or not)
	 * @param passwordType    Password hash type (none, plaintext, hashed)
	 *
	 * @throws IOException              If a problem happened sending/receiving data
	 * @throws NoSuchAlgorithmException If there is an internal error to create an SSL client for HTTPS
	 * @throws KeyManagementException   If there is an internal error to create an SSL client for HTTPS
	 * @throws LoginRequiredException   If a login is required.
	 */
	private void doLogin(final String parentUsername,
						final String parentPassword,
						final int passwordType) throws java.io.IOException,
														java.security.NoSuchAlgorithmException,
														java.security.KeyManagementException,
														LoginRequiredException
	{
		//Set up a request to login to ePO
		StringBuffer loginData = new StringBuffer(512);
		loginData.append("name=").append(URLEncoder.encode(parentUsername,"UTF-8"));
		loginData.append("&password=").append(URLEncoder.encode(parentPassword,"UTF-8"));

		//Specify if this is a hashed password or a plaintext one.
		if(passwordType == SendConsoleRequest.PASSWORD_HASHED)
		{
			loginData.append("&hashed=true");
		}

		loginData.append("&LanguageId=0409");

		//do the login sequence.
		StringBuffer response = doPost(LOGIN_URI, null, loginData.toString(), "application/x-www-form-urlencoded");

		//If we get a JSESSIONID, store it off internally.
		int i = response.indexOf(SESSION_ID);
		if(i != -1)
		{
			// Skips the name and the '=' sign. For "JSESSIONID=ABC123; Path=/" this leaves
			// "ABC123; Path=/", which is then cut at the first ';'.
			String tmp = response.substring(i + SESSION_ID.length() +1);
			int j = tmp.indexOf(";");
			if(j == -1){ j = tmp.length();}
			m_sessionId = tmp.substring(0, j).trim();

			//If we also get a 2nd JSESSIONID, then ePO logged us right back out again...(oops.)
			int k = response.indexOf(SESSION_ID, i+m_sessionId.length());
			if(k != -1)
			{
				throw new ProtocolException("Login failed, and redirected to logout.");
			}
		}

		//Without a session cookie no further request can be sent.
		if(m_sessionId == null)
		{
			throw new ProtocolException("Could not find login session cookie, unable to continue.");
		}
	}

	/**
	 * Generic routine to send several files over to the ePO server using the POST
	 * method.  The fileContents should not contain any MIME/uuencoded data.
	 *
	 * @param parentUsername  ePO Parent Username.
	 * @param parentPassword  ePO Parent password (hashed or not)
	 * @param passwordType    Password hash type (none, plaintext, hashed)
	 * @param fileContents    Map (key=filename, value=filedata)
	 *
	 * @throws IOException              If a problem happened sending/receiving data
	 * @throws NoSuchAlgorithmException If there is an internal error to create an SSL client for HTTPS
	 * @throws KeyManagementException   If there is an internal error to create an SSL client for HTTPS
	 * @throws LoginRequiredException   If a login is required.
	 */
	public void postFiles(final String parentUsername,
						   final String parentPassword,
						   final int passwordType,
						   final Map fileContents) throws java.io.IOException,
														   LoginRequiredException,
														   java.security.NoSuchAlgorithmException,
														   java.security.KeyManagementException
	{

		//log in to ePO if we haven't already.
		if(m_sessionId == null)
		{
			// A session already held is reused without logging in, so the credentials are only
			// sent when m_sessionId is null.
			doLogin(parentUsername, parentPassword, passwordType);
		}//
		//send over each file in turn.
		try
		{
			// Begin and end calls bracket all file uploads. A 401 at any step restarts the whole
			// sequence after a new login, so files already sent are sent again.
			doPost(BEGIN_UPLOAD_URI, null, "", null);
			// One headers map is reused; each put replaces the previous file's filename and
			// filetime.
			HashMap headers = new HashMap();
			for(Iterator it = fileContents.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				String filename = (String)me.getKey();
				// Keys and values must be Strings, or these casts throw ClassCastException.
				String data = (String)me.getValue();

				//The file name and a timestamp go in the headers, the raw data
				//goes in the POST request body.
				headers.put("filename", filename);
				// filetime is the send time in milliseconds since the epoch, not the file's own
				// time.
				headers.put("filetime", Long.toString(System.currentTimeMillis()));
				doPost(UPLOAD_FILE_URI, headers, data, null);
			}
			doPost(END_UPLOAD_URI, null, "", null);
		}
		catch(LoginRequiredException e)
		{
			//If we already tried to do a login, then throw this exception
			//back to the caller, otherwise the recursive call creates a stack overflow.
			if(m_triedOnce)
			{
				m_triedOnce = false;
				throw e;
				//<-- this throw here will prevent an infinite recursion
			}
			//Set up for a re-try on the next pass through the login loop.
			m_sessionId = null;
			m_triedOnce = true;
			// The retry runs with m_triedOnce set, so a second 401 is rethrown instead of
			// recursing again.
			try
			{
				postFiles(parentUsername, parentPassword, passwordType, fileContents);
			}
			finally
			{
				m_triedOnce = false;
			}
		}
	}

	/**
	 * Sends a single file to the ePO server.  This method does exactly the
	 * same thing as postFiles but with only one file in the request.
	 *
	 * @param parentUsername  ePO Parent Username.
	 * @param parentPassword  ePO Parent password (hashed or not)
	 * @param passwordType    Password hash type (none, plaintext, hashed)
	 * @param fileName        File name on ePO server.
	 * @param fileContents    The actual data to send
	 * @throws IOException              If a problem happened sending/receiving data
	 * @throws NoSuchAlgorithmException If there is an internal error to create an SSL client for HTTPS
	 * @throws KeyManagementException   If there is an internal error to create an SSL client for HTTPS
	 * @throws LoginRequiredException   If a login is required.
	 */
	public void postFile(final String parentUsername,
						  final String parentPassword,
						  final int passwordType,
						  final String fileName,
						  final String fileContents)	throws Exception
	{
		// Wraps the single file in a one-entry map so it goes through the same begin/upload/end
		// sequence.
		HashMap tosend = new HashMap();
		tosend.put(fileName, fileContents);
		postFiles(parentUsername, parentPassword, passwordType, tosend);
	}

	/**
	 * Posts once and discards the response. There is no retry on 401; LoginRequiredException is a
	 * private class, so outside callers can only catch it as Exception.
	 */
	public void genericPost(final String parentUsername,
							final String parentPassword,
							final int passwordType,
							final String url,
							final String body,
							final String contentType) throws java.security.NoSuchAlgorithmException,
															java.security.KeyManagementException,
															LoginRequiredException,
															java.io.IOException
	{
		if(m_sessionId == null)
		{
			doLogin(parentUsername, parentPassword, passwordType);
		}

		doPost(url, null, body, contentType);
	}

	public void postUsingNative(final String parentUsername,
                             final String parentPassword,
                             final int passwordType,
                             final String uri,
                             final String body) throws Exception
        {
		// Delegates with an empty header string.
		String headers = "";	
  		postUsingNativeWithHeaders(parentUsername, parentPassword, passwordType, uri,
							headers, body);
	}	

	public void postUsingNativeWithHeaders(final String parentUsername,
							final String parentPassword,
							final int passwordType,
							final String uri,
							final String headers,
							final String body) throws Exception
	{
		try
		{
                // The first attempt is sent with the extra headers.
                ServerNative.postAndResponse(m_epoServerName, m_serverPort, parentUsername, parentPassword, uri, headers, body, true, true);
		}

		//Cope with an auth failure, very similar to postFiles loop (re-login if needed)
		catch(Exception e)
		{
			// Any exception, not only an authentication failure, triggers the single retry.
			if(m_triedOnce)
			{
				m_triedOnce = false;
				throw e;
			}
			m_sessionId = null;
			m_triedOnce = true;
			try
			{
                	ServerNative.postAndResponse(m_epoServerName, m_serverPort, parentUsername, parentPassword, uri, headers, body, true, true);
			}
			finally
			{
				m_triedOnce = false;
			}
		}
	}

	/** Test Routine */
	public static void main(String[] args)
	{
		// genericPost logs in first, so postFile and postFiles reuse the session it stored.
		// Arguments: host, port, user name and the user's password hash.
		AtlasSSLClient sslclient = new AtlasSSLClient((args.length > 1) ? args[0] : "localhost",
		                                              (args.length > 1) ? Integer.parseInt(args[1]) : 8444);
		try
		{
			String parentUsername = (args.length > 3) ? args[2] : "ga";
			String parentPassword = (args.length > 3) ? args[3] : "HASHED_PASSWORD_PLACEHOLDER";

			sslclient.genericPost(parentUsername, parentPassword, SendConsoleRequest.PASSWORD_HASHED, "/webui/pushagent.do", "garbage", null);
			System.out.println("Push Agent test Success!!");

			sslclient.postFile(parentUsername, parentPassword, SendConsoleRequest.PASSWORD_HASHED,
							   "SLHTest/testfile.txt", "This is a test.");
			System.out.println("Post file test Successful!");

			HashMap toSend = new HashMap();
			toSend.put("SLHTest/testfile1.txt", "This is a first test!");
			toSend.put("SLHTest/testfile2.txt", "This is also a test!");
			toSend.put("SLHTest/testfile3.txt", "This is also a third test!");

			sslclient.postFiles(parentUsername, parentPassword, SendConsoleRequest.PASSWORD_HASHED, toSend);
			System.out.println("Multiple file post sucessful!");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
