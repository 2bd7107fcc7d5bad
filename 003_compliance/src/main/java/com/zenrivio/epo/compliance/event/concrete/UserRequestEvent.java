package com.zenrivio.epo.compliance.event.concrete;

import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.event.EventImplBase;

/**
 * An action was asked for from the user interface. The event carries the machine, subnet and
 * sensor the request is about, if any.
 */
public class UserRequestEvent extends EventImplBase
{
    public UserRequestEvent()
    {
        super();
    }

    /**
     * @return EventTypes.USER_REQUEST
     */
    public int type()
    {
        return EventTypes.USER_REQUEST;
    }
}
