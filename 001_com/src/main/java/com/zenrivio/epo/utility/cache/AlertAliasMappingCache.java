package com.zenrivio.epo.utility.cache;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertAliasMapping;
import com.zenrivio.epo.notifications.db.AlertFamily;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.FixtureInterface;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This is a caching layer on top of the AlertAliasMapping to reduce the number
 * of times that the DB is queried for alias file mappings
 */
public class AlertAliasMappingCache extends BasicCache implements
        BasicCache.CacheLoader
{

  /**
   * Private class to store the necessary information to differentiate one
   * mapping object from another.
   */
  private class MappingObject
  {
    /**
     * Create a new mapping object with the specified values
     * 
     * @param fixture
     * @param firstMarker
     * @param secondMarker
     */
    public MappingObject(String fixture, String firstMarker,
            String secondMarker)
    {
      // Null values are stored as given; equals and hashCode both tolerate null fields.
      m_fixture = fixture;
      m_firstMarker = firstMarker;
      m_secondMarker = secondMarker;
    }

    /**
     * @return Returns the m_fixture.
     */
    public String getFixture()
    {
      return m_fixture;
    }

    /**
     * @return Returns the m_firstMarker.
     */
    public String getFirstMarker()
    {
      return m_firstMarker;
    }

    /**
     * @return Returns the m_secondMarker.
     */
    public String getSecondMarker()
    {
      return m_secondMarker;
    }

    /**
     * Finds out if two MappingObjects are equal
     * 
     * @param obj the object being compared to.
     * @return True if the objects are equal, else false.
     */
    public boolean equals(Object obj)
    {
      // Every field must be equal, and a null field matches only a null field in the other
      // object. The argument must be a MappingObject
      // or null; any other type throws ClassCastException.
      boolean bool_result = true;
      if (null == obj)
      {
        bool_result = false;
      }
      // Casting null is allowed, and the checks below stop at bool_result, so a null argument
      // returns false.
      MappingObject oalias = (MappingObject) obj;
      if (bool_result)
      {
        bool_result = m_fixture == null ? oalias.m_fixture == null
                : m_fixture.equals(oalias.m_fixture);
      }
      if (bool_result)
      {
        bool_result = m_firstMarker == null ? oalias.m_firstMarker == null
                : m_firstMarker.equals(oalias.m_firstMarker);
      }
      if (bool_result)
      {
        bool_result = m_secondMarker == null ? oalias.m_secondMarker == null
                : m_secondMarker.equals(oalias.m_secondMarker);
      }
      return bool_result;
    }

    /**
     * Returns a string value of the mapping object for outputting to a log
     */
    public String toString()
    {
      return new StringBuffer("{ ").append(m_fixture).append(" \"")
              .append(m_firstMarker).append("\" \"").append(m_secondMarker)
              .append("\" }").toString();
    }

    /**
     * Calculates a hash code for this mapping object.
     */
    public int hashCode()
    {
      int result;
      // Null fields hash as empty strings and the three values are joined with no separator.
      // ("ab","c","") and ("a","bc","") therefore share a hash, but equals still tells them apart.
      result = new StringBuffer()
              .append((m_fixture != null ? m_fixture : ""))
              .append((m_firstMarker != null ? m_firstMarker : ""))
              .append((m_secondMarker != null ? m_secondMarker : ""))
              .toString().hashCode();
      return result;
    }

    // The fixture that is being mapped
    private String m_fixture = "";
    // The first marker to be mapped
    private String m_firstMarker = "";
    // The second marker to be mapped
    private String m_secondMarker = "";
  }

  /**
   * Global logger
   */
  private final static Logger m_log = Logger
          .getLogger(AlertAliasMappingCache.class);

  /** Default amount of time before cache is considered old - one week */
  public static final int DEFAULT_MAX_CACHE_AGE = 604800;
  /** Current default for the cache lifetime for AlertAliasMappingCache */
  private static long m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;

  /** DB connection */
  private Database m_db = null;

  /** Hash map of alias files for later retrieval */
  private AliasCache m_aliasFiles = new AliasCache();

  /**
   * Defaults the cache lifetime. This method sets the cache lifetime to the
   * default value if the input value is outside of a reasonable range.
   * 
   * @param defCacheLifetime the new default age of a cache entry in seconds
   */
  public static void setDefaultCacheLifetime(long defCacheLifetime)
  {
    // Accepts 1 to 604799 seconds; zero, negatives and one week or more reset to one week. Only
    // caches built afterwards with the one-argument constructor use the new value.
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
   * Creates a new cache for alert features.
   * 
   * @param db Source of alerts and alert features.
   * @param seconds Maximum age of cached entry before it is considered expired.
   */
  public AlertAliasMappingCache(Database db, long seconds)
  {
    super();
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    setMaxCacheAge(seconds);
  }

  /**
   * Creates a new cache for alert features (using default cache age)
   * 
   * @param db Source of alerts and alert features.
   */
  public AlertAliasMappingCache(Database db)
  {
    // The static default is read here, so later calls to setDefaultCacheLifetime do not change
    // this instance.
    this(db, m_defCacheLifetime);
  }

  /**
   * This method takes a MappingObject class and return's the found
   * AlertAliasMapping.
   */
  public Object getObject(Object obj) throws Exception
  {
    // The key must be a MappingObject; get() builds one.
    MappingObject alias = (MappingObject) obj;
    Connection con = null;
    AlertAliasMapping retval = null;
    try
    {
      // Lookup falls back in three steps on one connection: exact markers, then the first marker
      // with an empty second marker, then both markers empty. The wildcard level is the empty
      // string, not null.
      con = m_db.getConnection();
      m_log.debug(new StringBuffer("Getting the alias mapping for: ").append(
              alias.getFixture()).append(", ").append(alias.getFirstMarker())
              .append(", ").append(alias.getSecondMarker()).toString());

      // Try to get the specific based on given markers
      retval = AlertAliasMapping.getMapping(con, alias.getFixture(), alias
              .getFirstMarker(), alias.getSecondMarker());
      if (retval == null)
      {
        // Not found, try defaulting the second marker
        m_log.debug(new StringBuffer(
                "Mapping was null, try alias mapping for: ").append(
                alias.getFixture()).append(", ").append(
                alias.getFirstMarker()).toString());
        retval = AlertAliasMapping.getMapping(con, alias.getFixture(), alias
                .getFirstMarker(), "");
      }

      if (retval == null)
      {
        // Still not found, return the unknown
        m_log.debug("Mapping was still null, getting the unknown.");
        retval = AlertAliasMapping.getMapping(con, alias.getFixture(), "", "");
        // The null is returned, so BasicCache stores nothing and the next call repeats all three
        // queries.
        if (retval == null)
        {
          // couldn't find the unknown - bad situation
          m_log.debug("Unable to find the unknown mapping, returning null.");
        }
      }
    }
    catch (Exception e)
    {
      // Logged at debug and rethrown; the finally block still closes the connection.
      m_log.debug("error occured while retrieving alias ", e);
      throw e;
    }
    finally
    {
      // Close the DB connection
      DatabaseUtil.close(con);
    }
    return retval;
  }

  /**
   * This method is not implemented.
   */
  public void putObject(Object key, Object obj) throws Exception
  {
    throw new NoSuchMethodError();
  }

  /**
   * Get the mapping for the specified fixture, marker1, marker2
   * 
   * @param fixture Fixture name
   * @param marker1 Primary marker
   * @param marker2 Secondary marker
   * @return AlertAliasMapping for the fixture, marker1, marker2
   */
  public AlertAliasMapping get(String fixture, String marker1, String marker2)
  {
    AlertAliasMapping retval = null;
    try
    {
      // Never throws. A lookup failure and a null result are both logged as the no-mapping error,
      // and null is returned.
      m_log.debug(new StringBuffer("Getting AlertAliasMapping for: ").append(
              fixture).append(", ").append(marker1).append(", ").append(
              marker2).toString());

      // Get the mapping cache
      retval = (AlertAliasMapping) getAsObject(new MappingObject(fixture,
              marker1, marker2));

      m_log.debug(new StringBuffer("Alias mapping found was: ").append(retval)
              .toString());

      // This exception only routes a missing mapping into the same error log as a failed lookup.
      if (retval == null)
      {
        // Trigger the error message if null is returned
        throw new Exception();
      }

    }
    catch (Exception e)
    {
      m_log.error(Resource.formatString(
              "alertaliasmappingcache_no_mapping", new String[]
              {
                      fixture, marker1, marker2
              }));
    }

    return retval;
  }

  /**
   * Looks up the alert family using the fixture class name and markers of the
   * alert.
   * 
   * @param alert Alert to retrieve the alert family for
   * @return AlertFamily object to use
   */
  public AlertFamily getAlertFamily(MessageAdaptorInterface alert)
          
  {
    // The fixture's class name is the first key part, so all instances of one fixture class share
    // cache entries.
    m_log.debug("Getting alert family from cache.");
    // Get the fixture for the alert
    FixtureInterface source = alert.getFixture();
    // Get the alert family
    return getAlertFamily(source.getClass().getName(), source
            .getFirstMarker(alert), source.getSecondMarker(alert));
  }

  /**
   * Get the alert family for a given sourceName, firstMarker, secondMarker
   * 
   * @param sourceName Source/Fixture name
   * @param firstMarker Marker1 to get alert family for
   * @param secondMarker Marker2 to get alert family for
   * @return Alert family the matches the criteria, else null
   */
  public AlertFamily getAlertFamily(String sourceName, String firstMarker,
          String secondMarker)
  {
    // Log the alert source, marker1, marker2
    m_log.debug(new StringBuffer("Getting alert family for ").append(
            sourceName).append(", ").append(firstMarker).append(", ").append(
            secondMarker).toString());

    AlertFamily retval = null;

    // Get the mapping
    AlertAliasMapping mapping = get(sourceName, firstMarker, secondMarker);
    // get() has already logged the missing mapping, so null just passes through.
    if (mapping != null)
    {
      // Mapping was successfully retrieve, get the alert family from it
      retval = mapping.getAlertFamily();
    }

    return retval;
  }

  /**
   * Get the alias file for the given alert
   * 
   * @param sourceName Source/Fixture Name
   * @param firstMarker Marker1 to get alias file for
   * @param secondMarker Marker2 to get alias file for
   * @return Alias file for the matching mapping, else null
   */
  public Properties getAliasFile(String sourceName, String firstMarker,
          String secondMarker)
  {
    Properties retval = null;
    try
    {
      // Get mapping for the given sourceName, marker1, marker2
      AlertAliasMapping mapping = get(sourceName, firstMarker, secondMarker);
      // The alias file name is the key into the separate AliasCache, which has its own one-hour
      // lifetime. The properties may therefore refresh independently of the mapping.
      if (mapping != null)
      {
        // Successfully retrieved the mapping, pull out the alias file
        retval = (Properties) this.m_aliasFiles.get(mapping
                .getAliasFileName());
      }
    }
    catch (Exception e)
    {
      // Failure to read the alias file is logged and reported as null.
      m_log.error(Resource
              .getString("alertaliasmappingcache_failed_to_load"), e);
    }
    return retval;
  }
}
