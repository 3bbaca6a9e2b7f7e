/*
 * Media states reported per source, keyed by a small value that repeats across sources, so a state
 * is identified only by value and selector together. Each constant also names a string resource
 * used for display.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.R;

public enum McuMedia {
    /** CD */
    NO_DISC(0, McuSelector.CD, R.string.no_disc),
    CDDA(1, McuSelector.CD, R.string.selector_cd),
    CD_MP3(2, McuSelector.CD, R.string.selector_cd),
    NO_PLAY(3, McuSelector.CD, R.string.no_play),

    /** USB */
    NO_USB(0, McuSelector.USB, R.string.no_device),
    USB(1, McuSelector.USB, R.string.selector_usb),
    I_POD(2, McuSelector.USB, R.string.selector_i_pod),
    NOT_SUPPORTED(3, McuSelector.USB, R.string.not_supported),

    /** MEMORY */
    NO_MEMORY(0, McuSelector.MEMORY, R.string.no_play),
    MEMORY(1, McuSelector.MEMORY, R.string.selector_memory),

    /** OTHERS */
    OTHERS(0, McuSelector.USB, R.string.no_disc);

    private int mValue;
    private McuSelector mSelector;
    private int mId;
    McuMedia(int value, McuSelector selector, int id) {
        this.mValue = value;
        this.mSelector = selector;
        this.mId = id;
    }

    public int getValue() {
        return mValue;
    }

    public String getValueName(Resources resources) {
        return resources.getString(mId);
    }

    public McuSelector getSelector() {
        return mSelector;
    }

    /**
     * Any selector outside CD, USB and MEMORY, null included, returns OTHERS whatever the value.
     * Otherwise the first constant matching both wins, e.g. (2, CD) gives CD_MP3 and (0, USB)
     * gives NO_USB; a pair with no match, such as (2, MEMORY), returns null.
     */
    public static McuMedia getMcuMedia(int value, McuSelector selector) {
        McuMedia insMedia;

        if(selector == McuSelector.CD ||
                selector == McuSelector.USB ||
                selector == McuSelector.MEMORY) {
            // continue
        } else {
            return OTHERS;
        }

        for(McuMedia media : McuMedia.values()) {
            if(media.getValue() == value && media.getSelector() == selector) {
                insMedia = media;
                return insMedia;
            }
        }

        return null;
    }
}
