/*
 * Enumerates the playback states a player reports to listeners.
 */
package com.zennolor.avc.diga.musicstreaming.player;

public enum PlayState {
	INIT,
	PREPARING,
	PLAYING,
	STOP,
	PAUSE,
	PLAY_BUT_CANNOT_RE_TRANSMIT
}
