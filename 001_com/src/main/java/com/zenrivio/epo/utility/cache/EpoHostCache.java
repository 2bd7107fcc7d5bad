package com.zenrivio.epo.utility.cache;

import com.zenrivio.epo.common.db.epo.EpoHost;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Provides basic caching for EpoHost objects, in order to reduce the number of
 * GUID to leaf node table lookups that are needed.
 */
public class EpoHostCache extends BasicCache implements
        BasicCache.CacheLoader
{
  private final static Logger m_log = Logger
          .getLogger(EpoHostCache.class);

  /** Default amount of time for Host caching (5 minutes) */
  public static final int DEFAULT_MAX_CACHE_AGE = 300;
  /** Default Host caching cache lifetime */
  private static long m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;

  /** Database connection */
  private Database m_db = null;

  /**
   * Defaults the cache lifetime. This method sets the cache lifetime to the
   * default value if the input value is outside of a reasonable range.
   * 
   * @param defCacheLifetime the new default age of a cache entry in seconds
   */
  public static void setDefaultCacheLifetime(long defCacheLifetime)
  {
    // Accepts 1 to 299 seconds; anything else resets to five minutes. Only caches built later with
    // the one-argument constructor use it.
    if (defCacheLifetime > 0 && defCacheLifetime < DEFAULT_MAX_CACHE_AGE)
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
   * Creates a new instance of EpoHostCache.
   */
  public EpoHostCache(Database db, long secondsBeforeExpire)
  {
    super();
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    setMaxCacheAge(secondsBeforeExpire);
  }

  /**
   * Creates a new instance of EpoHostCache using the default cache age.
   */
  public EpoHostCache(Database db)
  {
    // The static default is read here, so later changes do not affect this instance.
    this(db, m_defCacheLifetime);
  }

  /**
   * Creates a new instance of EpoHostCache with an int expiry age.
   */
  public EpoHostCache(Database db, int secondsBeforeExpire)
  {
    // Behaves like the long constructor; an int argument selects this overload instead of widening
    // to long.
    super();
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    setMaxCacheAge(secondsBeforeExpire);
  }

  /**
   * Gets an EpoHost based on AgentGUID given
   * 
   * @param key AgentGUID of the machine to retrieve
   * @return EpoHost for the given machine, else null
   */
  public Object getObject(Object key) throws Exception
  {
    m_log.debug("The host was not in the cache, querying the DB.");
    // The key must be a String agent GUID. Other types throw ClassCastException, which get() logs
    // and turns into null.
    EpoHost host = null;
    // Cast the key to the real object type
    String agentGuid = (String) key;
    Connection con = null;
    try
    {
      con = m_db.getConnection();
      host = EpoHost.getByAgentGUID(con, agentGuid);
      // A null host is not cached by BasicCache, so unknown GUIDs query the database every time.
      if (host != null)
      {
        m_log.debug(new StringBuffer("Found the host in the DB at: ")
                .append(host.getLeafNodeID()).toString());
      }
      else
      {
        m_log.debug("Didn't find the host in the DB, returning null.");
      }
    }
    finally
    {
      // Errors from the lookup propagate to the caller after the connection is closed.
      DatabaseUtil.close(con);
    }
    return host;
  }

  /**
   * Not implemented.
   */
  public void putObject(Object key, Object obj) throws Exception
  {
    throw new NoSuchMethodError();
  }

  /**
   * Attempts to get an EpoHost object out of the cache based on the AgentGUID
   * @param agentGuid
   * @return Epo Host object that matches the AgentGUID, will be null if one
   * doesn't exist.
   */
  public EpoHost get(String agentGuid)
  {
    EpoHost retval = null;
    m_log.debug(new StringBuffer(
            "Getting the cached value for host with GUID: ").append(
            agentGuid).toString());
    try
    {
      // Any failure is logged at debug only and reported as null, the same as an unknown GUID.
      retval = (EpoHost) getAsObject(agentGuid);
    }
    catch (Exception e)
    {
      m_log.debug(new StringBuffer(
              "Unable to retrieve the host for GUID: ").append(agentGuid)
              .toString(), e);
    }
    return retval;
  }
}
