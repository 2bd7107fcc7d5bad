/*
 * Orders KeyValuePair entries by key by supplying the isBefore test that OrderedList uses for
 * insertion. The add(String, String) helper wraps the strings in a pair and passes it to the
 * ordered add.
 */
package com.zenrivio.epo.common.ui.util;

/**
 * A list that maintains an ordering of objects for faster searching and filling in of a tree list.
 */
public class OrderedKeyValueList extends OrderedList
{

    /**
     * this implementation of an ordered list sorts key value pairs by their key.
     * @param listItem the object already in the list that the new object is compared with.
     * @param newItem the second object that being compared, but it is the one that is going into the list.
     * @return true if the object newItem should be placed before object listItem in the list.
     */
    public boolean isBefore(Object listItem, Object newItem)
    {
        // These checks run only when the JVM enables assertions. Otherwise a non-KeyValuePair
        // argument fails at the casts below with ClassCastException.
        assert(listItem != null);
        assert(newItem != null);
        assert((listItem instanceof KeyValuePair) == true);
        assert((newItem instanceof KeyValuePair) == true);
        
        // Pairs are compared through their key fields alone, and values play no part in the order.
        KeyValuePair listPair = (KeyValuePair)listItem;
        KeyValuePair newPair = (KeyValuePair)newItem;
     
        // the compare is done backward so the list gets built in descending order.
        if (newPair.key.compareTo(listPair.key) < 0)
        {
            // A new key that sorts lower is placed before the list key, so keys end up ascending.
            // With keys [a, c], adding b fails isBefore(a, b), passes isBefore(c, b), and lands at
            // index 1, giving [a, b, c]. An equal key returns false, so it goes after existing
            // entries with the same key.
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * helper add function that takes a key value pair and returns if the key/value was added successfully or not.
     * @param key key object to use for sorting
     * @param value   information stored with the key.
     * @return true if the add was successful.
     */
    public boolean add(String key, String value)
    {
        // This goes through OrderedList.add(Object), which places the pair at its sorted position
        // and always returns true.
        return super.add(new KeyValuePair(key, value));
    }
    
}
