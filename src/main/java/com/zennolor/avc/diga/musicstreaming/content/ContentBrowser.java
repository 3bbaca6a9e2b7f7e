/*
 * Creates a browser that matches the device type, or a playlist browser for the playlist search
 * type, and passes its results on to a single listener. Each browser gets a handler on the main
 * looper that turns message codes into listener callbacks. Each callback is then posted again to
 * mHandler, so the listener runs on the looper of the thread that built this object. The listener
 * should be set before firstBrowse. firstBrowse tears down any earlier browser before starting a
 * new one. nextBrowse, cancelBrowse and getFolderMusicInfo pass through to the current browser and
 * do nothing when there is none.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 楽曲ブラウザ
 */
public class ContentBrowser {
	// リスナー通知用
	private final Handler	mHandler	= new Handler();
	/**
	 * Read both when posting and inside each posted runnable, so it can be replaced or cleared at
	 * any time; while it is null, results are dropped.
	 */
	private BrowserListener	mBrowserListener;
	/**
	 * The one active browser, replaced on each firstBrowse; null before the first call, after
	 * release, or when the device type has no browser, and then next, cancel and folder-info calls
	 * do nothing.
	 */
	private Browser			mBrowser	= null;

	// -------------------------------------------------------------------
	// 内部関数
	// -------------------------------------------------------------------
	private Browser	create(final Context context, final Device.DeviceType type) {
		// Both Airable types share one implementation; any other type returns null, and
		// firstBrowse then starts nothing and sends no callback.
		if (type == Device.DeviceType.DMS) {
			// DLNAデバイスからのブラウズ
			return new DmsBrowser();
		}
		else if (type == Device.DeviceType.SELF) {
			// タブレット内の楽曲ブラウズ
			return new SelfBrowser(context);
		}
		else if (type == Device.DeviceType.MCU) {
			// オーディオプレイヤーのブラウズ
			return new McuBrowser(context);
		}
		else if (type == Device.DeviceType.TUNEIN) {
			return new TuneInBrowser();
		}
		else if (type == Device.DeviceType.AIRABLE_OTHERS || type == Device.DeviceType.AIRABLE_TIDAL) {
			return new AirableBrowser();
		}

		// 未対応
		return null;
	}

	// -------------------------------------------------------------------
	// 外部公開関数
	// -------------------------------------------------------------------
	/**
	 * @brief リスナーを設定します
	 */
	public void	setBrowserListener(final BrowserListener listener) {
		mBrowserListener = listener;
	}

	/**
	 * @brief リスナーを取得します
	 */
	public BrowserListener	getBrowserListener() {
		return mBrowserListener;
	}

