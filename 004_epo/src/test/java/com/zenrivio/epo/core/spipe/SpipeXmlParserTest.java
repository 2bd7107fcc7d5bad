package com.zenrivio.epo.core.spipe;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Reads an XML package description, with a file beside it, into packages.
 */
public class SpipeXmlParserTest extends TestCase
{
    public SpipeXmlParserTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        m_dir = Files.createTempDirectory("spipexml").toFile();
        new File(m_dir, "data").mkdir();
        write(new File(m_dir, "data/site.ini"), "[Site]\r\n");
        write(new File(m_dir, "pkgs.xml"),
            "<packages>\n"
            + "  <package version='2' senderGUID='{S1}' packageGUID='{P1}'"
            + "           packageType='5' computerName='HOST1'>\n"
            + "    <property name='User' value='admin'/>\n"
            + "    <property name='Lang' value='0409'/>\n"
            + "    <file path='data/site.ini'/>\n"
            + "    <file path='data/site.ini' name='conf/copy.ini'/>\n"
            + "  </package>\n"
            + "  <package version='3' packageType='1'/>\n"
            + "</packages>\n");
    }

    protected void tearDown() throws Exception
    {
        new File(m_dir, "data/site.ini").delete();
        new File(m_dir, "data").delete();
        new File(m_dir, "pkgs.xml").delete();
        m_dir.delete();
    }

    /**
     * Each package element becomes a package, in order; files are read
     * relative to the XML file and named by their name or last path part.
     */
    public void testPackagesFromXml() throws Exception
    {
        SpipePackage[] pkgs =
            new SpipeXmlParser(new File(m_dir, "pkgs.xml").getPath()).getPackages();
        assertEquals(2, pkgs.length);

        SpipePackage pkg = pkgs[0];
        assertEquals(2, pkg.getVersion());
        assertEquals("{S1}", pkg.getSenderGUID());
        assertEquals("{P1}", pkg.getPackageGUID());
        assertEquals(5, pkg.getPackageType());
        assertEquals("HOST1", pkg.getComputerName());
        assertEquals(2, pkg.getNumProperties());
        assertEquals("Lang", pkg.getPropertyName(1));
        assertEquals("0409", pkg.getPropertyValue(1));
        assertEquals(2, pkg.getNumFiles());
        assertEquals("site.ini", pkg.getFile(0).getPath());
        assertEquals("conf/copy.ini", pkg.getFile(1).getPath());
        assertEquals("[Site]\r\n", new String(pkg.getFile(1).getData(), "UTF8"));

        assertEquals(3, pkgs[1].getVersion());
        assertEquals("", pkgs[1].getComputerName());
        assertEquals(0, pkgs[1].getNumFiles());
    }

    private static void write(File file, String text) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF8"));
        out.close();
    }

    //========
    // fields
    //========
    private File                m_dir = null;
}
