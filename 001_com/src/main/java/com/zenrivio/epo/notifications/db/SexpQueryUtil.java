/*
 * Turns a condition expression, given as serialized text or as a parsed Sexp tree, into a SQL
 * fragment to place after WHERE. The public entry points parse or null-check the input, then hand
 * one StringBuffer to a recursive walk that dispatches on each node's type. and/or nodes recurse
 * over their children, comparison and pattern nodes go through makeTwoTermSql and rhsToSql, and IP
 * range nodes go through makeThreeTermSql. Every property name is checked against
 * NotificationLog.PROPERTY_NAMES before it is written, and string values have their single quotes
 * doubled. An unsupported node, shape or value type stops the walk with a SexpException.
 */
package com.zenrivio.epo.notifications.db;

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
import java.util.Arrays;

public class SexpQueryUtil {
    /**
     * Creates a portion of SQL that can be used in a WHERE clause of an SQL
     * select statement.
     * 
     * @param exp --
     *            The Sexp string of information to be converted into an SQL
     *            string.
     * @return The portion of SQL to be appended to a "SELECT... WHERE".
     * @throws SexpException
     */

    public static final String makeWhereSnippet(String exp)
            throws SexpException {
        // Null or empty input yields an empty string rather than an exception, so a caller that
        // appends it after WHERE gets no condition at all.
        String retVal = "";

        if (exp != null && exp.length() != 0) {
            Sexp sexpRep = null;

            try {
                sexpRep = SexpSerializer.read( exp );
            } catch (SerializationException e) {
                // A parse failure is reported with the raw expression text in the message.
                throw new SexpException(
                        "Error parsing expression:" + exp);
            }

            retVal = makeWhereSnippet(sexpRep);
        }

        return retVal;
    }

    /**
     * 
     * @param exp --
     *            A sexp representation of the where statement, minus the WHERE
     * @throws SexpException
     */
    public static final String makeWhereSnippet(Sexp exp) throws SexpException {
        if (exp == null) {
            return "";
        }

        StringBuffer retVal = new StringBuffer();

        // All recursion appends into this single buffer, and the nested calls return nothing.
        makeWhereSnippet(exp, retVal);

        return retVal.toString();
    }

    private static final void makeWhereSnippet(Sexp exp, StringBuffer sb)
            throws SexpException {
        String type = exp.type();

        // In the reduced case this node adds no brackets of its own, and the child is written
        // exactly as it would be on its own.
        if ((type == "and" || type == "or") && exp.numChildren() == 2
                && exp.childAt(1).type() == "bool") {
            // An and/or whose second child is a boolean is reduced to its
            // first child.
            makeWhereSnippet(exp.childAt(0), sb);
        } else {
            // Every other node is wrapped in its own brackets, so nesting holds without relying on
            // SQL precedence; e.g. an and over (eq p 'x') and (ne p 5) gives ( ( p = 'x' ) and ( p
            // != 5 ) ).
            sb.append("( ");

            if (type == "and") {
                makeMultiTermSql("and", exp, sb);
            } else if (type == "or") {
                makeMultiTermSql("or", exp, sb);
            } else if (type == "startsWith" || type == "endsWith"
                    || type == "contains") {
                makeTwoTermSql("like", exp, sb);
            } else if (type == "isNull") {
                // isNull reads only the first child and checks neither count nor type, so a child
                // that is not a SexpProp fails with ClassCastException.
                SexpProp lhs = (SexpProp) exp.childAt(0);

                sb.append(checkPropName(lhs.getPropName())).append(" is null ");
            } else if (type == "doesntContain") {
                // The not goes before the column, so a value x gives ( not p like '%x%' ).
                sb.append(" not ");
                makeTwoTermSql("like", exp, sb);
            } else if (type == "olderThan") {
                // olderThan uses < against a timestamp of now minus the given milliseconds,
                // matching rows before that moment, while newerThan uses >= against the same kind
                // of timestamp.
                makeTwoTermSql("<", exp, sb);
            } else if (type == "newerThan") {
                makeTwoTermSql(">=", exp, sb);
            } else if (type == "eq") {
                makeTwoTermSql("=", exp, sb);
            } else if (type == "ne") {
                makeTwoTermSql("!=", exp, sb);
            } else if (type == "ipInRange"
                    || type == "ipNotInRange") {
                makeThreeTermSql(exp, sb);
            } else {
                throw new SexpException(
                        "Unable to make SQL for type:" + type);
            }

            sb.append(" ) ");
        }

    }

