package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

/**
 * The types of events, as stored in EventLog.EventType and Responses.EventType. A response with
 * ANY handles every event; a response with NONE handles no event and is only run by hand.
 */
public class EventTypes
{
    public static final int NONE               = -2;
    public static final int ANY                = -1;
    public static final int NEW_ROGUE_HOST     = 1;
    public static final int USER_REQUEST       = 2;
    public static final int SUBNET_UNCOVERED   = 3;
    public static final int SENSOR_PUSH_FAILED = 4;
    public static final int AGENT_PUSH_FAILED  = 5;

    /**
     * Types of real events run from MIN to MAX; ANY and NONE are only used by responses.
     */
    public static final int MIN = NEW_ROGUE_HOST;
    public static final int MAX = AGENT_PUSH_FAILED;

    /**
     * @return the localized name of the event type; unknown types get the "unknown" text
     */
    public static final String asString(int type, String locale)
    {
        switch (type)
        {
            case NONE:
                return Resource.getString("eventtypes_none", locale);
            case ANY:
                return Resource.getString("eventtypes_any", locale);
            case NEW_ROGUE_HOST:
                return Resource.getString("eventtypes_new_rogue_host", locale);
            case USER_REQUEST:
                return Resource.getString("eventtypes_user_request", locale);
            case SUBNET_UNCOVERED:
                return Resource.getString("eventtypes_subnet_uncovered", locale);
            case SENSOR_PUSH_FAILED:
                return Resource.getString("eventtypes_sensor_push_failed", locale);
            case AGENT_PUSH_FAILED:
                return Resource.getString("eventtypes_agent_push_failed", locale);
        }
        return Resource.getString("eventtypes_unknown", locale);
    }
}
