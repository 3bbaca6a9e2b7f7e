/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/** Prepares the bus daemon; the in-process bus needs none. */
public class DaemonInit {
    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
