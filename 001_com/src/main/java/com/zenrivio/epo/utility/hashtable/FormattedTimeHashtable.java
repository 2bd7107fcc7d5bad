package com.zenrivio.epo.utility.hashtable;

/**
 * Hashtable which treats keys as time values
 *
 */
public class FormattedTimeHashtable extends FormattedHashtable {

    /**
     * Constructor
     */
    public FormattedTimeHashtable() {
        // Replaces the default key formatter, so toString shows numeric keys as timestamps and
        // leaves out all other keys.
        setElementFormatter(new TimeElementFormatter());
    }

}
