/*
 * Fetches fresh playback resources again for the DLNA items of a content list, on a background
 * thread. It first marks every DLNA item unplayable and sends one update. It then switches the
 * ControlPoint media server to each item's source as needed and fetches that item's metadata
 * again. An item becomes playable once it has a non-empty resource list. At the end it sends
 * onReBrowsed and restores the media server that was set when reBrowse was called. A volatile flag
 * set by cancel stops the loop between items and also restores the server.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.os.Handler;

import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @brief 楽曲再ブラウザ
 */
public class ContentReBrowser {
	private final static String TAG = "ContentReBrowser";

	// 存在が確認できたUUID, Key
	private static class Acquired {
		private String	mUuid;			// デバイスUUID
		private String	mKey;			// オブジェクトID
		/**
		 * Both values must be non-null, since equals and hashCode call methods on them.
		 */
		public Acquired(String uuid, String key) {
			mUuid = uuid;
			mKey  = key;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Acquired acquired = (Acquired) o;
			if (!mUuid.equals(acquired.mUuid)) return false;
			return mKey.equals(acquired.mKey);
		}

		@Override
		public int hashCode() {
			// Equal pairs, as defined by equals, get equal codes; for example a uuid hash of 1 and
			// a key hash of 2 give 33.
			return mUuid.hashCode() * 31 + mKey.hashCode();
		}
	}

	// 再ブラウズしたデバイスのバックアップ
	private Device mDevice;
	// 再ブラウズをキャンセルさせる
	private volatile boolean  mCancel;

	// 元のControlPointのUUIDを保持
	private String mBackupUUID;

	// リスナー通知用
	private Handler	mHandler	= new Handler();
	/**
	 * Callbacks are posted to mHandler, which is bound to the looper of the thread that built this
	 * object.
	 */
	private ReBrowserListener	mReBrowserListener;

	// -------------------------------------------------------------------
	// 外部公開関数
	// -------------------------------------------------------------------
	/**
	 * @brief リスナーを設定します
	 */
	public void	setReBrowserListener(ReBrowserListener listener) {
		mReBrowserListener = listener;
	}

	/**
	 * @brief リスナーを取得します
	 */
	public ReBrowserListener getBrowserListener() {
		return mReBrowserListener;
	}

	/**
	 * @brief リスナー起動(UIスレッドで発行する)
	 */
	private final void onError(final int errno) {
		if (mReBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mReBrowserListener.onError(errno);
				}
			});
		}
	}

	/**
	 * @brief リスナー起動(UIスレッドで発行する)
	 */
	private final void onReBrowsed() {
		if (mReBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mReBrowserListener.onReBrowsed();
				}
			});
		}
	}

	/**
	 * @brief リスナー起動(UIスレッドで発行する)
	 */
	private final void onUpdateContent() {
		if (mReBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mReBrowserListener.onUpdateContent();
				}
			});
		}
	}

	/**
	 * @brief 再ブラウズ開始、リスナはあらかじめセットしておくこと
	 */
	public void	reBrowse(final List<Content> contents) {
		// Null or empty input completes at once with onReBrowsed and starts no thread.
		if (contents == null || contents.size() <= 0) {
			// リスナー起動
			onReBrowsed();
			return;
		}

		mDevice	= null;
		mCancel = false;
		// Captured on the calling thread before any switch, so the worker can put back the server
		// it found.
		mBackupUUID = ControlPoint.getInstance().getMediaServerUUID();


		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cancelled before any server switch, so there is nothing to restore.
				if (mCancel)	{
					return;
				}

				// 再度ブラウズするまで再生不可にする
				Iterator iterator;
				// First pass: every DLNA item is marked unplayable and the list is refreshed once,
				// before any network call, so items stay unplayable until their resources are
				// fetched again.
				iterator = contents.iterator();
				Content content;

				while (iterator.hasNext()) {
					content = (Content) iterator.next();
					if (content != null && content.isSourceDMS()) {
						// DLNAのみ
						content.setCannotPlay(true);
					}
				}

				onUpdateContent();

				// True until a server switch succeeds; metadata is fetched only while this is
				// false and a device is held.
				boolean disableSetServer = true;

				iterator = contents.iterator();
				while (iterator.hasNext()) {
					// A cancel returns here, so onReBrowsed is not sent; the saved server is
					// set again before returning.
					if (mCancel)	{
						ControlPoint.getInstance().setMediaServer(mBackupUUID);
						return;
					}

					content = (Content) iterator.next();

					if (content == null) {
						continue;
					}

					if (! content.isSourceDMS()) {
						// DLNAのみ
						continue;
					}

					UpnpDevice source = (UpnpDevice) content.getSourceDevice();
					if (source == null) {
						continue;
					}

					// サーバデバイスの変更
					if (!source.compareUUID(mDevice)) {
						boolean res = ControlPoint.getInstance().setMediaServer(source.getUuid());
						if (res) {
							mDevice = source;
							disableSetServer = false;
						} else {
							// 見つからないUUIDの場合は再設定しない
							disableSetServer = true;
							// After a failed switch, items are skipped until a later switch
							// succeeds.
							mDevice = null;
						}
					}

					if (!disableSetServer && mDevice != null) {

						// ここでmDeviceが空の場合は次のループでサーバデバイス設定されるまでループさせてもらう

						String oName = content.getContentId();

						// 再取得
						ControlPoint.ContentMetaData metaData = ControlPoint.getInstance().actionBrowseMetadata(oName);

						// Missing metadata, browse data or resource list leaves the item
						// unplayable and moves on to the next one.
						if (metaData == null) {
							continue;
						}

						BrowseData baseData = metaData.getBrowseData();

						if (baseData == null) {
							continue;
						}

						content.setArtworkUri(baseData.getArt());
						content.setArtworkUriForList(baseData.getArtUriForList());

						// Res
						List<BrowseResData> resdata = baseData.getResData();
						if (resdata == null) {
							continue;
						}

						ArrayList<ContentRes> resList = new ArrayList<>();

						for (BrowseResData res : resdata) {
							// The parsed duration is multiplied by 1000 as a long.
							long duration = Util.changeDurationToLong(res.getDuration()) * 1000L;
							ContentRes r = new ContentRes(duration, res.getProtocolInfo(),
									res.getBitrate(), res.getSampleFrequency(),res.getBitsPerSample(),
									res.getUrl());
							resList.add(r);
						}

						// Only a non-empty resource list makes the item playable again, with one
						// update notice for each item restored.
						if (resList.size() > 0) {
							content.setResList(resList);
							content.setCannotPlay(false);
							onUpdateContent();
						}
					}
				}

				// リスナー起動
				onReBrowsed();

				// 元のデバイスを再セット
				ControlPoint.getInstance().setMediaServer(mBackupUUID);
			}
		}).start();
	}

	/**
	 * @brief キャンセルする
	 */
	public void cancel() {
		// Only sets the flag; the worker sees it at its start or before the next item, so the item
		// in progress finishes first.
		mCancel = true;
	}
}
