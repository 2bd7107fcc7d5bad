/*
 * Builds SQL text for the notification tables: the rule query, the notification-log select and its
 * where clause, a branch-node filter, and fixed selects for contacts, SNMP servers and tools.
 * Several of these pass their partial SQL through addSiteWhereClause, which limits a site account
 * to its root nodes. That helper joins with " AND (" or " where (" depending on whether the text
 * already contains "where", so any base condition must be present before it is called.
 * clearAllTables empties the tables in a fixed sequence.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.condition.SexpException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryUtil {
    private static final Logger m_log =
        Logger.getLogger(QueryUtil.class);

    /**
     * ORDER_MIN and ORDER_MAX bound the direction codes, so valid values are 1 and 2.
     */
    public static final int ORDER_MIN = 1;
	public static final int ORDER_ASCENDING = 1;
	public static final int ORDER_DESCENDING = 2;
	public static final int ORDER_MAX = 2;
	
	/**
	 * All of the tables that need to be cleared before importing data.
	 * 
	 */
	public static final void clearAllTables(Connection conn) throws SQLException {
		// The two mapping tables and notificationTarget, which the rule query joins on
		// AlertUserRuleId, are cleared before AlertUserRule itself.
		DatabaseUtil.clearTable(conn, "RuleToAFMapping");
		DatabaseUtil.clearTable(conn, "RuleToCatMapping");
        DatabaseUtil.clearTable(conn, "NotificationTargetSettings");
        DatabaseUtil.clearTable(conn, "notificationTarget");
		DatabaseUtil.clearTable(conn, "AlertUserRule");
		DatabaseUtil.clearTable(conn, "NotificationLog");
	}

	/**
	 * De-normalized select of AlertUserRule joined with its family, category and target mappings.
	 * 
	 * @param user: if null, no site rules applied
	 * @param config: config flags for site rule application
	 */
	public static final String makeAlertUserRuleQuery(int rid, EpoUser user, AlertingConfig config) {
	    // The left joins give one row per combination of family, category and target mapping, and
	    // the group by collapses them into one row per rule. A rule with families named B and A
	    // therefore reports A, through min. A rule with no mappings still appears, with null
	    // names.
	    String select =
	        "select a.AlertUserRuleId, "                              //[AlertUserRuleId]
	    	+ "max(a.[RuleName]) as RuleName, "                       //[RuleName]  
	    	+ "a.Enabled as Enabled, "                                //[Enabled] 
	    	+ "max(a.BranchNodeId) as BranchNodeId, "                 //[BranchNodeId] 
			+ " max(a.BranchNodePath) as BranchNodePath, "			  //[BranchNodePath]
			+ "max(a.SiteId) as SiteId, "                             //[SiteId] 
	    	+ "max(a.CreateDate) as CreateDate, "                     //[CreateDate]
			+ "max(a.ModifyDate) as ModifyDate, "                     //[ModifyDate]
			+ "max(a.[Description]) as [Description], "                //[Description] 
			+ "max(a.Priority) as Priority, "                         //[Priority]
	    	+ "a.AnyAlertFamily as AnyAlertFamily, "                  //[AnyAlertFamily] 
			+ "a.AnyCategory as AnyCategory, "                        //[AnyCategory] 
	    	+ "max(a.ThreatText) as ThreatText, "                     //[ThreatText]
	    	+ "max(a.ThreatExp) as ThreatExp, "                       //[ThreatExp]
	        + "a.Aggregate as Aggregate, "                            //[Aggregate]
	        + "max(a.AggregationTime) as AggregationTime, "           //[AggregationTime]
	        + "a.AggByComputer as AggByComputer, "                    //[AggByComputer]
	        + "max(a.NumAggComputers) as NumAggComputers, "           //[NumAggComputers]
	        + "a.AggByEvents as AggByEvents, "                        //[AggByEvents]
	        + "max(a.NumAggEvents) as NumAggEvents, "                 //[NumAggEvents]
	    	+ "a.Throttle as Throttle, "                              //[Throttle]
	        + "max(a.ThrottleTime) as ThrottleTime,"                  //[ThrottleTime]

	        + "\ta.WorkstationOS as WorkstationOS, "                  //[WorkstationOS]
	        + "a.ServerOS as SeverOS, "                  //[ServerOS]
	        + "a.UnknownOS as UnknownOS, "                  //[UnknownOS]

	    	+ "min(af.[Name]) as AlertFamilyName, "                   //[AlertFamilyName]
	    	+ "min(ec.[Name]) as EventCategoryName, "                 //[EventCategoryName]
	    	+ "max(nt.RuleClassName) as NotificationType "            //[RuleClassName] 
	    	+ "from AlertUserRule as a left join "
	        + "RuleToAFMapping as afm on a.AlertUserRuleId=afm.AlertUserRuleId "
	        + "left join RuleToCatMapping as cm on a.AlertUserRuleId=cm.AlertUserRuleId "
	        + "left join AlertFamily as af on af.AlertFamilyId=afm.AlertFamilyId "
	        + "left join EventCategory as ec on ec.EventCategoryId=cm.EventCategoryId "
            + "left join notificationTarget as nt on nt.AlertUserRuleId=a.AlertUserRuleId ";
        
        String where = null;
        // A nonzero rule id selects just that rule and skips site restrictions; 0 selects every
        // rule visible to the user.
        if(rid != 0)
            where = select + " where " + AlertUserRule.PROPERTY_NAMES[6] + "=" + rid;
        else
            where =  addSiteWhereClause(select, "a.", "SiteId", "SiteId", user, config);
		// Every column selected without max or min must be listed here, or the grouped query is
		// rejected.
		String sql = where + " group by a.AlertUserRuleId, a.Enabled, a.AnyAlertFamily, a.AnyCategory, a.Aggregate, a.AggByComputer," +
							 " a.AggByEvents, a.Throttle, a.WorkstationOS, a.ServerOS, a.UnknownOS ";
        
		m_log.debug("Returing SQL: " + sql);
		return sql;
	}
	
	/**
	 * Modifies the passed in query (assumed to operate on a table including the SiteId field) so that a site
	 * account only gets rows belonging to its root nodes, plus the global rows if the config allows
	 * site admins to view them.
	 * 
	 * If the user==null || config==null nothing is done
	 */
    private static final String addSiteWhereClause(
        String query,
        String tableQualifier,
        String siteIdColName,
        String autoIdColName,
        EpoUser user,
        AlertingConfig config) {
		// Without a user or config, and for non-site accounts, the text comes back unchanged.
		if(user == null || config == null)
			return query;
        StringBuffer out = new StringBuffer(query);
		//If the user is a site user, they can only view rules scoped to their sites.
		if(user.isSiteAccount()) {
			m_log.debug("User account is a site account, checking config restrictions.");
			// This is a case-sensitive substring test on the whole query text.
			if(query.indexOf("where") != -1)
				out.append(" AND (");
			else
                out.append(" where (");
            boolean first = true;
            List ids = user.getRootNodeIds();
            // For root ids [5, 9] with qualifier "a." this builds " where (a.SiteId=5 OR
            // a.SiteId=9".
            for(int i = 0; i < ids.size(); i++) {
                if(first) 
                    first = false;
                else
                    out.append(" OR ");
                if (tableQualifier != null) {
                    out.append(tableQualifier);
                }
                out.append(siteIdColName).append("=").append(ids.get(i));
            }
            
			//Are they only allowed see restricted site rules ?
			if(!config.getAllowSiteToViewGlobal()) {
				m_log.debug("Site admins view is restricted.");
			}
			else {
				m_log.debug("Site admins view is not restricted... getting site rules and global rules.");
                // The extra term uses autoIdColName without the table qualifier, for example " OR
                // SiteId=2".
                out.append(" OR ")
                    .append(autoIdColName)
                    .append("=")
                    .append("2");
			}
            // The closing parenthesis keeps the OR terms together, so an earlier condition joined
            // by AND applies to all of them.
            out.append(") ");
		}
		else {
			m_log.debug("User account is not a site account, skipping restriction.");
		}
		return out.toString();
	}

	public static final String makeNotificationLogQuery(PageState ps, EpoUser user, AlertingConfig config, int cols) {
		StringBuffer out = new StringBuffer();
		
		out.append("select ");
		// With cols 3 this selects the names at indices 1, 2 and 3, skipping index 0; only cols 32
		// selects all columns with *.
		if(cols != 32) { 
			for(int i = 1; i <= cols; ++i) {
				out.append(NotificationLog.PROPERTY_NAMES[i]);
				if(i < cols)
					out.append(",");
			}
		}
		else 
			out.append(" * ");
		
		out.append(" from ").append("NotificationLog").append(" ");
		//build the query where clause
		out.append(makeNoteLogWhereClause(ps, user, config)).append(" ");
		
		// If the order clause cannot be built, the query is returned unordered and the failure is
		// logged only at debug level.
		try {
			out.append(Server.getPropDisplayFactory().createSqlBuilder(
                    NotificationLog.class)
                .getOrderByClause(ps.getSortColumn(), ps.getSortDirection()));
			}catch(Exception e) {
			m_log.debug("Failed to create propdisplay to find the sort order...", e);
		}

		m_log.debug("Returing SQL: " + out);
		return out.toString();
	}
	
	/**
	 * Builds the where clause of the notification log query.
	 */
	public static final String makeNoteLogWhereClause(PageState ps, EpoUser user, AlertingConfig config) {
		// There are three cases: site filter -2 uses the user's search expression, 0 applies the
		// user's site restriction, and any other value matches that site directly. The time filter
		// is then appended to whichever clause results.
		String sql = "";
		int siteFilter = ps.getSiteFilter();
		// The filter is subtracted from the current time in milliseconds, so 3600000 keeps entries
		// sent within the last hour.
		Timestamp hideFilter = new Timestamp(System.currentTimeMillis() - ps.getTimeFilter());
		//custom sites filters: we override all by custom filters
		if(ps.getSiteFilter() == -2) {
			String customFilter = ps.getSearchSexpStr();
			m_log.debug("customFilter=" + customFilter);
			String customFilterSQL = " where ";
			try {
				customFilterSQL += SexpQueryUtil.makeWhereSnippet(customFilter);
				m_log.debug("customFilterSQL=" + customFilterSQL);
			} catch (SexpException e) {
				m_log.error("Error creating notification log custom filter", e);
				// The 1=1 fallback still gives a where clause, so the site and time terms can be
				// joined with AND.
				customFilterSQL = " where 1=1 ";
			}
			sql += customFilterSQL;
            sql = addSiteWhereClause(sql, null, "SiteId", "SiteId", user, config);
			m_log.debug("Where clause after site restrictions: " +sql);
		}
		//apply site filter only if not custom filter
		else {
			if(siteFilter != 0) {
				// An explicit site replaces the user's site restriction entirely;
				// addSiteWhereClause is not consulted here.
				sql = "where " + NotificationLog.PROPERTY_NAMES[10] + "=" + siteFilter;
			}
			else 
			{
                // Starting from an empty string, a non-site user gets an empty clause, and the
                // time filter may then add " where ".
                sql = addSiteWhereClause(sql, null, "SiteId", "SiteId", user, config);
			}
		}
		
		if(ps.getTimeFilter() > 0) {
			if(sql.indexOf("where") != -1)
				sql += " AND ";
			else
				sql += " where ";
			// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form inside the quotes;
			// rows with no send time are always kept.
			sql += "(TimeNotificationSent is null or TimeNotificationSent > '" + hideFilter + "')";			
		}
		m_log.debug("NotificationLog where clause=" + sql);
		return sql;
	}

	
	public static final String makeBranchNodeFilterQuery(EpoUser user, AlertingConfig config) {
		// Because this text already contains "where", any site clause is joined with AND. Both
		// column arguments are AutoId, so a site account sees its own root nodes by id.
		String sql = "select * from BranchNode where (type=6 OR type=4) ";
        
        sql = addSiteWhereClause(sql, null, "AutoId", "AutoId", user, config);
		m_log.debug("Filter query is: " + sql);
		return sql;
	}
	
	public static final String makeAllContactsQuery() {
		return "select * from Contact ";
	}
	
	public static final String makeAllSnmpServersQuery() {
		return "select * from SnmpServer ";
	}
	
	public static final String makeAllExtToolsQuery(int assocType) {
		return "select * from Tools " +
				"where AppAssociation=" + assocType;
	}

}
