/*
 * Stores a row that maps a fixture class and two marker strings to an alias file name and an alert
 * family id, and saves it through DatabaseObject. getMapping finds a row by those three key
 * strings and, when nothing matches, tries once more with an empty second marker. A row it finds
 * then loads its AlertFamily. Rows are keyed by these strings rather than by a generated id.
 * Updates locate the row by key values copied when it was loaded or added, so changing the key
 * through setters still updates the stored row.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AlertAliasMapping
   extends DatabaseObject
{
   public static final String TABLE_NAME = "AlertAliasMapping";

   // Property ids (use same as column ids)
   public static final int COL_ALERT_FAMILY = 1;
   public static final int COL_ALIAS_FILE   = 2;
   public static final int COL_FIXTURE_CLASS= 3;
   public static final int COL_SOFTWARE_NAME= 4;
   public static final int COL_SOFTWARE_VER = 5;

   private static final int NUM_COLUMNS     = 5;
   private static final int NUM_PROPERTIES  = 5;

    // Max length of strings in db
   private static final int MAX_LEN_ALIAS_FILE = 1024;
   private static final int MAX_LEN_FIXTURE = 255;
   private static final int MAX_LEN_SOFTWARE = 255;
    
   /**
    * Entry 0 is empty so that column ids 1 to 5 index this array directly; getUpdateSql starts its
    * loop at 1 for the same reason.
    */
   private static final String []PROPERTY_NAMES =
   {
      "",
      "AlertFamilyId",
      "AliasFileName",
      "FixtureClass",
      "FirstMarker",
      "SecondMarker"
   };

   // Data related properties
   private long    m_afid    = -1;
   private String  m_aliasFile = "";
   private String  m_fixClass = null;
   private String  m_firstMarker = null;
   private String  m_secondMarker = null;
   
   /**
    * Set only by calculateProperties; stays null when the family id is still -1 or no family was
    * looked up.
    */
   private AlertFamily m_alertFam = null;

   // Original key values, used in the where clause of an update
   private String m_orgFixClass;
   /**
    * These are written only in setValues and after a successful add. Setter changes to the key
    * fields therefore do not affect which row an update matches until the object has been saved.
    */
   private String m_orgFirstMarker;
   private String m_orgSecondMarker;

   /**
    * Produces " where FixtureClass=? AND FirstMarker=? AND SecondMarker=?" from the property
    * names. getPropertyName is an instance method, so a temporary object is built to read them.
    * getMapping and prepareUpdate both bind the three placeholders in this order.
    */
   private static final String makeUniqueWhereClause()
   {
      AlertAliasMapping aam = new AlertAliasMapping();
      StringBuffer buf = new StringBuffer();
      buf.append(" where ").append(aam.getPropertyName(COL_FIXTURE_CLASS)).append("=?");
      buf.append(" AND ").append(aam.getPropertyName(COL_SOFTWARE_NAME)).append("=?");
      buf.append(" AND ").append(aam.getPropertyName(COL_SOFTWARE_VER)).append("=?");
      return buf.toString();
   }

   private static final String getUniqueQuery()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("select * from ").append(TABLE_NAME);
      buf.append(makeUniqueWhereClause());
      return buf.toString();
   }

   public static final AlertAliasMapping getMapping(Connection conn, String fixClass,
      String firstmarker, String secondMarker)
      throws SQLException
   {
      //
      // Example query
      //
      // select * from AlertAliasMapping where FixtureClass=? AND FirstMarker=? AND SecondMarker=?

      PreparedStatement stmt     = null;
      Vector            mappings = null;

      stmt = conn.prepareStatement(getUniqueQuery());
      // Binding order must match makeUniqueWhereClause: fixture class, first marker, then second
      // marker.
      stmt.setString(1, fixClass);
      stmt.setString(2, firstmarker);
      stmt.setString(3, secondMarker);

      mappings = DatabaseObject.getByQuery(conn, stmt,
         AlertAliasMapping.class, 1, 1);

      // With no exact match and a non-empty second marker, the lookup runs again with "". For
      // example, (X, A, "B") with no row retries (X, A, ""). If that also fails, the empty marker
      // ends the recursion and null is returned.
      if (mappings.size() == 0)
      {
          // Try alternate: without software ver
          if (secondMarker == null || secondMarker.length() == 0)
              return null;
          
          return getMapping(conn, fixClass, firstmarker, "");
      }

      // More than one row sharing the three key values is treated as an error rather than picking
      // one.
      if (mappings.size() > 1)
      {
         throw new SQLException(Resource.getString("db_morethan_one"));
      }

      AlertAliasMapping aam = (AlertAliasMapping)mappings.firstElement();
      // Loads the related AlertFamily before returning, so getAlertFamily is usable on the result.
      aam.calculateProperties(conn);
      return aam;
   }

   /**
    * Useful for debugging.
    * return String string representation of this object
    */
   public String toString()
   {
      return getAliasFileName();
   }

   public int getNumColumns()
   {
      return NUM_COLUMNS;
   }

   public int getNumProperties()
   {
      return NUM_PROPERTIES;
   }

   public String getPropertyName(int id)
   {
      return PROPERTY_NAMES[id];
   }

   /**
    * Adds or updates the mapping in the database
    */
   public void add(Connection conn)
      throws SQLException
   {
      this.add(conn, true);
   }

   /**
    * Adds or updates the mapping in the database
    */
   public void add(Connection conn, boolean singleUpdate)
      throws SQLException
   {
      // The keys are copied only after super.add returns. If it throws, the previous originals are
      // kept.
      super.add(conn, singleUpdate);
      
      // For update
      m_orgFixClass = m_fixClass;
      m_orgFirstMarker = m_firstMarker;
      m_orgSecondMarker = m_secondMarker;
   }

   public String getInsertSql()
   {
      // The five placeholders follow column order, and prepareInsert binds them by column id 1 to
      // 5.
      return "insert into "+TABLE_NAME+" values(?,?,?,?,?)";
   }

   public void prepareInsert(PreparedStatement stmt)
      throws SQLException
   {
      setParam(stmt, COL_ALERT_FAMILY,  m_afid);
      setParam(stmt, COL_ALIAS_FILE,  m_aliasFile, MAX_LEN_ALIAS_FILE);
      setParam(stmt, COL_FIXTURE_CLASS, m_fixClass, MAX_LEN_FIXTURE);
      setParam(stmt, COL_SOFTWARE_NAME, m_firstMarker, MAX_LEN_SOFTWARE);
      setParam(stmt, COL_SOFTWARE_VER, m_secondMarker, MAX_LEN_SOFTWARE);
   }

   /**
    * SQL used to update all properties of this mapping
    *
    * update AlertAliasMapping set AlertFamilyId=?,AliasFileName=?,FixtureClass=?,FirstMarker=?,SecondMarker=? where FixtureClass=? AND FirstMarker=? AND SecondMarker=?
    *
    * @return SQL to update this object
    */
   public String getUpdateSql()
   {
      StringBuffer buf = new StringBuffer(256);

      buf.append("update ").append(TABLE_NAME).append(" set ");
      boolean firstTime = true;
      // Builds "AlertFamilyId=?,AliasFileName=?,FixtureClass=?,FirstMarker=?,SecondMarker=?". The
      // comma goes before every name except the first.
      for (int ii = 1; ii <= getNumProperties(); ii++)
      {
         if (!firstTime)
         {
            buf.append(",");
         }
         else
         {
            firstTime = false;
         }
         buf.append(getPropertyName(ii)).append("=?");
      }

      buf.append(makeUniqueWhereClause());

      return buf.toString();
   }

   public void prepareUpdate(PreparedStatement stmt)
      throws SQLException
   {
      // All properties
      prepareInsert(stmt);

      // Where clause (same as check for unique)
      int paramIdx = getNumProperties() + 1;
      // prepareInsert fills set parameters 1 to 5, so the where placeholders are 6, 7 and 8. They
      // take the original keys, not the current field values.
      setParam(stmt, paramIdx++, this.m_orgFixClass);
      setParam(stmt, paramIdx++, this.m_orgFirstMarker);
      setParam(stmt, paramIdx++, this.m_orgSecondMarker);
   }

   public void setUniqueID(int id)
      throws SQLException
   {
      // Do nothing -- Not used for this case
   }

   public void setValues(ResultSet rs)
      throws SQLException
   {
      m_afid        = rs.getLong(COL_ALERT_FAMILY);
      m_aliasFile   = rs.getString(COL_ALIAS_FILE);
      m_fixClass    = rs.getString(COL_FIXTURE_CLASS);
      m_firstMarker = rs.getString(COL_SOFTWARE_NAME);
      m_secondMarker= rs.getString(COL_SOFTWARE_VER);
      
      // The loaded key becomes the original key, so a later update matches this stored row.
      m_orgFixClass     = m_fixClass;
      m_orgFirstMarker  = m_firstMarker;
      m_orgSecondMarker = m_secondMarker;
   }

   public void calculateProperties(Connection conn)
      throws SQLException
   {
      // -1 is the initial id and means no family is assigned, so no lookup is made.
      if (m_afid != -1)
         m_alertFam = AlertFamily.getById(conn, m_afid);
   }

   public void setAlertFamilyId(long id)
   {
      m_afid = id;
   }

   public long getAlertFamilyId()
   {
      return m_afid;
   }

   public void setAliasFileName(String afn)
   {
       m_aliasFile = afn;
   }
   
   public String getAliasFileName()
   {
       return m_aliasFile;
   }
   
   public void setFixtureClass(String cl)
   {
       m_fixClass = cl;
   }
   
   public String getFixtureClass()
   {
       return m_fixClass;
   }
   
   public void setFirstMarker(String name)
   {
       m_firstMarker = name;
   }
   
   public String getFirstMarker()
   {
       return m_firstMarker;
   }
   
   public void setSecondMarker(String ver)
   {
       m_secondMarker = ver;
   }
   
   public String getSecondMarker()
   {
       return m_secondMarker;
   }

   public AlertFamily getAlertFamily()
   {
      return m_alertFam;
   }

}
