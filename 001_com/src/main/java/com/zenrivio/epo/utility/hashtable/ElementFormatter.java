package com.zenrivio.epo.utility.hashtable;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Converts the entries of a FormattedHashtable into a collection of elements
 * 
 */
class ElementFormatter {
    /**
     * a locale resource
     */
    Object localResource = null;

    /**
     * Constructor
     */
    public ElementFormatter() {
        this.localResource = null;
    }

    /**
     * Constructor
     * @param local   the locale resource
     */
    public ElementFormatter(Object local) {
        this.localResource = local;
    }

    /**
     * Returns the keys of the hashtable
     * @param hashtable   the hashtable
     * @return    Collection of the hashtable's keys
     */
    public Collection convert(Hashtable hashtable) {
        // Only the keys are returned, never the values, as a live keySet view; later puts or
        // removes on the hashtable show up in the returned collection.
        return hashtable.keySet();
    }
}
