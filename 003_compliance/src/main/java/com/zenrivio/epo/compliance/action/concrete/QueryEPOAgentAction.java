package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Checks whether the ePO agent of the machine of the action context still listens: it tries to
 * connect to the machine's agent port and then to each additional agent port. The action ends
 * with 0 when a port answers and 1 when none does, so a machine whose agent only stopped
 * reporting can be told from one whose agent is gone.
 */
public class QueryEPOAgentAction extends ActionImplBase
{
    // --- Constants ---------------------------------------------------------

    public static final String TYPE = "query_epoagent";
    public static final String[] PARAM_NAMES = new String[0];

    /**
     * How long, in milliseconds, to wait for a port to answer.
     */
    public static final int CONNECT_TIMEOUT = 5000;

    private static final Logger m_log = Logger.getLogger(QueryEPOAgentAction.class);

    /**
     * The ports to try, the agent port first.
     */
    private static String[] m_ports = new String[0];

    // --- Constructor -------------------------------------------------------

    public QueryEPOAgentAction()
    {
    }

    // --- Method: setPorts --------------------------------------------------

    /**
     * Sets the ports agents listen on.
     *
     * @param agentPort     the agent port of the ePO server
     * @param extraPorts    more ports to try; empty entries are skipped
     */
    public static synchronized void setPorts(String agentPort, String[] extraPorts)
    {
        ArrayList ports = new ArrayList();
        ports.add(agentPort);
        for (int i = 0; i < extraPorts.length; i++)
        {
            String port = extraPorts[i].trim();
            if (port.length() > 0 && !ports.contains(port))
            {
                ports.add(port);
            }
        }
        m_ports = (String[])ports.toArray(new String[0]);
    }

    /**
     * @return the ports agents are looked for on, the agent port first
     */
    public static synchronized String[] getPorts()
    {
        return m_ports;
    }

    // --- Method: getType ---------------------------------------------------

    public String getType()
    {
        return TYPE;
    }

    // --- Method: getNumProperties ------------------------------------------

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }

    // --- Method: getPropertyName -------------------------------------------

    public String getPropertyName( int iProperty )
    {
        return null;
    }

    // --- Method: showInActionList ------------------------------------------

    public boolean showInActionList()
    {
        return true;
    }

    // --- Method: invoke ----------------------------------------------------

    public int invoke( ActionContext context, ActionStatus status )
            throws ActionInvocationException
    {
        Host host = context.getHost();
        if ( host == null || host.getNetworkAddress() == null
                || host.getNetworkAddress().length() == 0 )
        {
            throw new ActionInvocationException(
                "QueryEPOAgentAction.invoke - no host address to query." );
        }

        String address = host.getNetworkAddress();
        String[] ports = getPorts();
        StringBuffer output = new StringBuffer();

        for ( int i = 0; i < ports.length; i++ )
        {
            Socket sock = new Socket();
            try
            {
                sock.connect( new InetSocketAddress( address, Integer.parseInt( ports[i] ) ),
                              CONNECT_TIMEOUT );
                m_log.debug( "Agent of " + address + " answers on port " + ports[i] );
                output.append( address ).append( ':' ).append( ports[i] ).append( " answers\n" );
                status.setActionDetail( address + ":" + ports[i] );
                status.setActionOutputString( output.toString() );
                return 0;
            }
            catch ( IOException e )
            {
                output.append( address ).append( ':' ).append( ports[i] ).append( ' ' )
                      .append( e.getMessage() ).append( '\n' );
            }
            catch ( NumberFormatException e )
            {
                output.append( "Not a port: " ).append( ports[i] ).append( '\n' );
            }
            finally
            {
                try
                {
                    sock.close();
                }
                catch ( IOException e )
                {
                }
            }
        }

        m_log.debug( "No agent answers on " + address );
        status.setActionDetail( address );
        status.setActionOutputString( output.toString() );
        return 1;
    }

    // --- Method: getActionStatusBaseKey ------------------------------------

    public String getActionStatusBaseKey()
    {
        return ActionStatus.TYPE_QUERY_EPOAGENT;
    }

    /**
     * Is asynchronous; it may wait for several ports to time out.
     */
    public boolean isAsyncAction()
    {
        return true;
    }
}
