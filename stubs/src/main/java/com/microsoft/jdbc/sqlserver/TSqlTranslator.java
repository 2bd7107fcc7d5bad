// Stand-in for the SQL Server 2000 JDBC driver, handing its connections on to H2 (README: Stand-ins).
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the SQL Server 2000 JDBC driver, which hands its connections on to
 * H2 (MODE=MSSQLServer). Rewrites only the T-SQL that H2 2.2 cannot run, and leaves any other
 * SQL exactly as it was:
 * <ol>
 * <li><code>@@IDENTITY</code> (any case) becomes <code>SCOPE_IDENTITY()</code>.</li>
 * <li><code>@@DBTS</code> becomes an 8-byte binary literal, larger on each use; one value per
 * statement, fixed when the statement is prepared.</li>
 * <li><code>a &amp; b</code> becomes <code>BITAND(a, b)</code>.</li>
 * <li><code>SET IDENTITY_INSERT T ON|OFF</code> becomes a comment: H2 takes explicit identity
 * values anyway.</li>
 * <li><code>EXEC|EXECUTE Proc a,b</code> and the bare <code>Proc a,b</code> (for prepareCall
 * also without arguments) become <code>CALL Proc(a,b)</code>; bare words among the arguments
 * are quoted, as T-SQL reads them as strings. <code>{call Proc(?)}</code> is left to H2.</li>
 * <li><code>DELETE T FROM (derived table) AS t1 WHERE T.key = t1.key</code> becomes
 * <code>DELETE FROM T WHERE key IN (SELECT t1.key FROM (derived table) AS t1)</code>.</li>
 * <li>A binary literal <code>0x...</code> with an odd number of digits gets a leading 0, as SQL
 * Server reads it; in an <code>INSERT</code> with a column list, one going into a
 * uniqueidentifier (H2: UUID) column is filled with zeros to 16 bytes, as SQL Server converts
 * it.</li>
 * <li><code>insert into T values(...)</code> with one value fewer than T has columns, where T
 * has an identity column, gets the list of T's other columns.</li>
 * </ol>
 * String literals and quoted names are never rewritten. One translator serves one connection
 * and caches the column lists it looks up there.
 */
final class TSqlTranslator
{
    TSqlTranslator(Connection h2)
    {
        m_h2 = h2;
    }

    /**
     * Returns <code>sql</code> rewritten for H2, or <code>sql</code> itself when nothing in it
     * needs a rewrite.
     *
     * @param call true for SQL given to prepareCall, where a bare procedure name is a call
     */
    String translate(String sql, boolean call)
        throws SQLException
    {
        if (sql == null)
        {
            return null;
        }
        List<String> literals = new ArrayList<String>();
        String masked = mask(sql, literals);
        String text = masked;

        text = IDENTITY_INSERT.matcher(text).replaceAll("/* SET IDENTITY_INSERT: not needed in H2 */");
        text = toCall(text, call);
        text = DELETE_FROM_DERIVED.matcher(text).replaceAll("DELETE FROM $1 WHERE $4 IN (SELECT $3.$5 FROM ($2) AS $3)");
        text = uuidLiterals(text);
        text = ODD_HEX.matcher(text).replaceAll("0x0$1");
        text = AT_AT_IDENTITY.matcher(text).replaceAll("SCOPE_IDENTITY()");
        if (AT_AT_DBTS.matcher(text).find())
        {
            text = AT_AT_DBTS.matcher(text).replaceAll(String.format("X'%016X'", Long.valueOf(nextTimestamp())));
        }
        text = BIT_AND.matcher(text).replaceAll("BITAND($1, $2)");
        text = addInsertColumns(text);

        if (text.equals(masked))
        {
            return sql;
        }
        return unmask(text, literals);
    }

