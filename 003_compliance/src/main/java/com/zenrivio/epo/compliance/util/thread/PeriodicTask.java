package com.zenrivio.epo.compliance.util.thread;

import org.apache.log4j.Logger;

/**
 * A piece of work that is run again and again, once every period. The PeriodicTaskThread it is
 * added to runs it when it is due; it can also be run at once on the calling thread with
 * runSync. Runs never overlap. A period of 0 or less means the task only runs when asked to.
 */
public abstract class PeriodicTask
{
    private static final Logger m_log = Logger.getLogger(PeriodicTask.class);

    /**
     * Creates a task with no period; it runs only when asked to until setRunPeriodInMs.
     */
    public PeriodicTask()
    {
    }

    /**
     * @return the name of this task, shown in the log when it starts and ends
     */
    public abstract String name();

    /**
     * Performs the work of one run.
     */
    protected abstract void doTask();

    /**
     * Sets how often the task runs; the next run is one period after now.
     *
     * @param period    the period in milliseconds; 0 or less stops the periodic runs
     * @param now       the current time in milliseconds
     */
    public synchronized void setRunPeriodInMs(long period, long now)
    {
        m_period = period;
        m_nextRunTime = (period > 0) ? now + period : 0;
    }

    /**
     * @return the period in milliseconds, 0 or less when the task does not run periodically
     */
    public synchronized long getRunPeriodInMs()
    {
        return m_period;
    }

    /**
     * @return the time the last run started, in milliseconds, or 0 if the task has not run yet
     */
    public synchronized long getLastRunTime()
    {
        return m_lastRunTime;
    }

    /**
     * @return the time the next periodic run is due, in milliseconds, or 0 if none is
     */
    public synchronized long getNextRunTime()
    {
        return m_nextRunTime;
    }

    /**
     * @return true if a periodic run is due at the given time
     */
    public synchronized boolean isDue(long now)
    {
        return m_period > 0 && m_nextRunTime <= now;
    }

    /**
     * Runs the task on the calling thread, waiting for a run in progress to end first. The next
     * periodic run is then due one period after now.
     *
     * @param now the current time in milliseconds
     */
    public void runSync(long now)
    {
        synchronized (m_runLock)
        {
            m_log.info("Running task: " + name());
            try
            {
                doTask();
            }
            finally
            {
                synchronized (this)
                {
                    m_lastRunTime = now;
                    m_nextRunTime = (m_period > 0) ? now + m_period : 0;
                }
                m_log.info("Task ended: " + name());
            }
        }
    }

    private long m_period = 0;
    private long m_lastRunTime = 0;
    private long m_nextRunTime = 0;
    private final Object m_runLock = new Object();
}
