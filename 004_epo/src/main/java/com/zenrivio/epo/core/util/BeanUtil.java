package com.zenrivio.epo.core.util;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Fills beans through their setters: from request parameters, from a database row, or from the
 * java.beans XML form.
 */
public class BeanUtil
{
    private static final Logger m_log = Logger.getLogger(BeanUtil.class);

    /**
     * Sets each request parameter on the bean's setter of the same name (set + name, letter case
     * not significant), converting the text to the setter's type: String, String[] (all values),
     * int, long, short, float, double, boolean and their wrappers. Booleans are true for "true",
     * "on", "yes" and "1". Parameters without a setter, and empty or malformed numbers, are
     * skipped.
     *
     * @param request the request whose parameters are read
     * @param bean the bean to fill
     * @throws Exception if a setter throws
     */
    public static void initBean(HttpServletRequest request, Object bean)
        throws Exception
    {
        for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
        {
            String name = (String) names.nextElement();
            Method setter = findSetter(bean.getClass(), name, String.class);
            if (setter == null)
            {
                continue;
            }
            Class type = setter.getParameterTypes()[0];
            Object value;
            if (type == String[].class)
            {
                value = request.getParameterValues(name);
            }
            else
            {
                value = fromText(request.getParameter(name), type);
            }
            if (value != null)
            {
                invoke(setter, bean, value);
            }
        }
    }

    /**
     * Sets each column of the result set's current row on the bean's setter of the same name
     * (set + column label, letter case not significant), converting the value to the setter's
     * type. Columns without a setter are skipped; SQL NULL sets primitive properties to zero
     * (false), as ResultSet.getInt and its kin read it, and the others to null.
     *
     * @param rs a result set positioned on a row
     * @param bean the bean to fill
     */
    public static void initBean(ResultSet rs, Object bean)
        throws SQLException, IllegalAccessException, InvocationTargetException
    {
        ResultSetMetaData meta = rs.getMetaData();
        for (int col = 1; col <= meta.getColumnCount(); ++col)
        {
            Object value = rs.getObject(col);
            Method setter = findSetter(bean.getClass(), meta.getColumnLabel(col), (value == null) ? null : value.getClass());
            if (setter == null)
            {
                continue;
            }
            Class type = setter.getParameterTypes()[0];
            if (value == null)
            {
                value = type.isPrimitive() ? convert(new Integer(0), type) : null;
                if (value != null || !type.isPrimitive())
                {
                    setter.invoke(bean, new Object[] { value });
                }
                continue;
            }
            if (type == byte[].class)
            {
                value = rs.getBytes(col);
            }
            else if (Timestamp.class.isAssignableFrom(type) || type == java.util.Date.class)
            {
                value = rs.getTimestamp(col);
            }
            else
            {
                value = convert(value, type);
            }
            if (value != null)
            {
                setter.invoke(bean, new Object[] { value });
            }
        }
    }

    /**
     * Reads one object written in the java.beans XML form. Its classes are loaded by the thread's
     * context class loader, the calling web application's.
     *
     * @param in the XML; it is read to the end but not closed
     * @param listener told of the problems met while reading; may be null
     * @return the object, or null when the stream holds none
     */
    public static Object readObject(InputStream in, ExceptionListener listener)
    {
        XMLDecoder decoder = new XMLDecoder(in, null, listener);
        try
        {
            return decoder.readObject();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            m_log.warn("No object in the XML stream");
            return null;
        }
    }

    /**
     * Reads one object written in the java.beans XML form from a file.
     */
    public static Object readObject(String fileName, ExceptionListener listener)
        throws FileNotFoundException, IOException
    {
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        try
        {
            return readObject(in, listener);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Writes an object in the java.beans XML form: the whole document, after which the stream is
     * flushed and left open for the caller.
     */
    public static void writeObject(OutputStream out, Object object) throws IOException
    {
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(document);
        encoder.writeObject(object);
        encoder.close();
        out.write(document.toByteArray());
        out.flush();
    }

    /**
     * Finds the public one-argument setter for a property, the name compared without regard to
     * case. Among overloads, one taking the given value class (or a supertype) wins.
     */
    private static Method findSetter(Class beanClass, String property, Class valueClass)
    {
        String name = "set" + property;
        Method found = null;
        Method[] methods = beanClass.getMethods();
        for (int ii = 0; ii < methods.length; ++ii)
        {
            Method m = methods[ii];
            if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(name)
                && m.getReturnType() == void.class)
            {
                if (valueClass != null && m.getParameterTypes()[0].isAssignableFrom(valueClass))
                {
                    return m;
                }
                if (found == null)
                {
                    found = m;
                }
            }
        }
        return found;
    }

    private static void invoke(Method setter, Object bean, Object value)
        throws Exception
    {
        try
        {
            setter.invoke(bean, new Object[] { value });
        }
        catch (InvocationTargetException e)
        {
            if (e.getTargetException() instanceof Exception)
            {
                throw (Exception) e.getTargetException();
            }
            throw e;
        }
    }

    /**
     * Converts a request parameter's text; null when it cannot be converted.
     */
    private static Object fromText(String text, Class type)
    {
        if (type == String.class || type == Object.class)
        {
            return text;
        }
        if (type == boolean.class || type == Boolean.class)
        {
            String t = text.trim();
            return Boolean.valueOf(t.equalsIgnoreCase("true") || t.equalsIgnoreCase("on")
                                   || t.equalsIgnoreCase("yes") || t.equals("1"));
        }
        try
        {
            return convert(new BigDecimal(text.trim()), type);
        }
        catch (NumberFormatException e)
        {
            m_log.debug("Not a number: '" + text + "' for " + type.getName());
            return null;
        }
    }

    /**
     * Converts a value to a setter's parameter type; null when there is no conversion.
     */
    private static Object convert(Object value, Class type)
    {
        if (type.isInstance(value))
        {
            return value;
        }
        if (type == String.class)
        {
            return value.toString();
        }
        if (value instanceof Boolean)
        {
            value = new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (!(value instanceof Number))
        {
            try
            {
                value = new BigDecimal(value.toString().trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class)
        {
            return new Integer(n.intValue());
        }
        if (type == long.class || type == Long.class)
        {
            return new Long(n.longValue());
        }
        if (type == short.class || type == Short.class)
        {
            return new Short(n.shortValue());
        }
        if (type == float.class || type == Float.class)
        {
            return new Float(n.floatValue());
        }
        if (type == double.class || type == Double.class)
        {
            return new Double(n.doubleValue());
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return Boolean.valueOf(n.intValue() != 0);
        }
        return null;
    }
}
