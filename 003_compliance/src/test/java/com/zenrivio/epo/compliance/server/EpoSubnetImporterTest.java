package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The ePO subnet import, run periodically and at once by sync-epo-db.do: the subnet of each
 * machine in ePO's ComputerProperties becomes a row of Networks, once; the loopback subnet is
 * left out.
 */
public class EpoSubnetImporterTest extends TestCase
{
    public EpoSubnetImporterTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestComplianceServer.start();
    }

    public void testImport() throws Exception
    {
        TestComplianceServer.addEpoComputer("IMPORT1", "IMPDOM", "0a0b0c000801", "192.168.208.11", "192.168.208.0", "255.255.255.0");
        TestComplianceServer.addEpoComputer("IMPORT2", "IMPDOM", "0a0b0c000802", "192.168.208.12", "192.168.208.0", "255.255.255.0");
        TestComplianceServer.addEpoComputer("IMPORT3", "IMPDOM", "0a0b0c000803", "127.0.0.1", "127.0.0.0", "255.0.0.0");
        TestComplianceServer.addEpoComputer("IMPORT4", "IMPDOM", "0a0b0c000804", "10.1.2.3", "10.0.0.0", "255.0.0.0");
        EpoSubnetImporter importer = new EpoSubnetImporter();

        importer.runSync(System.currentTimeMillis());
        importer.runSync(System.currentTimeMillis());

        assertEquals("1", count("192.168.208.0", "255.255.255.0"));
        assertEquals("0", count("127.0.0.0", "255.0.0.0"));
        assertEquals("1", count("10.0.0.0", "255.0.0.0"));
    }

    private static String count(String address, String mask) throws Exception
    {
        return TestDbServer.queryOne(Server.getDb(), "select count(*) from Networks where NetworkAddress = ? and SubnetMask = ?",
                                             new Object[] { address, mask });
    }
}
