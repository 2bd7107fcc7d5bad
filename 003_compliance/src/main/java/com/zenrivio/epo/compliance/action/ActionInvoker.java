/*
 * Runs actions either on the caller's thread through invokeAction, or through a FIFO queue drained
 * by a fixed pool of worker threads that all execute run(). Each action first gets an ActionStatus
 * row inserted with its host, network, sensor, event id, type and start time. doInvoke then calls
 * the action, stores its result code and writes the status back. The queue list is the lock and
 * condition shared by addToQueue, getNextFromQueue, run and stop. Failures are recorded in the
 * status, then either passed to the optional error handler on worker threads or rethrown to a
 * synchronous caller.
 */
package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.event.Response;
import com.zenrivio.epo.compliance.server.ActionEnvironmentImpl;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Class for queuing up and invoking actions.  Basically encapsulates the creation
 * of an action status
 * and the wait/notify mechanism.
 */
public class ActionInvoker implements Runnable
{
    /**
     * Pending entries in FIFO order; this list is also the monitor that workers wait on and that
     * producers and stop notify.
     */
    private final LinkedList m_queue = new LinkedList();
    /**
     * Threads started by the constructor; stop interrupts each one and then joins it.
     */
    private final LinkedList m_workers = new LinkedList();
    /**
     * Set by stop; each worker checks it before waiting and again after every wakeup.
     */
    private boolean m_shutdown = false;
    
    /**
     * Optional; when it is null, failures from queued actions are only logged and recorded in
     * their status.
     */
    private Response.ActionErrorHandler m_errorHandler = null;

    private static final Logger m_log = Logger.getLogger(ActionInvoker.class.getName());
    
    
    /**
     * Create a single action queue entry (with context and status).
     */
    public static ActionQueueEntry makeAQE(Action action, ActionContext context)
    {
        ActionQueueEntry ret = new ActionQueueEntry(action, context);
        try
        {
            // createActionStatus assigns a fresh ActionStatus before touching the database. So
            // even when the insert fails, the entry carries a non-null status that doInvoke can
            // fill, though that status was never added as a row.
            ret.createActionStatus();
        }
        catch(SQLException sqle)
        {
            m_log.error("Unable to create ActionStatus.", sqle);
        }
            
        return ret;
    }
    
    
    /**
     * Create an action invoker with the specified number of worker threads.
     * @param numWorkers the number of worker threads (action invocations that can
     * run simultaneously).
     */
    public ActionInvoker(int numWorkers)
    {
        // Each worker starts at once and blocks in run until work arrives; with zero or a negative
        // numWorkers no thread starts, and queued actions are never invoked.
        for (int i = 0; i < numWorkers; ++i)
            addThread();
    }
    
    // category: administration
    public void setErrorHandler(Response.ActionErrorHandler eh)
    {
        m_errorHandler = eh;
    }

    /**
     * Add another worker thread.
     */
    private void addThread()
    {
        synchronized (m_workers)
        {
            // Every worker runs this same object's run method, so all of them share the queue, the
            // shutdown flag and the error handler.
            Thread t = new Thread(this);
            m_workers.add(t);
            t.start();
        }
    }

    /**
     * Stop the action invoker - flush any unfired actions and stop all threads.
     */
    public void stop()
    {
        // Set before waking the workers, so a worker returning from wait sees it and leaves its
        // loop.
        m_shutdown = true;
        // Stop the queue

        synchronized(m_queue)
        {
            // Entries not yet taken are dropped without being invoked; their status rows, inserted
            // when they were queued, stay as inserted.
            m_queue.clear();
            // Wakes every waiting worker, not just one, so all of them can observe shutdown.
            m_queue.notifyAll();
        }
        
        synchronized(m_workers)
        {
            for (Iterator i = m_workers.iterator(); i.hasNext(); )
            {
                Thread t = (Thread)i.next();
                // A worker interrupted while in wait goes on to the loop check and exits because
                // the flag is already set.
                t.interrupt();
            }
            
            // Joining starts only after every thread has been interrupted, so one slow worker does
            // not delay signalling the others.
            for (Iterator i = m_workers.iterator(); i.hasNext(); )
            {
                Thread t = (Thread)i.next();

                try
                {
                    // Blocks until the worker returns from run; if the stopping thread is itself
                    // interrupted, it gives up on that worker and moves on to the next.
                    t.join();
                }
                catch(InterruptedException e)
                {
                }
            }
        }
    }

