package com.zenrivio.epo.notifications.ruleEngine.messages;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.utility.cache.AlertAliasMappingCache;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implements MessageAdaptor an extract information from the message.
 */
public class GenericMessageAdaptor implements MessageAdaptorInterface
{
    /**
     * Static, so every instance shares it. Building one adaptor with a cache, including null,
     * changes what setFixture does in every other adaptor.
     */
    private static AlertAliasMappingCache m_aliasCache;
    private static final Logger m_log = Logger.getLogger(GenericMessageAdaptor.class);

    /**
     * Starts empty, but the Properties constructor may set it to null, which getValue and getKeys
     * allow for.
     */
    Properties aliases = new Properties();
    Hashtable lookup = new Hashtable();

    FixtureInterface fixture = null;
    
    boolean useResourceAsStream = true;
    
    Vector ancestorList = new Vector();
    
    /**
     * The message and its timestamp live in the same table as marker values. setValue or setValues
     * with these keys replaces them.
     */
    final String MESSAGE_ID = "GenericMessageAdaptor:MESSAGE";
    final String MESSAGE_TIMESTAMP = "GenericMessageAdaptor:MESSAGE TIMESTAMP";

    /**
     * Constructor.
     */
    public GenericMessageAdaptor()
    {
        this.lookup = new Hashtable();
    }
    
    
    /**
     * Constructor
     * @param aliasCache AliasCache
     */
    public GenericMessageAdaptor(AlertAliasMappingCache aliasCache)
    {
        GenericMessageAdaptor.m_aliasCache = aliasCache;
        this.lookup = new Hashtable();
    }

    /**
     * Constructor with alias file.
     *
     * @param aliases       file to map from markers to canonical marker names.
     */
    public GenericMessageAdaptor(Properties aliases)
    {
        this.aliases = aliases;
        this.lookup = new Hashtable();
    }

    /**
     * Return the message stored in this container.
     */
    public Object getMessage()
    {
        return this.lookup.get(MESSAGE_ID);
    }

    /**
     * Return the timestamp for this message.
     */
    public double getTimeStamp()
    {
        return ((Double) this.lookup.get(MESSAGE_TIMESTAMP)).doubleValue();
    }
	
    /**
     * Get a parameter by marker from the Message or an alias file.
     *
     * @param marker        the placeholder for the value to be retrieved.
     *
     * @return the parameter or null if one was not found.
     */
    public Object getValue(String marker)
    {
        Object parameter = null;
	    
        m_log.debug("Getting value for: "+marker);
        // The literal marker "MESSAGE" returns the stored message without alias or fixture lookup.
        if (marker.equals("MESSAGE"))
        {
            m_log.debug("Getting the Message from the map.");
            parameter = lookup.get(MESSAGE_ID);
        } else {

            String tmpmarker = marker;
            // Local values take priority, so a stored value shadows the same field in the message.
            // Hashtable rejects null, so a null value can never be stored through setValue.
            parameter = this.lookup.get(tmpmarker);
	    
            if (parameter == null)
            {
                // it is not in the message
                if (this.aliases != null)
                {
                    // deAlias the marker
                    m_log.debug("Looking up the true tag from aliases...");
	        		
                    // With the marker as default, an unaliased marker is looked up under its own
                    // name. With alias "Foo=Bar", the fixture is asked for "Bar".
                    String trueMarker = this.aliases.getProperty(marker, marker);
                    if (trueMarker != null)
                    {
                        // we found it
                        tmpmarker = trueMarker;
                        m_log.debug("De-aliased tag: " + tmpmarker);
                    }
                    else
                    {
                        m_log.debug("Alias was not found... using original tag.");
                        // in case no alias is defined
                    }
                }
	
                // try in the msg
                if (this.fixture != null)
                {
                    // With no fixture, a marker not set locally yields null.
                    parameter = this.fixture.get(getMessage(), tmpmarker);
                }
            }
        }

        return parameter;
    }

    /**
     * Set the message
     * @param message The message
     * @param timestamp The timestamp of the message
     */
    public void setMessage(Object message, double timestamp)
    {
        // A null message keeps the previous message, but the timestamp is always replaced.
        if (message != null) {
            this.lookup.put(MESSAGE_ID, message);
        }  
        this.lookup.put(MESSAGE_TIMESTAMP, new Double(timestamp));
    }
    

    /**
     * Set a parameter by marker from the Message or an alias file.
     * @param marker        the placeholder for the value to be retrieved.
     * @param value The value to be set.
     */
    public void setValue(String marker, Object value)
    {
        this.lookup.put(marker, value);
    }
	
