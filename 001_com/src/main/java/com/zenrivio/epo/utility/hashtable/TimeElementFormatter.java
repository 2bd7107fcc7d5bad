package com.zenrivio.epo.utility.hashtable;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * concrete implementation of time formatting for a FormattedHashtable
 *
 */
class TimeElementFormatter extends ElementFormatter {

    /**
     * Returns collection from hashtable entries
     * @see com.zenrivio.epo.utility.hashtable.ElementFormatter#convert(java.util.Hashtable)
     * @param hashtable   the hashtable
     * @return     Collection of timestamps made from the numeric keys
     */
    public Collection convert(Hashtable hashtable) {

        Collection result = null;

        Enumeration keys = hashtable.keys();
        // The order follows the hashtable's key enumeration, which is unspecified, so the
        // timestamps are not sorted.
        result = new Vector();

        while (keys.hasMoreElements()) {

            Object elem = keys.nextElement();

            // Keys that are not numbers are skipped. A number is read as milliseconds through
            // longValue, so 1500.9 becomes 1500 ms.
            if (elem instanceof Number) {

                Number number = (Number) elem;

                ((Vector) result).add(new Timestamp(number.longValue()));
            }
        }
        return result;
    }
}
