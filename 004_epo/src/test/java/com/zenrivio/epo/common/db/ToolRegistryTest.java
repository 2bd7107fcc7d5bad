package com.zenrivio.epo.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The registry of executables kept in RegisteredTools.properties.
 */
public class ToolRegistryTest extends TestCase
{
    public ToolRegistryTest(String name)
    {
        super(name);
    }

    private TestRemoveExeClassLoader m_loader;

    public void setUp() throws Exception
    {
        m_loader = new TestRemoveExeClassLoader();
        m_loader.setUp();
    }

    public void tearDown()
    {
        m_loader.tearDown();
    }

    /**
     * Removing an executable named in another letter case takes it out of the registry and of
     * the file; added ones are written too.
     */
    public void testSetAndRemoveExe() throws Exception
    {
        ToolRegistry registry = new ToolRegistry("test");
        registry.loadRegisteredTools(m_loader);
        assertEquals("/re1.exe", registry.getExeCommand("re1"));

        registry.setRegisteredTool("nslookup", "/usr/bin/nslookup", m_loader);
        registry.removeExe("RE1", m_loader);
        assertFalse(registry.isExeNameSaved("re1"));

        Properties file = new Properties();
        FileInputStream in = new FileInputStream(new File(m_loader.getResource(ToolRegistry.REGTOOLS_PROPS).getFile()));
        file.load(in);
        in.close();
        assertNull(file.getProperty("re1"));
        assertEquals("/re2.exe", file.getProperty("re2"));
        assertEquals("/usr/bin/nslookup", file.getProperty("nslookup"));
    }
}
