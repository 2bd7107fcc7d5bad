package com.zenrivio.epo.utility.cache;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * General purpose cache mechanism
 */
public class BasicCache
{
  private static Logger m_log = Logger
          .getLogger(BasicCache.class);

  /** Internal HashTable used to store retrieved objects */
  Hashtable internalCache = new Hashtable();
  /** Maximum age of a cached item in seconds */
  long maxCacheAge = 60 * 60; // default to one hour
  /** Cache loader plug-in to retrieve objects not in the cache */
  CacheLoader loader = null;

  /**
   * Creates a new cache with default values
   */
  public BasicCache()
  {
    m_log.debug("Initialize");
    internalCache = new Hashtable();
    maxCacheAge = 60 * 60; // default to one hour
    loader = null;
  }

  /**
   * Removes all cached entries from this cache
   */
  public void flush()
  {
    m_log.debug("Flush");
    // Every key is loaded again on its next lookup.
    internalCache = new Hashtable();
  }

  /**
   * Gets the loader that is currently used to load objects into the cache
   * @return loader for the cache
   */
  public CacheLoader getLoader()
  {
    return loader;
  }

  /**
   * Sets the cache loader to use when adding new items to the cache
   * 
   * @param loader loader object to use for loading new cache items
   */
  public void setLoader(CacheLoader loader)
  {
    this.loader = loader;
  }

  /**
   * Retrieves an object from the cache by key. Cache is only as old as
   * maxCacheAge otherwise the CacheLoader is used to re-populate the cache.
   * 
   * @param key Key to retrieve the object
   * @return Object that corresponds to the key
   * @throws Exception May be thrown from Java.util.Hashtable or
   *           CacheLoader.getObject
   */
  public Object getAsObject(Object key) throws Exception
  {
    Object obj = null;
    m_log.debug(new StringBuffer("getAsObject( ").append(key).append(" )")
            .toString());
    // A stale entry is not removed. If the loader then returns null, the entry stays in the table
    // but null is returned.
    CacheResult oldResult = (CacheResult) internalCache.get(key);
    m_log
            .debug(new StringBuffer("Found ").append(oldResult).append(
                    " age=").append(
                    (oldResult != null ? oldResult.getAge() : -1l))
                    .toString());
    // Age is compared with >, so under a 3600 second limit an entry aged exactly 3600 is still
    // served. Without a loader, a stale entry is returned as is.
    if ((oldResult == null || oldResult.getAge() > maxCacheAge)
            && loader != null)
    {
      m_log.debug(new StringBuffer(key.toString()).append(
              " not found or too old").toString());
      obj = loader.getObject(key);
      m_log.debug(new StringBuffer("Adding result ").append(obj)
              .toString());
      // Null results are never cached, so a key with no value reaches the loader on every call.
      if (obj != null)
      {
        internalCache.put(key, new CacheResult(obj));
      }
    }
    else
    {
      obj = oldResult.getObject();
    }
    return obj;
  }

  /**
   * Puts an object into the cache
   * 
   * @param key Key to add into the cache
   * @param obj Object to store in the cache
   */
  public void put(Object key, Object obj)
  {
    // Stores directly without calling loader.putObject; the entry's age starts now.
    internalCache.put(key, new CacheResult(obj));
  }

  /**
   * Gets the maximum age of a cached entry before it is considered stale.
   * 
   * @return maximum age of a cache entry in seconds
   */
  public long getMaxCacheAge()
  {
    return maxCacheAge;
  }

  /**
   * Sets the maximum age a cached entry can be before considered stale. A stale
   * entry is not considered to be in the cache.
   * 
   * @param age Maximum age in seconds
   */
  public void setMaxCacheAge(long age)
  {
    // No range check. A negative age sends every lookup to the loader; with zero, entries are
    // served only within their first second.
    this.maxCacheAge = age;
  }

  public static interface CacheLoader
  {
    /**
     * Gets the Object associated with a key
     * 
     * @param key Key to retrieve the object for
     * @return Object that corresponds to the key
     * @throws Exception May throw any number of exceptions depending on
     *           implementation
     */
    public Object getObject(Object key) throws Exception;

    /**
     * Places a key/value into some persistent storage (ie: a database)
     * 
     * @param key key to insert into the cache
     * @param value value to insert into the cache
     * @throws Exception May be thrown by implementation
     */
    public void putObject(Object key, Object value) throws Exception;
  }
}
