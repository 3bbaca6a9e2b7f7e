/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** The remote object answered a method call with an error reply. */
public class ErrorReplyBusException extends BusException {
    public ErrorReplyBusException(String errorName) {
        super(errorName);
    }
}
