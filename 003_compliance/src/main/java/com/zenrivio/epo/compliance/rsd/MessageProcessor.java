package com.zenrivio.epo.compliance.rsd;

import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.RogueTypes;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.db.epo.EpoDatabase;
import com.zenrivio.epo.compliance.message.HostDetectedMessage;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Stores what a sensor reports. For each message the subnet and the sensor are added or
 * updated (the subnet counts as covered again, and a pending sensor deployment to the sensor's
 * machine is complete), then each machine is added or updated and looked up in the ePO database
 * to tell managed machines from rogue ones:
 * <ul>
 * <li>a machine the ePO database knows is managed (RogueTypes.NOT_ROGUE), unless its agent has
 * not talked to the server for longer than the dead agent period, which makes it a rogue with an
 * inactive agent (INACTIVE_AGENT);</li>
 * <li>a machine the ePO database does not know has no agent (NO_AGENT); while it is newer than
 * the grace period it is only in the grace period (ROGUE_GRACE_PERIOD).</li>
 * </ul>
 * A machine that becomes a rogue gets its first rogue time, and the new rogue action is called
 * for it unless it is an exception. A rogue machine that becomes managed has its agent pushes
 * marked as done through the agent deployed status updater. One instance serves all threads.
 */
public class MessageProcessor
{
    private static final Logger m_log = Logger.getLogger(MessageProcessor.class);

    private static final MessageProcessor m_instance = new MessageProcessor();

    /**
     * @return the message processor
     */
    public static MessageProcessor instance()
    {
        return m_instance;
    }

    private MessageProcessor()
    {
    }

    /**
     * Sets what is done for a machine that has just become a rogue.
     */
    public void setNewRogueAction(NewRogueAction action)
    {
        m_newRogueAction = action;
    }

    /**
     * Sets what is done for a rogue machine that has turned out to be managed.
     */
    public void setAgentDeployedStatusUpdater(AgentDeployedStatusUpdater updater)
    {
        m_agentUpdater = updater;
    }

    /**
     * Sets how machines are looked up in the ePO database: 1 = by MAC, 3 = by MAC, then by name,
     * 7 = by MAC, then by name and domain (the EpoDatabase.LOOKUP_ flags).
     */
    public void setEpoDbLookupMethod(int method)
    {
        m_epoDbLookupMethod = method;
    }

    /**
     * Sets how long, in milliseconds, an agent may stay silent before its machine counts as a
     * rogue with an inactive agent; 0 turns the check off.
     */
    public void setDeadAgentPeriodInMs(long period)
    {
        m_deadAgentPeriod = period;
    }

    /**
     * Sets how long, in milliseconds, a machine without an agent is given after it was first
     * detected before it counts as a rogue; 0 turns the grace period off.
     */
    public void setGracePeriodInMs(long period)
    {
        m_gracePeriod = period;
    }

