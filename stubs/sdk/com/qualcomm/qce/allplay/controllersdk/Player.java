/*
 * Stand-in for the AllPlay controller SDK's Player (outside SDK, not available here): one speaker as the app sees
 * it.
 * A view only: the speaker simulator that stands in for the native library (stubs/host) implements it, and hands
 * out
 * the same instance for a speaker every time.
 */
package com.qualcomm.qce.allplay.controllersdk;

public abstract class Player {
    protected Player() {
    }

    public abstract String getID();

    public abstract String getDisplayName();

    public abstract int getVolume();

    public abstract int getMaxVolume();

    /** Sets the speaker's own volume, clamped to 0..getMaxVolume(). */
    public abstract Error setVolume(int volume);
}
