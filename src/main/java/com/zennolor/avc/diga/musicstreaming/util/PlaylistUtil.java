/*
 * Saves, updates, lists and deletes user playlists kept as files in the playlist directory: an
 * index file named "playlists" holds one Content entry per playlist, and each playlist's tracks
 * sit in a file named by its numeric ID, with an optional JPEG artwork beside it. Saving is a
 * chain of asynchronous PlaylistUtility calls: load the index, write the track list, build the
 * artwork on a worker thread, write the index on the main thread, then rename both ".tmp" files
 * into place. Each step reads the static fields set by the public entry method. Starting another
 * sequence replaces that state under the callbacks still pending. Results come back through the
 * save or delete callback; the mIsDeleteSeq flag picks which one.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.queue.PlaylistUtility;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * プレイリスト操作用ラッパークラス
 */
public class PlaylistUtil {

	private static final String TAG = "PlaylistUtil";

	/**
	 * Context, track list, loaded index and target playlist of the sequence in flight; the public
	 * entry methods reset them and the chained callbacks read them.
	 */
	private static Context mContext = null;
	private static List<Content> mContentList = null;
	private static List<Content> mPlaylists = null;
	private static Content mPlaylist = null;

	/**
	 * Playlist ID whose track file holds the recently played list; deleteAllRecentlyPlayed removes
	 * the file named by this value.
	 */
	public static final int RECENTLY_PLAYED_PLAYLIST_ID = 0;
	/**
	 * Position of the target playlist in mPlaylists; -1 on the add path, set by the update lookup.
	 * Artwork replacement in saveArtworkUriForList runs only when it is 0 or more.
	 */
	private static int mPlaylistsIndex = 0;
	/**
	 * True only on the add path, so the stored "PlayListId" counter advances only after a new
	 * playlist is fully saved.
	 */
	private static boolean mPlaylistIdUpdate = false;
	/**
	 * True when deletePlaylist() was reached from the public delete method; false when an update
	 * with an empty track list fell through to deletion. It routes the result to mDeleteCallback
	 * or mSaveCallback.
	 */
	private static boolean mIsDeleteSeq = false;

	/**
	 * Index size at which isSaveLimitPlaylists reports false.
	 */
	public static final int PLAYLISTS_MAX = 50;

	/**
	 * Name of the index file and of its SaveLocation.
	 */
	private static String PLAY_LISTS_NAME = "playlists";

	/**
	 * Kept after each save so the step-3 callbacks can find the ".tmp" files to rename.
	 */
	private static SaveLocation mPlaylistsSaveLocation = null;
	private static SaveLocation mContentListSaveLocation = null;

	/**
	 * Receives the result of either savePlaylist overload, including updates that end in deletion.
	 */
	public static interface PlaylistUtilSaveCallback {
		void onSavePlaylist(boolean ret);
	}
	private static PlaylistUtilSaveCallback mSaveCallback = null;

	/**
	 * Receives a copy of the index; empty when there is no context or no file.
	 */
	public static interface PlaylistUtilGetCallback {
		void onGetPlaylists(List<Content> playlists);
	}

	/**
	 * Receives a playlist's tracks, never null.
	 */
	public static interface PlaylistUtilLoadCallback {
		void onLoadPlaylist(List<Content> contentList);
	}

	/**
	 * Receives whether deletePlaylist(Context, ...) finished.
	 */
	public static interface PlaylistUtilDeleteCallback {
		void onDeletePlaylist(boolean ret);
	}
	private static PlaylistUtilDeleteCallback mDeleteCallback = null;

	/**
	 * Receives true while fewer than PLAYLISTS_MAX playlists exist.
	 */
	public static interface PlaylistUtilIsSaveLimitPlaylists {
		void onIsSaveLimitPlaylists(boolean status);
	}

