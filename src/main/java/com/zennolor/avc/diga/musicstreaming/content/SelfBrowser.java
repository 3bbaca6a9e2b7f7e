/*
 * Lists the device's own audio library from Android's MediaStore as Content items, covering
 * tracks, albums, artists and text search. first() runs under the instance lock: it closes any
 * earlier cursor, builds a new query cursor chosen by the search type, and records its row count.
 * It then starts a worker thread that turns the rows into Content objects and reports them through
 * notifyResults. next() starts the same kind of worker on the current cursor and does nothing
 * until first() has made one. mCursor is the state shared by these threads and release(), and
 * every access to it takes the instance lock.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.avc.diga.musicstreaming.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelfBrowser extends Browser {
	/**
	 * Base URI for album art; each track's artwork URI is this base with the track's album id
	 * appended.
	 */
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	
    private Context mContext = null;
    /**
     * Appended after the sort column of every query, so the SQL the provider runs ends with a row
     * limit of 25000.
     */
    private final String mLimitSortOrder = " limit 25000";
    /**
     * Cursor over the current listing, shared by first(), release() and the worker threads, all of
     * which lock this instance before touching it.
     */
    private Cursor mCursor = null;
	
    public SelfBrowser(Context context) {
		super();
		mContext = context;
	}
    
	@Override
	public void initialize(Device device) {
		// The stored device becomes the source device of every Content built by the select
		// methods.
		setDevice(device);
		
	}
	
	@Override
	public void release() {
		// Taking the lock keeps release from closing the cursor while a worker thread is reading
		// rows from it.
		synchronized (this) {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
			mCursor = null;
		}
		}
		
	}

	@Override
	public void first(final BrowserParameter browserParameter, Content parentContent) {
		synchronized (this) {
		setBrowserParameter(browserParameter);
		// Closing the old cursor here is what makes a worker started by an earlier first() or
		// next() find a mismatch and return without reading.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		
		// create cursor
		long time = System.currentTimeMillis();
		// The cursor's row shape depends on the branch taken, and the worker below must pick the
		// matching select method. Every search type queries tracks, and SEARCH_IN_ARTIST passes an
		// empty album key so only the artist filter applies. An unmatched type leaves mCursor
		// null.
		if (browserParameter.getSearchType() == SearchType.TRACK) {
			mCursor = createCursorTrack();
		} else if (browserParameter.getSearchType() == SearchType.ALBUM) {
			mCursor = createCursorAlbum(browserParameter.getAlbumKey());
		} else if (browserParameter.getSearchType() == SearchType.ARTIST) {
			mCursor = createCursorArtist(browserParameter.getArtistKey());
		} else if (browserParameter.getSearchType() == SearchType.ALBUM_AND_ARTIST){
			mCursor = createCursorAlbumArtist(browserParameter.getAlbumKey(), browserParameter.getArtistKey());
		} else if (browserParameter.getSearchType() == SearchType.SEARCH_ALL) {
			mCursor = createCursorTrack();
		} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ARTIST) {
			mCursor = createCursorAlbumArtist("",browserParameter.getArtistKey());
		} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ALBUM) {
			mCursor = createCursorAlbum(browserParameter.getAlbumKey());
		} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ALBUM_AND_ARTIST) {
			String artistKey = browserParameter.getArtistKey();
			mCursor = createCursorAlbumArtist(browserParameter.getAlbumKey(), artistKey);
		}

		if (mCursor != null) {
			// Rewinds to position -1 so the select methods see a fresh cursor and step onto row 0
			// themselves.
			mCursor.moveToPosition(-1);
			// For the search types this is the row count before text filtering; selectSearchData
			// reports its own count of matches instead.
			setMaxContentCount(mCursor.getCount());
		}
		Log.d(getClass().getName(), "make cursor: " + (System.currentTimeMillis() - time));
		}
		
		// select cursor
		final Cursor browseCursor = mCursor;
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (SelfBrowser.this) {
				// A later first() or release() has replaced this cursor, so its rows are not read.
				if (mCursor != browseCursor) {
					return;
				}
				// ALBUM with an empty key lists albums, and with a key lists that album's tracks,
				// because createCursorAlbum then returned track rows. ARTIST with an empty key
				// lists artists, and with a key lists that artist's albums. Every search type
				// filters track rows by text.
				if (browserParameter.getSearchType() == SearchType.TRACK) {
					selectTrackData();
				} else if (browserParameter.getSearchType() == SearchType.ALBUM) {
					if (TextUtils.isEmpty(browserParameter.getAlbumKey())) {
						selectAlbumData();
					} else {
						selectTrackData();
					}
				} else if (browserParameter.getSearchType() == SearchType.ARTIST) {
					if (TextUtils.isEmpty(browserParameter.getArtistKey())) {
						selectArtistData();
					} else {
						selectAlbumData();
					}
				} else if (browserParameter.getSearchType() == SearchType.ALBUM_AND_ARTIST){
					selectTrackData();
				} else if (browserParameter.getSearchType() == SearchType.SEARCH_ALL) {
					String strContent = browserParameter.getSearchStr();
					selectSearchData(strContent);
				} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ARTIST) {
					String strContent = browserParameter.getSearchStr();
					selectSearchData(strContent);
				} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ALBUM) {
					String strContent = browserParameter.getSearchStr();
					selectSearchData(strContent);
				} else if (browserParameter.getSearchType() == SearchType.SEARCH_IN_ALBUM_AND_ARTIST) {
					String strContent = browserParameter.getSearchStr();
					selectSearchData(strContent);
				}
				}
			}
		});
		t.start();
	}

	@Override
	public void next() {
		// Returns when first() has not yet made a cursor or release() has cleared it.
		if (mCursor == null) {
			return;
		}
		final Cursor browseCursor = mCursor;
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (SelfBrowser.this) {
				// A later first() or release() has replaced this cursor, so its rows are not read.
				if (mCursor != browseCursor) {
					return;
				}
				// Uses the parameter stored by first(), so the dispatch matches the kind of rows
				// the current cursor holds.
				if (getBrowserParameter().getSearchType() == SearchType.TRACK) {
					selectTrackData();
				} else if (getBrowserParameter().getSearchType() == SearchType.ALBUM) {
					if (TextUtils.isEmpty(getBrowserParameter().getAlbumKey())) {
						selectAlbumData();
					} else {
						selectTrackData();
					}
				} else if (getBrowserParameter().getSearchType() == SearchType.ARTIST) {
					if (TextUtils.isEmpty(getBrowserParameter().getArtistKey())) {
						selectArtistData();
					} else {
						selectAlbumData();
					}
				} else if (getBrowserParameter().getSearchType() == SearchType.ALBUM_AND_ARTIST){
					selectTrackData();
				} else if (getBrowserParameter().getSearchType() == SearchType.SEARCH_ALL) {
					String strContent = getBrowserParameter().getSearchStr();
					selectSearchData(strContent);
				} else if (getBrowserParameter().getSearchType() == SearchType.SEARCH_IN_ARTIST) {
					String strContent = getBrowserParameter().getSearchStr();
					selectSearchData(strContent);
				} else if (getBrowserParameter().getSearchType() == SearchType.SEARCH_IN_ALBUM) {
					String strContent = getBrowserParameter().getSearchStr();
					selectSearchData(strContent);
				} else if (getBrowserParameter().getSearchType() == SearchType.SEARCH_IN_ALBUM_AND_ARTIST) {
					String strContent = getBrowserParameter().getSearchStr();
					selectSearchData(strContent);
				}
				}
			}
		});
		t.start();
	}

	/**
	 * Does nothing; a worker thread that has already started still reads its rows and reports
	 * them.
	 */
	@Override
	public void cancel() {
	}
	
	/**
	 * Sorting by the upper-cased title puts titles in case-insensitive order.
	 */
	private Cursor createCursorTrack() {
		return mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				null,
				null,
				"upper(" + MediaStore.Audio.Media.TITLE + ")" + mLimitSortOrder);
	}
	
	private Cursor createCursorAlbum(String strAlbumKey) {
		Cursor cursor = null;
		// With no album key the rows come from the Albums table; with a key they are track rows of
		// that album, ordered by track number.
		if (TextUtils.isEmpty(strAlbumKey)) {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					null,
					null,
					null,
					MediaStore.Audio.Albums.ALBUM + mLimitSortOrder);
		} else {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Audio.Media.ALBUM_KEY + " = ?",
					new String[]{strAlbumKey},
					MediaStore.Audio.Media.TRACK + mLimitSortOrder);
		}
		return cursor;
	}
	
	private Cursor createCursorArtist(String strArtistKey) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(strArtistKey)) {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					null,
					null,
					null,
					MediaStore.Audio.Artists.ARTIST + mLimitSortOrder);
		} else {
			// The first query only looks up the artist's _ID for the key. That cursor is closed,
			// and the albums of that artist id are queried in its place. If no artist row matches,
			// artist_id stays 0 and the album query uses id 0.
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Audio.Artists.ARTIST_KEY + " = ?",
					new String[]{strArtistKey},
					MediaStore.Audio.Artists.ARTIST_KEY + mLimitSortOrder);
			
			long artist_id = 0;
			if (cursor != null) {
				if (cursor.moveToNext()) {
					artist_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
				}
				cursor.close();
			}
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id),
					null,
					null,
					null,
					MediaStore.Audio.Artists.Albums.ALBUM + mLimitSortOrder);
		}
		return cursor;
	}
	private Cursor createCursorAlbumArtist(String strAlbumKey, String strAitistKey) {
		Cursor cursor = null;
		// With no album key this returns all tracks by the artist, ordered by title; otherwise it
		// returns tracks matching both keys, ordered by track number.
		if (TextUtils.isEmpty(strAlbumKey)) {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Audio.Media.ARTIST_KEY + " = ?",
					new String[]{strAitistKey},
					MediaStore.Audio.Media.TITLE + mLimitSortOrder);
		} else {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Audio.Media.ALBUM_KEY + " = ? AND " + MediaStore.Audio.Media.ARTIST_KEY + " = ?",
					new String[]{strAlbumKey, strAitistKey},
					MediaStore.Audio.Media.TRACK + mLimitSortOrder);
		}
		return cursor;
	}
	/**
	 * @param duration
	 * @return Long.parseLong(duration), or 0 if it cannot be parsed
	 */
	private long changDurationToLong(String duration) {
		// A null or non-numeric duration gives 0; for example "215000" gives 215000, and "" or
		// null gives 0.
		try {
			return Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		}
	}
	
	private void selectTrackData() {
		Device sourceDevice = getDevice();
		List<Content> contentList = new ArrayList<Content>();
		// Right after first() the position is -1. If there are rows, the cursor steps to row 0, so
		// startIndex becomes 0. The loop then reads every remaining row, so one call reports the
		// whole listing. With 3 rows it reads rows 0 to 2 and leaves the cursor at position 3. A
		// later next() then reports an empty list with startIndex 3.
		int startIndex = mCursor.getPosition();
		int maxContentSize = getMaxContentCount();
		if (startIndex < 0 && maxContentSize > 0) {
			mCursor.moveToNext();
			startIndex = mCursor.getPosition();
		}
		Content content = null;
		// An empty cursor counts as after-last, so zero rows give an empty list with startIndex
		// still -1.
		if (mCursor.isAfterLast() == false) {
			do {
				String strTitle = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
				String strArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String strAlbum = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				String strAlbumKey = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
				String strData = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				String strDuration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String strMimeType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				long albumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				content = new Content();
				content.setSourceDevice(sourceDevice);
				content.setContentId(id);
				// The album key acts as the parent id, tying each track to its album listing.
				content.setParentId(strAlbumKey);
				content.setTitle(strTitle);
				content.setAlbum(strAlbum);
				content.setMimeType(strMimeType);
				content.setArtist(strArtist);
				// For example, album id 42 gives the album-art base URI followed by /42.
				Uri albumUri = ContentUris.withAppendedId(sArtworkUri, albumId);
				content.setUri(albumUri);
				content.setIsFolder(false);
				content.setPath(strData);
				ArrayList<ContentRes> contentResList = new ArrayList<ContentRes>();
				// The single resource carries only the duration; a bad duration value becomes 0
				// rather than failing the row.
				contentResList.add(new ContentRes(changDurationToLong(strDuration), null));
				content.setResList(contentResList);
				content.setResListWithSelfDMS(null);
				contentList.add(content);
			} while (mCursor.moveToNext());
		}
		
		setStartIndex(startIndex);
		// The cursor's total row count is passed for both count arguments, whatever the position.
		notifyResults(1, maxContentSize, maxContentSize, contentList);
	}
	
	private void selectAlbumData() {
		Device sourceDevice = getDevice();
		// Albums take the parameter's general key as their parent, whereas artists below use the
		// artist key.
		String parentId = getBrowserParameter().getKey();
		List<Content> contentList = new ArrayList<Content>();
		int startIndex = mCursor.getPosition();
		int maxContentSize = getMaxContentCount();
		if (startIndex < 0 && maxContentSize > 0) {
			mCursor.moveToNext();
			startIndex = mCursor.getPosition();
		}
		Content content = null;
		if (mCursor.isAfterLast() == false) {
			do {
				String strAlbum = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				String strArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
				String strAlbumKey = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
				// The album-art column is used both as the artwork URI and as the artwork URI for
				// lists.
				String strAlbumart = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				
				content = new Content();
				content.setSourceDevice(sourceDevice);
				// The album key is used as the content id, which a later browse can pass back as
				// the album key.
				content.setContentId(strAlbumKey);
				content.setParentId(parentId);
				content.setTitle(strAlbum);
				content.setAlbum(strAlbum);
				content.setArtist(strArtist);
				content.setArtworkUri(strAlbumart);
				content.setArtworkUriForList(strAlbumart);
				content.setIsFolder(true);	
				contentList.add(content);
			} while (mCursor.moveToNext());
		}
		
		setStartIndex(startIndex);
		notifyResults(1, maxContentSize, maxContentSize, contentList);
	}
	
	private void selectArtistData() {
		Device sourceDevice = getDevice();
		String parentId = getBrowserParameter().getArtistKey();
		List<Content> contentList = new ArrayList<Content>();
		int startIndex = mCursor.getPosition();
		int maxContentSize = getMaxContentCount();
		if (startIndex < 0 && maxContentSize > 0) {
			mCursor.moveToNext();
			startIndex = mCursor.getPosition();
		}
		Content content = null;
		if (mCursor.isAfterLast() == false) {
			do {
				String strArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
				// The artist key is used as the content id, which a later browse can pass back as
				// the artist key to list that artist's albums.
				String strArtistKey = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY));
				
				content = new Content();
				content.setSourceDevice(sourceDevice);
				content.setContentId(strArtistKey);
				content.setParentId(parentId);
				content.setTitle(strArtist);
				content.setArtist(strArtist);
				content.setIsFolder(true);	
				contentList.add(content);
			} while (mCursor.moveToNext());
		}
		
		setStartIndex(startIndex);
		notifyResults(1, maxContentSize, maxContentSize, contentList);
	}
	
	/**
	 * Checked before each toLowerCase call below, so null or empty column values count as no match
	 * instead of throwing.
	 */
	private boolean isNotEmpty(String str) {
		if (str == null || str.length() == 0)
			return false;
		return true;
	}
    private void selectSearchData(String searchStr) {
		Device sourceDevice = getDevice();
		List<Content> contentList = new ArrayList<Content>();
		int startIndex = mCursor.getPosition();
		int maxContentSize = getMaxContentCount();
		// Counts the matching rows; this count, not the cursor size, is reported to listeners.
		int endIndex = 0;
		// Stepping works as in selectTrackData, except that rows failing the text test are
		// skipped.
		if (startIndex < 0 && maxContentSize > 0) {
			mCursor.moveToNext();
			startIndex = mCursor.getPosition();
		}
		Content content = null;
		if (mCursor.isAfterLast() == false) {
			do {
				String strTitle = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
				String strArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String strAlbum = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				String strAlbumKey = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
				String strData = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				String strDuration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String strMimeType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				String strDisplayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				long albumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				// Case-insensitive substring test using English lowercase rules; a row matches if
				// its title, artist, album or display name contains the search text. For example,
				// "blue" matches the title "Kind of Blue".
				if(isNotEmpty(strTitle) && strTitle.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH))
					||isNotEmpty(strArtist) && strArtist.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH))
					||isNotEmpty(strAlbum) &&strAlbum.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH))
					||isNotEmpty(strDisplayName) && strDisplayName.toLowerCase(Locale.ENGLISH).contains(searchStr.toLowerCase(Locale.ENGLISH))){
					endIndex++;
					content = new Content();
					content.setSourceDevice(sourceDevice);
					content.setContentId(id);
					content.setParentId(strAlbumKey);
					content.setTitle(strTitle);
					content.setAlbum(strAlbum);
					content.setMimeType(strMimeType);
					content.setArtist(strArtist);
					Uri albumUri = ContentUris.withAppendedId(sArtworkUri, albumId);
					content.setUri(albumUri);
					content.setIsFolder(false);
					content.setPath(strData);
					ArrayList<ContentRes> contentResList = new ArrayList<ContentRes>();
					contentResList.add(new ContentRes(changDurationToLong(strDuration), null));
					content.setResList(contentResList);
					content.setResListWithSelfDMS(null);
					contentList.add(content);
				}
			} while (mCursor.moveToNext());
		}
		setStartIndex(startIndex);
		// The number of matches is given for both counts, so listeners see the filtered total
		// rather than the row count stored by first().
		notifyResults(1, endIndex, endIndex, contentList);
	}
	/**
	 * Does nothing.
	 */
	@Override
	public void getFolderMusicInfo(Content content) {
		
	}

	
}