    /**
     * Rewrites a whole-statement <code>EXEC Proc args</code> or a bare <code>Proc args</code>
     * (with <code>call</code> also a bare <code>Proc</code>) as <code>CALL Proc(args)</code>.
     */
    private static String toCall(String text, boolean call)
    {
        Matcher m = EXEC.matcher(text);
        if (!m.matches())
        {
            m = BARE_PROC.matcher(text);
            if (!m.matches() || (!call && m.group(2) == null) || SQL_KEYWORDS.contains(m.group(1).toUpperCase(Locale.ROOT)))
            {
                return text;
            }
        }
        StringBuilder out = new StringBuilder("CALL ").append(m.group(1)).append('(');
        String args = (m.group(2) == null) ? "" : m.group(2).trim();
        if (args.length() > 0)
        {
            List<String> parts = splitTopLevel(args);
            for (int i = 0; i < parts.size(); i++)
            {
                String arg = parts.get(i).trim();
                if (BARE_WORD.matcher(arg).matches() && !arg.equalsIgnoreCase("NULL"))
                {
                    arg = "'" + arg + "'";
                }
                else if (m.pattern() == BARE_PROC && !SIMPLE_ARG.matcher(arg).matches())
                {
                    // Not a procedure call after all.
                    return text;
                }
                out.append(i > 0 ? "," : "").append(arg);
            }
        }
        return out.append(')').toString();
    }

    /**
     * Adds the column list to <code>insert into T values(...)</code> when T has an identity
     * column and the values are one fewer than T's columns.
     */
    private String addInsertColumns(String text)
        throws SQLException
    {
        Matcher m = INSERT_VALUES.matcher(text);
        if (!m.find())
        {
            return text;
        }
        int open = m.end() - 1;
        int close = closingParen(text, open);
        if (close < 0)
        {
            return text;
        }
        int valueCount = splitTopLevel(text.substring(open + 1, close)).size();
        List<String> columns = columnsWithoutIdentity(m.group(2));
        if (columns.isEmpty() || valueCount != columns.size())
        {
            return text;
        }
        StringBuilder list = new StringBuilder("(");
        for (int i = 0; i < columns.size(); i++)
        {
            list.append(i > 0 ? ", " : "").append('"').append(columns.get(i).replace("\"", "\"\"")).append("\"");
        }
        list.append(") ");
        return text.substring(0, m.end(1)) + list + text.substring(m.end(1));
    }

    /**
     * In <code>INSERT INTO T (columns) VALUES (values)</code>, fills each binary literal that
     * goes into a UUID column with zeros to the 16 bytes of a uniqueidentifier.
     */
    private String uuidLiterals(String text)
        throws SQLException
    {
        Matcher m = INSERT_COLUMNS.matcher(text);
        if (!m.find())
        {
            return text;
        }
        int namesClose = closingParen(text, m.end() - 1);
        Matcher values = VALUES_OPEN.matcher(text);
        if (namesClose < 0 || !values.find(namesClose + 1) || values.start() != namesClose + 1)
        {
            return text;
        }
        int valuesClose = closingParen(text, values.end() - 1);
        if (valuesClose < 0)
        {
            return text;
        }
        List<String> names = splitTopLevel(text.substring(m.end(), namesClose));
        List<String> parts = splitTopLevel(text.substring(values.end(), valuesClose));
        if (names.size() != parts.size())
        {
            return text;
        }
        StringBuilder list = new StringBuilder();
        boolean changed = false;
        for (int i = 0; i < parts.size(); i++)
        {
            String value = parts.get(i);
            Matcher hex = HEX.matcher(value.trim());
            if (hex.matches() && hex.group(1).length() < 32 && "UUID".equals(columnType(m.group(1), names.get(i))))
            {
                value = " 0x" + (hex.group(1) + "00000000000000000000000000000000").substring(0, 32);
                changed = true;
            }
            list.append(i > 0 ? "," : "").append(value);
        }
        return changed ? text.substring(0, values.end()) + list + text.substring(valuesClose) : text;
    }

