/*
 * Base runnable for worker threads: each waits on a shared Stoplight, then calls doTask repeatedly
 * until it returns false, a stop is requested, or an exception ends the loop.
 */
package com.zenrivio.epo.core.util.thread;

public abstract class TestThread implements Runnable, Cloneable {
    public TestThread() {
        m_stoplight = null;
    }

    public void setStoplight(Stoplight m_stoplight)
    {
        this.m_stoplight = m_stoplight;
    }

    public abstract boolean doTask() throws Exception;

    public void run() {
        assert m_stoplight != null;
        m_stoplight.waitToStart();
        try {
            boolean done = false;
            while (!m_stoplight.shouldStop() && !done) {
                // A false result from doTask means this worker has finished its work.
                done = !doTask();
            }
        } catch (Exception e) {
            System.out.println("Thread " + Thread.currentThread().getName() + " got exception:" + e);
        }
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    private Stoplight m_stoplight;
}
