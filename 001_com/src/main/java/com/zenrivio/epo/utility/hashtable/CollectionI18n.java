package com.zenrivio.epo.utility.hashtable;

import java.util.Collection;

/**
 * Initial en_US locale support
 *
 */
class CollectionI18n {
    /**
     * the locale resource
     */
    Object localResource = null;

    /**
     * Constructor
     * @param local   if specified this value defines the  locale resource provider
     */
    public CollectionI18n(Object local) {
        this.localResource = local;
    }

    /**
     * converts in translated collection objects
     * @param collection     list of objects to be translated
     * @param l              locale code hint 
     * @return               list of translated objects
     */
    public Collection translate(Collection collection, Object l) {
        // Returns the same collection instance unchanged; neither the locale hint nor
        // localResource is consulted, so the output always equals the input.
        return collection;
    }
}