    /**
     * The columns of <code>table</code> other than its identity column, in table order, or an
     * empty list when the table has no identity column or is not found.
     */
    private List<String> columnsWithoutIdentity(String table)
        throws SQLException
    {
        List<String> columns = new ArrayList<String>();
        boolean hasIdentity = false;
        for (String[] column : columns(table))
        {
            if ("YES".equals(column[2]))
            {
                hasIdentity = true;
            }
            else
            {
                columns.add(column[0]);
            }
        }
        return hasIdentity ? columns : new ArrayList<String>();
    }

    /**
     * The data type of a column of <code>table</code>, the name plain or [bracketed], or null
     * when there is no such column.
     */
    private String columnType(String table, String column)
        throws SQLException
    {
        String name = column.trim().replaceAll("^\\[|\\]$", "");
        for (String[] c : columns(table))
        {
            if (c[0].equalsIgnoreCase(name))
            {
                return c[1];
            }
        }
        return null;
    }

    /**
     * The columns of <code>table</code> in table order, each as name, data type and whether it
     * is the identity column (YES or NO); empty when the table is not found. Cached per table.
     */
    private List<String[]> columns(String table)
        throws SQLException
    {
        String name = table.substring(table.lastIndexOf('.') + 1);
        if (name.startsWith("["))
        {
            name = name.substring(1, name.length() - 1);
        }
        String key = name.toUpperCase(Locale.ROOT);
        List<String[]> columns = m_columns.get(key);
        if (columns != null)
        {
            return columns;
        }
        columns = new ArrayList<String[]>();
        PreparedStatement ps = m_h2.prepareStatement(
            "select COLUMN_NAME, DATA_TYPE, IS_IDENTITY from INFORMATION_SCHEMA.COLUMNS"
            + " where TABLE_SCHEMA = SCHEMA() and UPPER(TABLE_NAME) = ? order by ORDINAL_POSITION");
        try
        {
            ps.setString(1, key);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                columns.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
            }
        }
        finally
        {
            ps.close();
        }
        m_columns.put(key, columns);
        return columns;
    }

    /**
     * Replaces each string literal and double-quoted name with a marker, so no rewrite can touch
     * it, and adds it to <code>literals</code>.
     */
    private static String mask(String sql, List<String> literals)
    {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        int n = sql.length();
        while (i < n)
        {
            char c = sql.charAt(i);
            if (c != '\'' && c != '"')
            {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            while (j < n)
            {
                if (sql.charAt(j) == c)
                {
                    if (j + 1 < n && sql.charAt(j + 1) == c)
                    {
                        j += 2;
                        continue;
                    }
                    break;
                }
                j++;
            }
            int end = Math.min(j + 1, n);
            out.append(MARK_START).append(literals.size()).append(MARK_END);
            literals.add(sql.substring(i, end));
            i = end;
        }
        return out.toString();
    }

    /**
     * Puts the masked literals back.
     */
    private static String unmask(String text, List<String> literals)
    {
        Matcher m = MARK.matcher(text);
        StringBuffer out = new StringBuffer(text.length());
        while (m.find())
        {
            m.appendReplacement(out, Matcher.quoteReplacement(literals.get(Integer.parseInt(m.group(1)))));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Splits <code>s</code> at the commas outside parentheses.
     */
    private static List<String> splitTopLevel(String s)
    {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(')
            {
                depth++;
            }
            else if (c == ')')
            {
                depth--;
            }
            else if (c == ',' && depth == 0)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    /**
     * Index of the parenthesis that closes the one at <code>open</code>, or -1.
     */
    private static int closingParen(String s, int open)
    {
        int depth = 0;
        for (int i = open; i < s.length(); i++)
        {
            if (s.charAt(i) == '(')
            {
                depth++;
            }
            else if (s.charAt(i) == ')' && --depth == 0)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The next @@DBTS value: microseconds since 1970, and at least one more than the last value
     * this class gave out.
     */
    private static synchronized long nextTimestamp()
    {
        m_lastTimestamp = Math.max(m_lastTimestamp + 1, System.currentTimeMillis() * 1000L);
        return m_lastTimestamp;
    }

    /** Marker characters from the private use area; trim() keeps them, unlike control characters. */
    private static final char MARK_START = '\uE000';
    private static final char MARK_END = '\uE001';
    private static final Pattern MARK = Pattern.compile(MARK_START + "(\\d+)" + MARK_END);

    /** A table or procedure name: plain or [bracketed] parts joined by dots. */
    private static final String NAME = "(?:\\[[^\\]]+\\]|[A-Za-z_#][\\w#@$]*)(?:\\.(?:\\[[^\\]]+\\]|[A-Za-z_#][\\w#@$]*))*";

    private static final Pattern IDENTITY_INSERT =
        Pattern.compile("(?i)\\bSET\\s+IDENTITY_INSERT\\s+" + NAME + "\\s+(?:ON|OFF)\\b");
    private static final Pattern EXEC =
        Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+(" + NAME + ")(?:\\s+(.*?))?\\s*;?\\s*");
    private static final Pattern BARE_PROC =
        Pattern.compile("(?is)\\s*(" + NAME + ")(?:\\s+(.*?))?\\s*;?\\s*");
    private static final Pattern AT_AT_IDENTITY = Pattern.compile("(?i)@@IDENTITY\\b");
    private static final Pattern AT_AT_DBTS = Pattern.compile("(?i)@@DBTS\\b");
    private static final Pattern BIT_AND =
        Pattern.compile("(\\[[^\\]]+\\]|[\\w.]+|\\?)\\s*&\\s*(\\[[^\\]]+\\]|[\\w.]+|\\?)");
    private static final Pattern DELETE_FROM_DERIVED = Pattern.compile(
        "(?is)^\\s*DELETE\\s+(" + NAME + ")\\s+FROM\\s+\\((.*)\\)\\s+AS\\s+(\\w+)\\s+WHERE\\s+\\1\\.(\\w+)\\s*=\\s*\\3\\.(\\w+)\\s*$");
    private static final Pattern ODD_HEX = Pattern.compile("(?i)\\b0x((?:[0-9A-F]{2})*[0-9A-F])(?![0-9A-F])");
    private static final Pattern HEX = Pattern.compile("(?i)0x([0-9A-F]*)");
    private static final Pattern INSERT_COLUMNS =
        Pattern.compile("(?is)^\\s*INSERT\\s+INTO\\s+(" + NAME + ")\\s*\\(");
    private static final Pattern VALUES_OPEN = Pattern.compile("(?i)\\s*VALUES\\s*\\(");
    private static final Pattern INSERT_VALUES =
        Pattern.compile("(?is)^(\\s*INSERT\\s+INTO\\s+(" + NAME + ")\\s*)VALUES\\s*\\(");

    /** A T-SQL procedure argument that is a string: a word that is not a number or NULL. */
    private static final Pattern BARE_WORD = Pattern.compile("[A-Za-z_][\\w]*");

    /** The arguments accepted after a bare procedure name: ?, numbers, strings, NULL, 0x... */
    private static final Pattern SIMPLE_ARG =
        Pattern.compile("\\?|[-+]?\\d+(?:\\.\\d+)?|N?" + MARK_START + "\\d+" + MARK_END + "|0x[0-9A-Fa-f]*");

    /** First words that make a statement SQL rather than a bare procedure call. */
    private static final Set<String> SQL_KEYWORDS = new HashSet<String>(Arrays.asList(
        "SELECT", "INSERT", "UPDATE", "DELETE", "MERGE", "CALL", "WITH", "SET", "DECLARE", "CREATE", "ALTER",
        "DROP", "TRUNCATE", "VALUES", "BEGIN", "COMMIT", "ROLLBACK", "IF", "EXEC", "EXECUTE", "GRANT", "USE",
        "SHOW", "EXPLAIN", "CHECKPOINT", "SAVEPOINT"));

    private static long m_lastTimestamp = 0;

    private final Connection m_h2;

    /** Per upper-case table name: its columns, as {@link #columns(String)} gives them. */
    private final Map<String, List<String[]>> m_columns = new ConcurrentHashMap<String, List<String[]>>();
}
