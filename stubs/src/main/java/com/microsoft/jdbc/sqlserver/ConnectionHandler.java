// Stand-in for the SQL Server 2000 JDBC driver, handing its connections on to H2 (README: Stand-ins).
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Part of the stand-in for the SQL Server 2000 JDBC driver, which hands its connections on to
 * H2. Wraps an H2 Connection: SQL given to prepareStatement and prepareCall is translated, and
 * the statements it makes are wrapped by StatementHandler. Everything else goes straight to H2.
 */
final class ConnectionHandler implements InvocationHandler
{
    /**
     * Returns a Connection that translates T-SQL before handing it to <code>h2</code>.
     */
    static Connection wrap(Connection h2)
    {
        return (Connection) Proxy.newProxyInstance(ConnectionHandler.class.getClassLoader(),
                                                   new Class<?>[] {Connection.class},
                                                   new ConnectionHandler(h2));
    }

    private ConnectionHandler(Connection h2)
    {
        m_h2 = h2;
        m_translator = new TSqlTranslator(h2);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class)
        {
            return invokeObjectMethod(proxy, name, args, m_h2);
        }

        Class<?> statementType = null;
        if (name.equals("createStatement"))
        {
            statementType = Statement.class;
        }
        else if (name.equals("prepareStatement"))
        {
            statementType = PreparedStatement.class;
            args[0] = m_translator.translate((String) args[0], false);
        }
        else if (name.equals("prepareCall"))
        {
            statementType = CallableStatement.class;
            args[0] = m_translator.translate((String) args[0], true);
        }

        Object result;
        try
        {
            result = method.invoke(m_h2, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
        if (statementType == null)
        {
            return result;
        }
        return StatementHandler.wrap((Statement) result, statementType, (Connection) proxy, m_translator);
    }

    /**
     * equals, hashCode and toString of a wrapper. Pools may keep connections in collections:
     * wrappers compare by identity.
     */
    static Object invokeObjectMethod(Object proxy, String name, Object[] args, Object h2)
    {
        if (name.equals("equals"))
        {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (name.equals("hashCode"))
        {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        return "SQLServerDriver stand-in on " + h2;
    }

    private final Connection m_h2;
    private final TSqlTranslator m_translator;
}