    /**
     * Get the next action from the queue.
     */
    private ActionQueueEntry getNextFromQueue()
    {
        // Holding the queue lock keeps two workers from removing the same entry.
        synchronized(m_queue)
        {
            m_log.debug("Action queue size is: " + m_queue.size());
            if (m_queue.size() > 0)
            {
                m_log.debug("Picking up an action from the action queue.");
                return (ActionQueueEntry)m_queue.removeFirst();
            }
            else
            {
                // Null ends the caller's drain loop, which then goes to wait.
                return null;
            }

        }
    }

    
    /**
     * Add an action to the invoker queue.
     * @param action the action to be invoked.
     * @param context the target of the action.
     */
    public void addToQueue(Action action, ActionContext context)
    {
        m_log.debug("Adding a new action to the action queue.");
        
        synchronized (m_queue)
        {
            // makeAQE, including its database insert, runs inside the queue lock, so other
            // producers and workers taking entries wait until that insert finishes.
            m_queue.addLast(makeAQE(action, context));

            // notify wakes a single waiting worker, which is enough because only one entry was
            // added.
            m_queue.notify();
        }
    }

    /**
     * Fill in the host, network, sensor and event ids of an action status.
     */
    private static void setASParams(ActionStatus as, ActionContext context, Connection dbCon) throws SQLException
    {
        Host h = context.getHost();
        Network n = context.getNetwork();
        Sensor s = context.getSensor();
        
        // Host, network and sensor are each optional; a null one leaves that id unset on the
        // status.
        if (h != null)
            as.setHostId(new Integer(h.getId()), dbCon);

        if (n != null)
            as.setNetworkId(new Integer(n.getId()), dbCon);

        if (s != null)
            as.setSensorId(new Integer(s.getId()), dbCon);

        Integer evId = context.getEventId();

        // A null event id, which setEventId(Integer) allows, is stored as -1.
        if (evId != null)
            as.setEventLogId(evId);
        else
            as.setEventLogId(new Integer(-1));
    }

    /**
     * This method invokes an action synchronously.
     * @return the action status.
     */
    public static ActionStatus invokeAction(Action action, ActionContext context) throws ActionInvocationException
    {
        // Runs on the caller's thread and bypasses the queue, so it works even with no worker
        // threads; an action failure reaches the caller after the status has been saved.
        return doInvoke(makeAQE(action, context));
    }
    
    private static ActionStatus doInvoke(ActionQueueEntry ae) throws ActionInvocationException
    {
        Action action = ae.getAction();
        ActionContext context =  ae.getContext();

        // With no action or no context, the entry's status is returned as created, neither invoked
        // nor updated.
        if (action == null || context == null)
        {
            return ae.getActionStatus();
        }
        
        m_log.debug("Invoking action: " + action.toString());

        ActionStatus uas = ae.getActionStatus();
        
        try
        {
            // The action may also fill uas itself, for example through setResults; the returned
            // code then overwrites the status field.
            int res =
                    action.invoke(context, uas);

            uas.setStatus(new Integer(res));
        } catch(ActionInvocationException aie)
        {
            m_log.error("", aie);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            aie.printStackTrace(pw);
            
            // a still pending action that failed is marked as an error
            if (uas.getStatus().intValue() == -1)
                uas.setStatus(new Integer(1));

            // Output the action wrote before failing is kept, and the failure is appended after
            // it. For example, existing output "step 1\n" and message "timeout" give "step
            // 1\ntimeout\n\n", followed by the stack trace captured above.
            byte[] existingOut = uas.getActionOutput();
            String existing = "";
            
            if (existingOut != null)
                existing = new String(existingOut);

            String updated = existing + aie.getMessage() + "\n\n";

            uas.setActionOutputString(updated + sw.toString());

            m_log.debug("Action " + action.toString() + " complete updating ActionStatus...");
            // The status is persisted before rethrowing, so the stored row shows the failure even
            // if the caller does not handle it.
            ae.updateActionStatus();
            throw aie;
        }

        m_log.debug("Action " + action.toString() + " complete updating ActionStatus...");
        
        ae.updateActionStatus();
        
        return uas;
    }
    
