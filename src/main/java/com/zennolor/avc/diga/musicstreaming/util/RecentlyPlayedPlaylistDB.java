/*
 * Records played content into a saved playlist under the app's playlist path. Content is skipped
 * if it comes from a source other than DMS, SELF, TuneIn or Airable, if it is a playable folder,
 * or if it repeats the item before it. That previous item is kept in a static field, so every
 * instance shares it until initLastContent clears it.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.queue.PlaylistUtility;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;

public class RecentlyPlayedPlaylistDB {
	/** 保存最大数 */
	public static final int MAX_SONGS = 50;
	
	Context mContext;
	private String mDbName;
	private String mTableName;
	private static Content mLastContent;
	
	public RecentlyPlayedPlaylistDB(Context context) {
		mContext = context;
		// The database name and table "_0" form the SaveLocation that every append writes to.
		mDbName = SaveLocation.getPlaylistPath(mContext) + "/0";
		mTableName = "_0";
	}
	
	public boolean append(Content content) {
		if (content != null) {
			if (!content.isSourceDMS() && !content.isSourceSELF()
					&& !content.isSourceTuneIn() && !content.isSourceAirable()) {
				// 由来がDMS、SELF、TuneIn、Airable以外は保存しない
				return false;
			}
			if (content.isPlayableFolder()) {
				// コンテンツフォルダは保存しない
				return false;
			}
			// Only the item just before is compared, so A, B, A writes three entries while A, A
			// writes one.
			if (mLastContent != null && mLastContent.isSame(content)) {
				// 存在チェック（同じコンテンツが連続しているのか対象）
				return false;
			}
			mLastContent = content;
			// 他はDBに書き込み
			if (content != null) {
				PlaylistUtility.appendContent(new SaveLocation(mTableName, mDbName), content);
				return true;
			}
		}
		return false;
	}
	
	public static void initLastContent() {
		mLastContent = null;
	}
	
}