    /**
     * sets values from a hashtable
     * @param values Hashtable of values
     */
    public void setValues(Hashtable values) {
        if (values == null) {
            return;
        }
  		    
        for (Enumeration p = values.keys(); p.hasMoreElements() ;) {
            // Keys must be Strings or the cast fails. Existing entries with the same key are
            // overwritten.
            String key = (String)p.nextElement();
            this.lookup.put(key, values.get(key));
        }
    }

    /**
     * Set a fixture pointer.
     *
     * @param fixture
     */
    public void setFixture(FixtureInterface fixture)
    {
        // fixture must not be null.
        m_log.debug("Setting fixture to type: " + fixture.getClass().getName());
        this.fixture = fixture;
        if(m_aliasCache != null) {
            // The fixture reads both markers from the current message, so setMessage must come
            // before setFixture for the right alias file to be chosen.
            aliases = m_aliasCache.getAliasFile(this.fixture.getClass().getName(),this.fixture.getFirstMarker(this),this.fixture.getSecondMarker(this));
	    
        }
        // On failure the fixture stays set, with empty aliases, before the exception is thrown.
        if (this.aliases == null) {
            aliases = new Properties();
            String errMsg = "No aliases file, including the 'unknown' could be loaded.";
            m_log.error(errMsg);
            throw new MissingResourceException(errMsg,
                                               this.fixture.getClass().getName(),
                                               this.fixture.getFirstMarker(this));
        }
        
        
            m_log.debug("Aliases file set to: " + aliases);
        
    }
    
    /**
     * Get a fixture pointer.
     */
    public FixtureInterface getFixture()
    {
        return this.fixture;
    }
    
    /**
     * Find the markers in the given list that have a value.
     *
     * @param intersect list to find the intersection of.
     *
     * @return a list of the markers in intersect that have a value.
     */
    public List intersect(Vector intersect)
    {
        Vector subInterSect = new Vector();

        for(Iterator iter = intersect.iterator(); iter.hasNext();)
        {
            String key = (String)iter.next();

            // Keeps the input order. Aliases and the fixture count, so a marker found only in the
            // message is included.
            if(getValue(key) != null)
                subInterSect.add(key);
        }

        return subInterSect;
    }
    
    /**
     * Get a set of the Keys of all markers.
     *
     * @return a set of keys.
     */
    public Set getKeys()
    {
        if (this.aliases != null)
        {
            // Returns alias entries (Map.Entry of alias to canonical marker), not the keys of
            // locally set values.
            return this.aliases.entrySet();
        }

        return null;
    }

    
    /**
     * @return Returns the useResourceAsStream.
     */
    public boolean isUseResourceAsStream()
    {
        return this.useResourceAsStream;
    }
    
    /**
     * @param useResourceAsStream The useResourceAsStream to set.
     */
    public void setUseResourceAsStream(boolean useResourceAsStream)
    {
        this.useResourceAsStream = useResourceAsStream;
    }
    

    /**
     * Get the ancestor list.
     *
     * @return the ancestor list.
     */
    public Collection getAncestorList() {
        return ancestorList;
    }

    /**
     * Set the ancestor list.
     *
     * @param ancestorList new value.
     */
    public void setAncestorList(Collection ancestorList)    {
        // The list is replaced first, so a failure part way leaves it partly filled. Strings must
        // parse as a Long or NumberFormatException is thrown. Elements that are neither String nor
        // Long are dropped.
        this.ancestorList = new Vector();

        for (Iterator p = ancestorList.iterator(); p.hasNext();)
        {
            Object nextAncestor = p.next();
            if (nextAncestor instanceof String) {
                String anc = (String) nextAncestor;
                this.ancestorList.add(new Long(anc));
	        	
            } else if (nextAncestor instanceof Long){
                this.ancestorList.add(nextAncestor);
            }
        }
    }

    /**
     * Dump the GMA.
     *
     * @return <code>String</code> dump of all internal symbols.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
	
        sb.append("Local symbols: " + this.lookup.toString() + "\n");
        // aliases must not be null here.
        sb.append("Aliases      : " + this.aliases.toString() + "\n");
        sb.append("Ancestors    : " + this.ancestorList + "\n");
        sb.append("Fixture      : " +
                  (this.fixture != null ? this.fixture.toString() : "<null>") + "\n");
        sb.append("Event text   : " +
                  (this.fixture != null ? this.fixture.toString(this.getMessage())
                   : "<null>") + "\n");

        return sb.toString();
    }

    /**
     * Get the section from the INI file
     *   that will be used for test results.
     *
     * @return the name of a section in the INI file.
     */
    public String getTestSection()
    {
        // Requires setFixture to have been called.
        return this.fixture.getTestSection();
    }

}
