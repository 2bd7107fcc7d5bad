package com.zenrivio.epo.compliance.db.io;

import com.zenrivio.epo.compliance.db.SchemaVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML format of exported data: a root element named after the export type, carrying the
 * schema version, with one "record" element per record and one element per field:
 * <pre>
 * &lt;exceptions schemaVersion="64"&gt;
 *   &lt;record&gt;
 *     &lt;MAC&gt;00b0d0f964de&lt;/MAC&gt;
 *     &lt;NetbiosName&gt;PC1&lt;/NetbiosName&gt;
 *   &lt;/record&gt;
 * &lt;/exceptions&gt;
 * </pre>
 */
public class XMLDock implements Docks
{
    public static final String RECORD = "record";
    public static final String SCHEMA_VERSION = "schemaVersion";

    public void SetExportType(String exportType)
    {
        m_exportType = exportType;
    }

    public String GetExportType()
    {
        return m_exportType;
    }

    public void Unload(OutputStream out, List records) throws IOException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(m_exportType);
            root.setAttribute(SCHEMA_VERSION, Integer.toString(SchemaVersion.DB_SCHEMA_VERSION));
            doc.appendChild(root);

            for (Iterator i = records.iterator(); i.hasNext(); )
            {
                Map record = (Map)i.next();
                Element rec = doc.createElement(RECORD);
                root.appendChild(rec);
                for (Iterator f = record.entrySet().iterator(); f.hasNext(); )
                {
                    Map.Entry field = (Map.Entry)f.next();
                    Element e = doc.createElement((String)field.getKey());
                    if (field.getValue() != null)
                    {
                        e.appendChild(doc.createTextNode(field.getValue().toString()));
                    }
                    rec.appendChild(e);
                }
            }

            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e.toString());
        }
        catch (TransformerException e)
        {
            throw new IOException(e.toString());
        }
    }

    /**
     * A parser for XML from outside: it reads no external entities, DTDs or inclusions.
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setXIncludeAware(false);
        return dbf.newDocumentBuilder();
    }

    public List Load(InputStream in) throws IOException, ParseException
    {
        Document doc;
        try
        {
            doc = newDocumentBuilder().parse(in);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e.toString());
        }
        catch (SAXException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }

        Element root = doc.getDocumentElement();
        if (!root.getTagName().equals(m_exportType))
        {
            throw new ParseException("Expected " + m_exportType + " data, found "
                                     + root.getTagName(), 0);
        }
        try
        {
            m_schemaVersion = Integer.parseInt(root.getAttribute(SCHEMA_VERSION));
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Missing or bad " + SCHEMA_VERSION + " attribute", 0);
        }

        List records = new ArrayList();
        NodeList recs = root.getChildNodes();
        for (int i = 0; i < recs.getLength(); i++)
        {
            Node rec = recs.item(i);
            if (!(rec instanceof Element) || !((Element)rec).getTagName().equals(RECORD))
            {
                continue;
            }
            Map record = new LinkedHashMap();
            NodeList fields = rec.getChildNodes();
            for (int j = 0; j < fields.getLength(); j++)
            {
                Node field = fields.item(j);
                if (field instanceof Element)
                {
                    record.put(((Element)field).getTagName(), field.getTextContent().trim());
                }
            }
            records.add(record);
        }
        return records;
    }

    public int GetSchemaVersion()
    {
        return m_schemaVersion;
    }

    private String m_exportType = "data";
    private int m_schemaVersion = -1;
}
