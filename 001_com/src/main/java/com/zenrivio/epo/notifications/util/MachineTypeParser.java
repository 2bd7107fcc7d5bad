package com.zenrivio.epo.notifications.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for parsing a machine type pattern file.
 * <BR><BR>
 * In addition, this will also execute strings taken from an object against
 * the set of patterns, to determine what type of machine we are dealing with.
 *
 *
 */
public class MachineTypeParser extends DefaultHandler {
    /** Logger instance */
    private static final Logger m_log = Logger.getLogger(MachineTypeParser.class);
    
    /** Maps property -> matches for servers */
    private HashMap m_serverMap = new HashMap();
    
    /** Maps property -> matches for workstations */
    private HashMap m_wkstaMap = new HashMap();
    
    /** Current property we are looking at */
    private String m_curProp;
    
    /** Flag that returns whether we are in the server node */
    private boolean m_inServer = false;
    
    /** Flag that returns whether we are in the workstation node */
    private boolean m_inWksta = false;
    
    /** Flag that returns whether we are in the property node */
    private boolean m_inprop = false;
    
    /** Flag that returns whether we are in the value node */
    private boolean m_inval = false;

    /** Key string for the server node */
    private final static String SERVER_KEY = "ServerTypePattern";
    
    /** Key string for the workstation node */
    private final static String WKSTA_KEY  = "WorkstationTypePattern";
    
    /** Key string for the property node */
    private final static String PROPERTY_KEY = "property";
    
    /** Key string for the value node */
    private final static String VALUE_KEY = "value";
    
    /**
     * This is the default constructor, which is private.
     */
    private MachineTypeParser() 
    {
        super();
    }
    
    /**
     * Returns a newly created MachineTypeParser configured with
     * the given machine type resource.
     *
     * @param resourceName name of resource to load
     * @return returns a new MachineTypeParser.
     * @throws SAXException SAX parsing error
     * @throws ParserConfigurationException parse config has problem
     * @throws IOException file IO error
     */
    public final static MachineTypeParser
    MachineTypeParserFactory(final String resourceName)
    throws SAXException, ParserConfigurationException, IOException
    {
        // Builds a parser from a classpath resource found through this class's loader. Parsing
        // finishes before the method returns, so the server and workstation maps are complete once
        // the parser is handed back.
        final MachineTypeParser parser = new MachineTypeParser();
        final ClassLoader cl = MachineTypeParser.class.getClassLoader();
        final InputStream is = cl.getResourceAsStream(resourceName);
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        final SAXParser sp = factory.newSAXParser();
        sp.parse(is, parser);
        
        return (parser);
    }
    
    /**
     * Interface method called by SAXParser to notify this class that an
     * element has started to be parsed.
     *
     * @param   uri         The Namespace URI, or the empty string if the
     *                      element has no Namespace URI or if Namespace
     *                      processing is not being performed.
     * @param   localName   The local name (without prefix), or the
     *                      empty string if Namespace processing is not being
     *                      performed.
     * @param   qName       The qualified name (with prefix), or the
     *                      empty string if qualified names are not available.
     * @param   attributes  The attributes attached to the element.  If
     *                      there are no attributes, it shall be an empty
     *                      Attributes object.
     *
     * @see #endElement
     * @see org.xml.sax.Attributes
     */
    public void startElement(final String uri, final String localName,
                             final String qName, final Attributes attributes)
    {
        m_log.debug("Starting to parse element: " + qName);
        
        // Property and value elements only count inside a ServerTypePattern or
        // WorkstationTypePattern section. Outside one, only the two section names set a flag and
        // every other element is ignored. Inside one, a nested section name is ignored as well.
        if (!m_inServer && !m_inWksta) {
            if (qName.equals(SERVER_KEY)) {
                m_inServer = true;
            } else if (qName.equals(WKSTA_KEY)) {
                m_inWksta = true;
            }
        } else if (qName.equals(PROPERTY_KEY)) {
            m_inprop = true;
        } else if (qName.equals(VALUE_KEY)) {
            m_inval = true;
        }
        
        if (m_log.isDebugEnabled()) {
            m_log.debug("InServer: " + m_inServer + 
                        " InWkSta: " + m_inWksta + 
                        " InProp: " + m_inprop +
                        " InVal: " + m_inval);
        }
    }

    /**
     * Interface called when we reach the end of an XML element.
     * <p>
     * Clears the flag of the node that is being closed.
     *
     * @param uri The Namespace URI, or the empty string if the element has no
     *            Namespace URI or if Namespace processing is not being
     *            performed.
     * @param localName The local name (without prefix), or the empty string if
     *            Namespace processing is not being performed.
     * @param qName The qualified name (with prefix), or the empty string if
     *            qualified names are not available.
     */
    public void endElement(final String uri, final String localName,
                           final String qName)
    {
        m_log.debug("Ending element: " + qName);
        
        // Flags are cleared by element name alone, with no check of nesting, so any closing
        // property or value tag ends that state.
        if (qName.equals(PROPERTY_KEY)) {
            m_inprop = false;
        } else if (qName.equals(VALUE_KEY)) {
            m_inval = false;
        } else if (qName.equals(SERVER_KEY)) {
            m_inServer = false;
        } else if (qName.equals(WKSTA_KEY)) {
            m_inWksta = false;
        }
    }

