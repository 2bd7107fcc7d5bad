/*
 * Contract for an event that notifies registered listeners when triggered and can be reset.
 */
package com.zenrivio.epo.core.util.event;

public interface EventDispatcher {
    void registerEventListener (EventListener event);
    void removeEventListener (EventListener event);
    void triggerEvent();
    void resetEvent();
}
