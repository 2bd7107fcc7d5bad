package com.zenrivio.epo.common.ui.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response for unit tests: the status and the text written are kept in memory. Other response
 * methods are not available.
 */
public class MockResponse extends HttpServletResponseWrapper
{
    private final StringWriter m_text = new StringWriter();
    private final PrintWriter m_writer = new PrintWriter(m_text);
    private int m_status = SC_OK;

    public MockResponse()
    {
        super((HttpServletResponse) Proxy.newProxyInstance(MockResponse.class.getClassLoader(),
            new Class[] { HttpServletResponse.class },
            (proxy, method, args) -> { throw new UnsupportedOperationException(method.getName()); }));
    }

    public PrintWriter getWriter()
    {
        return m_writer;
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    public void sendError(int status)
    {
        m_status = status;
    }

    public void sendError(int status, String message)
    {
        m_status = status;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setContentType(String type)
    {
    }

    /**
     * @return what was written so far
     */
    public String getText()
    {
        m_writer.flush();
        return m_text.toString();
    }
}
