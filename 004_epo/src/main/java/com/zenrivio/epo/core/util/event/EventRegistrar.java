/*
 * Creates event dispatchers that call their listeners and wake threads waiting on the dispatcher
 * itself, optionally registered by name in one shared map. Creating under an existing name returns
 * that dispatcher, so code can share an event by name, and openEvent finds one without creating
 * it.
 */
package com.zenrivio.epo.core.util.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventRegistrar {
    private final static HashMap m_eventDispatchers = new HashMap();

    private static class EventDispatcherImpl implements EventDispatcher {
        private ArrayList m_listeners = new ArrayList();
        /**
         * When true, triggerEvent does nothing; a dispatcher created signaled stays silent until
         * resetEvent.
         */
        boolean m_signaled = false;
        boolean m_manual = false;

        public EventDispatcherImpl(boolean manual, boolean signaled) {
            m_manual = manual;
            m_signaled = signaled;
        }

        public void registerEventListener (EventListener event) {
            synchronized (this) {
                m_listeners.add(event);
            }
        }
        public void removeEventListener (EventListener event) {
            synchronized (this) {
                m_listeners.remove(event);
            }
        }

        public void triggerEvent() {
            synchronized (this) {
                // Listeners run on the triggering thread while this monitor is held.
                if (!m_signaled) {
                    m_signaled = true;
                    for (Iterator iter = m_listeners.iterator(); iter.hasNext();) {
                        EventListener event = (EventListener) iter.next();
                        event.eventTriggered();
                    }

                    // Manual mode wakes one waiter and keeps m_signaled true, so later triggers
                    // are ignored until resetEvent; automatic mode wakes all waiters and clears
                    // the flag, e.g. two triggers in a row both fire.
                    if (m_manual)
                        notify();
                    else {
                        notifyAll();
                        m_signaled = false;

                    }
                }
            }
        }

        public void resetEvent() {
            synchronized (this) {
                m_signaled = false;
            }
        }

    }

    public final static EventDispatcher createEvent() {
        return createEvent(false, false, null);
    }

    public final static EventDispatcher createEvent(String name) {
        return createEvent(false, false, name);
    }

    public final static EventDispatcher createEvent(boolean manual, boolean signaled, String name) {
        synchronized (m_eventDispatchers) {
            if (name != null) {
                // An existing name wins: the manual and signaled arguments are ignored and the
                // earlier dispatcher is returned.
                EventDispatcherImpl ed = (EventDispatcherImpl) m_eventDispatchers.get(name);
                if (ed == null) {
                    ed = new EventDispatcherImpl(manual, signaled);
                    m_eventDispatchers.put(name, ed);
                }
                return ed;
            }
            else
                return new EventDispatcherImpl(manual, signaled);
        }
    }

    public final static EventDispatcher openEvent(String name) throws EventNotFoundException {
        synchronized (m_eventDispatchers) {
            EventDispatcher ed = (EventDispatcherImpl) m_eventDispatchers.get(name);
            if (ed == null)
                throw new EventNotFoundException(name);
            return ed;
        }
    }

    public static void removeEventDispatcher(String name) throws EventNotFoundException {
        synchronized (m_eventDispatchers) {
            if (m_eventDispatchers.remove(name) == null)
                throw new EventNotFoundException(name);
        }
    }

    public static void clearEventDispatcher() {
        synchronized (m_eventDispatchers) {
            // Only forgets the names; dispatchers already handed out keep their listeners and
            // still work.
            m_eventDispatchers.clear();
        }
    }
}
