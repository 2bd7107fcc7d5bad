package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.common.util.IPUtil;
import com.zenrivio.epo.core.condition.SerializationException;
import com.zenrivio.epo.core.condition.Sexp;
import com.zenrivio.epo.core.condition.SexpException;
import com.zenrivio.epo.core.condition.SexpLong;
import com.zenrivio.epo.core.condition.SexpProp;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.condition.SexpString;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds SQL WHERE fragments from Sexp condition trees over the HNSParameterizer properties of
 * machines (Hosts joined with OUIs, and with Networks for responses run by hand) and subnets
 * (Networks). Column names are written unqualified, since the queries alias their tables
 * differently; every property that can be used maps to a column whose name only one of the
 * joined tables has. Times are measured from the given "now", and the machine status uses the
 * machine window the same way Host.calculateProperties does.
 */
public class SexpQueryUtil
{
    /**
     * Property name to column, for comparisons and text matches. Properties not in this map
     * (the sensor properties, and the IP addresses, which are only tested by range) cannot be
     * turned into SQL.
     */
    private static final Map COLUMNS = new HashMap();

    /**
     * Property name to the numeric column that IP range tests use.
     */
    private static final Map NUM_COLUMNS = new HashMap();

    static
    {
        String[] same = { "MAC", "NetbiosName", "DnsName", "FriendlyName", "Domain", "Users",
                          "OSPlatform", "OSFamily", "OSVersion", "NetbiosComment", "Comments",
                          "OrgName", "Sid", "FirstDetectTime", "LastDetectTime", "FirstRogueTime",
                          "LastAgentCom", "RogueType", "Exception", "MarkedForAction",
                          "NetworkName", "SubnetMask", "Covered" };
        for (int i = 0; i < same.length; i++)
        {
            COLUMNS.put(same[i], same[i]);
        }
        NUM_COLUMNS.put("IpAddress", "IpAddressNum");
        NUM_COLUMNS.put("NetworkAddress", "NetworkAddressNum");
    }

    /**
     * The machine status property, worked out from the exception flag, rogue type and last
     * detect time.
     */
    private static final String HOST_STATUS = "HostStatus";

    /**
     * Creates a portion of SQL that can be used in a WHERE clause of an SQL select statement.
     *
     * @param exp the serialized Sexp condition; null or empty gives ""
     * @param now the current time, in milliseconds, that ages and windows are measured from
     * @param machineWindow how long, in milliseconds, a machine counts as detected
     * @return The portion of SQL to be appended to a "SELECT... WHERE".
     * @throws SexpException if the condition cannot be read or turned into SQL
     */
    public static final String makeWhereSnippet(String exp, long now, long machineWindow)
        throws SexpException
    {
        String retVal = "";

        if (exp != null && exp.length() != 0)
        {
            Sexp sexpRep = null;

            try
            {
                sexpRep = SexpSerializer.read(exp);
            }
            catch (SerializationException e)
            {
                throw new SexpException("Error parsing expression:" + exp);
            }

            retVal = makeWhereSnippet(sexpRep, now, machineWindow);
        }

        return retVal;
    }

    /**
     * @param exp a Sexp representation of the where statement, minus the WHERE; null gives ""
     * @param now the current time, in milliseconds
     * @param machineWindow how long, in milliseconds, a machine counts as detected
     * @throws SexpException if the condition cannot be turned into SQL
     */
    public static final String makeWhereSnippet(Sexp exp, long now, long machineWindow)
        throws SexpException
    {
        if (exp == null)
        {
            return "";
        }

        StringBuffer retVal = new StringBuffer();

        makeWhereSnippet(exp, retVal, now, machineWindow);

        return retVal.toString();
    }

