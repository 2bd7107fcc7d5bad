package com.zenrivio.epo.common.util.console;

import com.zenrivio.epo.core.db.EpoPassword;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Speaks raw HTTP/1.1 over a plain socket using an SPIPE nonce challenge and response. Each
 * request opens a new connection, and that connection is closed in the finally block.
 */
public class RedtailSecureHttpClient
{
	private static final Logger m_log = Logger.getLogger(RedtailSecureHttpClient.class);

	public String getFile(String host,
						  int port,
						  String username,
						  String password,
						  int passHash,
						  String request) throws Exception
	{
		return doEpoHttpRequest(host, port, username, password, passHash, request, null);
	}

	public void postFile(String host,
						 int port,
						 String username,
						 String password,
						 int passHash,
						 String uri,
						 String data) throws Exception
	{
		doEpoHttpRequest(host, port, username, password, passHash, uri, data);
	}
	//**************************************************************************
	//************** Basic HTTP message operations *****************************
	//**************************************************************************

	//Read the 1st line of the HTTP response.  (You must call this method 1st!)
	private String readResponseCode(BufferedReader in) throws IOException
	{
		String responseCode;

		String tmp = in.readLine().trim();
		m_log.debug("ReadResponseCode-->" + tmp);
		// The status line must split into exactly three parts. "HTTP/1.1 401 Unauthorized" passes,
		// while "HTTP/1.1 404 Not Found" has four parts and throws.
		String[] tmp2 = tmp.split(" ");
		if(tmp2.length != 3)
		{
			throw new IOException("Bad HTTP header from ePO server.");
		}
		responseCode = tmp2[1];

		return responseCode;
	}

	//Read the remaining headers from the remote HTTP stream, returning the value of the requested one.
	private String readHeader(BufferedReader in, String lookForHeader) throws IOException
	{
		String tmp;
		String content = null;

		// Reads lines until the blank line that ends the headers, consuming them all even after a
		// match.
		tmp = in.readLine().trim();
		m_log.debug("ReadHeader      -->" + tmp);

		while(tmp.length() > 0)
		{
			//Pick off the value of the requested header.
			if(lookForHeader != null)
			{
				String[] tmp2 = tmp.split(":");
				// A line whose value contains ':' splits into more than two parts and is never
				// matched.
				if(tmp2.length == 2)
				{
					// Header names are compared case-sensitively. If a header repeats, the last
					// value wins.
					if(tmp2[0].trim().equals(lookForHeader))
					{
						content = tmp2[1].trim();
					}
				}//
			}//
			tmp = in.readLine().trim();
			m_log.debug("ReadHeader      -->" + tmp);
		}

		return content;
	}

	private String readContent(BufferedReader in) throws IOException
	{
		//Without a Content-Length header there is no content to read.
		String contentLenStr = readHeader(in, "Content-Length");
		if(contentLenStr == null)
		{
			m_log.debug("Content         --> <empty>");
			return "";
		}

		int contentLength = Integer.parseInt(contentLenStr);
		// Only lengths from 1 to 1,000,000 are accepted, so a Content-Length of 0 throws rather
		// than returning "".
		if(contentLength <= 0 || contentLength > 1000000)
		{
			throw new IOException("Invalid content length from ePO server: " + contentLenStr);
		}

		m_log.debug("ReadContent--> Content length:" + contentLenStr);

		char[] tmp = new char[contentLength];
		// A single read call must return the whole content. The length is counted in chars decoded
		// with the reader's default charset.
		int bytesRead = in.read(tmp, 0, tmp.length);
		if(bytesRead != contentLength)
		{
			throw new IOException("Unable to read all " + contentLength + " bytes.");
		}

		String content = new String(tmp);
		m_log.debug("Content         -->" + content);
		return content;
	}

