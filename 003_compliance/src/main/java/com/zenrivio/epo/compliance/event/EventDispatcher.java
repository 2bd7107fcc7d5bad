/*
 * Queues events in a shared FIFO list and has a pool of daemon worker threads take them one at a
 * time, passing each to every registered handler in list order. addEvent appends an event and
 * wakes one waiting worker, while workers block in getNextEvent until the list has something in
 * it. start must run before anything is dispatched and cannot run again until stop clears the
 * threads. stop sets the flag and interrupts the workers so that blocked ones leave their wait.
 */
package com.zenrivio.epo.compliance.event;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class EventDispatcher
implements Runnable
{
    private static final Logger m_log = Logger.getLogger(EventDispatcher.class);

    /**
     * Swap out the current list of handlers for the supplied
     * list. Note: this method is thread-safe, but there is
     * nothing to prevent two threads from calling into this
     * method simultaneously and the lists possibly 
     * not being replaced as expected.
     */
    public void replaceHandlers(EventHandler[] handlers)
    {
        ArrayList newList = new ArrayList();
            
        for (int i = 0; i < handlers.length; i++)
        {
            newList.add(handlers[i]);
        }

        // The list is swapped whole through a volatile field, so a dispatch already running keeps
        // its old snapshot and the next event sees the new list.
        m_handlers = newList;
    }

    public void addEvent(Event event)
    {
        synchronized(m_events)
        {
            m_events.add(event);
            // notify wakes a single worker, which is enough because each wakeup takes one event.
            m_events.notify();
        }
    }

    public int numEvents()
    {
        synchronized(m_events)
        {
            return m_events.size();
        }
    }
    
    public synchronized void start(int numThreads)
    {
        if (m_threads != null)
        {
            throw new IllegalStateException("Internal error: call to "
                                            + "EventDispatcher.start() "
                                            + "twice!");
        }

        m_bShouldStop = false;
        // With numThreads 0 the array is empty but not null, so no event is ever dispatched and a
        // second start still throws.
        m_threads = new Thread[numThreads];
        for (int i = 0; i < numThreads; i++)
        {
            m_threads[i] = 
                new Thread(this, "EventDispatcher" + i);
            m_threads[i].setDaemon(true);
            m_threads[i].start();
        }
    }

    public synchronized void stop(boolean wait)
    {
        if (m_threads == null)
        {
            return;
        }
        
        m_bShouldStop = true;

        for (int i = 0; i < m_threads.length; i++)
        {
            // Interruption breaks a worker out of its wait in getNextEvent, after which it
            // rechecks the stop flag and exits. Events still queued stay in the list.
            m_threads[i].interrupt();
        }

        if (wait)
        {
            for(int i = 0; i < m_threads.length; i++)
            {
                try
                {
                    // If the caller is interrupted during a join, the interruption is ignored and
                    // the loop moves on to the next thread.
                    m_threads[i].join();
                }
                catch(InterruptedException ex)
                {
                }
            }
        }

        // Clearing the array lets start be called again.
        m_threads = null;
    }

    public void stop()
    {
        stop(true);
    }

    ////////////////////////////////////////////////////////////////////
    
    public void run()
    {
        while(!m_bShouldStop)
        {
            try
            {
                // An Error thrown by a handler is caught neither here nor in dispatchEvent, so it
                // ends that worker thread.
                dispatchEvent(getNextEvent());
            }
            catch(InterruptedException ex)
            {
            }
        }
    }

    private void dispatchEvent(Event event)
    {
        ArrayList l = m_handlers;
        
        for (int i = 0; i < l.size(); i++)
        {
            EventHandler handler = 
                (EventHandler)l.get(i);
            try
            {
                handler.handleEvent(event);
            }
            catch(RuntimeException ex)
            {
                // A failing handler must not end the worker or skip the remaining handlers.
                m_log.error("An event handler failed.", ex);
            }
        }
    }

    private Event getNextEvent()
        throws InterruptedException
    {
        synchronized(m_events)
        {
            // The loop checks again after each wakeup, because another worker may have taken the
            // event first.
            while (m_events.isEmpty())
            {
                m_events.wait();
            }

            return (Event)m_events.removeFirst();
        }
    }

    private volatile ArrayList m_handlers = new ArrayList();
    private LinkedList m_events = new LinkedList();
    private Thread[] m_threads = null;
    private volatile boolean m_bShouldStop = false;
}