    /**
     * Stores a message. Errors go to the handler; after an error with the sensor the machines
     * are skipped, after an error with one machine the others are still stored. On return the
     * message's network and sensor carry their database ids.
     *
     * @param msg       the parsed message
     * @param db        the compliance database
     * @param epoDb     the ePO database; may be the same as db
     * @param handler   told of the errors
     */
    public void processEvent(HostDetectedMessage msg, Database db, Database epoDb,
                             ErrorHandler handler)
    {
        Connection conn = null;
        Connection epoConn = null;
        long now = System.currentTimeMillis();

        try
        {
            conn = db.getConnection();

            try
            {
                storeNetworkAndSensor(conn, msg, now);
            }
            catch (SQLException e)
            {
                DatabaseUtil.rollback(conn);
                handler.onSensorInsertError(msg, e);
                return;
            }

            // The two databases share one pool when the compliance tables live in the ePO
            // database, and a thread may not borrow twice from one pool.
            epoConn = (epoDb == db) ? conn : epoDb.getConnection();

            for (int i = 0; i < msg.getNumHosts(); i++)
            {
                Host host = msg.getHost(i);
                try
                {
                    processHost(conn, epoConn, msg, host, now);
                }
                catch (Exception e)
                {
                    DatabaseUtil.rollback(conn);
                    handler.onHostInsertError(host, e);
                }
            }
        }
        catch (Exception e)
        {
            DatabaseUtil.rollback(conn);
            handler.onError(e);
        }
        finally
        {
            if (epoConn != conn)
            {
                DatabaseUtil.close(epoConn);
            }
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Stores the subnet and the sensor of the message and commits. Like processHost it runs for
     * one message at a time: a find, then add, must not interleave with another message's, or
     * both would add the same subnet, sensor or machine.
     */
    private synchronized void storeNetworkAndSensor(Connection conn, HostDetectedMessage msg, long now)
        throws SQLException
    {
        storeNetwork(conn, msg.getNetwork());
        storeSensor(conn, msg.getSensor(), msg.getNetwork(), now);
        conn.commit();
    }

    /**
     * Adds the subnet, or finds it and marks it covered; sets its id.
     */
    private void storeNetwork(Connection conn, Network network) throws SQLException
    {
        Network stored = Network.getBySubnetInfo(conn, network.getNetworkAddress(),
                                                 network.getSubnetMask());
        if (stored == null)
        {
            network.setCovered(true);
            network.add(conn, true);
        }
        else
        {
            network.setId(stored.getId());
            network.setNetworkName(stored.getNetworkName());
            if (!stored.getCovered())
            {
                Network.updateCoveredStatus(conn, stored.getId(), true);
            }
            network.setCovered(true);
        }
    }

    /**
     * Adds or updates the sensor, known by its MAC address, and completes a sensor deployment
     * pending for its machine; sets its id.
     */
    private void storeSensor(Connection conn, Sensor sensor, Network network, long now)
        throws SQLException
    {
        sensor.setNetworkID(network.getId());
        if (sensor.getLastCommunicationTime() == null)
        {
            sensor.setLastCommunicationTime(new Timestamp(now));
        }

        int id = sensor.getIdFromDatabase(conn);
        if (id == Sensor.INVALID_ID)
        {
            sensor.add(conn, true);
        }
        else
        {
            sensor.setId(id);
            sensor.update(conn);
        }

        if (sensor.getGUID() != null && sensor.getGUID().length() > 0)
        {
            ActionStatus.updateSensorDeployedStatus(conn, sensor.getGUID(),
                                                   sensor.getLastCommunicationTime());
        }
    }

    /**
     * Adds or updates one machine and works out whether it is managed or rogue.
     */
    private synchronized void processHost(Connection conn, Connection epoConn, HostDetectedMessage msg,
                                          Host reported, long now)
        throws SQLException
    {
        Timestamp nowTs = new Timestamp(now);
        Host[] existing = Host.getByMAC(conn, reported.getMAC());
        boolean isNew = (existing.length == 0);
        Host host;
        int oldRogueType;

        if (isNew)
        {
            host = reported;
            oldRogueType = RogueTypes.NOT_ROGUE;
            if (host.getLastDetectTime() == null)
            {
                host.setLastDetectTime(nowTs);
            }
        }
        else
        {
            host = existing[0];
            oldRogueType = host.getRogueType();
            merge(host, reported, nowTs);
        }
        host.setNetworkID(new Integer(msg.getNetwork().getId()));
        host.setDeleted(false);

        // Look the machine up in the ePO database
        EpoDatabase.AgentInfo agent =
            EpoDatabase.getAgentInfo(epoConn, host, m_epoDbLookupMethod);
        int rogueType;
        if (agent != null)
        {
            long lastComm = agent.getLastCommInMillis();
            host.setEpoIndex(new Integer(agent.getLeafNodeIndex()));
            host.setLastAgentCom(lastComm > 0 ? new Timestamp(lastComm) : null);
            if (m_deadAgentPeriod > 0 && lastComm + m_deadAgentPeriod < now)
            {
                rogueType = RogueTypes.INACTIVE_AGENT;
            }
            else
            {
                rogueType = RogueTypes.NOT_ROGUE;
            }
        }
        else
        {
            host.setEpoIndex(null);
            Timestamp first = host.getFirstDetectTime();
            if (m_gracePeriod > 0 && first != null && first.getTime() + m_gracePeriod > now)
            {
                rogueType = RogueTypes.ROGUE_GRACE_PERIOD;
            }
            else
            {
                rogueType = RogueTypes.NO_AGENT;
            }
        }
        host.setRogueType(rogueType);

        boolean newRogue = isRogueType(rogueType) && (isNew || !isRogueType(oldRogueType));
        boolean agentFound = !isNew && rogueType == RogueTypes.NOT_ROGUE
            && oldRogueType != RogueTypes.NOT_ROGUE;
        if (newRogue)
        {
            host.setFirstRogueTime(nowTs);
        }

        if (isNew)
        {
            host.add(conn, true);
        }
        else
        {
            host.update(conn);
        }

        if (agentFound && m_agentUpdater != null)
        {
            m_agentUpdater.update(conn, host, nowTs);
        }
        conn.commit();

        if (m_log.isDebugEnabled())
        {
            m_log.debug("Host " + host.getMAC() + " (id " + host.getId() + ") rogue type "
                        + oldRogueType + " -> " + rogueType + (isNew ? ", new" : ""));
        }

        if (newRogue && !host.isException() && m_newRogueAction != null)
        {
            m_newRogueAction.newRogueDetected(conn, msg.getNetwork(), msg.getSensor(), host);
        }
    }

    /**
     * @return true for the rogue types that count as rogue: no agent, inactive or unknown agent
     */
    private static boolean isRogueType(int rogueType)
    {
        return rogueType != RogueTypes.NOT_ROGUE && rogueType != RogueTypes.ROGUE_GRACE_PERIOD;
    }

    /**
     * Copies what the sensor reported onto the stored machine. Values the sensor did not report
     * (empty) keep what is stored.
     */
    private static void merge(Host host, Host reported, Timestamp now)
    {
        if (reported.getNetworkAddress().length() > 0)
            host.setNetworkAddress(reported.getNetworkAddress());
        if (reported.getNetbiosName().length() > 0)
            host.setNetbiosName(reported.getNetbiosName());
        if (reported.getDnsName().length() > 0)
            host.setDnsName(reported.getDnsName());
        if (reported.getNetbiosComment().length() > 0)
            host.setNetbiosComment(reported.getNetbiosComment());
        if (reported.getOSPlatform().length() > 0)
            host.setOSInfo(reported.getOSPlatform(), reported.getOSFamily(),
                           reported.getOSVersion());
        if (reported.getDomain().length() > 0)
            host.setDomain(reported.getDomain());
        if (reported.getSid().length() > 0)
            host.setSid(reported.getSid());
        if (reported.getUsers().length() > 0)
            host.setUsers(reported.getUsers());
        host.setLastDetectTime(reported.getLastDetectTime() != null
                               ? reported.getLastDetectTime() : now);
        // The friendly name is worked out from the names and the address when it is written.
        host.setDirtyProperty(Host.COL_FRIENDLY_NAME);
    }

    private NewRogueAction m_newRogueAction = null;
    private AgentDeployedStatusUpdater m_agentUpdater = null;
    private volatile int m_epoDbLookupMethod = EpoDatabase.LOOKUP_MAC;
    private volatile long m_deadAgentPeriod = 0;
    private volatile long m_gracePeriod = 0;
}
