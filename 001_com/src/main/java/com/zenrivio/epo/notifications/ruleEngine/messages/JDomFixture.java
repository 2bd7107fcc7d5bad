package com.zenrivio.epo.notifications.ruleEngine.messages;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A fixture to help JDOM work with the RuleEngine, and for debugging.
 * 
 */
public class JDomFixture implements FixtureInterface {

    /**
     * Messages are JDOM Documents, and keys are dot-separated element paths whose first segment
     * names the root element.
     */
    private static final Logger m_log = Logger.getLogger(JDomFixture.class);

    /**
     * The value of TYPE_TAG is used to identify XML messages.
     */
    public static final String TYPE_TAG = "xml";

    /**
     * The key of the field holding the format of an XML event.
     */
    public static final String FORMAT_TAG = "*.format";

    /**
     * Retrieve an XML element identified by the given key.
     * 
     * @param msg ojbect that the element will be extracted from.
     * @param key key of the element to retrieve.
     * @return the element or null if the element can not be extracted.
     */
    public Object get(Object msg, Object key) {
        m_log.debug("Getting the value for: " + key + " from the document.");
        if (!(msg instanceof Document)) {
            m_log.debug("The accessed object is not a Dom Document, returning null.");
            return null;
        }
        if (!(key instanceof String)) {
            m_log.debug("The passed in key is not a String, returning null.");
            return null;
        }

        Document doc = (Document) msg;
        Element e = doc.getRootElement();

        // Only a Document message with a String key is looked up. Anything else yields null and
        // does not throw.
        return getValueFromElement(e, key);
    }

    /**
     * Walk down an element tree to extract a value based on the given key.
     * 
     * @param e the top-most element
     * @param key the key value, a dot seperated string representing the path to walk down.
     * 
     * @return Object The object that is applicable for the given key or null if no object was found.
     */
    public Object getValueFromElement(Element e, Object key) {

        // String.split drops trailing empty segments. For example, "root.a.b" becomes
        // ["root","a","b"], and "root.a." becomes ["root","a"].
        String x[] = ((String) key).split("\\.");

        // An empty first segment or "*" matches any root name, so "*.a" and ".a" both read child
        // "a" of whatever root the document has.
        if (m_log.isDebugEnabled())
            m_log.debug("Comparing the root elements: " + e.getName() + " to x[0]: " + x[0]);
        // is this a root element, or a wildcard?
        if (!((x[0].length() == 0) || x[0].equals("*") || e.getName().equals(x[0])))
            e = null;

        if (m_log.isDebugEnabled()) {
            if (e != null) {
                m_log.debug("Tracing through the document elements.");
            } else {
                m_log.debug("Root element didn't match, returning null.");
            }
        }

        // getChild takes the first child with that name. If a middle segment is missing, the walk
        // stops and the result is null.
        int i = 1; // start with first child after root element
        Element tmp = null;
        String attribute = null;
        while (e != null && i < x.length) {
            tmp = e;
            e = e.getChild(x[i]);
            // Only the last segment falls back to an attribute of its parent. For example,
            // "*.Product.ProductName" on <Product ProductName="X"/> returns "X".
            if (e == null && i + 1 == x.length) {
                // reached the end, so look for an attribute
                attribute = tmp.getAttributeValue(x[i]);
            }
            i++;
        }

        // A child element wins over an attribute of the same name. A key holding only the root
        // segment returns the root's text.
        if (e != null) {
            m_log.debug("Found a final element, returning:" + e.getText());
            return e.getText();
        } else if (attribute != null) {
            m_log.debug("Found a final attribute, returning:" + attribute);
            return attribute;
        } else {
            return null;
        }
    }

    /**
     * Add an element to an xml document tree.
     * 
     * @param msg object that the element will be extracted from.
     * @param key key of the element to retrieve.
     * @param value value to be added to tree
     * 
     * 
     */
    public void put(Object msg, Object key, Object value) {
        if (!(msg instanceof Document)) {
            return;
        }
        if (!(key instanceof String)) {
            return;
        }

        Element e, r, xml;
        int i = 1;

        Document doc = (Document) msg;
        String x[] = ((String) key).split("\\.");
        r = doc.getRootElement();

        // is this a root element, or a wildcard?
        if (!((x[0].length() == 0) || x[0].equals("*") || r.getName().equals(x[0]))) {
            r = null;
        }

        xml = r;
        // The first existing child of each name is reused, and missing ones are created. Unlike
        // reads, there is no attribute fallback here.
        while (xml != null && i < x.length) {
            e = xml.getChild(x[i]);
            if (e == null) {
                // not found, add it
                e = new Element(x[i]);
                xml.addContent(e);
            }
            xml = e;
            i++;
        }

        if (r != null) {
            // The value is appended as text, so existing text stays and repeated puts concatenate.
            // The value must not be null.
            xml.addContent(value.toString());
        }
    }

    /**
     * Since this is a DOM, the first marker equals the XML's root element.
     * 
     * @param mai The message that defines this object.
     * 
     * @return String The first event marker.
     */
    public String getFirstMarker(MessageAdaptorInterface mai) {
        // This assumes the message is a Document. Any other type throws ClassCastException.
        String marker = ((Document) mai.getMessage()).getRootElement().getName();
        m_log.debug("Found first XML marker: " + marker);
        return marker;
    }

    /**
     * For XML the second event matcher in the field "*.format".
     * 
     * @param mai The message that define this object.
     * @return String The second marker - the format.
     */
    public String getSecondMarker(MessageAdaptorInterface mai) {

        m_log.debug("Locating possible second marker for XML events.");
        String marker = (String) mai.getValue(FORMAT_TAG);
        m_log.debug("Found Second XML marker: " + marker);

        // A missing format is turned into "", so callers never receive null.
        if (marker == null)
            marker = "";

        return marker;
    }
    
    /**
     * Function used to format and view the DOM objects before they are sent to the server, usually used for testing.
     * 
     * @param msg the DOM objects
     * @return a string representing the DOM
     */
    public String toString( Object msg ) {
	final ByteArrayOutputStream os = new ByteArrayOutputStream();
	final XMLOutputter xout = new XMLOutputter();
	// Trimmed text with one-space indents and newlines. This is meant for reading, not for
	// re-parsing an exact copy.
	xout.setTextTrim( true );
	xout.setIndent(" ");
	xout.setNewlines(true);
	try {
	   xout.output( (Document) msg, os);
	}
	catch (IOException e) {
	    m_log.debug( "this errror should never be displayed...", e );
	}
	return os.toString();
    }

    /**
     * Returns the key of the section of the event holding the expected test
     * values.
     * 
     * @return the name to use to find the test ID values within the event.
     */
    public String getTestSection() {
	// The "*" matches any root, so test values live in a TestResults child of the root.
	return "*.TestResults";
    }
}
