/*
 * Maps notification target type names to classes listed in the NotificationClasses table, and
 * creates target instances by reflection. The constructor runs load once. create(String) looks up
 * the class for a type and hands it to create(Class), which calls the no-argument constructor and
 * casts the result to NotificationTargetBase. Calling load again adds to the same map, so a row
 * with a type already seen replaces the earlier class.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget;

import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class NotificationTargetFactory {
  
  public NotificationTargetFactory(Connection c)
  throws SQLException, ClassNotFoundException{
    load(c);
  }
  
  public void load(Connection c)
  throws SQLException, ClassNotFoundException{
    String query = "select * from NotificationClasses";
    ResultSet rs;
    Statement stmt = null;
    
    try{
      stmt = c.createStatement();
      rs = stmt.executeQuery(query);
      
      // Column 1 is taken as the type name and column 2 as the class name. A class that cannot be
      // loaded ends the loop with ClassNotFoundException, and rows registered before it stay in
      // the map.
      while(rs.next()){
        register(rs.getString(1), rs.getString(2));
      }
    }finally{
      DatabaseUtil.close(stmt);
    }
  }
  
  public NotificationTargetBase create(String type)
  throws NotificationTargetFactoryException {
    Class c = (Class)m_notClasses.get(type);
    
    if(c != null){
      return create(c);
    }else{
      throw new NotificationTargetFactoryException(
          "Could not find creation information for action type:" + type);
    }
  }
  
  public NotificationTargetBase create(Class c)
  throws NotificationTargetFactoryException {
    NotificationTargetBase action = null;
    
    // A null class gives a null result rather than an exception; failures to instantiate or cast
    // are wrapped in NotificationTargetFactoryException.
    if(c != null){
      try{
        action = (NotificationTargetBase)c.newInstance();
      }catch(Exception e){
        throw new NotificationTargetFactoryException(e);
      }
    }
    
    return action;
  }
  
  /**
   * Returns null for an unknown type name, while create(String) throws in that case.
   */
  public Class classForName(String name){
    return (Class)m_notClasses.get(name);
  }
  
  private void register(String type, String className)
  throws ClassNotFoundException{
    Class c = Class.forName(className);
    m_notClasses.put(type, c);
  }
  
  private HashMap m_notClasses = new HashMap();
}
