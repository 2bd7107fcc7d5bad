package com.zenrivio.epo.compliance.event.concrete;

import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.event.EventImplBase;

/**
 * A machine without a working ePO agent was found on a subnet: the event carries the machine, the
 * subnet it is on and the sensor that saw it.
 */
public class NewRogueHostEvent extends EventImplBase
{
    public NewRogueHostEvent()
    {
        super();
    }

    /**
     * @return EventTypes.NEW_ROGUE_HOST
     */
    public int type()
    {
        return EventTypes.NEW_ROGUE_HOST;
    }
}