    /**
     * This method is called by SAXParser in order to notify the handler of
     * individual characters.
     * <p>
     * This is used to extract the values from the file.
     *
     * @param   ch          The characters.
     * @param   start       The start position in the character array.
     * @param   length      The number of characters to use from the
     *                      character array.
     */
    public void
    characters(final char[] ch, final int start, final int length)
    {
        // Property text is checked before value text. A value is filed under the most recently
        // seen property, in whichever section is open.
        if (m_inprop) {
            m_curProp = new String(ch, start, length);
            m_log.debug("Found property: " + m_curProp);
        } else if (m_inval) {
            final String value = new String(ch, start, length);
            HashMap map = null;

            if (m_inServer) {
                map = m_serverMap;
            } else if (m_inWksta) {
                map = m_wkstaMap;
            }
            
            if (map != null) {
                m_log.debug("Creating association: " + m_curProp + 
                            "=" + value);

                // Values for one property build up in file order and duplicates are kept, so a
                // property listed twice holds both sets of matches.
                LinkedList values = (LinkedList)map.get(m_curProp);

                if (values == null) {
                    values = new LinkedList();
                }

                values.add(value);
                map.put(m_curProp, values);
            }
        }
    }

    /**
     * Does a reflection operation on the object passed in to pull out the
     * string value for a specific property.  If the object does not contain
     * the property, a null String is returned.
     * 
     * @param   o           Object to pull values from.
     * @param   property    Property to obtain.
     * @return  matching object 
     * @throws IllegalAccessException access problem
     * @throws InvocationTargetException invocation target exception
     */
    private String
    getObjectValue(final Object o, final String property)
    throws IllegalAccessException,
    InvocationTargetException
    {
        // A null object, a missing getter or a getter that does not return String all give null.
        // The caller treats null as "no match".
        String result = null;

        if (o != null) {
            final String methodName = "get" + property;
            m_log.debug("Looking for method " + methodName +
                        " in object " + o);
            // Only public methods are searched, including inherited ones.
            final Method[] methods = o.getClass().getMethods();
            Method m = null;
            
            for (int i = 0; i < methods.length; i++) {
                // Matching is case-insensitive on "get" + property, and the first match in the
                // reflection order wins. For example, property "ostype" finds getOSType.
                if (methods[i].getName().equalsIgnoreCase(methodName)) {
                    m = methods[i];
                    break;
                }
            }

            if (m != null &&
                m.getReturnType() == java.lang.String.class) {
                m_log.debug("Found method " + m.getName() +
                            " with return type: " +
                            m.getReturnType());
                
                // The getter is called with no arguments. A matching getter that takes parameters
                // throws here, and classifyObject catches that and skips the property.
                result = (String)m.invoke(o, null);
            } else {
                m_log.debug("Not found.");
            }
        }

        return (result);
    }

    /**
     * Classifies an object according to whether it matches.
     *
     * @param   o   Object to classify.
     * @return  Returns <b>MACHINE_TYPE_WORKSTATION</b> if the Object matches 
     *          the workstation testing rules, <b>MACHINE_TYPE_SERVER</b>
     *          if the Object matches the server testing rules, or
     *          <b>MACHINE_TYPE_UNKNOWN</b>
     *          if the Object matches none of these rules.
     */
    public int
    classifyObject(final Object o)
    {
        int rv = MachineTypes.MACHINE_TYPE_UNKNOWN;

        m_log.debug("Attempting to classify object: " + o);

        // Walk the list of objects
        final HashMap[] objs = {m_wkstaMap, m_serverMap};
        Map.Entry entry = null;

        // The array index becomes the result: 0 for workstation and 1 for server. This order must
        // stay in line with MachineTypes. Workstation patterns are tried first, and the loop stops
        // at the first map that matches.
        for (int i = 0; i < objs.length && rv == MachineTypes.MACHINE_TYPE_UNKNOWN; i++) {
            for (final Iterator it = objs[i].entrySet().iterator();
                 it.hasNext();) {
                entry = (Map.Entry)it.next();
                final String property = (String)entry.getKey();
                final LinkedList values = (LinkedList)entry.getValue();
                
                try {
                    m_log.debug("Getting property: " + property);
                    final String value = getObjectValue(o, property);
                    
                    if (value != null) {
                        for (final Iterator vin = values.iterator();
                             vin.hasNext();) {
                            final String val = (String)vin.next();
                            m_log.debug("Checking for " + val + 
                                        " in the string " + value);
                            
                            // This is a case-sensitive substring test. For example, pattern
                            // "Server" matches the value "XServerY" but not "xserver".
                            if (value.indexOf(val) != -1) {
                                rv = i;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failing property is logged and skipped, so one bad getter does not stop
                    // the rest of the properties from being tested.
                    m_log.debug("Unable to test property: " + property, e);
                }
            }
        }

        return (rv);
    }
}
