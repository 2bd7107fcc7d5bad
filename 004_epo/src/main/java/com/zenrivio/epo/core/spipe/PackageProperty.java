/*
 * Stores one name and value pair of package properties as plain mutable strings.
 */
package com.zenrivio.epo.core.spipe;

/**
 * This class represents a filed Name & Value pair for storing the package properties
 * information.
 */
public class PackageProperty {
    /** Create a filed name/value pair object for the given name and value. */
    public PackageProperty(String name, String value) {
        setName(name);
        setValue(value);
    }
    /** Return the name (key) of this property */
    public final String getName() { return m_name; }
    /** Set the name (key) of this property */
    public final void setName(String s) { m_name = s; }
    /** Return the value of this property */
    public final String getValue() { return m_value; }
    /** Set the value of this property */
    public final void setValue(String s) { m_value = s; }

    /**
     * Both fields start as empty strings, but the constructor always overwrites them with its
     * arguments, which may be null.
     */
    private String m_name = "";             /* Property key name */
    private String m_value = "";            /* Value associated with the key */
}
