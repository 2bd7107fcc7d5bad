package com.zenrivio.epo.compliance.server;

import junit.framework.TestCase;

/**
 * The statistics of the sensor messages processed (display-statistics.do).
 */
public class ServerStatisticsTest extends TestCase
{
    public ServerStatisticsTest(String name)
    {
        super(name);
    }

    /**
     * Each message counts once, and each of its machines once.
     */
    public void testEventProcessed()
    {
        ServerStatistics stats = new ServerStatistics();
        stats.eventProcessed(3, 30, 20);
        stats.eventProcessed(1, 10, 0);
        assertEquals(2, stats.getNumEventsProcessed());
        assertEquals(4, stats.getNumHostsProcessed());
    }
}
