package com.zenrivio.epo.notifications.util;

import com.zenrivio.epo.notifications.db.MappingUtil;

/**
 * CategoryKey is used to lookup event categories in the alert family resource
 * bundle.
 *
 *
 */
public class CategoryKey
implements KeyLookup
{
    /**
     * getKeyFromId finds the event category using the id.
     *
     * @param id id
     * @return category key
     *
     */
    public String
    getKeyFromId(final String id)
    {
        // Maps an event category id to its name key through MappingUtil, without changing the
        // result.
        return (MappingUtil.getCategoryNameKeyFromId(id));
    }
}
