package com.zenrivio.epo.utility.cache.tests;

import com.zenrivio.epo.utility.cache.BasicCache;

import junit.framework.TestCase;

/**
 * BasicCache serves an entry while its age in whole seconds does not exceed the maximum age and
 * otherwise asks its loader, here one that finds nothing.
 */
public class BasicCacheTest extends TestCase {
    private BasicCache m_cache;

    public BasicCacheTest(String name) {
        super(name);
    }

    protected void setUp() {
        m_cache = new BasicCache();
        m_cache.setLoader(new BasicCacheLoader(this));
        m_cache.put("key", "value");
    }

    /**
     * An entry is served up to and including the maximum age. A stale one goes to the loader, but
     * is kept when the loader finds nothing, so it is served again under a longer lifetime.
     */
    public void testEntryLifetime() throws Exception {
        m_cache.setMaxCacheAge(0);
        assertEquals("value", m_cache.getAsObject("key"));
        m_cache.setMaxCacheAge(-1);
        assertNull(m_cache.getAsObject("key"));
        m_cache.setMaxCacheAge(60);
        assertEquals("value", m_cache.getAsObject("key"));
    }

    public void testFlushForgetsEntries() throws Exception {
        m_cache.flush();
        assertNull(m_cache.getAsObject("key"));
    }

    /**
     * Without a loader a stale entry is served as it is.
     */
    public void testStaleEntryWithoutLoader() throws Exception {
        m_cache.setLoader(null);
        m_cache.setMaxCacheAge(-1);
        assertEquals("value", m_cache.getAsObject("key"));
    }
}
