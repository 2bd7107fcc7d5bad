package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;

/**
* The PropDisplay object factory
*/
public class PropDisplayFactory  implements PropDisplayFactoryInterface  {
	/**
	 * These are handed only to AlertUserRulePropDisplay.
	 */
	private Database m_alertingDb;
	private Database m_epoDb;
	private NotificationTargetFactory m_ntf;
  
	/**
	* Creates an instance of {@link PropDisplayFactory}
	*
	* @param alertingDb The alerting database
	* @param ePODb The ePO master database
	* @param ntf {@link NotificationTargetFactory} object to instantiate notification targets
	*/
	public PropDisplayFactory(Database alertingDb, Database ePODb, NotificationTargetFactory ntf) {
		m_alertingDb = alertingDb;
		m_epoDb = ePODb;
		m_ntf = ntf;
	}
	
	/**
	* Creates a PropDisplay object that displays information about the
	* specified database object.
	*
	* @param dboClass The database object class to instantiate
	* @param user User from request
	* @return Any {@link PropDisplayInterface}, or null if the class is not supported
	* @exception Exception Thrown when PropDisplay can't be instantiated
	*/
	public PropDisplayInterface createPropDisplay(Class dboClass, EpoUser user) throws Exception {
		PropDisplay pi = null;
		
		// Classes are compared by identity. The checks are independent ifs, and a class that
		// matches none of them yields null.
		if(dboClass == AlertUserRule.class) {
			pi = new AlertUserRulePropDisplay(user, m_alertingDb, m_epoDb, m_ntf);
		}	
    
		if(dboClass == NotificationLog.class) {
			pi = new NotificationLogPropDisplay(user);
		}
		
		if(dboClass == EpoBranchNode.class) {
			pi = new EpoBranchNodePropDisplay(user);
		}
		
		if(dboClass == Contact.class) {
			pi = new ContactPropDisplay(user);
		}

		if(dboClass == SnmpServer.class) {
			pi = new SnmpServerPropDisplay(user);
		}

		if(dboClass == Tool.class) {
			pi = new ExtToolPropDisplay(user);
		}

		return pi;
	}
	
	/**
	* Creates a PropSqlBuilder object that builds a SQL query for the
	* specified database object.  The actual parameter values
	* are bound at execution time.
	*
	* @param dboClass The database object class to instantiate
	* @return A {@link PropSqlBuilderInterface} for creating the SQL query on the designated database
	* @exception Exception Thrown when PropDisplay can't be instantiated
	*/
	public PropSqlBuilderInterface createSqlBuilder(Class dboClass) throws Exception {
		// A null result passes through the cast as null. Any other result must implement
		// PropSqlBuilderInterface, or the cast throws.
		return (PropSqlBuilderInterface)createPropDisplay(dboClass, null);
	}
}
