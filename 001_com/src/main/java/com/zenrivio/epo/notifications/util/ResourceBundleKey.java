package com.zenrivio.epo.notifications.util;

/**
 * ResourceBundleKey is a no-op implementation of key lookup that is used
 * for values that are guaranteed to already be in the bundle used by
 * the resource class.
 *
 *
 */
public class ResourceBundleKey
implements KeyLookup
{
    /**
     * getKeyFromId returns the input id.
     *
     * @param id id
     * @return key lookup
     *
     */
    public String
    getKeyFromId(final String id)
    {
        // Return the id passed in
        return (id);
    }
}
