/*
 * Minimal notification target of type "tester" for tests. It declares three setting names and
 * offers typed getters and setters over the base class's generic setting store. invoke returns 0,
 * and validate and calculateProperties do nothing.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.tests;

import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public class NotificationTargetTestImpl extends NotificationTargetBase {
  

  public NotificationTargetTestImpl(){
    super("tester");
  }
  public static final String TYPE = "tester";

  public String getType(){
    return TYPE;
  }
  public int getNumSettings(){
    return SETTING_NAMES.length;
  }
  /**
   * No range check: an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  public String getSettingName(int index){
    return SETTING_NAMES[index];
  }
  public void validate(){
  }
  public int invoke(
    MessageAdaptorInterface mif,
    Hashtable elements,
    NotificationLog ne,
    StringBuffer actionMessage)
  {
    return 0;
  }
  public void calculateProperties(Connection c)
  throws SQLException{
  }

  /**
   * getSettingNames returns this array itself, so the name order here is the order handed to
   * NotificationTargetSettings, and a change made through any caller shows in all of them.
   */
  public static final String[] SETTING_NAMES;
  static{
    SETTING_NAMES = new String[3];
    SETTING_NAMES[0] = "Email";
    SETTING_NAMES[1] = "Testing";
    SETTING_NAMES[2] = "Yoohoo";
  }

  public String[] getSettingNames(){
    return SETTING_NAMES;
  }
  public String getEmail(){
    // The cast assumes the value stored under Email is a String or null; any other type throws
    // ClassCastException.
    return (String)getSetting("Email");
  }
  public void setEmail(String email){
    setSetting("Email", email);
  }
  public String getTesting(){
    return (String)getSetting("Testing");
  }
  public void setTesting(String testing){
    setSetting("Testing", testing);
  }
  public String getYoohoo(){
    return (String)getSetting("Yoohoo");
  }
  public void setYoohoo(String yoohoo){
    setSetting("Yoohoo", yoohoo);
  }
}
