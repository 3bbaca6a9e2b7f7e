package com.zennolor.avc.diga.musicstreaming.player;

import java.util.EventListener;

/**
 * result arrives as a PlaybackError. The 0, 1 and 2 codes below are the ordinals of OK, NG and
 * ERROR.
 */
public interface PlaybackEqListener extends EventListener {

	/**
	 * @param result 0:成功 1:失敗 2:エラー
	 */
	public void onEqChangedVolume(PlaybackError result,
			boolean isGetOrSet, int vol, int volMax, int volStep);

	/**
	 * @param result 0:成功 1:失敗 2:エラー
	 */
	public void onEqChangedEq(PlaybackError result, boolean isGetOrSet, int bass,
							  int middle, int treble);

	/**
	 * @param result 0:成功 1:失敗 2:エラー
	 */
	public void onEqPlaybackError(PlaybackError result);
}
