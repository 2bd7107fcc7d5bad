/*
 * Finds subnets still marked covered that QueryUtil's where-clause selects for the current sensor
 * timeout, marks each one uncovered and queues a subnet uncovered event for it, as a periodic
 * task. doTask relies on the database, timeout and dispatcher given through setServerInfo. Without
 * a database, the resulting exception is caught and logged. The accessors are synchronized so the
 * timeout can be changed from another thread between runs.
 */
package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.event.EventDispatcher;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.compliance.util.thread.PeriodicTask;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Generates subnet uncovered events for subnets that should soon be uncovered.
 */
public class SubnetEventGenerator extends PeriodicTask {
  private static final Logger m_log =
      Logger.getLogger(SubnetEventGenerator.class.getName());
  private long m_sensorTimeoutInMilli = 0;
  private EventDispatcher m_eventDispatcher = null;
  private Database m_db = null;

  /** Provides a name for this component. */
  public String name() {
    return "Uncovered Subnet Event Generator"; // shows up in logs on start/end
    // /running call
  }

  /** Perform the periodic operation - generate uncoverage events. */
  protected void doTask() {

    Connection conn = null;
    try {
      // The filter comes from QueryUtil with the current timeout, narrowed to rows with Covered=1.
      String query =
          "select * from Networks as N "
              + QueryUtil.makeSubnetWhereClause(4,
                  getSensorTimeoutInMilliSecs(), null) + " and Covered=1 ";

      conn = m_db.getConnection();
      final Network[] coveredSubnets = Network.getByQuery(conn, query);
      for (int i = 0; i < coveredSubnets.length; i++) {
        // Each subnet is committed on its own before its event is built, so an error on a later
        // subnet rolls back only its own uncommitted work.
        Network.updateCoveredStatus(conn, coveredSubnets[i].getId(), false);
        conn.commit();
        // Without a dispatcher no event is queued, but the status change is still committed.
        if (m_eventDispatcher != null)
          m_eventDispatcher.addEvent(EventFactory.createSubnetUncoveredEvent(
              conn, coveredSubnets[i]));

        m_log.info(Resource.formatString("subnet_event_gen__create_event",
            coveredSubnets[i].getAddressAndMask()));

      }
    }
    catch (Exception e) {
      DatabaseUtil.rollback(conn);
      m_log.error(Resource.getString("subnet_event_gen__create_event_error"));
      m_log.error(e);
    }
    finally {
      DatabaseUtil.close(conn);
    }
  }

  public synchronized void setServerInfo(final long sensorTimeoutInMilli,
      final EventDispatcher eventDispatcher, final Database db) {
    m_sensorTimeoutInMilli = sensorTimeoutInMilli;
    m_eventDispatcher = eventDispatcher;
    m_db = db;
  }

  /**
   * Synchronized so that doTask sees a timeout set by another thread.
   */
  public synchronized long getSensorTimeoutInMilliSecs() {
    return m_sensorTimeoutInMilli;
  }

  public synchronized void setSensorTimeoutInMilliSecs(
      final long sensorTimeoutInMilli) {
    m_sensorTimeoutInMilli = sensorTimeoutInMilli;
  }

}
