package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

/**
 * The status of a machine as Host.calculateProperties works it out. Each constant is also the
 * index of its name in getDisplayNames. The localized names double as the prefixes of the
 * machine checkboxes on the machine list.
 */
public class HostStatus
{
    public static final int EXCEPTION = 0; // Marked as an exception
    public static final int INACTIVE  = 1; // Not detected within the machine window
    public static final int ROGUE     = 2; // Detected, rogue
    public static final int MANAGED   = 3; // Detected, managed

    public static final int MIN = EXCEPTION;
    public static final int MAX = MANAGED;

    public static final String[] getDisplayNames(String locale)
    {
        return (new String[] {
                Resource.getString("jsputil_machine_exception", locale),
                Resource.getString("jsputil_machine_inactive", locale),
                Resource.getString("jsputil_machine_rogue", locale),
                Resource.getString("jsputil_machine_managed", locale)
        });
    }

    public static final String asString(int status, String locale)
    {
        // Out-of-range values, such as the -1 of a status not yet calculated, return "".
        return status < MIN || status > MAX ? "" :
            getDisplayNames(locale)[status];
    }
}
