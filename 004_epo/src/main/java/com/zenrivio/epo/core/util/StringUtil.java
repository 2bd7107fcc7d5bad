package com.zenrivio.epo.core.util;

import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * String helpers shared by the web applications: placeholder substitution, escaping for HTML,
 * JavaScript and SQL, and display formats.
 */
public class StringUtil
{
    /**
     * The values that <code>substitute</code> puts in place of <code>{key}</code> placeholders.
     */
    public interface Map
    {
        /**
         * @param key the text between the braces of a placeholder
         * @return its value, or null when there is none
         */
        public String get(String key);
    }

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * Replaces every <code>{key}</code> in text with map.get(key). A placeholder whose value is
     * null stays as it is. For example "CN={ServerName}" becomes "CN=host1".
     *
     * @param text the template; null gives null
     * @param map the values
     * @return the text with its placeholders filled
     */
    public static String substitute(String text, Map map)
    {
        return substitute(text, map, null);
    }

    /**
     * Replaces every <code>{key}</code> in text with map.get(key). A placeholder whose value is null
     * or empty becomes notAvailable; when notAvailable is null, an empty value is used as it is and
     * a null one leaves the placeholder.
     *
     * @param text the template; null gives null
     * @param map the values
     * @param notAvailable the text for a placeholder that has no value
     * @return the text with its placeholders filled
     */
    public static String substitute(String text, Map map, String notAvailable)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer result = new StringBuffer(text.length());
        int pos = 0;
        while (pos < text.length())
        {
            int open = text.indexOf('{', pos);
            int close = (open < 0) ? -1 : text.indexOf('}', open + 1);
            if (close < 0)
            {
                result.append(text.substring(pos));
                break;
            }
            result.append(text.substring(pos, open));
            String value = map.get(text.substring(open + 1, close));
            if (notAvailable != null && (value == null || value.length() == 0))
            {
                value = notAvailable;
            }
            result.append((value == null) ? text.substring(open, close + 1) : value);
            pos = close + 1;
        }
        return result.toString();
    }

    /**
     * Substitutes each element's text, as <code>substitute(String, Map, String)</code> does.
     *
     * @param texts templates (any objects, taken by their toString)
     * @return the filled texts, in the same order
     */
    public static Vector substitute(Vector texts, Map map, String notAvailable)
    {
        Vector result = new Vector(texts.size());
        for (Iterator it = texts.iterator(); it.hasNext(); )
        {
            Object text = it.next();
            result.add(substitute((text == null) ? null : text.toString(), map, notAvailable));
        }
        return result;
    }

    /**
     * Escapes text for HTML, turning line breaks into &lt;br&gt;.
     */
    public static String safeHtml(String text)
    {
        return safeHtml(text, true);
    }

    /**
     * Escapes the characters that HTML gives a meaning (&amp; &lt; &gt; " ') so that the text shows
     * as it is, in element content or in a quoted attribute.
     *
     * @param text the text; null gives ""
     * @param breakLines true to turn line breaks into &lt;br&gt;, false for one-line places such
     *        as attributes
     */
    public static String safeHtml(String text, boolean breakLines)
    {
        if (text == null)
        {
            return "";
        }
        StringBuffer result = new StringBuffer(text.length() + 16);
        for (int ii = 0; ii < text.length(); ++ii)
        {
            char c = text.charAt(ii);
            switch (c)
            {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append("&quot;"); break;
            case '\'': result.append("&#39;"); break;
            case '\r':
                if (!breakLines)
                {
                    result.append(c);
                }
                break;
            case '\n': result.append(breakLines ? "<br>" : "\n"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Escapes text for HTML after cutting it to maxLen characters; a text that was cut ends with
     * the ellipsis markup.
     *
     * @param ellipsis markup appended to a cut text, e.g. "&amp;hellip;"
     */
    public static String safeHtml(String text, boolean breakLines, int maxLen, String ellipsis)
    {
        if (text != null && text.length() > maxLen)
        {
            return safeHtml(text.substring(0, maxLen), breakLines) + ellipsis;
        }
        return safeHtml(text, breakLines);
    }

    /**
     * Escapes text for a JavaScript string literal in single or double quotes.
     */
    public static String safeJavascriptLiteral(String text)
    {
        return safeJavascriptLiteral(text, true);
    }

    /**
     * Escapes text for a JavaScript string literal: backslashes, single quotes, line breaks and
     * "&lt;/" (which would end a script block).
     *
     * @param text the text; null gives ""
     * @param doubleQuotes true to escape double quotes too, for a literal in double quotes
     */
    public static String safeJavascriptLiteral(String text, boolean doubleQuotes)
    {
        if (text == null)
        {
            return "";
        }
        StringBuffer result = new StringBuffer(text.length() + 16);
        for (int ii = 0; ii < text.length(); ++ii)
        {
            char c = text.charAt(ii);
            switch (c)
            {
            case '\\': result.append("\\\\"); break;
            case '\'': result.append("\\'"); break;
            case '"': result.append(doubleQuotes ? "\\\"" : "\""); break;
            case '\n': result.append("\\n"); break;
            case '\r': result.append("\\r"); break;
            case '/': result.append((ii > 0 && text.charAt(ii - 1) == '<') ? "\\/" : "/"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Doubles single quotes, so that the text can stand inside a quoted SQL literal.
     * unescapeSql reverses it.
     */
    public static String escapeSql(String text)
    {
        return (text == null) ? null : text.replace("'", "''");
    }

    /**
     * Reverses escapeSql.
     */
    public static String unescapeSql(String text)
    {
        return (text == null) ? null : text.replace("''", "'");
    }

    /**
     * Formats a time with the medium date and time styles of the default locale.
     */
    public static String formatDateTime(Timestamp time)
    {
        return formatDateTime(time, DateFormat.MEDIUM, DateFormat.MEDIUM, null);
    }

    /**
     * Formats a time with the medium date and time styles of a language.
     */
    public static String formatDateTime(Timestamp time, String lang)
    {
        return formatDateTime(time, DateFormat.MEDIUM, DateFormat.MEDIUM, lang);
    }

    /**
     * Formats a time.
     *
     * @param time the time; null gives ""
     * @param dateStyle a DateFormat style such as DateFormat.MEDIUM
     * @param timeStyle a DateFormat style such as DateFormat.LONG
     * @param lang a language code, or null for the default locale
     */
    public static String formatDateTime(Timestamp time, int dateStyle, int timeStyle, String lang)
    {
        if (time == null)
        {
            return "";
        }
        Locale locale = (lang == null) ? Locale.getDefault() : new Locale(lang);
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale).format(time);
    }

    /**
     * Formats a MAC address of 12 hexadecimal digits as six pairs, e.g. 00b0d0f964de becomes
     * 00:B0:D0:F9:64:DE. Any other text comes back unchanged.
     */
    public static String formatMAC(String mac)
    {
        if (mac == null || !mac.matches("[0-9a-fA-F]{12}"))
        {
            return mac;
        }
        StringBuffer result = new StringBuffer(17);
        for (int ii = 0; ii < 12; ii += 2)
        {
            if (ii > 0)
            {
                result.append(':');
            }
            result.append(mac.substring(ii, ii + 2).toUpperCase());
        }
        return result.toString();
    }

    /**
     * Gives the prefix length of a dotted subnet mask in the form written after an address, e.g.
     * "/24" for 255.255.255.0; "" when the mask is not a dotted address.
     */
    public static String getShortNetmask(String mask)
    {
        String[] octets = (mask == null) ? new String[0] : mask.trim().split("\\.");
        if (octets.length != 4)
        {
            return "";
        }
        int bits = 0;
        try
        {
            for (int ii = 0; ii < 4; ++ii)
            {
                bits += Integer.bitCount(Integer.parseInt(octets[ii]) & 0xff);
            }
        }
        catch (NumberFormatException e)
        {
            return "";
        }
        return "/" + bits;
    }

    /**
     * @return the keys of the map as strings, in the map's order
     */
    public static String[] getArrayOfKeys(java.util.Map map)
    {
        return toStrings(map.keySet());
    }

    /**
     * @return the values of the map as strings, in the same order as getArrayOfKeys
     */
    public static String[] getArrayOfValues(java.util.Map map)
    {
        return toStrings(map.values());
    }

    /**
     * Joins the elements' texts with a separator, e.g. "A, B".
     *
     * @param items the elements; null gives ""
     */
    public static String getStringFromCollection(Collection items, String separator)
    {
        return getStringFromCollection(items, separator, null, Integer.MAX_VALUE);
    }

    /**
     * Joins at most maxCount of the elements' texts with a separator; when there are more, the
     * separator and the more text follow, e.g. "A<br>B<br>&amp;hellip;".
     */
    public static String getStringFromCollection(Collection items, String separator, String more, int maxCount)
    {
        if (items == null)
        {
            return "";
        }
        StringBuffer result = new StringBuffer();
        int count = 0;
        for (Iterator it = items.iterator(); it.hasNext(); ++count)
        {
            Object item = it.next();
            if (count > 0)
            {
                result.append(separator);
            }
            if (count == maxCount)
            {
                result.append(more);
                break;
            }
            result.append(item);
        }
        return result.toString();
    }

    /**
     * Expresses a period in the largest of days, hours or minutes that it is a whole number of,
     * e.g. 7200000 gives "2 hours" and 5400000 gives "90 minutes".
     *
     * @param millis the period in milliseconds
     * @param lang the language of the text
     */
    public static String getTimeInMinHourDay(long millis, String lang)
    {
        if (millis != 0 && millis % ONE_DAY == 0)
        {
            return Resource.formatString("stringutil_template_days", String.valueOf(millis / ONE_DAY), lang);
        }
        if (millis != 0 && millis % ONE_HOUR == 0)
        {
            return Resource.formatString("stringutil_template_hours", String.valueOf(millis / ONE_HOUR), lang);
        }
        return Resource.formatString("stringutil_template_minutes", String.valueOf(millis / ONE_MINUTE), lang);
    }

    /**
     * Cuts a command line at its first pipe, so that "foo | rm *" becomes "foo".
     */
    public static String removePipeCommands(String cmdLine)
    {
        if (cmdLine == null)
        {
            return null;
        }
        int pipe = cmdLine.indexOf('|');
        return (pipe < 0) ? cmdLine : cmdLine.substring(0, pipe).trim();
    }

    /**
     * Makes spaces non-breaking for an HTML table cell; an empty text gives one non-breaking
     * space, so that the cell still shows.
     */
    public static String addNbsp(String html)
    {
        if (html == null || html.length() == 0)
        {
            return "&nbsp;";
        }
        return html.replace(" ", "&nbsp;");
    }

    private static String[] toStrings(Collection items)
    {
        String[] result = new String[items.size()];
        int ii = 0;
        for (Iterator it = items.iterator(); it.hasNext(); ++ii)
        {
            Object item = it.next();
            result[ii] = (item == null) ? null : item.toString();
        }
        return result;
    }
}
