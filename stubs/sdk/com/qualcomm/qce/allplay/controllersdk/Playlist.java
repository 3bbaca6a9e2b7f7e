/*
 * Stand-in for the AllPlay controller SDK's Playlist (outside SDK, not available here): the playlist of one zone. A
 * view only: the speaker simulator that stands in for the native library (stubs/host) implements it.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.List;

public abstract class Playlist {
    protected Playlist() {
    }

    public abstract Zone getZone();

    /** True unless another controller or source wrote the playlist. */
    public abstract boolean isMine();

    public abstract int size();

    public abstract MediaItem getCurrentItem();

    public abstract int getIndexPlaying();

    public abstract Error playAtIndex(int index);

    public abstract Error clear();

    public abstract LoopMode getLoopMode();

    public abstract Error setLoopMode(LoopMode loopMode);

    public abstract ShuffleMode getShuffleMode();

    public abstract Error setShuffleMode(ShuffleMode shuffleMode);

    /**
     * Replaces the playlist and plays it from item index at position (ms) with the given modes. What the boolean
     * selects is not known from the app, which always passes false; it is ignored.
     */
    public abstract Error playMediaItemList(List<MediaItem> items, int index, int position, boolean flag,
            LoopMode loopMode, ShuffleMode shuffleMode, String userData);
}
