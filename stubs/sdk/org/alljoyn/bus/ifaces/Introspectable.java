/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus.ifaces;

import org.alljoyn.bus.annotation.BusInterface;

/** The standard introspection interface; the app only obtains it. */
@BusInterface(name = "org.freedesktop.DBus.Introspectable")
public interface Introspectable {
}
