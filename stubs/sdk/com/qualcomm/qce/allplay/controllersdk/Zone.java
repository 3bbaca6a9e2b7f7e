/*
 * Stand-in for the AllPlay controller SDK's Zone (outside SDK, not available here): a group of speakers playing the
 * same playlist, led by one of them. Its ID is the lead player's ID. A view only: the speaker simulator that stands
 * in for the native library (stubs/host) implements it, and hands out the same instance while the zone lives.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.List;

public abstract class Zone {
    protected Zone() {
    }

    public abstract String getID();

    public abstract String getDisplayName();

    /** The lead player first, then the slaves. */
    public abstract List<Player> getPlayers();

    public abstract List<Player> getSlavePlayers();

    public abstract Player getLeadPlayer();

    public abstract Playlist getPlaylist();

    public abstract PlayerState getPlayerState();

    /** The position in the current item, in milliseconds. */
    public abstract int getPlayerPosition();

    public abstract Error setPlayerPosition(int position);

    public abstract int getVolume();

    public abstract int getMaxVolume();

    public abstract Error setVolume(int volume);

    public abstract boolean isVolumeEnabled();

    public abstract Error play();

    public abstract Error pause();

    public abstract Error stop();

    public abstract Error next();

    /** Restarts the current item when it has played a few seconds, else goes to the previous one. */
    public abstract Error previous();

    /** Always goes to the previous item. */
    public abstract Error forcePrevious();

    /** Replaces the playlist; index is the item that is current in the new list. */
    public abstract Error updatePlaylist(List<MediaItem> items, int index, String userData);
}
