package com.zenrivio.epo.utility.cache.tests;

import com.zenrivio.epo.utility.cache.BasicCache;

/**
 * this class is a basic implemtation of a cache loader
 *
 */
class BasicCacheLoader implements BasicCache.CacheLoader {
    /**
     * test object
     */
    private final BasicCacheTest test;

    /**
     * Constructor
     * @param test   hand over test object
     */
    BasicCacheLoader(BasicCacheTest test) {
        super();
        this.test = test;
    }

    /**
     * @see com.zenrivio.epo.utility.cache.BasicCache.CacheLoader#getObject(java.lang.Object)
     */
    public Object getObject(final Object key) throws Exception {
        // Always returns null, and putObject discards its arguments, so a cache using this loader
        // can only return what was put into it directly.
        return null;
    }

    /**
     * @see com.zenrivio.epo.utility.cache.BasicCache.CacheLoader#putObject(java.lang.Object, java.lang.Object)
     */
    public void putObject(Object key, Object value) throws Exception {
    }
}
