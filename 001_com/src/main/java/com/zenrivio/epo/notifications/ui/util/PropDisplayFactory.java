package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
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
		
		// Classes are compared by identity, with each Class resolved lazily and cached in a static
		// field. The checks are independent ifs, and a class that matches none of them yields
		// null.
		if(dboClass == (alertUserRuleClass == null ? (alertUserRuleClass = classForName("com.zenrivio.epo.notifications.db.AlertUserRule")) : alertUserRuleClass)) {
			pi = new AlertUserRulePropDisplay(user, m_alertingDb, m_epoDb, m_ntf);
		}	
    
		if(dboClass == (notificationLogClass == null ? (notificationLogClass = classForName("com.zenrivio.epo.notifications.db.NotificationLog")) : notificationLogClass)) {
			pi = new NotificationLogPropDisplay(user);
		}
		
		if(dboClass == (epoBranchNodeClass == null ? (epoBranchNodeClass = classForName("com.zenrivio.epo.core.db.EpoBranchNode")) : epoBranchNodeClass)) {
			pi = new EpoBranchNodePropDisplay(user);
		}
		
		if(dboClass == (contactClass == null ? (contactClass = classForName("com.zenrivio.epo.common.db.destination.Contact")) : contactClass)) {
			pi = new ContactPropDisplay(user);
		}

		if(dboClass == (snmpServerClass == null ? (snmpServerClass = classForName("com.zenrivio.epo.notifications.db.destination.SnmpServer")) : snmpServerClass)) {
			pi = new SnmpServerPropDisplay(user);
		}

		if(dboClass == (toolClass == null ? (toolClass = classForName("com.zenrivio.epo.common.db.Tool")) : toolClass)) {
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

	static Class alertUserRuleClass;
	static Class notificationLogClass;
	static Class epoBranchNodeClass;
	static Class contactClass;
	static Class snmpServerClass;
	static Class toolClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      // A missing class surfaces as an Error instead of a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
