package com.zenrivio.epo.notifications.ruleEngine;

import com.zenrivio.epo.notifications.ruleEngine.messages.FixtureInterface;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This contains the message as well as information about it.
 */
public interface MessageAdaptorInterface
{
    /**
     * Return the message stored in this container.
     */
    public Object getMessage();
    
    /**
     * Returns the timestamp given to setMessage. GenericMessageAdaptor stores it as a Double
     * beside the message and unboxes it here, so calling this before any setMessage call fails on
     * the missing entry rather than returning a default.
     */
    public double getTimeStamp();

    /**
     * Get a parameter by marker from the Message or an alias file.
     *
     * @param marker        the placeholder for the value to be retrieved.
     *
     * @return the parameter or null if one was not found.
     */
    public Object getValue(String marker);
    
    /**
     * Set the message
     * @param message The message
     * @param timestamp The timestamp of the message
     */
    public void setMessage(Object message, double timestamp);
    
    /**
     * Set a parameter by marker from the Message or an alias file.
     * @param marker        the placeholder for the value to be retrieved.
     * @param value The value to be set.
     */
    public void setValue(String marker, Object value);
    
    /**
     * sets values from a hashtable
     * @param values Hashtable of values
     */
    public void setValues(Hashtable values);

    /**
     * Set a fixture pointer.
     *
     * @param fixture
     */
    public void setFixture(FixtureInterface fixture);

    /**
     * Get a fixture pointer.
     */
    public FixtureInterface getFixture();
    
    /**
     * Get the ancestor list.
     *
     * @return the ancestor list.
     */
    public Collection getAncestorList();
    
    /**
     * Set the ancestor list.
     *
     * @param ancestorList new value.
     */
    public void setAncestorList(Collection ancestorList);

    /**
     * Find the markers in the given list that have a value.
     *
     * @param intersect list to find the intersection of.
     *
     * @return a list of the markers in intersect that have a value.
     */
    public List intersect(Vector intersect);

    /**
     * Get a set of the Keys of all markers.
     *
     * @return a set of keys.
     */
    public Set getKeys();

    /**
     * Get the section from the INI file
     *   that will be used for test results.
     *
     * @return the name of a section in the INI file.
     */
    public String getTestSection();
}
