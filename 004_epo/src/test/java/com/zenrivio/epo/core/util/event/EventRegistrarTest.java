package com.zenrivio.epo.core.util.event;

import junit.framework.TestCase;

/**
 * Named dispatchers, their listeners and the threads that wait on them.
 */
public class EventRegistrarTest extends TestCase
{
    public EventRegistrarTest(String name)
    {
        super(name);
    }

    public void tearDown()
    {
        EventRegistrar.clearEventDispatcher();
    }

    /**
     * A named event is found again by name; each trigger reaches the listeners and wakes waiting
     * threads; a removed name is not found.
     */
    public void testNamedAutoEvent() throws Exception
    {
        EventDispatcher ed = EventRegistrar.createEvent("sitelist");
        assertSame(ed, EventRegistrar.openEvent("sitelist"));

        TestListener listener = new TestListener();
        ed.registerEventListener(listener);
        ThreadListener waiter = new ThreadListener(ed);
        waiter.start();
        // let the thread start waiting
        for (int ii = 0; ii < 100 && waiter.getState() != Thread.State.WAITING; ++ii)
        {
            Thread.sleep(10);
        }

        EventRegistrar.openEvent("sitelist").triggerEvent();
        assertTrue(listener.getTriggered());
        for (int ii = 0; ii < 100 && !waiter.getTriggered(); ++ii)
        {
            Thread.sleep(10);
        }
        assertTrue(waiter.getTriggered());
        waiter.shutdown();

        // an automatic event fires again on the next trigger
        listener.reset();
        ed.triggerEvent();
        assertTrue(listener.getTriggered());

        EventRegistrar.removeEventDispatcher("sitelist");
        try
        {
            EventRegistrar.openEvent("sitelist");
            fail("a removed event must not be found");
        }
        catch (EventNotFoundException e)
        {
        }
    }

    /**
     * A manual event stays signaled, so further triggers do nothing until it is reset.
     */
    public void testManualEvent()
    {
        EventDispatcher ed = EventRegistrar.createEvent(true, false, null);
        TestListener listener = new TestListener();
        ed.registerEventListener(listener);
        ed.triggerEvent();
        assertTrue(listener.getTriggered());

        listener.reset();
        ed.triggerEvent();
        assertFalse(listener.getTriggered());

        ed.resetEvent();
        ed.triggerEvent();
        assertTrue(listener.getTriggered());
    }
}