    /**
     * Run the actions as they are available.
     */
    public void run()
    {
        // Each pass drains the queue and then waits, until stop sets the flag.
        while (!m_shutdown)
        {
            ActionQueueEntry ae;
            
            // Drains every available entry before waiting, so entries added while this worker was
            // busy are not left behind.
            while ((ae = getNextFromQueue()) != null)
            {
                try
                {
                    doInvoke(ae);
                }
                catch(ActionInvocationException aie)
                {
                    // doInvoke has already recorded the failure in the status; the handler
                    // receives the original action, context and exception.
                    if (m_errorHandler != null)
                        m_errorHandler.handleError(ae.getAction(), ae.getContext(), aie);
                }
            }

            try
            {
                // The emptiness and shutdown checks run under the same lock that addToQueue and
                // stop hold when notifying. So an entry added after the drain but before this
                // point is seen, and no wakeup is lost.
                synchronized(m_queue)
                {
                    // only wait when nothing was queued since the last check
                    if (m_queue.isEmpty() && !m_shutdown)
                        m_queue.wait();
                }
            } catch(InterruptedException ie)
            {
                // An interrupt just restarts the loop, which exits if stop has set the shutdown
                // flag.
                continue;
            }
        }
    }

    /**
     * Pairs an action and its context with the ActionStatus created for them; each entry is used
     * by one invocation.
     */
    private static class ActionQueueEntry
    {
        Action m_action = null;
        ActionContext m_context = null;
        ActionStatus m_status = null;
        
        /**
         * Create a queue entry.
         */
        public ActionQueueEntry(Action action, ActionContext context)
        {
            m_action = action;
            m_context = context;
        }
        
        /**
         * Get the action.
         */
        public Action getAction()
        {
            return m_action;
        }
        
        /**
         * Get the context.
         */
        public ActionContext getContext()
        {
            return m_context;
        }

        /**
         * Create a new ActionStatus object 
         */
        public void createActionStatus() throws SQLException
        {
            // Connection to db...
            Connection dbCon = null;

            // Assigned before any database access, so getActionStatus returns a status after this
            // call even when the method throws.
            m_status = new ActionStatus();
                
            ActionEnvironment env = ActionEnvironment.instance();
                
            // With no environment or no connection, the status exists only in memory and is never
            // inserted.
            if (env != null)
            {
                try

                {
                    dbCon = env.getDbConnection();

                    if (dbCon != null)
                    {
                        m_log.debug("Got a database connection, adding ActionStatus to DB.");
                        
                        setASParams(m_status, m_context, dbCon);
                        // The action supplies the type key, and the start time is when the entry
                        // is created, not when a worker later runs it.
                        m_status.setActionType(m_action.getActionStatusBaseKey());
                        m_status.setStartTime(new Timestamp(System.currentTimeMillis()));
                        // The row is inserted and committed on this connection, which the finally
                        // block closes whether or not the insert succeeds.
                        m_status.add(dbCon, true);
                        dbCon.commit();
                    }
                    else
                    {
                        m_log.debug("Got no database connection, skipping ActionStatus insert.");
                    }
                }
                finally
                {
                    DatabaseUtil.close(dbCon);
                }
            }
            else
            {
                m_log.debug("ActionEnvironment was NULL!");
            }
        
        }
         
        /**
         * Get the ActionStatus.
         */
        public ActionStatus getActionStatus()
        {
            return m_status;
        }

            
        /**
         * Persist the status of action to the database.
         */
        public void updateActionStatus()
        {
            try
            {
                // A result of -1 means the action is still being worked on, so no end time is set,
                // but the row is still updated with its other fields.
                if (m_status.getStatus().intValue() != -1)
                    m_status.setEndTime(new Timestamp(System.currentTimeMillis()));

                // Connection to db...
                Connection dbCon = null;

                    // As in createActionStatus, the update is skipped when there is no environment
                    // or no connection.
                    ActionEnvironment env = ActionEnvironmentImpl.instance();
                
                    if (env != null)
                    {
                        try
                        
                        {

                            dbCon = env.getDbConnection();

                            if (dbCon != null)
                            {
                                m_status.update(dbCon);
                                dbCon.commit();
                            }
                        }
                        finally
                        {
                            DatabaseUtil.close(dbCon);
                        }
                    }
            } catch(SQLException sqle)
            {
                // A failed update is logged and not thrown, so it never changes doInvoke's return
                // value or its rethrow.
                m_log.error("Unable to update action status.", sqle);
            }
        }
    }
    
}
