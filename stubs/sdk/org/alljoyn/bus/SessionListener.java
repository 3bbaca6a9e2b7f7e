/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Told on the attachment's thread when a joined session ends without the joiner leaving it. */
public class SessionListener {
    public void sessionLost(int sessionId, int reason) {
    }
}
