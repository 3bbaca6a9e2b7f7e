/*
 * Loads a saved playlist or the recently played list through PlaylistUtil and reports it in one
 * batch from the load callback. first is the only method that does any work, so no paging or
 * cancelling follows.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;

import java.util.Collections;
import java.util.List;

public class PlaylistBrowser extends Browser {

	private Context mContext = null;

	public PlaylistBrowser(Context context) {
		mContext = context;
	}

	@Override
	public void initialize(Device device) {
		setDevice(device);
		return;
	}

	@Override
	public void release() {
		return;
	}

	@Override
	public void first(BrowserParameter param, final Content content) {
		setBrowserParameter(param);

		// Only recently played or playlist content is loaded; null or any other content reports an
		// error without loading.
		if (content == null ||
				!(content.isRecentlyPlayed() || content.isPlaylist())) {
			notifyError();
			return;
		}

		PlaylistUtil.loadPlaylist(mContext, content.getPlaylistId(), new PlaylistUtil.PlaylistUtilLoadCallback() {
			@Override
			public void onLoadPlaylist(List<Content> list) {
				// The count is stored before the list is reversed, and reversing changes only the
				// order, so 5 items give notifyResults(1, 5, 5, list).
				int maxCount = list.size();
				setMaxContentCount(maxCount);

				// Recently played items are shown newest first
				if (content.isRecentlyPlayed()) {
					Collections.reverse(list);
				}

				notifyResults(1, getMaxContentCount(), getMaxContentCount(), list);
			}
		});
	}

	@Override
	public void next() {
	}

	@Override
	public void getFolderMusicInfo(Content content) {
	}

	@Override
	public void cancel() {
	}
}