	private String doEpoHttpRequest(String host,
									int port,
									String username,
									String password,
									int passHash,
									String request,
									String data) throws Exception
	{
		// Only a null data value selects GET; an empty string still posts.
		boolean isGet = (data==null);
		boolean isPassPlaintext = (passHash == SendConsoleRequest.PASSWORD_PLAINTEXT);

		String requestMethod = isGet ? "GET " : "POST ";

		Socket s = new Socket(host, port);

		m_log.debug("RedtailSecureHttpClient - beginning authenticated request.");
		m_log.debug("RedtailSecureHttpClient - user:" + username + " uri: " + request + " port: " + port);

		BufferedReader in;
		OutputStreamWriter out;
		String responseCode;
		String nonce;
		String content;
		String response;
		String tmp;
		String reqLine = requestMethod + request + " HTTP/1.1\r\n";
		try
		{
			// Every later readLine and read on this socket gives up after 10 seconds.
			s.setSoTimeout(10000);

			/*************************** 1st Stage ****************************
			**
			**  Send request, get back the SPIPE-Authenticate nonce.  If this
			** request is a GET then we get back the content as well.
			**
			******************************************************************/
			m_log.debug("RedtailSecureHttpClient - sending request..." );
			tmp = reqLine +
						"User-Agent: Mozilla/4.0 (Windows; McAfee SecureHttp/1.0; 32bit)\r\n" +
						"\r\n";
			out = new OutputStreamWriter(s.getOutputStream());
			out.write(tmp);
			out.flush();
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			responseCode = readResponseCode(in);
			m_log.debug("RedtailSecureHttpClient - got response code  (1):" + responseCode);
			// A 200 here means the server asked for no challenge, and the method returns at once.
			if(responseCode.equals("200"))
			{
				//For a GET request, return back the content.
				if(isGet)
				{
					return readContent(in);
				}
				//Successful post has 200 response.
				return "";
			}

			//If anything other than 200 or 401, we have a problem.
			if(!responseCode.equals("401"))
			{
				throw new IOException("Unexpected HTTP response from ePO server:" + responseCode);
			}

			//If for some reason the SPIPE-Authenticate header is missing, then
			//we are not talking to an ePO server.
			nonce = readHeader(in, "SPIPE-Authenticate");
			if(nonce == null)
			{
				throw new IOException("didn't find nonce in ePO server reply!");
			}

			m_log.debug("RedtailSecureHttpClient - got nonce:" + nonce);


			/*********************** 2nd Stage ***************************
			**
			**  Send the same request over, with the response in the
			** SPIPE-Authorization header.  This time we should succeed.
			**
			**************************************************************/
			response = EpoPassword.answerEpoServerChallenge(nonce, username, password, isPassPlaintext);
			m_log.debug("RedtailSecureHttpClient - my response is:" + response);
			// The same request line is repeated on the same socket, now with the answer to the
			// nonce.
			tmp = reqLine +
						"User-Agent: Mozilla/4.0 (Windows; McAfee SecureHttp/1.0; 32bit)\r\n" +
						"SPIPE-Authorization: " + username + ":" + response+ "\r\n" +
						"Host: localhost\r\n" +
						"Date: 1078263351\r\n" +
						"\r\n";
			out.write(tmp);
			out.flush();

			m_log.debug("RedtailSecureHttpClient - wrote response...");

			//Check the status code right away to make sure we were OK.
			responseCode = readResponseCode(in);
			m_log.debug("RedtailSecureHttpClient - got response code (2):" + responseCode);
			if(!responseCode.equals("200"))
			{
				throw new IOException("Failed to authenticate with ePO server!");
			}

			/******************** Final Stage ********************************
			**
			**  Simply return for a GET request, otherwise post off the
			** data and make sure we get the correct response code (which
			** is 200 or 202 apparently...)
			**
			*****************************************************************/
			//Read back the content
			content = readContent(in);
			m_log.debug("RedtailSecureHttpClient - got content.");

			//If this was a GET request, return the content.
			if(isGet)
			{
				return content;
			}

			//It was not a GET request; post off the data.
			tmp = reqLine +
						"User-Agent: Mozilla/4.0 (Windows; McAfee SecureHttp/1.0; 32bit)\r\n" +
						"Date: 1078263351\r\n" +
						"Content-Length: " + data.length() + "\r\n" +
						"\r\n" +
						data;
			out.write(tmp);
			out.flush();
			m_log.debug("RedtailSecureHttpClient - wrote 3rd (!) post.");

			//If we got this far successfully, the server answers with a 200 or 202 response code.
			responseCode = readResponseCode(in);
			m_log.debug("RedtailSecureHttpClient - got response code (3):" + responseCode);
			if(!(responseCode.equals("200") || responseCode.equals("202")))
			{
				throw new IOException("Failed to post to ePO server!");
			}
		}
		finally
		{
			s.close();
		}

		return "";
	}
}
