package com.zenrivio.epo.notifications.util;

import com.zenrivio.epo.notifications.db.MappingUtil;

/**
 * ProductKey is used to determine the message bundle key given a product
 * ID.
 *
 *
 */
public class ProductKey
implements KeyLookup
{
    /**
     * getKeyFromId returns the product name key from the id.
     *
     * @param id id
     * @return message bundle key for the product
     *
     */
    public String
    getKeyFromId(final String id)
    {
        // Maps a product id to its name key through MappingUtil, without changing the result.
        return (MappingUtil.getProductNameKeyFromId(id));
    }
}
