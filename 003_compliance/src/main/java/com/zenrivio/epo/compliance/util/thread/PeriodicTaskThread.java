package com.zenrivio.epo.compliance.util.thread;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * One thread that runs a set of periodic tasks, each when it is due, and the tasks it is asked to
 * run at once (runAsync). The thread looks at the tasks at least once a second, so a period that
 * changes while it waits takes effect straight away.
 */
public class PeriodicTaskThread implements Runnable
{
    private static final Logger m_log = Logger.getLogger(PeriodicTaskThread.class);

    /**
     * The longest the thread sleeps before it looks at the tasks again.
     */
    private static final long MAX_WAIT = 1000L;

    /**
     * Adds a task, which runs with the period it already has.
     */
    public void addPeriodicTask(PeriodicTask task)
    {
        synchronized (this)
        {
            m_tasks.add(task);
            notifyAll();
        }
    }

    /**
     * Adds a task that runs every period milliseconds, first one period from now.
     */
    public void addPeriodicTask(PeriodicTask task, long period)
    {
        task.setRunPeriodInMs(period, System.currentTimeMillis());
        addPeriodicTask(task);
    }

    /**
     * Asks the thread to run the task as soon as it can, whether or not it is due.
     */
    public void runAsync(PeriodicTask task)
    {
        synchronized (this)
        {
            m_asyncTasks.add(task);
            notifyAll();
        }
    }

    /**
     * Starts the thread. It is a daemon, so it does not keep the virtual machine alive.
     */
    public synchronized void start()
    {
        if (m_thread != null)
        {
            throw new IllegalStateException("PeriodicTaskThread already started.");
        }
        m_stop = false;
        m_thread = new Thread(this, "PeriodicTaskThread");
        m_thread.setDaemon(true);
        m_thread.start();
    }

    /**
     * Stops the thread once the task it runs, if any, ends. Tasks not run yet are dropped.
     *
     * @param wait true to wait for the thread to end
     */
    public void stop(boolean wait)
    {
        Thread thread;
        synchronized (this)
        {
            thread = m_thread;
            if (thread == null)
            {
                return;
            }
            m_stop = true;
            m_thread = null;
            m_asyncTasks.clear();
            notifyAll();
        }

        thread.interrupt();
        if (wait)
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Runs the tasks as they come due.
     */
    public void run()
    {
        while (true)
        {
            PeriodicTask task = null;
            synchronized (this)
            {
                while (!m_stop && m_thread == Thread.currentThread() && task == null)
                {
                    long now = System.currentTimeMillis();
                    if (!m_asyncTasks.isEmpty())
                    {
                        task = (PeriodicTask)m_asyncTasks.removeFirst();
                    }
                    else
                    {
                        task = nextDueTask(now);
                    }

                    if (task == null)
                    {
                        try
                        {
                            wait(timeToWait(now));
                        }
                        catch (InterruptedException e)
                        {
                            // m_stop and m_thread tell whether to end
                        }
                    }
                }
                if (m_stop || m_thread != Thread.currentThread())
                {
                    return;
                }
            }

            try
            {
                task.runSync(System.currentTimeMillis());
            }
            catch (RuntimeException e)
            {
                m_log.error("Task " + task.name() + " failed.", e);
            }
        }
    }

    /**
     * @return how long to wait for the next task to come due, at most MAX_WAIT
     */
    private long timeToWait(long now)
    {
        long wait = MAX_WAIT;
        for (int i = 0; i < m_tasks.size(); i++)
        {
            PeriodicTask task = (PeriodicTask)m_tasks.get(i);
            long next = task.getNextRunTime();
            if (next > 0 && next - now < wait)
            {
                wait = Math.max(next - now, 1);
            }
        }
        return wait;
    }

    /**
     * @return the first task that is due, or null
     */
    private PeriodicTask nextDueTask(long now)
    {
        for (int i = 0; i < m_tasks.size(); i++)
        {
            PeriodicTask task = (PeriodicTask)m_tasks.get(i);
            if (task.isDue(now))
            {
                return task;
            }
        }
        return null;
    }

    private final ArrayList m_tasks = new ArrayList();
    private final LinkedList m_asyncTasks = new LinkedList();
    private Thread m_thread = null;
    private boolean m_stop = false;
}
