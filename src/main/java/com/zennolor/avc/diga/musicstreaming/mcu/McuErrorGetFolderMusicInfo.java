/*
 * Result codes of the folder music info request, with a lookup from a numeric index to its
 * constant.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

/**
 * Error code of "GetFolderMusicInfo" command
 */
public enum McuErrorGetFolderMusicInfo {
    SUCCESS(0x0),
    FAIL(0x1),
    INVALID_SELECTOR(0x2),
    INVALID_CONTENT(0x3),
    NO_MEMORY(0x4),
    CANNOT_PLAY(0x5);

    private int mVal;

    McuErrorGetFolderMusicInfo(int value) {
        mVal = value;
    }

    public int getValue() {
        return mVal;
    }

    /**
     * Matches on ordinal rather than mVal; the two coincide because values run 0x0 to 0x5 in
     * declaration order. Any index outside 0 to 5 falls back to FAIL.
     */
    public static McuErrorGetFolderMusicInfo getMcuErrorGetFolderMusicInfo(int idx) {
        for (McuErrorGetFolderMusicInfo err : McuErrorGetFolderMusicInfo.values()) {
            if (err.ordinal() == idx) {
                return err;
            }
        }
        return FAIL;
    }
}
