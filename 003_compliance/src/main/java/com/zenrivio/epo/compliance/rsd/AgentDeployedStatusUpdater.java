package com.zenrivio.epo.compliance.rsd;

import com.zenrivio.epo.compliance.db.Host;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * What MessageProcessor does when a rogue machine turns out to have a working ePO agent: the
 * server's implementation marks the agent pushes still pending for the machine as done.
 */
public interface AgentDeployedStatusUpdater
{
    /**
     * @param conn      a compliance database connection; the caller commits
     * @param host      the machine, as stored
     * @param timestamp the time the agent was found
     * @throws SQLException
     */
    public void update(Connection conn, Host host, Timestamp timestamp) throws SQLException;
}