    private static final void makeWhereSnippet(Sexp exp, StringBuffer sb, long now,
                                               long machineWindow)
        throws SexpException
    {
        String type = exp.type();

        if ((type.equals("and") || type.equals("or")) && exp.numChildren() == 2
                && exp.childAt(1).type().equals("bool"))
        {
            // A single condition is stored with a boolean second child, which changes nothing.
            makeWhereSnippet(exp.childAt(0), sb, now, machineWindow);
        }
        else
        {
            sb.append("( ");

            if (type.equals("and") || type.equals("or"))
            {
                for (int ii = 0; ii < exp.numChildren(); ii++)
                {
                    if (ii != 0)
                    {
                        sb.append(" ").append(type).append(" ");
                    }
                    makeWhereSnippet(exp.childAt(ii), sb, now, machineWindow);
                }
            }
            else if (type.equals("isNull"))
            {
                sb.append(column(propName(exp, 0))).append(" is null ");
            }
            else if (type.equals("ipInRange") || type.equals("ipNotInRange"))
            {
                makeRangeSql(exp, sb);
            }
            else if (HOST_STATUS.equals(propName(exp, 0)))
            {
                makeHostStatusSql(exp, sb, now, machineWindow);
            }
            else if (type.equals("startsWith") || type.equals("endsWith")
                    || type.equals("contains"))
            {
                makeTwoTermSql("like", exp, sb, now);
            }
            else if (type.equals("doesntContain"))
            {
                sb.append(" not ");
                makeTwoTermSql("like", exp, sb, now);
            }
            else if (type.equals("olderThan"))
            {
                makeTwoTermSql("<", exp, sb, now);
            }
            else if (type.equals("newerThan"))
            {
                makeTwoTermSql(">=", exp, sb, now);
            }
            else if (type.equals("eq"))
            {
                makeTwoTermSql("=", exp, sb, now);
            }
            else if (type.equals("ne"))
            {
                makeTwoTermSql("!=", exp, sb, now);
            }
            else
            {
                throw new SexpException("Unable to make SQL for type:" + type);
            }

            sb.append(" ) ");
        }
    }

    /**
     * Makes "column op value"; like operations get their wildcards and an escape clause.
     */
    private static final void makeTwoTermSql(String separatorToken, Sexp exp, StringBuffer sb,
                                             long now)
        throws SexpException
    {
        if (exp.numChildren() != 2)
        {
            throw new SexpException("Invalid expression: Operation: " + exp.type()
                                    + " didn't have two children!");
        }

        sb.append(column(propName(exp, 0)));
        sb.append(" ").append(separatorToken).append(" ")
          .append(rhsToSql(exp.type(), exp.childAt(1), now));
        if (separatorToken.equals("like"))
        {
            sb.append(" escape '\\'");
        }
    }

    /**
     * Makes an inclusive range test on the numeric column of an IP address property, negated
     * for ipNotInRange.
     */
    private static final void makeRangeSql(Sexp exp, StringBuffer sb)
        throws SexpException
    {
        if (exp.numChildren() != 3)
        {
            throw new SexpException("Invalid expression: Operation: " + exp.type()
                                    + " didn't have three children!");
        }

        if (!exp.childAt(1).type().equals("string") || !exp.childAt(2).type().equals("string"))
        {
            throw new SexpException("Invalid expression: rhs of " + exp.type()
                                    + " not of type String.");
        }

        String name = propName(exp, 0);
        String numColumn = (String)NUM_COLUMNS.get(name);
        if (numColumn == null)
        {
            throw new SexpException("Property can not be tested by range: " + name);
        }

        try
        {
            long firstIP = IPUtil.convert(((SexpString)exp.childAt(1)).getValue());
            long secondIP = IPUtil.convert(((SexpString)exp.childAt(2)).getValue());

            if (exp.type().equals("ipNotInRange"))
            {
                sb.append(" not ( ");
            }

            sb.append("( ").append(numColumn).append(" >= ").append(firstIP)
              .append(" ) and ( ").append(numColumn).append(" <= ")
              .append(secondIP).append(" ) ");

            if (exp.type().equals("ipNotInRange"))
            {
                sb.append(" ) ");
            }
        }
        catch (IPFormatException e)
        {
            throw new SexpException("Invalid IP address format", e);
        }
    }

