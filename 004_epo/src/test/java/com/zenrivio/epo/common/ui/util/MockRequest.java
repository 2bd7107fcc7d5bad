package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;

import java.lang.reflect.Proxy;
import java.sql.Connection;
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

    /**
     * @return a request in a new session of the ePO user of that name, who reads English
     */
    public static MockRequest signedIn(Database epoDb, String userName) throws Exception
    {
        MockRequest request = new MockRequest();
        Connection epo = epoDb.getConnection();
        try
        {
            EpoUser user = EpoUser.getByName(epo, userName);
            user.setLanguageId("en");
            request.getSession().setAttribute(UserUtil.USER_CREDENTIALS, user);
        }
        finally
        {
            DatabaseUtil.close(epo);
        }
        return request;
    }

    /**
     * Runs an action as the controllers do: initBean, validate and, when that passes, execute.
     *
     * @return the destination: a page or the next action
     */
    public static String runAction(ActionBean action, MockRequest request, MockResponse response) throws Exception
    {
        action.initBean(request);
        String destination = action.validate(request);
        return (destination != null) ? destination : action.execute(request, response);
    }

    public void setParameter(String name, String value)
    {
        m_parameters.put(name, new String[] { value });
    }

    /**
     * Sets the parameters given as name, value, ...
     */
    public void setParameters(String[] namesAndValues)
    {
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            setParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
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