	/**
	 * @brief リスナー起動(UIスレッドで発行する)
	 */
	private final void onContentBrowsed(final int browsedIndex, final int maxIndex, final List<Content> contents) {
		if (mBrowserListener != null) {
			// This is the second hop: the main-looper handler from setHandlerBrowser calls this
			// method, and the listener call is posted again to mHandler, which is bound to the
			// looper of the constructing thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyLog.i(false, TAG,"onContentBrowsed:" + browsedIndex + "," + maxIndex + "," + contents.size());
					// Checked again because the listener may be cleared between posting and
					// running.
					if (mBrowserListener != null) {
						mBrowserListener.onContentBrowsed(browsedIndex, maxIndex, contents);
					}
				}
			});
		}
	}

	private final void onError(final int errno) {
		if (mBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBrowserListener != null) {
						mBrowserListener.onError(errno);
					}
				}
			});
		}
	}
	
	/**
	 * @brief Mcuフォルダ情報取得リスナー起動(UIスレッドで発行する)
	 */
	private final void onGetFolderMusicInfo(final McuErrorGetFolderMusicInfo error, final McuContent content) {
		if (mBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBrowserListener != null) {
						mBrowserListener.onGetFolderMusicInfo(error, content);
					}
				}
			});
		}
	}
	
	/**
	 * @brief 全曲検索の途中経過を通知する
	 */
	private final void	progressContentBrowsed(final int browsedIndex, final int maxIndex, final List<Content> contents) {
		if (mBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyLog.i(false, TAG,"progressContentBrowsed:" + browsedIndex + "," + maxIndex + "," + contents.size());
					if (mBrowserListener != null) {
						mBrowserListener.progressContentBrowsed(browsedIndex, maxIndex, contents);
					}
				}
			});
		}
	}
	
	/**
	 * @brief 全曲検索中断を通知する
	 */
	private final void	searchStopContentBrowsed(final int maxIndex) {
		if (mBrowserListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBrowserListener != null) {
						mBrowserListener.searchStopContentBrowsed(maxIndex);
					}
				}
			});
		}
	}

	/**
	 * Unlike the other relays, this posts even when no listener is set; the listener is checked
	 * only when the runnable runs.
	 */
	private void onDialog(final Entry obj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBrowserListener != null) {
					mBrowserListener.onRequestDialog(obj);
				}
			}
		});
	}
	
	/**
	 * @brief 楽曲ブラウズ開始、リスナはあらかじめセットしておくこと
	 */
	public void	firstBrowse(final Context context, final Device device, final BrowserParameter browserParameter, final Content parentContent) {
		// 前回ブラウズをキャンセルする
		if (mBrowser != null) {
			// Cancel, detach the handler, then release, the same teardown as release(), done first
			// so that only one browser is ever held.
			mBrowser.cancel();
			mBrowser.setHandler(null);
			mBrowser.release();
			mBrowser = null;
		}

		// The playlist search type overrides the device type, so a playlist is browsed the same
		// way whatever the device.
		if (browserParameter.getSearchType() == Browser.SearchType.PLAYLIST)  {
			// プレイリストの中身ブラウザ
			mBrowser	= new PlaylistBrowser(context);
		}
		else {
			mBrowser	= create(context, device.getDeviceType());
		}
		// The handler is set before initialize and first, so results the browser sends at once
		// already have a route to the listener.
		if (mBrowser != null) {
			// ブラウザのハンドラセット
			setHandlerBrowser();

			// ブラウザの初期化
			mBrowser.initialize(device);

			// 開始
			mBrowser.first(browserParameter, parentContent);
		}
	}

	/**
	 * @brief 次の楽曲ブラウズを行う
	 */
	public void	nextBrowse() {
		if (mBrowser != null) {
			mBrowser.next();
		}
	}

	/**
	 * @brief Mcuフォルダ詳細情報取得
	 */
	public void getFolderMusicInfo(Content parentContent) {
		if (mBrowser != null) {
			mBrowser.getFolderMusicInfo(parentContent);
		}
	}

	/**
	 * @brief 楽曲ブラウズを終了させる
	 */
	public void	cancelBrowse() {
		if (mBrowser != null) {
			mBrowser.cancel();
		}
	}

	/**
	 * @brief 削除する
	 */
	public void	release() {
		if (mBrowser != null) {
			mBrowser.cancel();
			mBrowser.setHandler(null);
			mBrowser.release();
			mBrowser	= null;
		}
	}
	
	/**
	 * @brief ダイアログ結果
	 */
	public void dialogResult(String value) {
		// Only the Airable browser takes dialog answers; with any other browser, or with none, the
		// value is dropped.
		if (mBrowser instanceof AirableBrowser) {
			((AirableBrowser)mBrowser).onDialogResult(value);
		}
	}

	/**
	 * @brief ブラウザのハンドラを設定します
	 */
	private void	setHandlerBrowser() {
		// UIスレッドで動作するようにする
		Handler	handler	= new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Codes: 1 is a page of results, 2 to 5 are errors passed on as their own number,
				// 9 is MCU folder info, 10 is search progress, 11 is search stopped and 12 is a
				// dialog request; any other code is ignored.
				if (msg.what == 1) {
					// ブラウズ結果
					int				browsedIndex	= msg.arg1;
					int				maxIndex		= msg.arg2;

					// obj must be an ArrayList of Content; this unchecked cast is why the warning
					// is suppressed.
					ArrayList<Content>	contentList	= (ArrayList<Content>)msg.obj;

					// リスナー起動
					onContentBrowsed(browsedIndex, maxIndex, contentList);
				}
				else if (msg.what == 2) {
					// エラー通知(2)
					onError(2);
				}
				else if (msg.what == 3) {
					// エラー通知(3)
					onError(3);
				}
                else if (msg.what == 4) {
                	// エラー通知(4)
                    onError(4);
                }
                else if (msg.what == 5) {
                	// エラー通知(5)
                    onError(5);
                }
				else if (msg.what == 9) {
					// Mcuフォルダ情報取得結果
					McuErrorGetFolderMusicInfo	mcuErrorGetFolderMusicInfo = McuErrorGetFolderMusicInfo.getMcuErrorGetFolderMusicInfo(msg.arg1);
					// Here arg1 carries the error code, already converted to the enum above, and
					// obj carries the folder's content.
					McuContent	mcuContent = (McuContent) msg.obj;
					
					// リスナー起動
					onGetFolderMusicInfo(mcuErrorGetFolderMusicInfo, mcuContent);
				}
				else if (msg.what == 10) {
					// 全曲検索の途中経過を通知する
					int				browsedIndex	= msg.arg1;
					int				maxIndex		= msg.arg2;
					
					ArrayList<Content>	contentList	= (ArrayList<Content>) msg.obj;
					
					// リスナー起動
					progressContentBrowsed(browsedIndex, maxIndex, contentList);
				}
				else if (msg.what == 11) {
					// 全曲検索中断を通知する
					int	maxIndex = msg.arg2;
					
					// リスナー起動
					searchStopContentBrowsed(maxIndex);
				}
				else if (msg.what == 12 && msg.obj instanceof Entry) {
					// ダイアログ表示要求
					onDialog((Entry)msg.obj);
				}
			}
		};
		// Each firstBrowse builds a fresh handler for the browser it has just created.
		mBrowser.setHandler(handler);
	}

	private final static String TAG = "ContentBrowser";
}
