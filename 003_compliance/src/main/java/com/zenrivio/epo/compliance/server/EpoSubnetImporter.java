package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.epo.EpoDatabase;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.compliance.util.thread.PeriodicTask;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Imports the networks from the EPO database that were defined in the ePO
 * SubnetDB. This is a periodic task.
 */
public class EpoSubnetImporter extends PeriodicTask {
  private static final Logger m_log = Logger.getLogger(Server.class.getName());

  public EpoSubnetImporter() {
    super();
  }

  /** Provides a name for this component. */
  public String name() {
    return "Epo Subnet Import"; // shows up in logs on start/end/running call
  }

  /** Perform the periodic operation. */
  protected void doTask() {
    Connection epoConn = null;
    Connection snowcapConn = null;

    try {
      Network[] supportedSubnets;
      // The source connection is closed before the target one is opened, so at most one connection
      // is held at a time.
      try {
        epoConn = Server.getEpoDb().getConnection();
        // Get all of the subnets defined within the ePO subnet database.
        supportedSubnets = EpoDatabase.getAllSubnets(epoConn);
      }
      finally {
        DatabaseUtil.close(epoConn);
      }

      try {
        snowcapConn = Server.getDb().getConnection();

        // Copy the ePO subnets into the Snowcap database.
        if (supportedSubnets != null)
          EpoDatabase.copyEpoSubnetsIntoSnowcap(snowcapConn,
              supportedSubnets);
        // The copied subnets become visible only on this commit.
        snowcapConn.commit();
      }
      finally {
        DatabaseUtil.close(snowcapConn);
      }

      m_log.info(Resource.getString("eposubnetimporter_completion_msg"));

    }
    catch (SQLException e) {
      DatabaseUtil.rollback(snowcapConn);
      m_log.error(Resource.getString("eposubnetimporter_error_importing"), e);
    }
  }
}
