/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Told on the attachment's thread about advertised names matching a prefix given to findAdvertisedName. */
public class BusListener {
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }
}
