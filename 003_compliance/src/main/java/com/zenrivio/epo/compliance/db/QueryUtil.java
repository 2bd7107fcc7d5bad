/*
 * Builds SQL text for the compliance screens: host lists, subnet lists, event log queries and
 * action status queries. Each query is assembled in a StringBuffer from fixed fragments, integer
 * filter codes and, in filter mode, a snippet that SexpQueryUtil makes from a boolean expression.
 * A full query is a select with the output of a public where-clause builder appended, so callers
 * can also fetch just the clause. The constants are the codes those builders switch on, and a code
 * they do not recognise adds no restriction. Time-based filters use a cutoff of the current time
 * minus an inactivity window in milliseconds.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.HostPropDisplay;
import com.zenrivio.epo.compliance.ui.util.NetworkPropDisplay;
import com.zenrivio.epo.core.condition.SexpException;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class QueryUtil
{
    /**
     * Read only by makeELQuery, which logs the finished event log query at debug level.
     */
    static private final Logger m_log = Logger.getLogger(QueryUtil.class);

    /** Status constants used in building queries */
    public static final int SUBNET_STATUS_MIN = 1;
    /**
     * Subnet status codes for appendSubnetWhereClause. ANY shares the value 1 with MIN and adds no
     * condition, and MAX equals NOT_MONITORED (4), so the codes run from 1 to 4.
     */
    public static final int SUBNET_STATUS_ANY = 1;
    public static final int SUBNET_STATUS_NOT_MONITORED = 4;
    public static final int SUBNET_STATUS_MONITORED = 3;
    public static final int SUBNET_STATUS_FILTER = 2;
    public static final int SUBNET_STATUS_MAX = SUBNET_STATUS_NOT_MONITORED;
    /**
     * Count prefixes over Networks aliased as lowercase n; the trailing space lets a where clause
     * be appended directly.
     */
    public static String COUNT_COVERED_SUBNETS = "select count(distinct n.NetworkID) from Networks as n ";
    public static String COUNT_UNCOVERED_SUBNETS = "select count(distinct n.NetworkID) from Networks as n ";

    /**
     * Host status codes for makeHostWhereClause, bounded 1 to 6 by the assert in makeHostQuery.
     * ANY and FILTER add no status condition of their own; FILTER only turns on the expression
     * snippet.
     */
    public static final int STATUS_MIN = 1;
    public static final int STATUS_ANY = 1;
    public static final int STATUS_FILTER = 2;
    public static final int STATUS_ROGUE = 3;
    public static final int STATUS_EXCEPTION = 4;
    public static final int STATUS_MANAGED = 5;
    public static final int STATUS_INACTIVE = 6;
    public static final int STATUS_MAX = 6;

    /**
     * Network scope codes: ALL (1) or SINGLE (2), bounded by MIN and MAX.
     */
    public static final int NETWORK_MIN = 1;
    public static final int NETWORK_ALL = 1;
    public static final int NETWORK_SINGLE = 2;
    public static final int NETWORK_MAX = NETWORK_SINGLE;

    /**
     * Event log filter codes for getELQueryWhereClause. RMD, UR, SUNC, APF and SPF each select one
     * EventType value, DISMISSED selects archived events, and ALL or any other value leaves the
     * type open.
     */
    public static final int EVENTS_MIN = 1;
    public static final int EVENTS_ALL = 1;
    public static final int EVENTS_RMD = 2;
    public static final int EVENTS_UR = 3;
    public static final int EVENTS_SUNC = 4;
    public static final int EVENTS_APF = 5;
    public static final int EVENTS_SPF = 6;
    public static final int EVENTS_DISMISSED = 7;

    /**
     * Action filter codes for getActiveASWhereClause. DONE, IP and FAILED test the Status column,
     * PA, DS, ET and EXCEPT test ActionType, and DISMISSED selects archived rows.
     */
    public static final int ACTIONS_MIN = 1;
    public static final int ACTIONS_ALL = 1;
    public static final int ACTIONS_DONE = 2;
    public static final int ACTIONS_IP = 3;
    public static final int ACTIONS_FAILED = 4;
    public static final int ACTIONS_PA = 5;
    public static final int ACTIONS_DS = 6;
    public static final int ACTIONS_ET = 7;
    public static final int ACTIONS_EXCEPT = 8;
    public static final int ACTIONS_DISMISSED = 9;

    /**
     * Sort direction codes that the makeHostQuery and makeSubnetQuery asserts accept.
     */
    public static final int ORDER_MIN = 1;
    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = 2;
    public static final int ORDER_MAX = ORDER_DESCENDING;

    /**
     * Construct the host query. Optional sorting
     * by OS (pass 0 if not used). Separate sorting column, as
     * a rank, is used for ordering secondarily.
     * 
     * @param networkId network to restrict to, or null for all networks
     * @param order sorting column rank
     * @return sql
     * @throws SexpException
     */
    public static final String makeHostQuery(
            Integer networkId,
            int status,
            int osOrder,
            int order,
            int sortDir,
            long inactivityWindow,
            String sexpBooleanQuery) throws SexpException
    {
        // These asserts are evaluated only when assertions are enabled in the JVM.
        assert osOrder >= 0 && osOrder <= 29;
        assert order >= 1 && osOrder <= 29;
        assert status >= STATUS_MIN && status <= STATUS_MAX;
        assert sortDir == ORDER_ASCENDING || sortDir == ORDER_DESCENDING;
        StringBuffer sql = new StringBuffer();
        // Selecting * over Hosts left-joined to OUIs returns all Hosts columns followed by all
        // OUIs columns. Hosts with no matching OUI row still appear, with nulls in the OUIs
        // columns.
        sql.append("select * from Hosts");
        sql.append(" as H left join OUIs on H.OUI = OUIs.OUI ");
        // The clause always starts with Deleted=0, so the network, status and expression
        // conditions are all joined to it with and.
        sql.append(QueryUtil.
                makeHostWhereClause(networkId, status, inactivityWindow, sexpBooleanQuery));

        sql.append(" order by ");
        // A nonzero osOrder is written as a bare number, which SQL reads as a position in the
        // select list; it becomes the primary sort ahead of the display column. For example,
        // osOrder 7 with ORDER_DESCENDING yields " order by 7 DESC, " followed by the
        // HostPropDisplay clause.
        if (osOrder != 0)
        {
            sql.append(osOrder).append(getOrder(sortDir)).append(", ");
        }
        // HostPropDisplay turns the rank and direction into the secondary order-by text, or the
        // only one when osOrder is 0.
        sql.append(new HostPropDisplay(null, null).getOrderByClause(order, sortDir));
        return sql.toString();
    }

    public static final String makeHostWhereClause(Integer networkId,
            int status, long inactivityWindow, String sexpBooleanQuery) throws SexpException
    {
        StringBuffer sql = new StringBuffer();
        // With an inactivityWindow of 86,400,000 ms, the cutoff is one day before now.
        // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form that the JDBC { ts '...'
        // } escape expects.
        Timestamp d = new Timestamp(System.currentTimeMillis() - inactivityWindow);
        sql.append(" where Deleted=0"); // only show non-deleted hosts
        // A null networkId leaves hosts from every network.
        if (networkId != null)
        {
            sql.append(" and NetworkID=").append(networkId.intValue());
        }

        switch (status)
        {
        // A rogue host has a rogue type other than NOT_ROGUE, is not excepted and was detected
        // after the cutoff, so a rogue not seen within the window drops out of this list.
        case STATUS_ROGUE:
            sql
                    .append(" and RogueType != ").append(RogueTypes.NOT_ROGUE).append(" and ")
                    .append("Exception=0 and ")
                    .append("LastDetectTime > { ts '").append(d).append("'}");
            break;
        // Excepted hosts are listed whatever their rogue type or last detection time.
        case STATUS_EXCEPTION:
            sql.append(" and Exception = 1");
            break;
        // Managed means not excepted, NOT_ROGUE and detected after the cutoff.
        case STATUS_MANAGED:
            sql
                    .append(" and Exception = 0 and RogueType = ")
                    .append(RogueTypes.NOT_ROGUE)
                    .append(" and ").append("LastDetectTime > { ts '").append(d).append("'}");
            break;
        // Inactive covers any non-excepted host, of any rogue type, that was never detected (null)
        // or was last detected before the cutoff. A detection time exactly equal to the cutoff
        // matches neither this case nor the rogue and managed cases.
        case STATUS_INACTIVE:
            sql.append(" and Exception = 0 and ")
                    .append("(LastDetectTime is null or LastDetectTime < { ts '").append(d).
                    append("'})");
            break;
        default:
        }
        // Filter mode adds the snippet only for a non-empty expression, so an empty one leaves
        // just Deleted=0 plus any network condition. SexpQueryUtil receives the current time and
        // the window along with the expression.
        if (status == STATUS_FILTER)
        {
            if (SessionUtil.isNonEmptyString(sexpBooleanQuery))
            {
                sql.append(" and");
                sql.append(SexpQueryUtil.makeWhereSnippet(sexpBooleanQuery, System
                        .currentTimeMillis(), inactivityWindow));
            }
        }
        return sql.toString();
    }

    /**
     * Appends to the caller's buffer instead of returning a string. MONITORED keeps networks with
     * at least one sensor whose last communication is after the cutoff, and NOT_MONITORED keeps
     * networks not in that set. ANY, or FILTER with an empty expression, appends nothing and
     * leaves the buffer as it was. The alias N must match the Networks alias of the query this
     * clause goes into.
     */
    public static final void appendSubnetWhereClause(StringBuffer sql, int status,
            long inactivityWindow, String sexpBooleanQuery) throws SexpException
    {
        Timestamp d = new Timestamp(System.currentTimeMillis() - inactivityWindow);
        switch (status)
        {
        case SUBNET_STATUS_MONITORED:
            sql
                    .append(" where N.NetworkID in (select distinct ")
                    .append("sen.NetworkID from Sensors as sen")
                    .append(" where sen.LastCommunicationTime > { ts '")
                    .append(d).append("'}) ");
            break;
        case SUBNET_STATUS_NOT_MONITORED:
            sql
                    .append(" where N.NetworkID not in (select distinct ")
                    .append("sen.NetworkID from Sensors as sen")
                    .append(" where sen.LastCommunicationTime > { ts '")
                    .append(d).append("'}) ");
            break;
        default:
            break;
        }
        // In filter mode the expression snippet is the whole where clause, so it opens with "
        // where " here, because no status case wrote one.
        if (status == SUBNET_STATUS_FILTER)
        {
            if (SessionUtil.isNonEmptyString(sexpBooleanQuery))
            {
                sql.append(" where ");
                sql.append(SexpQueryUtil.makeWhereSnippet(sexpBooleanQuery, System
                        .currentTimeMillis(), inactivityWindow));
            }
        }
    }

    /**
     * Make "show all subnets" query
     * 
     * @param where
     *            where clause inserted into the query
     * @return sql
     */
    public static final String makeSubnetQuery(String where, int order, int sortDir)
    {
        assert order >= 1 && order <= 10;
        assert sortDir == ORDER_ASCENDING || sortDir == ORDER_DESCENDING;

        StringBuffer sql = new StringBuffer();
        // The query groups by NetworkID only, so every other Networks column is wrapped in max().
        // Each group is one network, so max returns that network's own value. count(S.SensorID)
        // counts that network's sensors and gives 0 when the left join pairs it with no sensor;
        // max(LastCommunicationTime) is the latest contact among those sensors.
        sql
                .append("select N.NetworkID, max(N.NetworkName), max(N.SubnetMask), ")
                .append("max(N.NetworkAddress), max(N.Covered), max(N.NetworkAddressNum), count(S.SensorID), ")
                .append("max(LastCommunicationTime) ")
                .append("from Networks as N left join Sensors as S on N.NetworkID=S.NetworkID ");
        // The where text goes between the join and group by, and an empty string lists every
        // network.
        sql.append(where);
        sql.append(" group by N.NetworkID ");
        sql.append(" order by ");
        // NetworkPropDisplay supplies the ordering text for the given rank and direction.
        sql.append(new NetworkPropDisplay(null, null).getOrderByClause(order, sortDir));
        return sql.toString();
    }

    /**
     * Make "show all subnets" query, filtered by subnet status
     * 
     * @return sql
     */
    public static final String makeSubnetQuery(int status, int order, int sortDir,
            long inactivityWindow, String sexpBooleanQuery)
    throws SexpException
    {
        StringBuffer sql = new StringBuffer();
        // Builds the subnet where clause into a fresh buffer, then hands it to the string-taking
        // overload, so both overloads produce the same select.
        appendSubnetWhereClause(sql, status, inactivityWindow, sexpBooleanQuery);
        return QueryUtil.makeSubnetQuery(sql.toString(), order, sortDir);
    }

    public static final String makeSubnetWhereClause(int subnetStatus, long inactivityWindow,
            String sexpBooleanQuery) throws SexpException
    {
        StringBuffer sql = new StringBuffer();
        // Returns only the clause; with ANY, or FILTER and an empty expression, this is the empty
        // string.
        QueryUtil.appendSubnetWhereClause(sql, subnetStatus, inactivityWindow, sexpBooleanQuery);
        return sql.toString();
    }

    /**
     * Retrieve WHERE clause snippet used by both App_EventLog and Misc_EventLog_CSV.
     * 
     * @return WHERE clause snippet
     */
    public static final String getELQueryWhereClause(int rmdEventsFilter)
    {
        StringBuffer whereClause = new StringBuffer();

        // The clause always tests Archive: EVENTS_DISMISSED shows only archived (Archive=1) events
        // and every other code excludes them.
        whereClause.append(" where ");
        if (rmdEventsFilter == EVENTS_DISMISSED)
        {
            whereClause.append(" E.Archive=1 ");
        }
        else
        {
            whereClause.append(" E.Archive!=1 ");
            // EventType is compared with a quoted literal. The codes do not equal the type
            // numbers: EVENTS_APF selects type 5 and EVENTS_SPF type 4. Example: EVENTS_SUNC (4)
            // gives " where  E.Archive!=1  AND E.EventType='3'".
            switch (rmdEventsFilter)
            {
            case EVENTS_RMD:
                whereClause.append(" AND E.EventType='").append(1).append("'");
                break;
            case EVENTS_UR:
                whereClause.append(" AND E.EventType='").append(2).append("'");
                break;
            case EVENTS_SUNC:
                whereClause.append(" AND E.EventType='").append(3).append("'");
                break;
            case EVENTS_APF:
                whereClause.append(" AND E.EventType='").append(5).append("'");
                break;
            case EVENTS_SPF:
                whereClause.append(" AND E.EventType='").append(4).append("'");
                break;
            case EVENTS_ALL:
            default:
                break;
            }
        }

        return whereClause.toString();
    }

    /**
     * @param rmdEventsFilter event filter, one of the EVENTS_ constants
     * @return event log query
     */
    public static final String makeELQuery(int rmdEventsFilter)
    {
        // Generate a query against EventLog joining Hosts, Networks and Sensors.
        StringBuffer sql = new StringBuffer();
        sql.append("select E.EventLogId, E.CreateTime as CreateTime, E.EventType as EventType, ");
        sql.append("E.SourceHostId as SourceHostId, E.SourceNetworkId as SourceNetworkId, ");
        sql.append("E.SourceSensorId as SourceSensorId, E.Archive as Archive, ");
        sql.append("E.ActionCount as ActionCount, ");
        sql.append("H.FriendlyName as SourceHostName, ");
        sql.append("N.NetworkAddress as SourceSubnetAddress, N.SubnetMask as SourceSubnetMask, ");
        sql.append("S.SensorName as SensorName ");
        // Left joins keep every matching event even when its source host, network or sensor row is
        // absent; the joined name and address columns are then null.
        sql.append("from EventLog as E ");
        sql.append("left join Hosts as H on E.SourceHostId = H.HostId ");
        sql.append("left join Networks as N on E.SourceNetworkId = N.NetworkID ");
        sql.append("left join Sensors as S on E.SourceSensorId = S.SensorId ");
        // The shared where clause names its columns with alias E, so the from clause must keep
        // that alias.
        sql.append(getELQueryWhereClause(rmdEventsFilter));

        m_log.debug("EventLog query: " + sql.toString());
        return sql.toString();
    }

    public static final String getActiveASWhereClause(int activeActionsFilter)
    {
        StringBuffer whereClause = new StringBuffer();

        whereClause.append(" where ");
        // Same archive split as the event log: DISMISSED lists only archived actions and every
        // other code excludes them.
        if (activeActionsFilter == ACTIONS_DISMISSED)
        {
            whereClause.append("A.Archive=1 ");
        }
        else
        {
            whereClause.append("A.Archive!=1 ");
            switch (activeActionsFilter)
            {
            // ACTIONS_IP matches Status -1 or a null EndTime. A row with Status 0 and no EndTime
            // therefore appears under both DONE and IP.
            case ACTIONS_DONE:
                whereClause.append(" AND Status=0");
                break;
            case ACTIONS_IP:
                whereClause.append(" AND (Status=-1 OR EndTime is null)");
                break;
            case ACTIONS_FAILED:
                whereClause.append(" AND Status>0");
                break;
            case ACTIONS_PA:
                whereClause.append(" AND A.ActionType='").append("actionstatus_agent_push").
                append("'");
                break;
            case ACTIONS_DS:
                whereClause.append(" AND A.ActionType='").append("actionstatus_sensor_install").
                append("'");
                break;
            case ACTIONS_ET:
                whereClause.append(" AND A.ActionType='").append("actionstatus_tool_run").append("'");
                break;
            // The two ActionType tests sit inside parentheses so the or stays below the Archive
            // condition.
            case ACTIONS_EXCEPT:
                whereClause.append(" AND (A.ActionType='").append("actionstatus_except_host").
                append("'");
                whereClause.append(" OR A.ActionType='").append("actionstatus_unexcept_host").
                append("')");
                break;
            case ACTIONS_ALL:
            default:
                break;
            }
        }

        return whereClause.toString();
    }

    /**
     * @return action status list query
     */
    public static final String getActiveASListSQL(int activeActionsFilter)
    {
        // Generate a query against ActionStatus joining Hosts, Networks, Sensors and EventLog.
        StringBuffer sql = new StringBuffer();
        sql.append("select A.*, ");
        sql.append("E.EventType, E.CreateTime as EventLogTimestamp, ");
        sql.append("H.FriendlyName as TargetHostName, N.SubnetMask as TargetSubnetMask, ");
        sql.append("N.NetworkAddress as TargetNetworkAddress, ");
        sql.append("S.SensorName as TargetSensorName ");

        sql.append("from ActionStatus as A ");
        // Left joins from ActionStatus keep each action even without a matching event, host,
        // network or sensor row. A.* comes first, followed by the aliased event, host, network and
        // sensor columns.
        sql.append("left join EventLog as E on A.EventLogId=E.EventLogId ");
        sql.append("left join Hosts as H on A.TargetHostId=H.HostID ");
        sql.append("left join Networks as N on A.TargetNetworkId=N.NetworkId ");
        sql.append("left join Sensors as S on A.TargetSensorId=S.SensorId ");
        sql.append(getActiveASWhereClause(activeActionsFilter));

        return sql.toString();
    }

    public static final String getByEventLogIdSQL(int id)
    {
        StringBuffer sql = new StringBuffer();

        sql.append("select A.*, E.EventType as EventType, ").append("E.CreateTime as EventLogTimestamp, ");
        sql.append("E.EventLogId as EventLogID  from ActionStatus as A ");
        // EventLog is the preserved side of this right join. The where clause is built with alias
        // "A", so its EventLogId and Archive tests apply to ActionStatus columns.
        sql.append("right join EventLog as E on ").append("E.EventLogId=A.EventLogId ");
        sql.append(getByEventLogIdWhereClause(id, "A"));

        return (sql.toString());
    }

    public static final String getByEventLogIdWhereClause(int id, String aliasName)
    {
        StringBuffer whereClause = new StringBuffer();

        // A null alias writes the column names bare; otherwise they get the alias as a prefix.
        // Example: id 42 with alias "A" gives " where A.EventLogId='42' AND A.Archive!=1".
        if (aliasName == null)
        {
            whereClause.append(" where ").append("EventLogId").append("='").append(id).
            append("' AND ").append("Archive").append("!=1");
        }
        else
        {
            whereClause.append(" where ").append(aliasName).append(".EventLogId").append("='").
            append(id).append("' AND ").append(aliasName).append(".Archive").append("!=1");
        }

        return (whereClause.toString());
    }

    public static final String getJoinByHostIdSQL(int id)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append("A.*, ").append("E.EventType as EventType, ");
        sql.append("E.CreateTime as EventLogTimestamp, ");
        sql.append("E.EventLogId as EventLogID");
        sql.append(" from ActionStatus as A ");
        // The right join on EventLog returns events from this host even when they have no action
        // rows; those rows carry null A columns.
        sql.append("right join EventLog as E on ");
        sql.append("E.EventLogId=A.EventLogId ");
        sql.append("where ");

        // A row qualifies when its action targets the host or its event came from the host. The or
        // is parenthesised so it is evaluated before the archive tests.
        sql.append("(A.TargetHostId='").append(id).append("' OR ").append("E.SourceHostId='")
        .append(id).append("') AND ");

        sql.append("E.Archive");
        sql.append(" != 1");
        sql.append(" AND ");
        // The IS NULL branch keeps event-only rows: their A.Archive is null and would fail the !=
        // 1 comparison.
        sql.append("(A.Archive");
        sql.append(" != 1 OR A.Archive IS NULL)");
        return (sql.toString());
    }

    public static final String getOrder(int order)
    {
        // Any value other than ORDER_DESCENDING, including out-of-range ones, sorts ascending.
        return order == ORDER_DESCENDING ? " DESC" : " ASC";
    }

    public static final void clearAllTables(Connection con) throws SQLException
    {
        // Each table is cleared by its own DatabaseUtil.clearTable call, in this order. If one
        // throws, the SQLException stops the sequence: tables before it are already cleared and
        // later ones are not.
        DatabaseUtil.clearTable(con, "ActionStatus");
        DatabaseUtil.clearTable(con, "EventLog");
        DatabaseUtil.clearTable(con, "Hosts");
        DatabaseUtil.clearTable(con, "Sensors");
        DatabaseUtil.clearTable(con, "Networks");
        DatabaseUtil.clearTable(con, "ActionSettings");
        DatabaseUtil.clearTable(con, "Actions");
        DatabaseUtil.clearTable(con, "Responses");
        DatabaseUtil.clearTable(con, "Contact");
        DatabaseUtil.clearTable(con, "Tools");
        DatabaseUtil.clearTable(con, "ActionStatus");
    }

}
