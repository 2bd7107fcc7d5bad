package com.zenrivio.epo.compliance.rsd;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;

import java.sql.Connection;

/**
 * What MessageProcessor does when a sensor reports a machine that has just become a rogue. The
 * server's implementation records a NewRogueHostEvent and hands it to the responses.
 */
public interface NewRogueAction
{
    /**
     * @param conn      the compliance database connection the machine was stored with; its
     *                  work is committed
     * @param subnet    the subnet the machine is on
     * @param sensor    the sensor that reported it
     * @param host      the machine, as stored
     */
    public void newRogueDetected(Connection conn, Network subnet, Sensor sensor, Host host);
}