    /**
     * Makes sql for multiple terms
     * 
     * @param separatorToken --
     *            the token used to separate the terms (i.e., and or or)
     * @param exp
     * @param sb
     * @throws SexpException
     */
    private static final void makeMultiTermSql(String separatorToken,
            Sexp exp, StringBuffer sb) throws SexpException {
        // Children are joined by the separator in order, so one child yields just that child and
        // no children leave empty brackets ( ).
        for (int ii = 0; ii < exp.numChildren(); ii++) {
            if (ii != 0) {
                sb.append(" ").append(separatorToken).append(" ");
            }

            makeWhereSnippet(exp.childAt(ii), sb);
        }

    }

    /**
     * Makes an IP range condition on the numeric column of the property,
     * optionally negated.
     * 
     * @param exp --
     *            the expression
     * @param sb --
     *            A stringbuffer to append the statement to
     * @throws SexpException
     */
    private static final void makeThreeTermSql(Sexp exp, StringBuffer sb)
            throws SexpException {
        // Checks run in this order: child count, a prop on the left, two string bounds, then the
        // operation type.
        if (exp.numChildren() != 3) {
            throw new SexpException("Invalid expression: Operation: "
                    + exp.type() + " didn't have two children!");
        }

        if (exp.childAt(0).type() != "prop") {
            throw new SexpException("Invalid expression: lhs of " + exp.type()
                    + " not of type PROP.");
        }

        if (exp.childAt(1).type() != "string"
                || exp.childAt(2).type() != "string") {
            throw new SexpException("Invalid expression: rhs of " + exp.type()
                    + " not of type String.");
        }

        if (exp.type() != "ipInRange"
                && exp.type() != "ipNotInRange") {
            throw new SexpException("Unknown three-term expresion: "
                    + exp.type());
        }

        boolean inverse = (exp.type() == "ipNotInRange");

        try {
            // The comparison uses a column named as the property plus Num, which is compared with
            // the numbers IPUtil.convert gives for each bound.
            String propName = checkPropName(((SexpProp) exp.childAt(0))
                    .getPropName()) + "Num";

            // Both bounds are converted before the range text is appended, so a malformed address
            // throws without leaving a partial range condition in the buffer.
            long firstIP = IPUtil.convert(((SexpString) exp.childAt(1))
                    .getValue());
            long secondIP = IPUtil.convert(((SexpString) exp.childAt(2))
                    .getValue());

            if (inverse) {
                sb.append(" not ( ");
            }

            // Both bounds are inclusive: a range a..b gives ( pNum >= a ) and ( pNum <= b ), and
            // ipNotInRange wraps that in not ( ... ); if the first bound is greater than the
            // second, ipInRange matches no rows.
            sb.append("( ").append(propName).append(" >= ").append(firstIP)
                    .append(" ) and ( ").append(propName).append(" <= ")
                    .append(secondIP).append(" ) ");

            if (inverse) {
                sb.append(" ) ");
            }
        } catch (IPFormatException e) {
            // IPFormatException is wrapped, so callers of this method see only SexpException.
            throw new SexpException("Invalid IP address format", e);
        }

    }

