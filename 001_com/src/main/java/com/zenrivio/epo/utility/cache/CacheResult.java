package com.zenrivio.epo.utility.cache;

/**
 * Internal class to hold key and age for BasicCache objects
 */
class CacheResult
{
  /** Create a new CacheResult with a timestamp */
  CacheResult(Object obj)
  {
    cachedAt = System.currentTimeMillis();
    this.object = obj;
  }

  /**
   * Get the age of the CacheResult in seconds
   */
  long getAge()
  {
    // Whole seconds, truncated: 1999 ms gives 1.
    return (System.currentTimeMillis() - cachedAt) / 1000l;
  }

  public Object getObject()
  {
    return object;
  }

  long cachedAt = 0l;
  Object object = null;
}
