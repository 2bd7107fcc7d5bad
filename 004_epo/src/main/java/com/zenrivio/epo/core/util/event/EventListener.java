/*
 * Callback that a dispatcher invokes on the triggering thread when its event fires.
 */
package com.zenrivio.epo.core.util.event;

public interface EventListener {
    void eventTriggered();
}
