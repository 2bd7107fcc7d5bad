/*
 * Rogue-type codes compared with the Hosts RogueType column, and their localized display names.
 * The codes 0 to 4 also index the name array.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

public class RogueTypes
{
    public static final int NOT_ROGUE = 0; // Managed
    public static final int NO_AGENT = 1; // Needs agent
    public static final int INACTIVE_AGENT = 2; // Agent's inactive
    public static final int UNKNOWN_AGENT = 3; // Unknown agent
    public static final int ROGUE_GRACE_PERIOD = 4; // In grace period
    public static final int MIN = NOT_ROGUE;
    public static final int MAX = ROGUE_GRACE_PERIOD;

    /**
     * The array order must follow the codes, NOT_ROGUE at 0 through ROGUE_GRACE_PERIOD at 4; each
     * call builds a new array.
     */
    public static final String[] getDisplayNames(String userLocale)
    {
        return (new String[] {
                Resource.getString("jsputil_machine_managed", userLocale),
                Resource.getString("jsputil_roguetype_no_agent", userLocale),
                Resource.getString("jsputil_roguetype_inactive_agent", userLocale),
                Resource.getString("jsputil_roguetype_alien_agent", userLocale),
                Resource.getString("jsputil_roguetype_grace_period", userLocale)
        });
    }

    public static final String asString(int rogueType, String locale)
    {
        // Out-of-range codes return an empty string instead of failing on the index; for example,
        // 2 returns the inactive-agent name.
        return rogueType < MIN || rogueType > MAX ? "" :
            getDisplayNames(locale)[rogueType];
    }
}
