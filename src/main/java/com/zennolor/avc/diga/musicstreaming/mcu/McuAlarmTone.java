/*
 * Maps each alarm source the MCU knows to its one-byte protocol code, a display label built from a
 * string resource plus a suffix, and a list position. Positions 0 to 6 cover only the six presets
 * and the buzzer, while all the plain sources carry -1. Static lookups convert between code, label
 * and position by scanning values() in declaration order and returning the first match.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.R;

public enum McuAlarmTone {
    /** CD */
    CD(0x00, R.string.selector_cd,""     			          ,-1),
    /** USB */
    USB(0x01, R.string.selector_usb,""                        ,-1),
    /** FM */
    FM(0x02, R.string.selector_fm,""                          ,-1),
    /** AM */
    AM(0x03, R.string.selector_am,""                          ,-1),
    /** DAB */
    DAB(0x04, R.string.selector_dab,""                        ,-1),
    /** AUX */
    AUX(0x05, R.string.aux,""                                 ,-1),
    /** BLUETOOTH */
    BLUETOOTH(0x06, R.string.bluetooth,""                 	  ,-1),
    /** NETWORK */
    NETWORK(0x07, R.string.selector_network,""                ,-1),
    /** PC */
    USB_DAC(0x08, R.string.selector_pc,""                     ,-1),
    /** PRESET 1 */
    PRESET_1(0x09, R.string.preset," 1",0),
    /** PRESET 2 */
    PRESET_2(0x0A, R.string.preset," 2",1),
    /** PRESET 3 */
    PRESET_3(0x0B, R.string.preset," 3",2),
    /** PRESET 4 */
    PRESET_4(0x0C, R.string.preset," 4",3),
    /** PRESET 5 */
    PRESET_5(0x0D, R.string.preset," 5",4),
    /** PRESET 6 */
    PRESET_6(0x0E, R.string.preset," 6",5),
    /** BUZZER */
    BUZZER(0xFF, R.string.buzzer,""                           ,6);

    /**
     * Code exchanged with the MCU, e.g. 0x0B for PRESET_3 and 0xFF for BUZZER.
     */
    private int mValue;
    private int mStringId;
    private String mAppendString;
    /**
     * Index in the selectable alarm-tone list; -1 marks a source that has no slot there.
     */
    private int mPosition;

    McuAlarmTone(int value, int stringId,String appendString,int position) {
        this.mValue = value;
        this.mStringId = stringId;
        this.mAppendString = appendString;
        this.mPosition = position;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Concatenates the localized label with the suffix, so PRESET_3 yields the preset string
     * followed by " 3", while sources with an empty suffix get the bare label.
     */
    public String getName(Resources resources) {
        return resources.getString(mStringId) + mAppendString;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * A code that matches no constant yields an empty string rather than null.
     */
    public static String toName(Resources r, int value) {
        for (McuAlarmTone tone : McuAlarmTone.values()) {
            if (tone.getValue() == value) {
                return tone.getName(r);
            }
        }
        return "";
    }

    /**
     * A code with no match returns 0, the same position as PRESET_1; a source code such as 0x00
     * returns -1.
     */
    public static int toPosition(int value) {
        for (McuAlarmTone tone : McuAlarmTone.values()) {
            if (tone.getValue() == value) {
                return tone.getPosition();
            }
        }
        return 0;
    }

    /**
     * Nine sources share position -1, so toValue(-1) returns 0x00 from CD, the first one declared;
     * an unmatched position also returns 0.
     */
    public static int toValue(int position) {
        for (McuAlarmTone tone : McuAlarmTone.values()) {
            if (tone.getPosition() == position) {
                return tone.getValue();
            }
        }
        return 0;
    }

    /**
     * Same scan as toValue but returns the constant itself, or null when no position matches, e.g.
     * 7.
     */
    public static McuAlarmTone toMcuAlarmTone(int position) {
        for (McuAlarmTone tone : McuAlarmTone.values()) {
            if (tone.getPosition() == position) {
                return tone;
            }
        }
        return null;
    }
}
