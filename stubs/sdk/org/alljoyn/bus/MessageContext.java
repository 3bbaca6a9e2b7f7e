/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Context of the message being delivered (see BusAttachment.getMessageContext). */
public class MessageContext {
    public int sessionId;

    MessageContext(int sessionId) {
        this.sessionId = sessionId;
    }
}
