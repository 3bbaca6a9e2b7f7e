/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Results of bus operations (those the app tests for, and those this bus gives). */
public enum Status {
    OK,
    FAIL,
    BUS_NOT_CONNECTED,
    BUS_ALREADY_CONNECTED,
    BUS_NO_SESSION,
    ALLJOYN_FINDADVERTISEDNAME_REPLY_ALREADY_DISCOVERING,
    ALLJOYN_JOINSESSION_REPLY_NO_SESSION,
    ALLJOYN_JOINSESSION_REPLY_ALREADY_JOINED
}
