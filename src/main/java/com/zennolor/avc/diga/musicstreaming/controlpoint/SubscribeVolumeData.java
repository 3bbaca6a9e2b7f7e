/*
 * Pair of a volume level and a mute flag, fixed once set by the public constructor, with no
 * setters.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class SubscribeVolumeData {

    private int mVolume;
    private boolean mIsMute;

    /**
     * Reachable only inside the class; it would leave volume 0 and mute false.
     */
    private SubscribeVolumeData() {
    }

    public SubscribeVolumeData(int volume, boolean isMute) {
        mVolume = volume;
        mIsMute = isMute;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isMute() {
        return mIsMute;
    }

    /**
     * Equal only when both volume and mute flag match; hashCode returns 0 for every instance,
     * which keeps equal objects' hashes equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof SubscribeVolumeData)) {
            return false;
        }

        if (mVolume != ((SubscribeVolumeData) object).mVolume) {
            return false;
        }

        if (mIsMute != ((SubscribeVolumeData) object).mIsMute) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // 未実装
        return 0;
    }
}
