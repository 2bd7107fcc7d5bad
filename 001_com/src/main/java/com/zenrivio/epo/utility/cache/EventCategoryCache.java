package com.zenrivio.epo.utility.cache;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.EventCategory;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Caches EventCategory objects pulled from the database. This saves querying
 * the database constantly
 */
public class EventCategoryCache extends BasicCache implements
        BasicCache.CacheLoader
{

  Logger m_log = Logger.getLogger(EventCategoryCache.class);

  /** Default amount of time before cache is stale - one week */
  public static final int DEFAULT_MAX_CACHE_AGE = 604800;
  /** Current default lifetime for EventCategoryCache */
  private static long m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;
  /** Salt database connection */
  private Database m_saltDb;
  /** ePO database connection */
  private Database m_epoDb;

  /**
   * Defaults the cache lifetime. This method sets the cache lifetime to the
   * default value if the input value is outside of a resonable range.
   * 
   * @param defCacheLifetime the new default age of a cache entry in seconds
   */
  public static void setDefaultCacheLifetime(long defCacheLifetime)
  {
    // Accepts 1 to 604799 seconds; anything else resets to one week.
    if (defCacheLifetime > 0 // Must be positive
            && defCacheLifetime < DEFAULT_MAX_CACHE_AGE // Must be less than the
    // default
    )
    {
      m_defCacheLifetime = defCacheLifetime;
    }
    else
    {
      // Revert to the default if the value is out of range
      m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;
    }
  }

  /**
   * Create a cache for EventCategory mappings
   * 
   * @param saltDb connection
   * @param epoDb connection
   * @param cacheAge age of an entry to consider it stale in seconds
   */
  public EventCategoryCache(Database saltDb, Database epoDb,
          long cacheAge)
  {
    super();
    m_saltDb = saltDb;
    m_epoDb = epoDb;
    setLoader(this);
    setMaxCacheAge(cacheAge);
  }

  /**
   * Create a cache for EventCategory mappings with the default cache age
   * 
   * @param saltDb connection
   * @param epoDb connection
   */
  public EventCategoryCache(Database saltDb, Database epoDb)
  {
    // The static default is read here, so later changes do not affect this instance.
    this(saltDb, epoDb, m_defCacheLifetime);
  }

  public Object getObject(Object key) throws Exception
  {
    // initialize the connections
    Connection epoDbCon = null;
    Connection saltDbCon = null;
    // The key must be an Integer event id.
    Integer eventId = (Integer) key;
    EventCategory retval = null;
    try
    {
      // get the connections
      epoDbCon = m_epoDb.getConnection();
      // If this second connection fails, the finally block still closes the first.
      saltDbCon = m_saltDb.getConnection();
      // An SQLException is logged here and then propagates, like other exceptions.
      try
      {
        retval = EventCategory.getByEventId(epoDbCon, saltDbCon, eventId);
      }
      catch (SQLException e)
      {
        m_log.error("Failed to find any EventCategory", e);
        throw e;
      }
      // A missing category yields the unknown category. That value is
      // cached for this event id until it expires.
      if (retval == null)
      {
        // The retval was null, use the unknown.
        retval = EventCategory.getUnknown(saltDbCon);
      }

    }
    finally
    {
      // close the open DB connections
      DatabaseUtil.close(epoDbCon);
      DatabaseUtil.close(saltDbCon);
    }
    return retval;
  }

  /**
   * Not used, throws a NoSuchMethodError
   */
  public void putObject(Object key, Object obj) throws Exception
  {
    throw new NoSuchMethodError();
  }

  public EventCategory get(Integer eventId)
  {
    EventCategory retval = null;
    try
    {
      // get the event
      retval = (EventCategory) getAsObject(eventId);
    }
    catch (Exception e)
    {
      // Failures are logged and the unknown category is returned without being cached; null
      // is returned when that fails too, and callers must handle null.
      m_log.error("Failed to find any EventCategory", e);
      Connection saltDbCon = null;
      try
      {
        saltDbCon = m_saltDb.getConnection();
        retval = EventCategory.getUnknown(saltDbCon);
      }
      catch (SQLException e2)
      {
        m_log.error("Failed to find any EventCategory", e2);
      }
      finally
      {
        DatabaseUtil.close(saltDbCon);
      }
    }
    return retval;
  }
}
