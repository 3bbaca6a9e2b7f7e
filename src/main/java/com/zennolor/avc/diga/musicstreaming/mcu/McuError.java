/*
 * Result codes for MCU selector and mode operations, each holding a 16-bit numeric code, passed to
 * McuManagerListener callbacks.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

public enum McuError {
    /** SUCCESS */
    SUCCESS(0x0000),
    /** FAILED */
    FAIL(0x0001),
    /** NETWORK_ERROR */
    NETWORK_ERROR(0x0002),
    /** SELECTOR_CHANGE_TIMEOUT_ERROR */
    SELECTOR_CHANGE_TIMEOUT_ERROR(0x0003),
    /** RECORDING **/
    RECORDING(0x0004);

    private int mValue;

    McuError(int value) {
        this.mValue = value;
    }
}
