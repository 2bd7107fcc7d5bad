package com.zenrivio.epo.core.client;

import com.zenrivio.epo.core.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is a client-side utility that sends our messages
 * and receives responses.
 */
public class MessageUtil
{
    //=========================
    // public utility routines
    //=========================
    /**
     * Sends a message and waits for a response.
     * 
     * @param url the URL of the server to send the content to.
     * @param content_type content type of the message to send (i.e. "application/octet-stream")
     * @param data the data to send.
     * 
     * @return the data the server responded with.
     */
    public static final byte[] send(URL url, String content_type, byte data[])
        throws Exception
    {
        // Sends the whole buffer. A null array throws NullPointerException here.
        return send(url, content_type, data, 0, data.length);
    }
    
    /**
     * see 'send' above - this version sends only a portion of the supplied buffer
     */
    public static final byte[] send(URL url, String content_type,
        byte data[], int startPos, int len) throws Exception
    {
        // get a connection
        HttpURLConnection c = (HttpURLConnection)url.openConnection();
        
        // configure connection
        c.setRequestMethod("POST");
        // Request properties and setDoOutput must be set before connect(), or HttpURLConnection
        // throws IllegalStateException. Without doOutput, getOutputStream throws
        // ProtocolException.
        c.setRequestProperty("Content-Type", content_type);
        c.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; SPIPE/3.0; Windows)");
        // Content-Length is len, which matches only the slice written below, not the whole array.
        c.setRequestProperty("Content-Length", "" + len);
        c.setDoOutput(true);
        c.setDoInput(true);
        
        // connect
        c.connect();
        
        // send data
        c.getOutputStream().write(data, startPos, len);
        c.getOutputStream().flush();
        
        // get result code
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            // Any status other than 200, including other 2xx codes, becomes an IOException and no
            // body is read.
            throw new IOException("Response code wasn't 200, it was: " + c.getResponseCode());
        }
        
        // get result data
        InputStream in = c.getInputStream();
        return FileUtil.loadAsBuffer(in);
    }
}
