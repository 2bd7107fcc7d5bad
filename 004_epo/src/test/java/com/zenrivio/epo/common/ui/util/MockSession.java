package com.zenrivio.epo.common.ui.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * A session for unit tests, held in memory. Values that listen for binding are told of it.
 */
public class MockSession implements HttpSession
{
    private static int m_nextId = 1;

    private final String m_id = "mock" + (m_nextId++);
    private final long m_created = System.currentTimeMillis();
    private final Map m_attributes = new HashMap();
    private int m_maxInactive = 1800;

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        removeAttribute(name);
        m_attributes.put(name, value);
        if (value instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, name, value));
        }
    }

    public void removeAttribute(String name)
    {
        Object value = m_attributes.remove(name);
        if (value instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener) value).valueUnbound(new HttpSessionBindingEvent(this, name, value));
        }
    }

    public Enumeration getAttributeNames()
    {
        return Collections.enumeration(new HashMap(m_attributes).keySet());
    }

    public String getId()
    {
        return m_id;
    }

    public long getCreationTime()
    {
        return m_created;
    }

    public long getLastAccessedTime()
    {
        return m_created;
    }

    public ServletContext getServletContext()
    {
        return null;
    }

    public void setMaxInactiveInterval(int interval)
    {
        m_maxInactive = interval;
    }

    public int getMaxInactiveInterval()
    {
        return m_maxInactive;
    }

    public HttpSessionContext getSessionContext()
    {
        return null;
    }

    public Object getValue(String name)
    {
        return getAttribute(name);
    }

    public String[] getValueNames()
    {
        return (String[]) m_attributes.keySet().toArray(new String[0]);
    }

    public void putValue(String name, Object value)
    {
        setAttribute(name, value);
    }

    public void removeValue(String name)
    {
        removeAttribute(name);
    }

    public void invalidate()
    {
        for (Enumeration names = getAttributeNames(); names.hasMoreElements(); )
        {
            removeAttribute((String) names.nextElement());
        }
    }

    public boolean isNew()
    {
        return false;
    }
}
