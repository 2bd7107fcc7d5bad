package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.common.db.SettingsTable;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class holds the alerting settings stored in the AlertingConfig table
 * of the database.
 */
public class AlertingConfig
   extends SettingsTable
{
   // Table name
   public static final String TABLE_NAME = "AlertingConfig";
   
   private static final Logger m_log = Logger.getLogger( AlertingConfig.class );

   public static final int MAX_LEN_NAME = 64;
   public static final int MAX_LEN_VALUE = 2048;

   /**
    * These indexes point into PROPERTY_NAMES and into the default values in the constructor. All
    * three must stay in the same order.
    */
   private static final int PROP_SCHEMA_VERSION     = 0;
   private static final int PROP_PAGE_COUNT         = 1;
   private static final int PROP_AUTO_REFRESH_PERIOD= 2;   
   private static final int PROP_AUTO_FRESH_ACTIVATED = 3;
   private static final int PROP_ALLOW_SITE_TO_VIEW_GLOBAL = 4;
   private static final int PROP_SMTP_SERVER        = 5;
   private static final int PROP_SMTP_FROM_ADDR     = 6;
   private static final int PROP_ALLOW_SITE_TO_EDIT_TARGETS = 7;

   //
   // Property names
   //
   private static final String []PROPERTY_NAMES =
   {
      "SchemaVersion",
      "pageCount",
      "autoRefreshPeriod",
      "autoRefreshActivated",
      "allowSiteToViewGlobal",
      "smtpServer",
      "smtpFromAddr",
      "allowSiteToEditTargets"
   };

   /**
    * Every value is stored as a string; the typed getters parse them when read.
    */
   public AlertingConfig()
   {
      //
      // Set values to pass to initialize, for a new table
      //
      String vals[] =
         {
            "0",          // AlertingConfig version
            "10",         // pages to show for alerting
            "30000",      // the time period for updating page of alerts
            "1",          // the flag of activating the auto refresh alerting page
            "true",       // allow site admin to view global server status
            "(unset)",    // default smtp server
            "nobody",     // default smtp sender address
            "true",       // allow site admin to edit targets
         };
      initDefaultValues(vals);
   }

   /*
    * Loads the current configuration from the database.
    */

   /**
    * @param conn database connection
    *
    * @return a fully loaded configuration, or null if none is stored
    */
   public static final AlertingConfig loadConfig(Connection conn)
      throws java.sql.SQLException
   {
      return loadConfig(conn,null);
   }

   /**
    * @param conn database connection
    * @param ldapURL value passed to the error message when more than one
    *        configuration is found; may be null
    *
    * @return a fully loaded configuration, or null if none is stored
    */
   public static final AlertingConfig loadConfig(Connection conn, String ldapURL)
      throws java.sql.SQLException
   {
      // The whole table is read into a single object, so it holds at most one configuration.
      String quest =
         "select * from "+TABLE_NAME;

      Vector config = DatabaseObject.getByQuery(conn, quest, AlertingConfig.class);

      if (config.size() < 1)
      {
         // No configuration stored
         return null;
      }
      else if (config.size() > 1)
      {
         // ldapURL is used only as an argument to this message and may be null.
         throw new java.sql.SQLException(Resource.getString("userrule_morethan_one_userrule", ldapURL));
      }

      return (AlertingConfig) config.firstElement();
   }

   /*
    * Returns the TABLE_NAME of this object.
    */
   protected String getTable()
   {
      return TABLE_NAME;
   }

   //
   // SettingsTable Column information
   //

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getPropertyNames
    */
   public String[] getPropertyNames()
   {
      return PROPERTY_NAMES;
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.setAdditionalValues
    */
   public void setAdditionalValues(ResultSet rs)
      throws SQLException
   {
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getNameCol
    */
   public int getNameCol()
   {
      // Column positions of the setting name and value in the result set.
      return 1;
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getValueCol
    */
   public int getValueCol()
   {
      return 2;
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getNameColLength
    */
   public int getNameColLength()
   {
      return MAX_LEN_NAME;
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getValueColLength
    */
   public int getValueColLength()
   {
      return MAX_LEN_VALUE;
   }

   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.getClearSql
    */
   protected String getClearSql()
   {
      // Removes every row of the table.
      return "delete from "+TABLE_NAME;
   }


   /**
    * @see com.zenrivio.epo.common.db.SettingsTable.setUniqueID
    */
   public void setUniqueID(int id)
      throws SQLException
   {
   }

   /**
    * Only "true", in any letter case, gives TRUE. Any other stored text, or a missing value, gives
    * FALSE.
    */
   private Boolean getBoolean(int idx, String msg)
   {
      return new Boolean(getString(idx,msg));
   }

   /**
    * Logs and returns null if the property cannot be read; it never throws.
    */
   private String getString(int idx, String msg)
   {
      String s = null;

      try {
         s = (String) getProperty(PROPERTY_NAMES[idx]);
      } catch (Exception e) {
         m_log.error(Resource.getString(msg), e);
      }
      return s;
   }

   /**
    * A missing or non-numeric value is logged and read as 0. For example, "abc" gives 0.
    */
   private int getInteger(int idx, String msg)
   {
      int i = 0;
      try {
         i = Integer.parseInt((String) getProperty(PROPERTY_NAMES[idx]));
      } catch (Exception e) {
         m_log.error(Resource.getString(msg), e);
      }
      return i;
   }

   /**
    * A missing or non-numeric value is logged and read as 0.
    */
   private long getLong(int idx, String msg)
   {
      long i = 0;
      try {
         i = Long.parseLong((String) getProperty(PROPERTY_NAMES[idx]));
      } catch (Exception e) {
         m_log.error(Resource.getString(msg), e);
      }
      return i;
   }


   /**
    * Get the database schema version
    */
   public int getSchemaVersion()
   {
      return getInteger(PROP_SCHEMA_VERSION, "config_bad_schema_version");
   }
   
   /**
    * Get page count
    * @return    int 
    */
   public int getPageCount()
   {
      return getInteger(PROP_PAGE_COUNT, "config_bad_page_count");
   }

   /**
    * pageCount setter
    * @param pageCount  to set
    */
   public void setPageCount(int pageCount)
   {
      // Stored as decimal text, so getPageCount parses it back.
      setProperty(PROPERTY_NAMES[PROP_PAGE_COUNT], Integer.toString(pageCount));
   }
 
   /**
    * Get auto refresh period
    * @return long
    */
   public long getAutoRefreshPeriod()
   {
      return getLong(PROP_AUTO_REFRESH_PERIOD, "config_bad_auto_refresh_period");
   }
  
   /**
    * auto refresh period setter
    * @param period  to set
    */
   public void setAutoRefreshPeriod(long period)
   {
      // Stored as decimal text, so getAutoRefreshPeriod parses it back.
      setProperty(PROPERTY_NAMES[PROP_AUTO_REFRESH_PERIOD], Long.toString(period));
   }
   
   /**
    * Get auto refresh Activated
    * @return int
    */
   public int getAutoRefreshActivated()
   {
      return getInteger(PROP_AUTO_FRESH_ACTIVATED, "config_bad_auto_refresh_activated");
   }
   
   /**
    * auto refresh activated setter
    * @param val  to set
    */
   public void setAutoRefreshActivated(int val)
   {
      // Stored as decimal text, so getAutoRefreshActivated parses it back.
      setProperty(PROPERTY_NAMES[PROP_AUTO_FRESH_ACTIVATED], Integer.toString(val));
   }
   
   /**
    * allow site to view global status page
    */
   public Boolean getAllowSiteToViewGlobal()
   {
      return getBoolean(PROP_ALLOW_SITE_TO_VIEW_GLOBAL, "config_bad_site_admin");
   }

   /**
    * allow site to view global status page
    */
   public void setAllowSiteToViewGlobal(Boolean flag)
   {
      // flag must not be null. The stored "true" or "false" is what getBoolean reads back.
      setProperty(PROPERTY_NAMES[PROP_ALLOW_SITE_TO_VIEW_GLOBAL], flag.toString());
   }

   /**
    * allow site to edit delivery targets
    */
   public Boolean getAllowSiteToEditTargets()
   {
      return getBoolean(PROP_ALLOW_SITE_TO_EDIT_TARGETS, "config_bad_site_admin");
   }

   /**
    * allow site to edit delivery targets
    */
   public void setAllowSiteToEditTargets(Boolean flag)
   {
      // flag must not be null. The stored "true" or "false" is what getBoolean reads back.
      setProperty(PROPERTY_NAMES[PROP_ALLOW_SITE_TO_EDIT_TARGETS], flag.toString());
   }

    
   /**
    * Set and get smtp server
    */
   public void setSmtpServer(String server)
   {
      // The value is stored as given; the default is "(unset)".
      setProperty(PROPERTY_NAMES[PROP_SMTP_SERVER], server);
   }
   public String getSmtpServer()
   {
      return getString(PROP_SMTP_SERVER,"config_no_smtp_server");
   }

   /**
    * Set and get SmtpFrom address
    */
   public void setSmtpFromAddr(String addr)
   {
      setProperty(PROPERTY_NAMES[PROP_SMTP_FROM_ADDR], addr);
   }
   public String getSmtpFromAddr()
   {
      return getString(PROP_SMTP_FROM_ADDR,"config_no_smtp_from_addr");
   }

}