    /**
     * 
     * @param exp --
     *            the expression
     * @param sb --
     *            A stringbuffer to append the statement to
     * @throws SexpException
     */
    private static final void makeTwoTermSql(String separatorToken, Sexp exp, StringBuffer sb)
            throws SexpException {
        if (exp.numChildren() != 2) {
            throw new SexpException("Invalid expression: Operation: "
                    + exp.type() + " didn't have two children!");
        }

        if (exp.childAt(0).type() != "prop") {
            throw new SexpException("Invalid expression: lhs of " + exp.type()
                    + " not of type PROP.");
        }

        SexpProp lhs = (SexpProp) exp.childAt(0);
        String propName = checkPropName(lhs.getPropName());

        // Some properties are written as a different column: the name at index 11 of
        // PROPERTY_NAMES is written as the one at index 10, and index 9 as index 8; indexes 13 and
        // 14 keep their name but get a space on each side.
        if (propName.equals(NotificationLog.PROPERTY_NAMES[11])) {
            sb.append(NotificationLog.PROPERTY_NAMES[10]);
        } else if (propName
                .equals(NotificationLog.PROPERTY_NAMES[9])) {
            sb.append(NotificationLog.PROPERTY_NAMES[8]);
        } else if (propName
                .equals(NotificationLog.PROPERTY_NAMES[13])) {
            sb.append(" ").append(
                    NotificationLog.PROPERTY_NAMES[13])
                    .append(" ");
        } else if (propName
                .equals(NotificationLog.PROPERTY_NAMES[14])) {
            sb.append(" ").append(
                    NotificationLog.PROPERTY_NAMES[14]).append(" ");
        } else {
            sb.append(propName);
        }

        Sexp rhs = exp.childAt(1);

        // The operator comes from the caller, while how the value is formatted depends on the node
        // type; e.g. contains with x gives p like '%x%'.
        sb.append(" ").append( separatorToken ).append(" ").append(rhsToSql(exp.type(), rhs));
    }

    /**
     * 
     * @param op --
     *            The operation
     * @param rhs --
     *            The rhs of the operation, escaped appropriately
     * @return The rhs
     * @throws SexpException
     */
    private static final String rhsToSql(String op, Sexp rhs)
            throws SexpException {
        String value = "";

        // Time comparisons need a long of milliseconds; e.g. 3600000 gives the quoted Timestamp
        // text for one hour before the current clock time.
        if (op == "olderThan" || op == "newerThan") {
            if (rhs.type() != "long") {
                throw new SexpException("Expected LONG type; got:"
                        + rhs.type());
            }

            long rhsL = ((SexpLong) rhs).getValue();

            Timestamp newTime = new Timestamp(System.currentTimeMillis()
                    - rhsL);

            value = "'" + newTime.toString() + "'";
        } else {
            String rhsType = rhs.type();
            if (rhsType == "string") {
                // Quotes are doubled first, so it's becomes it''s, and wildcard escaping then runs
                // on the already doubled text.
                String rhsStr = ((SexpString) rhs).getValue().replaceAll("'",
                        "''");

                // e.g. startsWith on 50% gives '50[%]%', so the user's percent sign matches
                // literally and only the added one acts as a wildcard.
                if (op == "startsWith") {
                    value = "'" + escapeWildcards(rhsStr) + "%'";
                } else if (op == "endsWith") {
                    value = "'%" + escapeWildcards(rhsStr) + "'";
                } else if (op == "contains" || op == "doesntContain") {
                    value = "'%" + escapeWildcards(rhsStr) + "%'";
                } else {
                    // eq and ne compare exactly, so wildcards are left unescaped here.
                    value = "'" + rhsStr + "'";
                }
            } else if (rhsType == "long") {
                long rhsL = ((SexpLong) rhs).getValue();

                // A long becomes unquoted decimal text.
                value = rhsL + "";
            } else {
                throw new SexpException(
                        "Invalid rhs type for creating SQL:" + op);
            }
        }

        return value;
    }

    private static String checkPropName(String propName)
            throws SexpException {
        // Only names listed in PROPERTY_NAMES can reach the SQL as column text, and null and
        // unknown names both throw.
        if (propName == null
                || !Arrays.asList(NotificationLog.PROPERTY_NAMES).contains(
                        propName)) {
            throw new SexpException("Unknown property: " + propName);
        }

        return propName;
    }

    private static String escapeWildcards(String str) {
        // Need to escape these to a [char] grouping to be treated literally:
        //  "[" "%"
        // Also, "]" needs no escapes to be treated literally, and can't really
        // be escaped, anyway.

        return str.replaceAll("([\\[%])", "[$1]");
    }
}
