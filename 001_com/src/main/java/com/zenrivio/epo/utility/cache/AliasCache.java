package com.zenrivio.epo.utility.cache;

import com.zenrivio.epo.notifications.server.Server;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Implements a class for cache for Alias Mapping files
 */
public class AliasCache extends BasicCache implements
        BasicCache.CacheLoader
{

  /**
   * Get the properties for an alias mapping file given a cache key
   * 
   * @param key String containing the ePOdir and/or key to an alias file
   * @return Properties contained in the file
   */
  public Object getObject(Object key) throws Exception
  {
    // Lookup order: the key as a classpath resource, then the ePO install directory with the key
    // appended directly. The key must carry its own leading separator if one is needed. A file
    // missing from the install directory throws FileNotFoundException from the constructor.
    InputStream is = null;
    is = (InputStream) this.getClass().getClassLoader()
            .getResourceAsStream(key.toString());
    if (is == null)
    {
      is = new FileInputStream(new StringBuffer(m_epodir).append(
              key.toString()).toString());
    }
    if (is == null)
    {
      is = new FileInputStream(key.toString());
    }
    if (is == null)
    {
      throw new FileNotFoundException(key.toString());
    }
    Properties retval = new Properties();
    retval.load(is);
    is.close();
    return retval;
  }

  /**
   * This is not implemented.
   */
  public void putObject(Object key, Object obj)
  {
    throw new NoSuchMethodError();
  }

  /**
   * Get an alias file from the cache. Note: no casting necessary.
   * 
   * @param key Alias file to retrieve
   * @return Alias file for the key provided
   * @throws Exception Thrown if something goes wrong trying to retrieve the
   *           alias file
   */
  public Properties get(Object key) throws Exception
  {
    return (Properties) getAsObject(key);
  }

  /** Default amount of time before cache is stale - one hour */
  public static final int DEFAULT_MAX_CACHE_AGE = 3600;
  /** Current default cache lifetime */
  private static long m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;

  /**
   * Defaults the cache lifetime. This method sets the cache lifetime to the
   * default value if the input value is outside of a reasonable range.
   * 
   * @param defCacheLifetime the new default age of a cache entry in seconds
   */
  public static void setDefaultCacheLifetime(long defCacheLifetime)
  {
    // Accepts 1 to 3599 seconds; anything else resets to one hour. Only caches constructed
    // afterwards are affected.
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
   * Read once, when the class is loaded.
   */
  private final static String m_epodir = Server.getEPOInstallDir();

  /**
   * Create an alias file cache using the default age
   */
  public AliasCache()
  {
    super();
    setLoader(this);
    setMaxCacheAge(m_defCacheLifetime);
  }
}
