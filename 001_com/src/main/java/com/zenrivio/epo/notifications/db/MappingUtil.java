/*
 * Keeps two shared caches that map alert family ids and event category ids, written as decimal
 * strings, to their names. loadProductsAndCategories fills them from the database, and the getters
 * read them. getRuleNames builds a fresh map from rule id to rule name for one user on each call.
 * setDb must be called before either database method. setConfig must be called before
 * getRuleNames, or no site restriction is applied. The getters return the live maps, so callers
 * see later reloads.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MappingUtil {
    private static final Logger m_log =
        Logger.getLogger(MappingUtil.class);

	/**   Stores string/long mapping of AlertFamily ids to names */
	private static Map m_products = new HashMap();

	/**   Stores string/long mapping of EventCategory ids to names */
	private static Map m_categories = new HashMap();
	
	/**
	 * Stays null until setDb is called; both database methods call getConnection on it.
	 */
	private static Database m_db = null;
    /**
     * Handed to QueryUtil; while it is null, rule queries are not limited to the user's sites.
     */
    private static AlertingConfig m_config = null;

	public static void setDb(Database db) {
		m_db = db;
	}
    
    public static void setConfig(AlertingConfig config) {
        m_config = config;
    }

	/**
	 * Loads the static cache hashmaps from the db
	 * 
	 */
	public static void loadProductsAndCategories() throws 
	SQLException, 
    NotificationTargetFactoryException,
    ClassNotFoundException {		
		Connection c = null;
		try {
			c = m_db.getConnection();
			
			// The caches are cleared only after a connection is obtained, but before the reads, so
			// a failing getAll leaves both caches empty instead of stale.
			clearData();
			
            AlertFamily[] afs =
                AlertFamily.getAll(c);
            EventCategory[] cats =
                EventCategory.getAll(c);
            AlertUserRule[] rules =
                (AlertUserRule[]) AlertUserRule 
                    .getAllUserRules(
                            c, 
                            AlertUserRule.class,
                            Server.getNotificationTargetFactory()).toArray(
                    new AlertUserRule[0]);

			
			storeProducts(afs);
			storeEvents(cats);
			
		}
		catch (SQLException se) {
            m_log.error("", se);
			// The new exception carries only the message text; the original stack trace is kept
			// only in the log entry above.
			throw new SQLException(se.getMessage());
		}
		finally {
			DatabaseUtil.close(c);
		}
	}

	public static String getProductNameKeyFromId(String ndx) {
		// Unknown ids and null input both give null.
		if (m_products == null || ndx == null)
			return null;
		return (String) m_products.get(ndx);
	}
	
	public static String getCategoryNameKeyFromId(String ndx) {
		if(m_categories == null || ndx == null)
			return null;
		return (String) m_categories.get(ndx);
	}

	public static void storeProducts(AlertFamily[] prods) {
		if (prods == null)
			return;

		// Entries are added without clearing first, so a repeated id keeps the name from its last
		// occurrence.
		for (int i = 0; i < prods.length; ++i)
			m_products.put(Long.toString(prods[i].getId()), prods[i].getName());
	}
	
	public static void storeEvents(EventCategory[] events) {
		if(events == null)
			return;
		
		for(int i = 0; i < events.length; ++i)
			m_categories.put(Long.toString(events[i].getId()), events[i].getName());
	}

	/**
	 * For display purposes, keys here are id's
	 */
	public static final Map getProductNames() {
		// This is the cache itself, not a copy, so a reload changes what holders of this map see.
		return m_products;
	}
	
	public static final Map getCategoryNames() {
		return m_categories;
	}

	/**
	 * Keys here are rule ids and values are the user entered names of the
	 * rules.
	 */
	public static final Map getRuleNames(EpoUser user) {
		// The result is empty when no rules match, when the query returns null, or when SQL fails,
		// since the error is only logged.
		HashMap map = new HashMap();
		
        // Rule id 0 asks for all rules, with the user's site clause added.
        String sql = QueryUtil.makeAlertUserRuleQuery(0, user, m_config);

		Connection c = null;
		try {
			c = m_db.getConnection();
			Vector v =
                AlertUserRule.getByQuery(
                    c,
                    sql,
                    AlertUserRule.class);
			if (v == null)
				return map;

            Iterator iter = v.iterator();
            while(iter.hasNext()) {
                AlertUserRule rule = (AlertUserRule) iter.next();
                String id = Long.toString(rule.getId());
                String name = rule.getRuleName();
                map.put(id, name);
            }
		}
		catch (SQLException se) {
            m_log.error("", se);
		}
		finally {
			DatabaseUtil.close(c);
		}	
		return map;
	}

	private static void clearData() {
		m_products.clear();
		m_categories.clear();
	}
}