	/* プレイリスト一覧追加 ロードコールバック STEP1 ここから */
	private static PlaylistUtility.PlaylistWaitProcessCallback mPwpCallbackStep1
			= new PlaylistUtility.PlaylistWaitProcessCallback() {
		// Add path, after the index loads: the new playlist takes the next ID from the
		// "PlayListId" preference, which starts at 1 when unset. The counter itself is raised only
		// in step 3.
		public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
			// プレイリストIDを設定が取得し、プレイリストのIDを設定する
			int playlistId = Preferences.getIntPreference(mContext, "PlayListId", 1);
			mPlaylist.setPlaylistId(playlistId);
			// ロードしたプレイリスト一覧をセットし、追加したプレイリストをリストに追加
			mPlaylists = playlists;
            // A missing index (first playlist ever) starts as an empty list.
            if (mPlaylists == null) {
                mPlaylists = new ArrayList<Content>();
            }
			// The same object as mPlaylist is added, so the artwork path set on mPlaylist later is
			// also the one the index is saved with.
			mPlaylists.add(mPlaylist);

			// 再生リスト保存開始
			saveContentList();
		}

        @Override
        public void onSavedPlaylist(boolean b, SaveLocation saveLocation) {
            // ここにはこない
        }
	};

	/**
	 * プレイリスト一覧へ追加
	 * シーケンス
	 * ・プレイリスト一覧をロード
	 * ・プレイリストIDを取得し、プレイリストにセット
	 * ・一覧にプレイリストを追加
	 * ・プレイリストIDのファイル名で、再生リストを保存
	 * ・IDが内包された、アートワークして使う画像を保存
	 * ・アートワークのファイルパスをプレイリストにセットし、一覧を保存
	 */
	/* ここまで */

	/* 再生リスト保存コールバック STEP2 ここから */
	private static PlaylistUtility.PlaylistWaitProcessCallback mPwpCallbackStep2
			= new PlaylistUtility.PlaylistWaitProcessCallback() {
		@Override
		public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
			// ここにはこない
		}

		@Override
		public void onSavedPlaylist(boolean ret, SaveLocation saveLocation) {
			// A failed track-file write ends the sequence here; no artwork or index is written.
			if (!ret) {
				if (mSaveCallback != null) {
					mSaveCallback.onSavePlaylist(false);
				}
				return;
			}

			// Track file written; next comes the artwork, which needs mContentList's first entry.
			saveArtworkUriForList();
		}

	};
	/* ここまで */

	private static void runSaveCallback(boolean isSaveSuccess) {
		// Posts the result to the main thread, because saveArtworkUriForList calls this from its
		// worker thread.
		Handler handler = new Handler(Looper.getMainLooper());
		final boolean ret = isSaveSuccess;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mSaveCallback != null) {
					mSaveCallback.onSavePlaylist(ret);
				}
			}
		});
	}

	private static void saveBitmap(Bitmap bitmap) {
		try {
			String dirPath = SaveLocation.getPlaylistPath(mContext);
			// File name is the playlist ID, "_" and the last five digits of the current
			// millisecond time. With ID 7 and a time ending in ...98765 the name is "7_98765.jpg",
			// so a new image gets a new name rather than overwriting the old one.
			String artworkPrifix = String.valueOf(mPlaylist.getPlaylistId()) + "_";
			String unixtime = String.valueOf(new Date().getTime());

			// The five-zero default is kept only if the time string has five or fewer digits.
			String last5 = "00000";
			if (!TextUtils.isEmpty(unixtime) && unixtime.length() > 5) {
				last5 = unixtime.substring(unixtime.length() - 5);
			}
			String fileName = artworkPrifix + last5 + ".jpg";
			File file = new File(dirPath, fileName);
			FileOutputStream out = new FileOutputStream(file);
			// Written at full JPEG quality; the stream is closed before the result is checked so a
			// failed file can be deleted.
			boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			if (!isCompressed) {
				file.delete();
				return;
			}

			// The artwork path is set only after a successful write; on any failure mPlaylist
			// keeps its previous path.
			String uri = file.getPath();
			mPlaylist.setArtworkUriForList(uri);
		} catch (Exception e) {
			Log.e("Error", "" + e.toString());
		}
	}

	private static void saveArtworkUriForList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the image may be decoded from a local URI or
				// downloaded. Missing state or an empty track list reports failure.
				if (mContext == null || mPlaylists == null || mPlaylist == null
						|| mContentList == null || mContentList.size() <= 0) {
					if (mSaveCallback != null) {
						runSaveCallback(false);
					}
					return;
				}

				// The first track supplies the artwork.
				Content baseContent = mContentList.get(0);

				Bitmap bitmap = null;

				// Local tracks are decoded from their URI and network-source tracks downloaded
				// from their artwork URL, both at 200x200. Other sources leave bitmap null.
				if (baseContent.isSourceSELF()) {
					if (baseContent.getUri() != null) {
						bitmap = Util.getBitmapFromUriForPlaylist(mContext, baseContent.getUri(), 200, 200);
					}
				} else if (baseContent.isSourceDMS() || baseContent.isSourceTuneIn() || baseContent.isSourceAirable()) {
					String url = baseContent.getArtworkUriForList();
					if (!TextUtils.isEmpty(url)) {
						bitmap = Util.getBitmapFromURL(url, 200, 200);
					}
				}

				// Comparing the path before and after saveBitmap tells whether a new file was
				// written. Only then, and only on the update path, is the index entry's old image
				// deleted and its path replaced.
				if (bitmap != null) {
					String previousUri = mPlaylist.getArtworkUriForList();
					saveBitmap(bitmap);
					// 既存のファイルを削除
					if (mPlaylistsIndex >= 0 && !TextUtils.equals(previousUri, mPlaylist.getArtworkUriForList())) {
						String deletePath = mPlaylists.get(mPlaylistsIndex).getArtworkUriForList();
						if (!TextUtils.isEmpty(deletePath)) {
							File file = new File(deletePath);
							if (!file.delete()) {
								MyLog.e(false, TAG, "saveArtworkUriForList delete error : " +  file.getPath());
							}
						}
						// アートワークを設定
						mPlaylists.get(mPlaylistsIndex).setArtworkUriForList(mPlaylist.getArtworkUriForList());
					}

					// The bitmap is no longer needed once written.
					bitmap.recycle();
				} else {
					// Update path with no usable image: the old artwork file is deleted and the
					// index entry's artwork path is cleared. On the add path nothing changes.
					if (mPlaylistsIndex >= 0){
						// 既存のファイルを削除
						String deletePath = mPlaylists.get(mPlaylistsIndex).getArtworkUriForList();
						if (!TextUtils.isEmpty(deletePath)) {
							File file = new File(deletePath);
							if (!file.delete()) {
								MyLog.e(false, TAG, "saveArtworkUriForList delete error : " +  deletePath);
							}
						}
						// 空をセット
						mPlaylists.get(mPlaylistsIndex).setArtworkUriForList(null);
					}
				}

				// The index is saved from the main thread, after the artwork path is settled.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// コンテンツリスト内の処理を抜ける
						// ここからはUIレイヤ側の処理
						savePlaylists();
					}
				});

			}
		}).start();
	}

	private static void savePlaylists() {
		if (mContext == null || mPlaylists == null || mPlaylist == null) {
			if (mSaveCallback != null) {
				mSaveCallback.onSavePlaylist(false);
			}
			return;
		}

		// The index is written to "playlists.tmp" and renamed in step 3, so the existing index
		// stays in place until the write succeeds.
		String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + PLAY_LISTS_NAME;
		filePath += ".tmp";
		mPlaylistsSaveLocation = new SaveLocation(PLAY_LISTS_NAME, filePath);

		PlaylistUtility.resetSaveThreadCount();
		PlaylistUtility.savePlaylist(mPlaylistsSaveLocation, mPlaylists, mPwpCallbackStep3);
	}

	private static void saveContentList() {
		if (mContext == null || mPlaylists == null || mPlaylist == null || mContentList == null) {
			if (mSaveCallback != null) {
				mSaveCallback.onSavePlaylist(false);
			}
			return;
		}

		// The track list is written to "<id>.tmp" under the name "<id>", and step 3 renames it.
		String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + mPlaylist.getPlaylistId();
		filePath += ".tmp";
		mContentListSaveLocation = new SaveLocation(String.valueOf(mPlaylist.getPlaylistId()), filePath);
		PlaylistUtility.resetSaveThreadCount();
		PlaylistUtility.savePlaylist(mContentListSaveLocation, mContentList, mPwpCallbackStep2);
	}

	/* プレイリスト一覧追加 保存コールバック STEP3 ここから */
	private static PlaylistUtility.PlaylistWaitProcessCallback mPwpCallbackStep3
			= new PlaylistUtility.PlaylistWaitProcessCallback() {
		@Override
		public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
			// ここにはこない
		}

		@Override
		public void onSavedPlaylist(boolean ret, SaveLocation saveLocation) {
			// On success the index is renamed first, then the track file; either failed rename
			// reports false and stops. A failed "-journal" delete is only logged.
			if(ret && mContext != null) {
				File file = new File(mPlaylistsSaveLocation.getPath());
				if (!new File(file.getPath() + "-journal").delete()) {
					MyLog.e(false, TAG, "delete error playlists journal");
				}

				File newFile = new File(SaveLocation.getPlaylistPath(mContext) + "/" + mPlaylistsSaveLocation.getName());
				boolean isOk = file.renameTo(newFile);
				if (!isOk) {
					ret = false;
					if (mSaveCallback != null) {
						mSaveCallback.onSavePlaylist(ret);
					}
					return;
				} else {
					file = new File(mContentListSaveLocation.getPath());
					if (!new File(file.getPath() + "-journal").delete()) {
						MyLog.e(false, TAG, "delete error content list journal");
					}
					newFile = new File(SaveLocation.getPlaylistPath(mContext) + "/" + mContentListSaveLocation.getName());
					isOk = file.renameTo(newFile);
					if (!isOk) {
						ret = false;
						if (mSaveCallback != null) {
							mSaveCallback.onSavePlaylist(ret);
						}
						return;
					}
				}
				// Add path only: raises the counter past the ID just used, e.g. 4 becomes 5.
				if (mPlaylistIdUpdate) {
					// プレイリストIDを設定取得、プレイリストのIDへ加算
					int playlistId = Preferences.getIntPreference(mContext, "PlayListId", 1);
					Preferences.putIntPreference(mContext, "PlayListId", playlistId + 1);
				}
			}
			if (mSaveCallback != null) {
				mSaveCallback.onSavePlaylist(ret);
			}
		}
	};
	/* ここまで */

	/* プレイリスト一覧 更新 ロードコールバック STEP1 ここから */
	private static PlaylistUtility.PlaylistWaitProcessCallback mPwpCallbackUpdateStep1
			= new PlaylistUtility.PlaylistWaitProcessCallback() {
		public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
			// プレイリス一覧を取得
			if (playlists != null && playlists.size() > 0) {
				// An update needs an existing, non-empty index; otherwise it reports failure.
				mPlaylists = playlists;
			} else {
				if (mSaveCallback != null) {
					mSaveCallback.onSavePlaylist(false);
				}
				return;
			}

			// 一覧から、更新はプレイリストのタイトルのみなので、該当するリストの名前を更新
			boolean isSet = false;
			// Only the title is copied into the matching index entry. The matched position also
			// drives artwork replacement later.
			for (int i = 0; i < mPlaylists.size(); i++)
			{
				if (mPlaylists.get(i).getPlaylistId() == mPlaylist.getPlaylistId()) {
					mPlaylistsIndex = i;
					mPlaylists.get(i).setTitle(mPlaylist.getTitle());
					isSet = true;
					break;
				}
			}

			// A playlist ID missing from the index fails the update.
			if (!isSet) {
				if (mSaveCallback != null) {
					mSaveCallback.onSavePlaylist(false);
				}
				return;
			}

			// Joins the add path at the track-file write (step 2).
			saveContentList();
		}

		@Override
		public void onSavedPlaylist(boolean b, SaveLocation saveLocation) {
			// ここにはこない
		}
	};
	/**
	 * プレイリスト一覧更新
	 * シーケンス
	 * ・プレイリスト一覧をロード
	 * ・一覧からプレイリストを検索(タイトルのみ更新のため)
	 * ・名前を更新し、プレイリストを保存
	 */

	/**
	 * @param context context
	 * @param playlist 作成したPlaylist
	 * @param saveCallback PlaylistUtilSaveCallback
	 */
	public static synchronized void savePlaylist(Context context,
												 Content playlist,
												 PlaylistUtilSaveCallback saveCallback) {

		// Adds the current play queue as a new playlist; null context or playlist fails at once.
		if (context == null || playlist == null) {
			if (saveCallback != null) {
				saveCallback.onSavePlaylist(false);
			}
			return;
		}

		// Clears the lists left by an earlier sequence before this one takes over the shared
		// fields.
		if (mPlaylists != null) {
			mPlaylists.clear();
			mPlaylists = null;
		}

		if (mContentList != null) {
			mContentList.clear();
			mContentList = null;
		}

		mContext = context;
		mPlaylist = playlist;
		mPlaylistsIndex = -1; // 未設定
		
		// Gives the playlist a one-entry resource list before it is stored.
		List<ContentRes> resList = new ArrayList<ContentRes>();
		ContentRes ctr = new ContentRes(0L, "");
		resList.add(ctr);
		mPlaylist.setResList(resList);
		mSaveCallback = saveCallback;
		mContentList = new ArrayList<Content>();
		// Copies the queue's list so later queue changes do not alter what is saved.
		mContentList.addAll(QueueManager.getInstance().getContentList());
		mPlaylistIdUpdate = true;

		// Starts the add chain: load the index, then step 1.
		String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + PLAY_LISTS_NAME;
		PlaylistUtility.loadPlaylist(new SaveLocation(PLAY_LISTS_NAME, filePath), mPwpCallbackStep1);
	}

	/**
	 * Updates an existing playlist's title, tracks and artwork, or deletes it when contentList is
	 * empty. The playlist must report isPlaylist().
	 */
	public static synchronized void savePlaylist(Context context,
											   Content playlist,
											   List<Content> contentList,
											   PlaylistUtilSaveCallback saveCallback) {

		if (context == null || playlist == null || contentList == null) {
			if (saveCallback != null) {
				saveCallback.onSavePlaylist(false);
			}
			return;
		}

		if (!playlist.isPlaylist()) {
			if (saveCallback != null) {
				saveCallback.onSavePlaylist(false);
			}
			return;
		}

		if (mPlaylists != null) {
			mPlaylists.clear();
			mPlaylists = null;
		}

		if (mContentList != null) {
			mContentList.clear();
			mContentList = null;
		}

		mContext = context;
		mPlaylist = playlist;
		mPlaylistsIndex = -1; // 未設定
		mSaveCallback = saveCallback;
		mContentList = contentList;
		// A non-empty list runs the update chain with no ID increment; the file is rewritten under
		// the playlist's own ID.
		if (mContentList != null && mContentList.size() > 0) {
			mPlaylistIdUpdate = false;
			String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + PLAY_LISTS_NAME;
			PlaylistUtility.loadPlaylist(new SaveLocation(PLAY_LISTS_NAME, filePath), mPwpCallbackUpdateStep1);
		} else {
			// An emptied playlist is removed. With mIsDeleteSeq false the result comes back
			// through the save callback.
			deleteArtworkAndContentList();
			mIsDeleteSeq = false;
			deletePlaylist();
		}
	}

	/**
	 * Loads the index and hands back a copy of it; a missing file gives an empty list.
	 */
	public static void getPlaylists (final Context context,
	                                 final PlaylistUtilGetCallback callback) {
		if (context == null) {
			if (callback != null) {
				callback.onGetPlaylists(new ArrayList<Content>());
			}
			return;
		}

		String filePath = SaveLocation.getPlaylistPath(context) + "/" + PLAY_LISTS_NAME;
		PlaylistUtility.loadPlaylist(new SaveLocation(PLAY_LISTS_NAME, filePath), new PlaylistUtility.PlaylistWaitProcessCallback() {
			@Override
			public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
				List<Content> resultPlaylists = new ArrayList<Content>();
				if (playlists != null) {
					resultPlaylists.addAll(playlists);
				}
				callback.onGetPlaylists(resultPlaylists);
			}

			@Override
			public void onSavedPlaylist(boolean b, SaveLocation saveLocation) {

			}
		});
	}

	/**
	 * A null context returns without calling back.
	 */
	public static void isSaveLimitPlaylists(final Context context,
                                            final PlaylistUtilIsSaveLimitPlaylists callback) {
		if (context == null) {
		    return;
		}
		String filePath = SaveLocation.getPlaylistPath(context) + "/" + PLAY_LISTS_NAME;
		PlaylistUtility.loadPlaylist(new SaveLocation(PLAY_LISTS_NAME, filePath), new PlaylistUtility.PlaylistWaitProcessCallback() {
			@Override
			public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
				if (playlists != null) {
					MyLog.e(false, TAG, "@@@@@@ size " + playlists.size() + " @@@@@@");
					// With PLAYLISTS_MAX at 50, 49 entries gives true and 50 gives false; a
					// missing index counts as room left.
					if (playlists.size() >= PLAYLISTS_MAX) {
						if (callback != null) {
							callback.onIsSaveLimitPlaylists(false);
						}
						return;
					}
				}
				if (callback != null) {
					callback.onIsSaveLimitPlaylists(true);
				}
			}

			@Override
			public void onSavedPlaylist(boolean b, SaveLocation saveLocation) {

			}
		});
	}

	/**
	 * Reads the track file named by playlistId in the playlist directory.
	 */
	public static void loadPlaylist(Context context,
    								int playlistId,
    								final PlaylistUtilLoadCallback callback) {
		if (context == null) {
			if (callback != null) {
				callback.onLoadPlaylist(new ArrayList<Content>());
			}
			return;
		}

		String filePath = SaveLocation.getPlaylistPath(context) + "/" + playlistId;
		PlaylistUtility.loadPlaylist(new SaveLocation(String.valueOf(playlistId), filePath),
				new PlaylistUtility.PlaylistWaitProcessCallback() {
			@Override
			public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
				if (callback != null) {
					if (playlists == null) {
						playlists = new ArrayList<Content>();
					}
					callback.onLoadPlaylist(playlists);
				}
			}

			@Override
			public void onSavedPlaylist(boolean b, SaveLocation saveLocation) {

			}
		});
	}

	/**
	 * Deletes the playlist's artwork, if a path is set, and its track file named by ID. Failures
	 * are only logged.
	 */
	private static void deleteArtworkAndContentList () {
		String dirPath = SaveLocation.getPlaylistPath(mContext);
		String artworkPrifix = String.valueOf(mPlaylist.getPlaylistId());
		String fileName;
		String deletePath;

		fileName = artworkPrifix + ".jpg";
		deletePath = mPlaylist.getArtworkUriForList();
		if (deletePath != null) {
			File file = new File(deletePath);
			if (!file.delete()) {
				MyLog.e(false, TAG, "delete error : " + file.getPath());
			}
		}

		dirPath = SaveLocation.getPlaylistPath(mContext);
		fileName = String.valueOf(mPlaylist.getPlaylistId());
		// The track file has no extension; its name is the bare ID.
		File file = new File(dirPath, fileName);
		if (!file.delete()) {
			MyLog.e(false, TAG, "delete error : " + file.getPath());
		}
	}

	/**
	 * Removes mPlaylist from the index and rewrites it, reporting through the callback chosen by
	 * mIsDeleteSeq.
	 */
	private static void deletePlaylist() {
		String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + PLAY_LISTS_NAME;
		PlaylistUtility.loadPlaylist(new SaveLocation(PLAY_LISTS_NAME, filePath),
				new PlaylistUtility.PlaylistWaitProcessCallback() {
					@Override
					public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
						// A missing index reports failure.
						mPlaylists = playlists;
						if (mPlaylists == null) {
							if (mIsDeleteSeq) {
								if (mDeleteCallback != null) {
									mDeleteCallback.onDeletePlaylist(false);
								}
							} else {
								if (mSaveCallback != null) {
									mSaveCallback.onSavePlaylist(false);
								}
							}
							return;
						}

						int deletePlaylistId = mPlaylist.getPlaylistId();
						// 一覧から該当するプレイリストを削除
						for (Iterator<Content> iterator = mPlaylists.iterator(); iterator.hasNext();) {
							Content content = iterator.next();
							// Only the first entry with the matching ID is removed.
							if (content.getPlaylistId() == deletePlaylistId) {
								iterator.remove();
								break;
							}
						}

						// When the last playlist goes, the index file is deleted rather than saved
						// empty. The result is whether that delete succeeded.
						if (mPlaylists.size() == 0) {
							boolean ret = false;
							String dirPath = SaveLocation.getPlaylistPath(mContext);
							String fileName = PLAY_LISTS_NAME;
							File file = new File(dirPath, fileName);
							if (!file.delete()) {
								MyLog.e(false, TAG, "delete error : " +  file.getPath());
							} else {
								ret = true;
							}
							if (mIsDeleteSeq) {
								if (mDeleteCallback != null) {
									mDeleteCallback.onDeletePlaylist(ret);
								}
							} else {
								if (mSaveCallback != null) {
									mSaveCallback.onSavePlaylist(ret);
								}
							}
							return;
						}

						// Otherwise the shorter index is written to ".tmp" and renamed over
						// "playlists", as in step 3.
						String filePath = SaveLocation.getPlaylistPath(mContext) + "/" + PLAY_LISTS_NAME;
						filePath += ".tmp";
						mPlaylistsSaveLocation = new SaveLocation(PLAY_LISTS_NAME, filePath);
						PlaylistUtility.resetSaveThreadCount();
						PlaylistUtility.savePlaylist(mPlaylistsSaveLocation, mPlaylists,
								new PlaylistUtility.PlaylistWaitProcessCallback() {
									@Override
									public void onLoadedPlaylist(List<Content> playlists, SaveLocation saveLocation) {
									}

									@Override
									public void onSavedPlaylist(boolean ret, SaveLocation saveLocation) {
										// A failed rename reports false and stops.
										if(ret && mContext != null) {
											File file = new File(mPlaylistsSaveLocation.getPath());
											if (!new File(file.getPath() + "-journal").delete()) {
												MyLog.e(false, TAG, "delete error playlists journal");
											}

											File newFile = new File(SaveLocation.getPlaylistPath(mContext) + "/" + mPlaylistsSaveLocation.getName());
											boolean isOk = file.renameTo(newFile);
											if (!isOk) {
												ret = false;
												if (mIsDeleteSeq) {
													if (mDeleteCallback != null) {
														mDeleteCallback.onDeletePlaylist(ret);
													}
												} else {
													if (mSaveCallback != null) {
														mSaveCallback.onSavePlaylist(ret);
													}
												}
												return;
											}
										}
										// Reached after a successful rename or a failed write; ret
										// carries which.
										if (mIsDeleteSeq) {
											if (mDeleteCallback != null) {
												mDeleteCallback.onDeletePlaylist(ret);
											}
										} else {
											if (mSaveCallback != null) {
												mSaveCallback.onSavePlaylist(ret);
											}
										}
									}
								});
					}

					@Override
					public void onSavedPlaylist(boolean ret, SaveLocation saveLocation) {
					}
				});
	}

	/**
	 * Deletes a playlist's artwork, its track file and its index entry.
	 */
	public static void deletePlaylist(Context context,
									  Content playlist,
									  PlaylistUtilDeleteCallback deleteCallback) {
		if (context == null || playlist == null) {
		    if (deleteCallback != null) {
                deleteCallback.onDeletePlaylist(false);
			}
		    return;
		}

		if (!playlist.isPlaylist()) {
		    if (deleteCallback != null) {
                deleteCallback.onDeletePlaylist(false);
			}
		    return;
		}

		mContext = context;
		mPlaylist = playlist;
		mDeleteCallback = deleteCallback;
		// The files are removed before the index update. They stay removed even if the index
		// update later fails.
		deleteArtworkAndContentList();
		mIsDeleteSeq = true;
		deletePlaylist();
	}

	/**
	 * Removes the recently played track file named "0" directly, without touching the index.
	 */
	public static void deleteAllRecentlyPlayed(Context context) {
		if (context == null) {
			return;
		}

		String dirPath = SaveLocation.getPlaylistPath(context);
		String fileName = String.valueOf(RECENTLY_PLAYED_PLAYLIST_ID);
		File file = new File(dirPath, fileName);
		if (!file.delete()) {
			MyLog.e(false, TAG, "delete error : " +  file.getPath());
		}
	}
}
