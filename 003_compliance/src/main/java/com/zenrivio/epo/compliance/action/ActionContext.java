package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.HNSParameterizer;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;

/**
 * <code>ActionContext</code> has everything that an action may want to know about
 * regarding the event that triggered it.  This is a data object.
 */
public class ActionContext extends HNSParameterizer
{

    /**
     * Empty constructor
     */
    public ActionContext()
    {
        // No host, network or sensor; event id -1 marks an unknown event, and the event type stays
        // 0.
        super(null, null, null);
        m_eventId = new Integer(-1);
    }

    /**
     * Construct with the HNS and ids
     * @param p the HNS
     * @param eventType the type of the event
     * @param eventId the unique id of the event
     */
    public ActionContext(HNSParameterizer p, int eventType, int eventId)
    {
        // p must not be null; only its host, network and sensor are passed on.
        super(p.getHost(), p.getNetwork(), p.getSensor());
        
        setEventId(eventId);
        m_eventType = eventType;
    }

    /**
     * Construct with the HNS and ids
     * @param h the host
     * @param n the network
     * @param s the sensor
     * @param eventType the type of the event
     * @param eventId the unique id of the event
     */
    public ActionContext(Host h, Network n, Sensor s, int eventType, int eventId)
    {
        super(h, n, s);
        
        setEventId(eventId);
        m_eventType = eventType;
    }

    /**
     * Returns the unique identifier of the event that invoked this action, if
     * it is known.
     * @return the unique identifier or null if not known
     */
    public Integer getEventId()
    {
        return m_eventId;
    }
    
    public int getEventType()
    {
        return m_eventType;
    }

    /**
     * Accepts null; setASParams in ActionInvoker stores a null id as event log id -1.
     */
    public void setEventId(Integer id)
    {
        m_eventId = id;
    }

    public void setEventId(int id)
    {
        m_eventId = new Integer(id);
    }

    private Integer m_eventId = null; // Could be null
    private int m_eventType = 0;

}
