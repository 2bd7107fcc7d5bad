package com.zenrivio.epo.compliance.content;

/**
 * Class defining all of the Content Software IDs.
 * Content types each have a unique 12 character identifier
 * so that agents can differentiate one content stream from another.
 */
public class SoftwareIDs 
{

    // these 12-character software Ids are associated with our content types
    public final static String SOFTWARE_ID_JANUS_SENSOR  = "MPESENSR1000";
    public final static String SOFTWARE_ID_JANUS_SCANNER = "MPESCANR1000";
    /**
     * Each ID must stay exactly 12 characters. SOFTWARE_ID_SNOWCAP keys the certificate policy
     * synced by ContentLoader.
     */
    public final static String SOFTWARE_ID_SNOWCAP       = "SNOWCAP_1000";
}
