/*
 * Thrown by registrar lookups for unregistered names; only this package can construct it.
 */
package com.zenrivio.epo.core.util.event;

public class EventNotFoundException extends Exception {

    EventNotFoundException(String name) {
        super("No EventDispatcher named: " + name + " has been registered." );
    }

}
