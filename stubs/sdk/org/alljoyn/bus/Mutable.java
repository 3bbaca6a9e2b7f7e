/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus.
 */
package org.alljoyn.bus;

/** Holders for values a bus call writes back. */
public class Mutable {
    public static class IntegerValue {
        public int value;

        public IntegerValue() {
        }

        public IntegerValue(int value) {
            this.value = value;
        }
    }
}
