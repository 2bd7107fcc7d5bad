package com.zenrivio.epo.webui.util;

import com.zenrivio.epo.common.ui.util.MockResponse;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A response for the console's action tests: the core's MockResponse that also keeps the bytes
 * written to its output stream and the content type and length set.
 */
public class StreamResponse extends MockResponse
{
    private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
    private String m_contentType = null;
    private int m_contentLength = -1;

    public ServletOutputStream getOutputStream()
    {
        return new ServletOutputStream()
        {
            public void write(int b)
            {
                m_bytes.write(b);
            }

            public boolean isReady()
            {
                return true;
            }

            public void setWriteListener(WriteListener listener)
            {
            }
        };
    }

    public void setContentType(String type)
    {
        m_contentType = type;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public void setContentLength(int length)
    {
        m_contentLength = length;
    }

    public int getContentLength()
    {
        return m_contentLength;
    }

    /**
     * @return the bytes written to the output stream
     */
    public byte[] getBytes()
    {
        return m_bytes.toByteArray();
    }
}
