package com.zenrivio.epo.compliance.ui.cactustests;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.cactus.ServletTestCase;

/**
 * Common storage and setup for all of the Compliance test classes.
 */
public class CactusBase extends ServletTestCase
{
   // Common vars
   //
   protected Connection m_con = null;
   
   // Common data
   //
   protected Host m_host1 = null;

   /**
    * Standard Cactus constructor.
    * 
    * @param name The name of a test function in a subclass that you want to execute.
    */
   public CactusBase(
      String name)
   {
      super(name);
   }
   
   
   /**
    * Called by Cactus containers (e.g. Tomcat)
    * 
    * @see junit.framework.TestCase#setUp()
    */
   public void setUp() throws Exception
   {
      // Runs before every test, so each test gets a freshly initialised server.
      Server.init(null); // setup the config and jdbc subsystems
   }

   /**
    * Called by Cactus containers (e.g. Tomcat)
    * 
    * @see junit.framework.TestCase#tearDown()
    */
   public void tearDown() throws Exception
   {
      // Tests are expected to close m_con themselves. A leftover connection is reported and closed
      // so it does not leak into the next test.
      if(m_con != null){
         System.out.println("CactusBase.tearDown - Connection left open!");
         m_con.close();
      }
   }
   
   /**
    * Removes all test data from the DB.
    * @throws SQLException
    */
   public void removeAllTestData() throws SQLException
   {
      // Delete all rows from site tables
      QueryUtil.clearAllTables(m_con);
      // m_con must already be open. The delete is committed here so it is not left pending.
      m_con.commit();
   }
   
   /**
    * Creates a Host1 with a preset IP 172.16.39.116 and MAC 001122aaccff.
    * @return the new host
    */
   public Host createHostOne()
   {
      Host host1 = new Host();
      host1.setId(-1);
      host1.setDnsName("TestServerOne");
      host1.setNetbiosName("TestServerOne");
      host1.setIpAddress("172.16.39.116");
      host1.setMAC("001122aaccff");
      host1.setProtocolID(1);
      // This uses the current time, so hosts from separate calls differ in last detect time.
      host1.setLastDetectTime(new Timestamp(System.currentTimeMillis()));
      return host1;
   }
}
