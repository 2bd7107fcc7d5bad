package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.db.Parameterizer.Parameterizer;

/**
 * This interface defines the API for all events which are handled
 * by the event engine. This interface should not be implemented
 * directly -- instead, subclass <code>EventImplBase</code> to 
 * obtain greater persistence capabilities.
 */
public interface Event extends Parameterizer
{
    /**
     * Given an event, the creation of an <code>ActionContext</code> by
     * given event is deferred to the Action Executive. When that 
     * executive calls this method, the implementor must return a
     * concrete action context of the correct type.
     * <P>
     * The Action Executive, not the event, is responsible for
     * initializing the action context.
     */
    ActionContext
        createActionContext();

    /**
     * Return unique id for the type of the event.
     */
    int        type();

    /**
     * Get the event timestamp <code>long</code> value from the event
     * object. This timestamp is of key uniqueness to the event, and
     * no events should have the same value for this timestamp value.
     *
     * @return The event timestamp.
     */
    long       timestamp();
};
