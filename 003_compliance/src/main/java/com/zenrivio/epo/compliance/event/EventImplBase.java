package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.HNSParameterizer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Base class of the concrete events. An event is about a host, a network and a sensor (any of
 * them may be missing), whose properties it offers to the response conditions, and it can be
 * recorded as a row of the EventLog table. The id of that row becomes the event id of the action
 * contexts the event creates, so the actions taken are tied to the event.
 */
public abstract class EventImplBase extends HNSParameterizer implements Event
{
    /**
     * Creates an event stamped with the current time.
     */
    public EventImplBase()
    {
        m_timestamp = System.currentTimeMillis();
    }

    /**
     * Records the event as a new EventLog row. The caller commits.
     *
     * @param conn          a connection to the compliance database
     * @param getIdentity   true to read back the id of the new row; without it the event id
     *                      stays -1
     * @throws SQLException
     */
    public void add(Connection conn, boolean getIdentity)
        throws SQLException
    {
        // Objects not yet stored have id -1, which the EventLog row keeps as NULL.
        EventLog log = new EventLog(type(),
                                    (getHost() == null) ? -1 : getHost().getId(),
                                    (getSensor() == null) ? -1 : getSensor().getId(),
                                    (getNetwork() == null) ? -1 : getNetwork().getId());
        log.setCreateTime(new Timestamp(m_timestamp));
        log.add(conn, getIdentity);
        if (getIdentity)
        {
            m_id = log.getId();
        }
    }

    /**
     * Creates the context an action taken for this event runs with: the event's host, network
     * and sensor, type and id.
     */
    public ActionContext createActionContext()
    {
        return new ActionContext(this, type(), m_id);
    }

    /**
     * @return the id of the event's EventLog row, or -1 if it has not been recorded
     */
    public int getId()
    {
        return m_id;
    }

    /**
     * @return the type of the event; the same as type()
     */
    public int getEventType()
    {
        return type();
    }

    public long timestamp()
    {
        return m_timestamp;
    }

    private int m_id = -1;
    private long m_timestamp;
}
