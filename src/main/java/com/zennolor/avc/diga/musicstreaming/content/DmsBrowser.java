/*
 * Browses a UPnP media server through the ControlPoint singleton, on a worker thread started by
 * first. It either pages through one folder or searches every folder below it. Paged browsing
 * calls browse until it reports the end, sending each page with code 1 and finishing with an empty
 * list. The full search recurses depth-first into subfolders and filters items by title, artist or
 * album. It sends each page's matches with code 10, then ends with code 1, or with 11 if
 * cancelled; these are codes ContentBrowser's handler dispatches on. mHistory holds the folder
 * path that is stamped onto every converted item.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * @brief 楽曲ブラウザ
 */
public class DmsBrowser extends Browser {
	/**
	 * Becomes true after the first successful page, so the end test in browse and next applies
	 * only once a total is known.
	 */
	private boolean mOneSearch;
	/**
	 * Written by cancel on the caller's thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean	mCancel;
	/**
	 * Comma-separated chain of folder IDs from the root, for example 0,12,34; it is written in
	 * first and during the recursive search.
	 */
	private String	mHistory;

	// -------------------------------------------------------------------
	// コンストラクタ
	// -------------------------------------------------------------------
	/**
	 * @brief コンストラクタ
	 */
	public DmsBrowser() {
		mOneSearch	= false;
		mCancel		= false;
	}

	// -------------------------------------------------------------------
	// 内部関数
	// -------------------------------------------------------------------
	/**
	 * @brief ブラウザの初期化、接続されているミュージックサーバーをセット
	 */
	@Override
	public void initialize(Device device) {
		setDevice(device);
		// The device must be a UpnpDevice; the ControlPoint media server is switched to it, and
		// every later ControlPoint browse then goes to it.
		ControlPoint.getInstance().setMediaServer(((UpnpDevice)device).getUuid());
	}

	/**
	 * @brief ブラウズ処理を中断する
	 */
	private void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	/**
	 * @brief 頭出しブラウザ
	 * @return 0:続きあり 1:終了 -1:エラー
	 */
	private		int	browse(final String objectId) {
		// Worked case: total 25 with pages of 10. Start 0 gives next 10 and returns 0; start 10
		// gives 20; start 20 returns 5 items, gives next 25 and still returns 0 because 20 < 25.
		// Start 25 then sends the final empty list and returns 1.
		if (mCancel) return 1;

		int start = getStartIndex();
		if (mOneSearch && start >= getMaxContentCount()) {
			// これ以上のデータはない場合は空リストを投げて終了させる
			ArrayList<Content> list = new ArrayList<Content>();
			// リスナー起動
			notifyResults(1, start, getMaxContentCount(), list);
			return 1;
		}

		// ブラウザ
		ArrayList<BrowseData> list = ControlPoint.getInstance().actionBrowse(objectId, start);
		if (list != null) {
			mOneSearch	= true;
			// Read from ControlPoint right after the call, since it reports the counts of the most
			// recent browse.
			int total = ControlPoint.getInstance().getBrowseTotalMatches();
			setMaxContentCount(total);
			
			List<Content> content = changeBrowseDataToContent(list);
			int	numberReturned = ControlPoint.getInstance().getBrowseNumberReturned();
			// A server that returns nothing more has given all it will, whatever total it reports.
			if (numberReturned == 0) {
				// For example, at start 20 with nothing returned the max becomes 20, and the
				// return test 20 < 20 ends the loop.
				setMaxContentCount(start);
			}
			int next = start + numberReturned;
			setStartIndex(next);
			
			// リスナー起動
			notifyResults(1, next, getMaxContentCount(), content);
		}
		else {
			// Httpのエラー
			notifyError();
			return -1;
		}
		// 取得前の開始位置で判定する(最後は空リスト通知で終了する)
		return start < getMaxContentCount() ? 0 : 1;
	}
	
