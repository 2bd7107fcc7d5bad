package com.zenrivio.epo.webui.util;

import com.zenrivio.epo.common.ui.util.MockRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A request for the console's action tests: the core's MockRequest with the headers, body and
 * requested session id that agents and the upload client send. Header names match in any case.
 */
public class BodyRequest extends MockRequest
{
    private final Map m_headers = new HashMap();
    private byte[] m_body = new byte[0];
    private String m_contentType = "application/octet-stream";
    private String m_requestedSessionId = null;

    public BodyRequest()
    {
    }

    /**
     * A request in the session of another (whose parameters are copied too).
     */
    public BodyRequest(MockRequest sameSession)
    {
        super(sameSession);
    }

    public void setHeader(String name, String value)
    {
        m_headers.put(name.toLowerCase(), value);
    }

    public String getHeader(String name)
    {
        return (String) m_headers.get(name.toLowerCase());
    }

    public void setBody(byte[] body, String contentType)
    {
        m_body = body;
        m_contentType = contentType;
    }

    public void setBody(String body) throws UnsupportedEncodingException
    {
        setBody(body.getBytes("UTF-8"), "text/plain; charset=UTF-8");
    }

    public int getContentLength()
    {
        return m_body.length;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public String getCharacterEncoding()
    {
        return "UTF-8";
    }

    public String getMethod()
    {
        return "POST";
    }

    public ServletInputStream getInputStream()
    {
        final InputStream in = new ByteArrayInputStream(m_body);
        return new ServletInputStream()
        {
            public int read()
            {
                try
                {
                    return in.read();
                }
                catch (java.io.IOException e)
                {
                    return -1;
                }
            }

            public boolean isFinished()
            {
                return false;
            }

            public boolean isReady()
            {
                return true;
            }

            public void setReadListener(ReadListener listener)
            {
            }
        };
    }

    public void setRequestedSessionId(String id)
    {
        m_requestedSessionId = id;
    }

    public String getRequestedSessionId()
    {
        return m_requestedSessionId;
    }
}