    /**
     * Makes the test for a machine status: 0 exception, 1 inactive (not detected within the
     * machine window), 2 rogue, 3 managed. Only eq and ne apply.
     */
    private static final void makeHostStatusSql(Sexp exp, StringBuffer sb, long now,
                                                long machineWindow)
        throws SexpException
    {
        if (exp.numChildren() != 2 || !exp.childAt(1).type().equals("long"))
        {
            throw new SexpException("Invalid expression: " + HOST_STATUS
                                    + " needs one number to compare with.");
        }

        String since = "'" + new Timestamp(now - machineWindow).toString() + "'";
        String condition;
        switch ((int)((SexpLong)exp.childAt(1)).getValue())
        {
            case HostStatus.EXCEPTION:
                condition = "Exception = 1";
                break;
            case HostStatus.INACTIVE:
                condition = "Exception = 0 and ( LastDetectTime is null or LastDetectTime < "
                    + since + " )";
                break;
            case HostStatus.ROGUE:
                condition = "Exception = 0 and RogueType != 0 and LastDetectTime >= " + since;
                break;
            case HostStatus.MANAGED:
                condition = "Exception = 0 and RogueType = 0 and LastDetectTime >= " + since;
                break;
            default:
                throw new SexpException("Unknown machine status: " + exp.childAt(1));
        }

        if (exp.type().equals("eq"))
        {
            sb.append("( ").append(condition).append(" )");
        }
        else if (exp.type().equals("ne"))
        {
            sb.append(" not ( ").append(condition).append(" )");
        }
        else
        {
            throw new SexpException("Unable to make SQL for " + HOST_STATUS + " with type:"
                                    + exp.type());
        }
    }

    /**
     * @return the value side of a comparison, quoted and escaped as needed
     */
    private static final String rhsToSql(String op, Sexp rhs, long now)
        throws SexpException
    {
        String value = "";

        if (op.equals("olderThan") || op.equals("newerThan"))
        {
            // The rhs is an age in milliseconds.
            if (!rhs.type().equals("long"))
            {
                throw new SexpException("Expected LONG type; got:" + rhs.type());
            }

            long rhsL = ((SexpLong)rhs).getValue();

            value = "'" + new Timestamp(now - rhsL).toString() + "'";
        }
        else if (rhs.type().equals("string"))
        {
            String rhsStr = ((SexpString)rhs).getValue().replaceAll("'", "''");

            if (op.equals("startsWith"))
            {
                value = "'" + escapeWildcards(rhsStr) + "%'";
            }
            else if (op.equals("endsWith"))
            {
                value = "'%" + escapeWildcards(rhsStr) + "'";
            }
            else if (op.equals("contains") || op.equals("doesntContain"))
            {
                value = "'%" + escapeWildcards(rhsStr) + "%'";
            }
            else
            {
                value = "'" + rhsStr + "'";
            }
        }
        else if (rhs.type().equals("long"))
        {
            value = Long.toString(((SexpLong)rhs).getValue());
        }
        else
        {
            throw new SexpException("Invalid rhs type for creating SQL:" + op);
        }

        return value;
    }

    /**
     * @return the name of the property that is child idx of exp
     */
    private static String propName(Sexp exp, int idx) throws SexpException
    {
        if (exp.numChildren() <= idx || !exp.childAt(idx).type().equals("prop"))
        {
            throw new SexpException("Invalid expression: lhs of " + exp.type()
                                    + " not of type PROP.");
        }
        return ((SexpProp)exp.childAt(idx)).getPropName();
    }

    /**
     * Property names are written into SQL unquoted, so only the names in COLUMNS pass.
     */
    private static String column(String propName) throws SexpException
    {
        String column = (propName == null) ? null : (String)COLUMNS.get(propName);
        if (column == null)
        {
            throw new SexpException("Unknown property: " + propName);
        }
        return column;
    }

    /**
     * Escapes the like wildcards with a backslash, e.g. "50%" becomes "50\%".
     */
    private static String escapeWildcards(String str)
    {
        return str.replaceAll("([\\\\%_])", "\\\\$1");
    }
}