	/**
	 * @brief 全曲検索実体処理
	 * @return 0:中断 1:終了
	 */
	private		int searchBrowse_exec(final String objectId, String searchStr) {
		// Pages through one folder and recurses into each subfolder as it meets it. Non-folder
		// items whose title, artist or album contains the search string, ignoring case, are
		// collected page by page. Returns 0 on cancel and 1 when the folder is exhausted or empty.
		int startIndex	= 0;
		int numberReturned;
		int totalMatches;
		List<Content> content;
		ArrayList<Content> contentMatch;
		
		do {
			// 曲リストを取得する
			if (mCancel) return 0;
			ArrayList<BrowseData> list = ControlPoint.getInstance().actionBrowse(objectId, startIndex);
			// Kept in locals before any recursion, because a nested browse changes what
			// ControlPoint reports.
			totalMatches	= ControlPoint.getInstance().getBrowseTotalMatches();	// フォルダの子供の数
			numberReturned	= ControlPoint.getInstance().getBrowseNumberReturned();	// このブラウズの応答で返された子供の数
			
			if (numberReturned == 0 || totalMatches == 0) {
				return 1;
			}
			if (list != null) {
				content		= changeBrowseDataToContent(list);
				contentMatch = new ArrayList<Content>();
				for ( int i = 0; i < content.size(); i++) {
					if (mCancel) return 0;	// 抜ける
					Content wkContent	= content.get(i);
					String title		= wkContent.getTitle();
					String objectID		= wkContent.getContentId();
					String artist		= wkContent.getArtist();
					String album		= wkContent.getAlbum();
					boolean isFolder	= wkContent.isFolder();
					if (isFolder) {
						// While recursing, mHistory is set to the subfolder's path, so items
						// converted inside carry the deeper history; afterwards it is reset to the
						// parent's path. A zero result from the nested call is not checked here,
						// but the cancel test on the next item ends this level too.
						mHistory = wkContent.getFolderHistory() + "," + objectID;
						searchBrowse_exec(objectID, searchStr);
						mHistory = wkContent.getFolderHistory();
					}
					else if (	(isEmpty(title)  == false && isFolder == false && title.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH)))
							||	(isEmpty(artist) == false && artist.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH)))
							||	(isEmpty(album)  == false && album.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH))) ) {
						contentMatch.add(wkContent);
					}
				}
				// The max count grows by each page's matches and is sent with code 10, so it
				// counts matches found so far rather than folder sizes.
				setMaxContentCount(getMaxContentCount() + contentMatch.size());
				// 途中経過の通知
				notifyResults(10, 0, getMaxContentCount(), contentMatch);
			}
			
			// A page whose list is null but which reports items still moves the start index on,
			// skipping that page.
			startIndex	+= numberReturned;
		} while(startIndex < totalMatches);

		return 1;
	}

	/**
	 * @brief 全曲検索ブラウザ
	 */
	private		int	searchBrowse(final String objectId, String searchStr) {
		// Exactly one terminal notice is sent: code 11 with the current count on cancel, or code 1
		// with an empty list on completion.
		if (mCancel) {
			// 中断が指示された時
			ArrayList<Content> list = new ArrayList<Content>();
			// リスナー起動
			notifySearchStop(11, getMaxContentCount(), getMaxContentCount(), list);
			return 1;
		}

		// ブラウザ
		if (1 == searchBrowse_exec(objectId, searchStr)) {
			// 終わり
			// リスナー起動
			ArrayList<Content> list = new ArrayList<Content>();
			notifyResults(1, getMaxContentCount(), getMaxContentCount(), list);
		} else {
			// 中断が指示された時
			// リスナー起動
			ArrayList<Content> list = new ArrayList<Content>();
			notifySearchStop(11, getMaxContentCount(), getMaxContentCount(), list);
		}
		return 1;
	}

	private boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @brief 楽曲ブラウズ開始、リスナはあらかじめセットしておくこと
	 */
	@Override
	public void	first(final BrowserParameter browserParameter, Content parentContent) {
		setBrowserParameter(browserParameter);
		setCancel(false);
		final String key = getBrowserParameter().getKey();

		// An empty key leaves mHistory as it was.
		if (!TextUtils.isEmpty(key)) {
			// ルートの場合は履歴を初期化する
			if ("0".equals(key)) {
				mHistory = "0";
			}
			else {
				mHistory = parentContent.getFolderHistory() + "," + key;
			}
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the caller's thread; the paged loop keeps calling browse until it
				// returns 1 for the end or -1 for an error.
				if (browserParameter.getSearchType() == SearchType.SEARCH_ALL) {
					String searchStr = browserParameter.getSearchStr();
					// 全曲検索
					searchBrowse(key, searchStr);
				} else {
					int result;
					// 順次取得
					while(true) {
						result = browse(key);
						if (result != 0) {
							break;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * @brief 次の検索
	 */
	@Override
	public void next() {
		// Fetches nothing, since the worker in first already loops through every page; this only
		// repeats the final empty-list notice once all items have been fetched.
		if (mCancel) return;
		int start = getStartIndex();
		if (mOneSearch && start >= getMaxContentCount()) {
			// これ以上のデータはない場合は空リストを投げて終了させる
			ArrayList<Content> list = new ArrayList<Content>();
			// リスナー起動
			notifyResults(1, start, getMaxContentCount(), list);
		}
	}

	/**
	 * @brief ブラウズを終了させる
	 */
	@Override
	public void cancel() {
		setCancel(true);
	}

	/**
	 * @brief 開放する
	 */
	@Override
	public void	release() {
	}

	/**
	 *@brief Mcuフォルダ詳細情報取得
	 */
	@Override
	public void getFolderMusicInfo(Content parentContent) {
		// サポートなし
	}
	
	/**
	 * @brief BrowseDataリストをContent型リストに変換する
	 */
	private		List<Content>	changeBrowseDataToContent(final List<BrowseData> list) {
		List<Content> content	= new ArrayList<Content>();
		Iterator<BrowseData> iterator;
		iterator	= list.iterator();
		BrowseData  data;

		Device device = getDevice();
		// Needs initialize to have set the device first.
		boolean isDiga = device.isDiga();

		// Every item of one page shares the folder path current at conversion.
		String history = mHistory;

		while (iterator.hasNext()) {
			data = (BrowseData) iterator.next();

			Content cnt = new Content();
			cnt.setSourceDevice(device);
			cnt.setContentId(data.getId());
			cnt.setParentId(data.getParentId());
			cnt.setAlbum(data.getAlbum());
			cnt.setArtist(data.getArtist());
			cnt.setTitle(data.getName());
			// An item is a folder when its item flag is false.
			cnt.setIsFolder(!data.getItemFlag());
			cnt.setArtworkUri(data.getArt());
			cnt.setArtworkUriForList(data.getArtUriForList());
			cnt.setFolderHistory(history);
			
			if (isDiga) {
				cnt.setSourceCodeDiga();
			} else {
				cnt.setSourceCodeNone();
			}

			// 再生リソースの変換
			ArrayList<ContentRes>	resList	= new ArrayList<ContentRes>();

			List<BrowseResData> resdata = data.getResData();

			for (BrowseResData res : resdata) {
				ContentRes r;
				r	= new ContentRes(Util.changeDurationToLong(res.getDuration()) * 1000, res.getProtocolInfo(),
										res.getBitrate(), res.getSampleFrequency(), res.getBitsPerSample(),res.getUrl());
				resList.add(r);
			}
			cnt.setResList(resList);
			if (resList.size() > 0) {
				// The item's high-res flag comes from its first resource only.
				cnt.setHighRes(resList.get(0).isHighRes());
			}

			content.add(cnt);
		}
		return (content);
	}
}
