/*
 * Declares the callback the dispatcher invokes once per event on each registered handler.
 */
package com.zenrivio.epo.compliance.event;

public interface EventHandler
{
    void        handleEvent(Event theEvent);
}
