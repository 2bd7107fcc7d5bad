/*
 * Action context for the EPO environment that carries a network plus a leaf node id and host name.
 */
package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.Network;

/**
 * <code>EPOActionContext</code> provides the additional information that is required
 * in an EPO environment.
 */
public class EPOActionContext extends ActionContext
{
    public EPOActionContext(int eventType, int eventLogId, Network ndp_network, int epoLeafNodeId, String epoHostName)
    {
        // Host and sensor are always null here, so setASParams fills only the network id; the
        // event log id becomes the context's event id.
        super(null, ndp_network, null, eventType, eventLogId);

        m_leafNodeId = epoLeafNodeId;
        m_hostName = epoHostName;
    }

    public int getEPOLeafNodeId()
    {
        return m_leafNodeId;
    }
    
    public String getEPOHostName()
    {
        return m_hostName;
    }


    private int m_leafNodeId = 0;
    private String m_hostName = "";

}
