package com.zenrivio.epo.compliance.event.concrete;

import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.event.EventImplBase;

/**
 * No sensor has reported from a subnet within the sensor window, so rogue machines there go
 * unseen. The event carries the subnet.
 */
public class SubnetUncoveredEvent extends EventImplBase
{
    /**
     * @param network the subnet that is no longer covered
     */
    public SubnetUncoveredEvent(Network network)
    {
        super();
        setNetwork(network);
    }

    /**
     * @return EventTypes.SUBNET_UNCOVERED
     */
    public int type()
    {
        return EventTypes.SUBNET_UNCOVERED;
    }
}
