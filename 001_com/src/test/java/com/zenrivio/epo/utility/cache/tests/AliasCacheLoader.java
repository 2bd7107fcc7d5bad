package com.zenrivio.epo.utility.cache.tests;

import com.zenrivio.epo.utility.cache.BasicCache;

/**
 * Concrete implementation of a cache loader 
 *
 */
class AliasCacheLoader implements BasicCache.CacheLoader {
    /**
     * test object
     */
    private final AliasCacheTest test;

    /**
     * Constructor
     * @param test   test object 
     */
    AliasCacheLoader(AliasCacheTest test) {
        super();
        this.test = test;
    }

    /**
     * @see com.zenrivio.epo.utility.cache.BasicCache.CacheLoader#getObject(java.lang.Object)
     */
    public Object getObject(final Object key) throws Exception {
        // Always returns null, so every lookup through this loader finds no object, and putObject
        // keeps nothing, so the cache has nothing to fall back on.
        return null;
    }

    /**
     * @see com.zenrivio.epo.utility.cache.BasicCache.CacheLoader#putObject(java.lang.Object, java.lang.Object)
     */
    public void putObject(Object key, Object value) throws Exception {
    }

}
