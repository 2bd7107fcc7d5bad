package com.zenrivio.epo.utility.hashtable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Formats the translated elements of a FormattedHashtable as one text
 *
 */
class CollectionFormatter {
    /**
     * the separator put between two elements
     */
    static final String SEPARATOR = ", ";

    /**
     * a locale resource
     */
    Object localResource = null;

    /**
     * Constructor
     * @param local   the locale resource
     */
    public CollectionFormatter(Object local) {
        this.localResource = local;
    }

    /**
     * Joins the elements, in the collection's order, with ", "
     * @param collection   the elements
     * @return   the formatted text, "" for an empty collection
     */
    public String format(Collection collection) {
        StringBuffer result = new StringBuffer();
        for (Iterator it = collection.iterator(); it.hasNext();) {
            result.append(it.next());
            if (it.hasNext()) {
                result.append(SEPARATOR);
            }
        }
        return result.toString();
    }
}
