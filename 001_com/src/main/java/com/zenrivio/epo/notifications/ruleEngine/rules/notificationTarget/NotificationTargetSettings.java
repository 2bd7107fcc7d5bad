/*
 * Stores the name/value settings of one notification target as rows of the
 * NotificationTargetSettings table, keyed by NotificationTargetId, and supplies table-specific SQL
 * and column positions to the SettingsTable base. getSettingsForTarget reads the rows for a
 * target, gives the loaded object that target's setting names and attaches it to the target. The
 * insert and update overrides let the base bind its parameters first, then set the target id in
 * the last slot.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget;

import com.zenrivio.epo.common.db.SettingsTable;
import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class NotificationTargetSettings extends SettingsTable {

  public NotificationTargetSettings(){
  }

  public static final NotificationTargetSettings getSettingsForTarget(
      Connection c, NotificationTargetBase nt)
  throws SQLException{
    NotificationTargetSettings settings = null;
    PreparedStatement pstmt = c.prepareStatement(UNIQUE_QUERY);
    pstmt.setLong(1, nt.getNotificationTargetId());

    Vector temp = DatabaseObject.getByQuery(c, pstmt,
        NotificationTargetSettings.class,
        0, -1);

    // With no matching rows the method returns null and leaves the target's settings as they were;
    // otherwise only the first object from the query is named and attached.
    if(temp != null && temp.size() > 0){
      settings = (NotificationTargetSettings)temp.firstElement();
      settings.setSettingNames(nt.getSettingNames());
      nt.setNotificationTargetSettings(settings);
    }
    return settings;
  }

  public void setSettingNames(String[] settingNames){
    m_settingNames = settingNames;
  }

  public int getNameCol(){
    return COL_NAME;
  }
  public int getValueCol(){
    return COL_VALUE;
  }
  public int getNameColLength(){
    return MAX_LEN_NAME;
  }
  public int getValueColLength(){
    return MAX_LEN_VALUE;
  }
  protected String getTable(){
    return TABLE_NAME;
  }
  /**
   * The id is concatenated into the SQL, so this deletes the rows of whichever target id was last
   * set or read; with the default of -1 it matches only rows stored under -1.
   */
  protected String getClearSql(){
    return "delete from " + getTable() +
      " where NotificationTargetId=" + m_ntid;
  }
  public String[] getPropertyNames(){
    return m_settingNames;
  }

  public void setUniqueID(int uniqueId) throws SQLException {
    // Intentionally ignored.
  }

  public void setNotificationTargetId(long id){
    m_ntid = id;
  }
  public long getNotificationTargetId(){
    return m_ntid;
  }

  /**
   * Only the target id is read here, from column 1, which matches COL_NOTID.
   */
  public void setAdditionalValues(ResultSet rs) throws SQLException {
    m_ntid = rs.getLong(COL_NOTID);
  }

  public String getInsertSql(){
    return "insert into " + TABLE_NAME +
      " (Name, [Value], NotificationTargetId) " +
      "values(?, ?, ?)";
  }

  public void prepareInsert(PreparedStatement pstmt) throws SQLException {
    super.prepareInsert(pstmt);

    // NotificationTargetId is the third parameter of the insert statement.
    pstmt.setLong(3, m_ntid);
  }

  public String getUpdateSql(){
    // Name appears twice, once as the new value and once in the where clause, so a row is found by
    // its current name within one target, and a rename goes through this same statement.
    return "update " + TABLE_NAME + " " +
        "set Name=?, [Value]=? " +
        "where Name=? " +
        "and NotificationTargetId=?";
  }

  public void prepareUpdate(PreparedStatement pstmt) throws SQLException {
    super.prepareUpdate(pstmt);

    // NotificationTargetId is the fourth parameter of the update statement.
    pstmt.setLong(4, m_ntid);
  }

  public static final String TABLE_NAME = "NotificationTargetSettings";
  /**
   * Column positions are 1-based JDBC indexes, so NUM_COLS equals the last index, 3.
   */
  public static final int COL_NOTID     = 1;
  public static final int COL_NAME      = 2;
  public static final int COL_VALUE     = 3;
  public static final int NUM_COLS      = COL_VALUE;

  /**
   * These limits are what getNameColLength and getValueColLength report.
   */
  public static final int MAX_LEN_NAME  = 50;
  public static final int MAX_LEN_VALUE = 2048;

  public static final String UNIQUE_QUERY = "select * from " +
                TABLE_NAME + " where NotificationTargetId=?";

  /**
   * Stays -1 until a target id is set or read from a result row.
   */
  private long m_ntid = -1;
  private String[] m_settingNames = null;
}
