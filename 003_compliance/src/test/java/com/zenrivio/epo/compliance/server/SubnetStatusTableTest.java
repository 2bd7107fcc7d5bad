package com.zenrivio.epo.compliance.server;

import junit.framework.TestCase;

/**
 * The active-sensor table behind the sensors' ContinueOperation reply: with the limit on, at most
 * so many sensors of a subnet are active; a passive sensor takes the place of one that has gone
 * quiet for the inactive period or has been active for the rotation period. With the limit off
 * every sensor is active.
 */
public class SubnetStatusTableTest extends TestCase
{
    public SubnetStatusTableTest(String name)
    {
        super(name);
    }

    /**
     * One active sensor a subnet, rotated every 1000 ms, quiet after 500 ms.
     */
    public void testLimit()
    {
        SubnetStatusTable table = new SubnetStatusTable(true, 1, 1000, 500);

        assertTrue(table.processSensor(1, 11, 0));
        assertFalse(table.processSensor(1, 12, 100));
        assertTrue(table.processSensor(2, 21, 100));
        assertTrue(table.processSensor(1, 11, 400));
        assertFalse(table.processSensor(1, 12, 800));
        assertTrue(table.processSensor(1, 11, 950));
        // sensor 11, active since 0, is rotated out
        assertTrue(table.processSensor(1, 12, 1001));
        assertFalse(table.processSensor(1, 11, 1100));
        // sensor 12, last heard at 1001, has gone quiet
        assertTrue(table.processSensor(1, 11, 1600));
        assertFalse(table.isSensorActive(1, 12));
    }

    public void testLimitOff()
    {
        SubnetStatusTable table = new SubnetStatusTable();
        for (int sensor = 1; sensor <= 5; sensor++)
        {
            assertTrue(table.processSensor(1, sensor, 0));
        }
    }
}
