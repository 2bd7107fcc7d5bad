package com.zenrivio.epo.core.spipe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class reads an XML description of one or more spipe packages, e.g.:
 * <pre>
 *   &lt;packages&gt;
 *     &lt;package version="1" senderGUID="{...}" packageGUID="{...}"
 *              packageType="1" computerName="HOST"&gt;
 *       &lt;property name="Name" value="Value"/&gt;
 *       &lt;file path="data/site.ini" name="site.ini"/&gt;
 *     &lt;/package&gt;
 *   &lt;/packages&gt;
 * </pre>
 * Every package element in the document is read, in document order.
 * version and packageType are required numbers; the other package
 * attributes default to "". A file's path names the file to read,
 * relative to the directory of the XML file unless absolute; its name is
 * the path stored in the package and defaults to the last part of path.
 */
public class SpipeXmlParser
{
    /**
     * Reads the packages described by the given XML file, and the files
     * they name.
     *
     * @param xmlFile  the XML file to read
     */
    public SpipeXmlParser(String xmlFile)
        throws IOException, SAXException, ParserConfigurationException
    {
        File file = new File(xmlFile);
        File baseDir = file.getAbsoluteFile().getParentFile();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // a package description has no need of a DTD or of outside entities
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(file);

        NodeList pkgNodes = doc.getElementsByTagName("package");
        m_packages = new SpipePackage[pkgNodes.getLength()];
        for (int ii = 0; ii < pkgNodes.getLength(); ++ii)
        {
            m_packages[ii] = readPackage((Element) pkgNodes.item(ii), baseDir);
        }
    }

    /**
     * Return the packages read, in document order.
     */
    public SpipePackage[] getPackages()
    {
        return m_packages;
    }

    //=================
    // private helpers
    //=================
    /** builds one package from a package element */
    private SpipePackage readPackage(Element pkg, File baseDir) throws IOException
    {
        NodeList propNodes = pkg.getElementsByTagName("property");
        PackageProperty[] props = new PackageProperty[propNodes.getLength()];
        for (int ii = 0; ii < props.length; ++ii)
        {
            Element prop = (Element) propNodes.item(ii);
            props[ii] = new PackageProperty(prop.getAttribute("name"),
                prop.getAttribute("value"));
        }

        NodeList fileNodes = pkg.getElementsByTagName("file");
        FileData[] files = new FileData[fileNodes.getLength()];
        for (int ii = 0; ii < files.length; ++ii)
        {
            Element fileElem = (Element) fileNodes.item(ii);
            String path = fileElem.getAttribute("path");
            if (path.length() == 0)
            {
                throw new IOException("SPIPE XML: a file element has no path.");
            }
            File dataFile = new File(path);
            if (!dataFile.isAbsolute())
            {
                dataFile = new File(baseDir, path);
            }
            String name = fileElem.getAttribute("name");
            if (name.length() == 0)
            {
                name = dataFile.getName();
            }
            files[ii] = new FileData(name, Files.readAllBytes(dataFile.toPath()));
        }

        return new SpipePackage(readInt(pkg, "version"),
            pkg.getAttribute("senderGUID"), pkg.getAttribute("packageGUID"),
            readInt(pkg, "packageType"), pkg.getAttribute("computerName"),
            props, files);
    }

    /** reads a required whole-number attribute */
    private static int readInt(Element elem, String attr) throws IOException
    {
        String value = elem.getAttribute(attr).trim();
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("SPIPE XML: package attribute " + attr
                + " must be a number, not \"" + value + "\".");
        }
    }

    //========
    // fields
    //========
    /** the packages read, in document order */
    private SpipePackage        m_packages[] = null;
}
