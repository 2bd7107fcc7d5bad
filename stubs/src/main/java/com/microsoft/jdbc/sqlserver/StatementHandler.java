// Stand-in for the SQL Server 2000 JDBC driver, handing its connections on to H2 (README: Stand-ins).
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.TreeSet;

/**
 * Part of the stand-in for the SQL Server 2000 JDBC driver, which hands its connections on to
 * H2. Wraps an H2 Statement, PreparedStatement or CallableStatement: SQL passed to execute,
 * executeQuery, executeUpdate and addBatch is translated first.
 * <p>
 * H2 has no OUTPUT parameters, so a CallableStatement emulates them: a registered OUTPUT
 * parameter is sent to the procedure as NULL, and reading it returns a column of the first row
 * of the call's result. The first OUTPUT parameter (lowest index) is column 1, the next column 2,
 * and so on; a procedure with one OUTPUT parameter is an H2 function that returns that value.
 */
final class StatementHandler implements InvocationHandler
{
    /**
     * Returns a statement of the given interface that translates T-SQL before handing it to
     * <code>h2</code>; getConnection returns <code>connection</code>.
     */
    static Statement wrap(Statement h2, Class<?> type, Connection connection, TSqlTranslator translator)
    {
        return (Statement) Proxy.newProxyInstance(StatementHandler.class.getClassLoader(),
                                                  new Class<?>[] {type},
                                                  new StatementHandler(h2, connection, translator));
    }

    private StatementHandler(Statement h2, Connection connection, TSqlTranslator translator)
    {
        m_h2 = h2;
        m_connection = connection;
        m_translator = translator;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        String name = method.getName();
        int argCount = (args == null) ? 0 : args.length;
        if (method.getDeclaringClass() == Object.class)
        {
            return ConnectionHandler.invokeObjectMethod(proxy, name, args, m_h2);
        }
        if (name.equals("getConnection") && argCount == 0)
        {
            return m_connection;
        }
        if (name.startsWith("execute") || name.equals("addBatch"))
        {
            if (argCount > 0 && args[0] instanceof String)
            {
                args[0] = m_translator.translate((String) args[0], false);
            }
            m_outRow = null;
            m_lastReadWasOut = false;
        }
        else if (name.equals("registerOutParameter") && args[0] instanceof Integer)
        {
            // The procedure gets NULL for an OUTPUT parameter; H2 itself is not told about it.
            int index = ((Integer) args[0]).intValue();
            m_outParams.add(Integer.valueOf(index));
            int sqlType = (args[1] instanceof Integer) ? ((Integer) args[1]).intValue() : Types.NULL;
            ((CallableStatement) m_h2).setNull(index, sqlType);
            return null;
        }
        else if (name.equals("wasNull") && m_lastReadWasOut)
        {
            return Boolean.valueOf(m_outRow.wasNull());
        }
        else if (name.startsWith("get") && argCount > 0 && args[0] instanceof Integer
                 && m_outParams.contains(args[0]) && !name.equals("getMoreResults"))
        {
            return readOutParam(method, args);
        }
        m_lastReadWasOut = false;

        try
        {
            return method.invoke(m_h2, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    /**
     * Reads OUTPUT parameter <code>args[0]</code> from the call's result with the ResultSet
     * getter of the same name.
     */
    private Object readOutParam(Method method, Object[] args)
        throws Throwable
    {
        if (m_outRow == null)
        {
            ResultSet rs = m_h2.getResultSet();
            if (rs == null || !rs.next())
            {
                throw new SQLException("The procedure returned no row to read OUTPUT parameter " + args[0] + " from");
            }
            m_outRow = rs;
        }
        Object[] rsArgs = args.clone();
        rsArgs[0] = Integer.valueOf(m_outParams.headSet((Integer) args[0]).size() + 1);
        m_lastReadWasOut = true;
        try
        {
            return ResultSet.class.getMethod(method.getName(), method.getParameterTypes()).invoke(m_outRow, rsArgs);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private final Statement m_h2;
    private final Connection m_connection;
    private final TSqlTranslator m_translator;

    /** Indexes of the registered OUTPUT parameters, in order. */
    private final TreeSet<Integer> m_outParams = new TreeSet<Integer>();

    /** The result row the OUTPUT parameters are read from; null until one is read after an execute. */
    private ResultSet m_outRow = null;

    /** True when the last getter read an OUTPUT parameter, so wasNull asks m_outRow. */
    private boolean m_lastReadWasOut = false;
}
