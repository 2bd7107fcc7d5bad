package com.zenrivio.epo.utility.cache.tests;

import com.zenrivio.epo.utility.cache.AliasCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * AliasCache reads alias mapping files (canonical field = fixture path) from the class path or the
 * file system and keeps them for its lifetime.
 */
public class AliasCacheTest extends TestCase {
    private static final String RESOURCE = "com/zenrivio/epo/utility/cache/tests/IniAlias.properties";

    private File m_file;

    public AliasCacheTest(String name) {
        super(name);
    }

    protected void tearDown() {
        AliasCache.setDefaultCacheLifetime(AliasCache.DEFAULT_MAX_CACHE_AGE);
        if (m_file != null) {
            m_file.delete();
        }
    }

    /**
     * A mapping file on the class path is read once, its escaped backslashes kept as one.
     */
    public void testMappingFileFromClassPath() throws Exception {
        AliasCache cache = new AliasCache();
        Properties aliases = cache.get(RESOURCE);
        assertEquals("EventInfo\\AgentGUID", aliases.getProperty("AgentGuid"));
        assertEquals(3, aliases.size());
        assertSame(aliases, cache.get(RESOURCE));
    }

    /**
     * A file outside the class path is found through the ePO install directory, which is empty
     * while no server runs, so the key is the file's path. A changed file is read again only once
     * the cached copy is stale, and the new copy is then cached.
     */
    public void testStaleFileIsReadAgain() throws Exception {
        m_file = File.createTempFile("alias", ".properties");
        String key = m_file.getAbsolutePath();
        write("ComputerName=EventInfo\\\\ComputerName\n");
        AliasCache cache = new AliasCache();
        Properties first = cache.get(key);

        write("ComputerName=Machine\\\\Name\n");
        assertSame(first, cache.get(key));
        cache.setMaxCacheAge(-1);
        Properties second = cache.get(key);
        assertEquals("Machine\\Name", second.getProperty("ComputerName"));

        cache.setMaxCacheAge(AliasCache.DEFAULT_MAX_CACHE_AGE);
        cache.setLoader(new AliasCacheLoader(this));
        assertSame(second, cache.get(key));
    }

    public void testMissingFileThrows() throws Exception {
        try {
            new AliasCache().get("no/such/alias.properties");
            fail("a missing alias file must throw");
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * New caches take the default lifetime if it is between 1 second and one hour, else one hour.
     */
    public void testDefaultLifetimeRange() {
        AliasCache.setDefaultCacheLifetime(60);
        assertEquals(60, new AliasCache().getMaxCacheAge());
        AliasCache.setDefaultCacheLifetime(7200);
        assertEquals(AliasCache.DEFAULT_MAX_CACHE_AGE, new AliasCache().getMaxCacheAge());
        AliasCache.setDefaultCacheLifetime(60);
        AliasCache.setDefaultCacheLifetime(0);
        assertEquals(AliasCache.DEFAULT_MAX_CACHE_AGE, new AliasCache().getMaxCacheAge());
    }

    private void write(String text) throws IOException {
        FileOutputStream out = new FileOutputStream(m_file);
        try {
            out.write(text.getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }
    }
}
