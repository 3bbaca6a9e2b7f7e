/*
 * Result codes of the folder play command; they carry no explicit value, so ordinal() is their
 * only number, with SUCCESS as 0.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

/**
 * Error code of "SetFolderMusicPlay" command
 */
public enum McuErrorSetFolderMusicPlay {
    SUCCESS,
    FAIL,
    INVALID_SELECTOR,
    INVALID_CONTENT,
    NO_MEMORY,
    CANNOT_PLAY,
    CANNOT_PLAY_IN_RANDOM,
    CANNOT_PLAY_IN_PROGRAM
}
