/*
 * Two transfer modes for the MCU, normal and re-transmit, each with its numeric code.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

public enum McuMode {
    /** NORMAL */
    NORMAL(0x0),
    /** RE_TRANSMIT */
    RE_TRANSMIT(0x1);

    private int value;

    McuMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
