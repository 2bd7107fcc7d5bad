package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.common.db.SimpleTable;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 *  Event categories
 */
public class EventCategory
   extends SimpleTable
{
   public static final String UNKNOWN_CATEGORY = "UNKNOWN_CATEGORY";

   public static final String TABLE_NAME = "EventCategory";

   /**
    * Bound as insert parameter 2 and read back from result column 3.
    */
   boolean m_isThreat = false;

   /**
    * Returns the TABLE_NAME of this object.
    */
   public String getTable()
   {
      return TABLE_NAME;
   }

   /**
    * Returns the object with the given name or null.
    */
   public static EventCategory getByName(Connection conn, String name_)
      throws SQLException
   {
      return (EventCategory) SimpleTable.getByName(conn, TABLE_NAME, name_, EventCategory.class);
   }

   /**
    * Returns the object with the given id or null.
    */
   public static EventCategory getById(Connection conn, long id)
      throws SQLException
   {
      // Returns null if no row has this id.
      return (EventCategory) SimpleTable.getById(conn, TABLE_NAME, id, EventCategory.class);
   }
   
   /**
    * Returns the object given an event id.  This matches the category from the EventFilter table.
    * Will return null if there is no matching entry in the first db.
    * @param conn First db connection, with EventFilter table.
    * @param catconn Second db connection, with EventCategory table.
    * @param eventid Event id of event to find.
    */
   public static EventCategory getByEventId( Connection conn, Connection catconn, int eventid )
      throws SQLException
   {
      // eventid is an int, so the concatenated text is only digits.
      String query = "select * from EventFilter where EventID=" + eventid;
      Statement stmt = null;
      EventCategory category = null;

      try{
         // The two connections may point at different databases. EventFilter is read through conn
         // and EventCategory through catconn.
         stmt = conn.createStatement();
         ResultSet rs = stmt.executeQuery( query );
         // Only the first matching EventFilter row is used. With no match the method returns null.
         if( rs.next() )
         {
            category = EventCategory.getById( catconn,
               rs.getLong( "EventCategory" ) );
         }
      }
      finally{
         // The statement is closed even if the category lookup throws.
         DatabaseUtil.close( stmt );
      }

      return category;
   }

   /**
    * Get the category used for unknown events
    */
   public static EventCategory getUnknown(Connection conn)
      throws SQLException
   {
      // Returns null if no category with this name is stored.
      return getByName(conn, UNKNOWN_CATEGORY);
   }

   /**
    * Find all the Category related to a rule
    *
    * @param  conn  connection to the database.
    * @param  userRuleId  user rule id
    *
    * @return the DatabaseObjects, or empty collection
    */
   public static Vector getCatByRuleId(Connection conn, long userRuleId)
      throws SQLException
   {
      //
      // Query should return:
      //
      // select C.* from EventCategory as C left join RuleToCatMapping as R on C.EventCategoryId=R.EventCategoryId where R.AlertUserRuleId=
      //
      StringBuffer buf = new StringBuffer();
      // The where clause on R.AlertUserRuleId keeps only categories mapped to the rule.
      buf.append("select C.* from ")
         .append(TABLE_NAME).append(" as C ")
         .append("left join RuleToCatMapping as R ")
         .append("on C.EventCategoryId=R.EventCategoryId ")
         .append("where R.AlertUserRuleId=").append(userRuleId);
      return DatabaseObject.getByQuery(conn, buf.toString(), EventCategory.class);
   }
   
   
   /**
    * Get the names of the event categories mapped to an alert family
    *
    * Query should return:
    *
    * select ec.Name as EventCategoryName from AFToCatMapping as afec left join AlertFamily as af on afec.AlertFamilyId=af.AlertFamilyId left join EventCategory as ec on afec.EventCategoryId=ec.EventCategoryId where afec.AlertFamilyId=?
    */
   public static String[] getCategoriesForAlert(Connection conn, long alertFamilyId)
      throws SQLException
   {
      // afec is the driving table. A mapping row with no matching EventCategory still produces a
      // row, with a null name.
      String sql = "select ec.Name as EventCategoryName from AFToCatMapping as afec "
         + "left join AlertFamily as af on afec.AlertFamilyId=af.AlertFamilyId "
         + "left join EventCategory as ec on afec.EventCategoryId=ec.EventCategoryId "
         + "where afec.AlertFamilyId=" + alertFamilyId;

      java.sql.Statement stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery(sql);

      // The zero-length array is both the empty result and the type argument for toArray.
      String []cats = new String[0];

      if (rs.next() == true)
      {
         Vector cl = new Vector();
         do
         {
            cl.add(rs.getString(1));
         }
         while (rs.next() == true);

         cats = (String [])cl.toArray(cats);
      }

      DatabaseUtil.close(stmt);
      return cats;
   }
   
   /**
    * Return ALL event categories
    *
    * @param  conn  connection to the database.
    *
    * @return the DatabaseObjects, or empty collection
    */
   public static Vector getAllEventIdsWithCategory(Connection conn)
      throws SQLException
   {
      //
      // Query should return:
      //
      // select C.* from EventCategory as C

      StringBuffer buf = new StringBuffer();
      // Returns every row of the table; no event ids are joined in.
      buf.append("select C.* ");
      buf.append("from ").append(TABLE_NAME).append(" as C ");

      return DatabaseObject.getByQuery(conn, buf.toString(), EventCategory.class);
   }

   /**
    * Returns all event categories
    */
   public static EventCategory[] getAll(Connection conn)
      throws SQLException
   {
      // An empty table gives a zero-length array.
      return (EventCategory[])DatabaseObject.getByQuery(conn, "select * from "+TABLE_NAME+" ", EventCategory.class).toArray(new EventCategory[0]);
   }

   public String getInsertSql()
   {
      // Binds name and threat flag; the remaining five columns are stored as NULL.
      return "insert into "+getTable()+" values(?, ?, NULL, NULL, NULL, NULL, NULL)";
   }

   public void prepareInsert(PreparedStatement stmt)
      throws SQLException
   {
      super.prepareInsert(stmt);
      // Must come after super.prepareInsert so parameter 2 holds the threat flag.
      stmt.setBoolean(2, m_isThreat);
   }

   public String getUpdateSql()
   {
      // The key column name is built from the table name, giving EventCategoryId.
      return "update "+getTable()+" set Name=?, AssociateThreat=? where "+getTable()+"Id=?";
   }

   /**
    * @see com.zenrivio.epo.core.db.base.DatabaseObject#prepareUpdate
    */
   public void prepareUpdate(PreparedStatement stmt)
      throws SQLException
   {
      // Fills parameters 1 and 2, which match Name and AssociateThreat in the update SQL.
      prepareInsert(stmt);

      // Where clause is only record id
      stmt.setLong(3, this.getId());
   }

   public void setValues(ResultSet rs)
      throws SQLException
   {
      super.setValues(rs);
      // Column 3 holds the threat flag after the columns read by super.setValues.
      m_isThreat = rs.getBoolean(3);
   }

   public boolean getAssociateThreat()
   {
      return m_isThreat;
   }

   public void setAssociateThreat(boolean val)
   {
      m_isThreat = val;
   }

}
