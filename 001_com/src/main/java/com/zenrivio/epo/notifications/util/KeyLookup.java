package com.zenrivio.epo.notifications.util;

/**
 * This interface provides an abstraction layer on more complex key lookups,
 * where in addition to mapping a set of values to a new set that will be used
 * against the resource bundle, we could also do dynamic modification to the
 * key based on the contents of the rule using the alert family logic.
 *
 *
 */
public interface KeyLookup
{
    /**
     * When passed in an id, this function returns the key that is used for
     * resource bundle lookups.
     *
     * @param id id
     * @return message bundle key
     *
     */
    public String
    getKeyFromId(String id);
}
