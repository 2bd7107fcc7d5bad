package com.zenrivio.epo.compliance.util.thread;

import junit.framework.TestCase;

/**
 * The thread of the server's periodic tasks (the ePO subnet import, the uncovered-subnet check):
 * a task asked for runs at once, a task with a period runs again each period, and none runs once
 * the thread is stopped.
 */
public class PeriodicTaskThreadTest extends TestCase
{
    public PeriodicTaskThreadTest(String name)
    {
        super(name);
    }

    public void testRuns() throws Exception
    {
        CountingTask once = new CountingTask();
        CountingTask periodic = new CountingTask();
        PeriodicTaskThread thread = new PeriodicTaskThread();
        thread.addPeriodicTask(once);
        thread.addPeriodicTask(periodic, 50);
        thread.start();
        thread.runAsync(once);

        for (int i = 0; i < 100 && periodic.runs() < 3; i++)
        {
            Thread.sleep(20);
        }
        thread.stop(true);
        int runs = periodic.runs();
        Thread.sleep(150);

        assertEquals(1, once.runs());
        assertTrue(runs >= 3);
        assertEquals(runs, periodic.runs());
    }

    private static class CountingTask extends PeriodicTask
    {
        private int m_runs = 0;

        public String name()
        {
            return "counting task";
        }

        protected synchronized void doTask()
        {
            m_runs++;
        }

        synchronized int runs()
        {
            return m_runs;
        }
    }
}
