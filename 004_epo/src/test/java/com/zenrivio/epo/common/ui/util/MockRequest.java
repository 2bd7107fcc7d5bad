package com.zenrivio.epo.common.ui.util;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * A request for unit tests: parameters, attributes and a session held in memory. Other request
 * methods are not available.
 */
public class MockRequest extends HttpServletRequestWrapper
{
    private final Map m_parameters = new LinkedHashMap();
    private final Map m_attributes = new HashMap();
    private MockSession m_session = null;

    public MockRequest()
    {
        super((HttpServletRequest) Proxy.newProxyInstance(MockRequest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class },
            (proxy, method, args) -> { throw new UnsupportedOperationException(method.getName()); }));
    }

    /**
     * A request with the same parameters (copied) and the same session.
     */
    public MockRequest(MockRequest other)
    {
        this();
        m_parameters.putAll(other.m_parameters);
        m_session = other.m_session;
    }

    public void setParameter(String name, String value)
    {
        m_parameters.put(name, new String[] { value });
    }

    public String getParameter(String name)
    {
        String[] values = getParameterValues(name);
        return (values == null) ? null : values[0];
    }

    public String[] getParameterValues(String name)
    {
        return (String[]) m_parameters.get(name);
    }

    public Enumeration getParameterNames()
    {
        return Collections.enumeration(m_parameters.keySet());
    }

    public Map getParameterMap()
    {
        return Collections.unmodifiableMap(m_parameters);
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
    }

    public void removeAttribute(String name)
    {
        m_attributes.remove(name);
    }

    public Enumeration getAttributeNames()
    {
        return Collections.enumeration(m_attributes.keySet());
    }

    public HttpSession getSession()
    {
        return getSession(true);
    }

    public HttpSession getSession(boolean create)
    {
        if (m_session == null && create)
        {
            m_session = new MockSession();
        }
        return m_session;
    }

    public String getRemoteAddr()
    {
        return "127.0.0.1";
    }
}
