/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Thrown by a proxy call that fails on the bus. */
public class BusException extends Exception {
    public BusException(String message) {
        super(message);
    }
}
