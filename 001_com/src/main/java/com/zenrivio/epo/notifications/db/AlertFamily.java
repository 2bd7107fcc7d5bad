package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.common.db.SimpleTable;
import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 *  A unique FamilyName, User rule map to this one
 */
public class AlertFamily
   extends SimpleTable
{
   /**
    * Special setting to identify the unknown product family
    */
   public static final String UNKNOWN_SETTING = "UNKNOWN_PRODUCT";

   public static final String TABLE_NAME = "AlertFamily";

   public String getTable()
   {
      return TABLE_NAME;
   }

   /**
    * find the AlertFamilies related to a rule
    */
   public static final Vector getAFByRuleId(Connection conn, long ruleId)
      throws SQLException
   {
      //
      // Query should return:
      //
      // select AF.* from AlertFamily as AF left join RuleToAFMapping as R on AF.AlertFamilyId=R.AlertFamilyId where R.AlertUserRuleId=
      //
      StringBuffer buf = new StringBuffer();
      // The where clause on R.AlertUserRuleId drops families with no mapping row, so only families
      // mapped to the rule are returned. ruleId is a long, so the concatenated text is only
      // digits.
      buf.append("select AF.* from ")
         .append(TABLE_NAME).append(" as AF ")
         .append("left join RuleToAFMapping as R ")
         .append("on AF.AlertFamilyId=R.AlertFamilyId ")
         .append("where R.AlertUserRuleId=").append(ruleId);

      return DatabaseObject.getByQuery(conn, buf.toString(), AlertFamily.class);
   }

   /**
    * Returns the AlertFamily by the specified id.
    *
    * @param  conn  connection to the database.
    * @param  id    ID of the object
    *
    * @return the DatabaseObject with the given ID, or null if not found
    */
   public static final AlertFamily getById(Connection conn, long id)
      throws SQLException
   {
      // Returns null if no row has this id.
      return (AlertFamily) SimpleTable.getById(conn, TABLE_NAME, id, AlertFamily.class);
   }

   /**
    * Returns the AlertFamily by the specified name.
    *
    * @param  conn       connection to the database.
    * @param  name_      name of the object, or null
    *
    * @return the DatabaseObject with the given name, or null if not found
    */
   public static final AlertFamily getByName(Connection conn, String name_)
      throws SQLException
   {
      return (AlertFamily) SimpleTable.getByName(conn, TABLE_NAME, name_, AlertFamily.class);
   }

   /**
    * Get the family used for unknown products
    */
   public static final AlertFamily getUnknown(Connection conn)
      throws SQLException
   {
      // Returns null if no family with this name is stored.
      return getByName(conn, UNKNOWN_SETTING);
   }


   /**
    * Returns all alert families
    */
   public static AlertFamily[] getAll(Connection conn)
      throws SQLException
   {
      // An empty table gives a zero-length array.
      return (AlertFamily[])DatabaseObject.getByQuery(conn, "select * from "+TABLE_NAME+" ", AlertFamily.class).toArray(new AlertFamily[0]);
   }

   public String getInsertSql()
   {
      // Only the first column is bound; the other five columns are stored as NULL.
      return "insert into "+getTable()+" values(?, NULL, NULL, NULL, NULL, NULL)";
   }

}
