/*
 * Defines the columns of the resource table and moves ContentRes fields between that table and
 * SQLite. getIndexList must run first: it fills INDEX_LIST by reflection with _id at position 0,
 * and addSqlStatement then binds one row in that list's order, for an insert built from the same
 * list by createPreCompileInsertString. toResDataFromCursor reads back one column per call,
 * matched against the DatabaseIndexData constant passed in.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public final class DbContentResColumnIndexData implements DatabaseBuilderBase {

	/**
	 * Hides the interface's TABLE_NO of 0.
	 */
	public static final int TABLE_NO = 1;
	private static final String TAG = DbContentResColumnIndexData.class
			.getSimpleName();

	/**
	 * Empty until getIndexList fills it; its order fixes both the column order and the bind
	 * positions.
	 */
	public static final List<DatabaseIndexData> INDEX_LIST = new ArrayList<DatabaseIndexData>();

	public static final DatabaseIndexData PLAYLIST_COLUMN_INDEX_KEY = new DatabaseIndexData(
			"_playlist_key", Sqlite3DataType.INT, false);
	public static final DatabaseIndexData DURATION = new DatabaseIndexData(
			"_duration", Sqlite3DataType.INT, false);
	public static final DatabaseIndexData PROTOCOL_INFO = new DatabaseIndexData(
			"_protocol_info", Sqlite3DataType.STRING, false);
	public static final DatabaseIndexData RES_URI = new DatabaseIndexData(
			"_uri", Sqlite3DataType.STRING, false);
	public static final DatabaseIndexData BIT_RATE = new DatabaseIndexData(
			"_bit_rate", Sqlite3DataType.STRING, false);
	public static final DatabaseIndexData SAMPLE_FREQUENCY = new DatabaseIndexData(
			"_sample_frequency", Sqlite3DataType.STRING, false);
	public static final DatabaseIndexData BITS_PER_SAMPLE = new DatabaseIndexData(
			"_bitsPerSample", Sqlite3DataType.STRING, false);

	/***
	 * SQLiteStatement用のバインド変数を作成します.
	 * 
	 * @param state
	 *            バインド変数を持つインスタンス
	 * @param playlist_column_index_key
	 *            プレイリスト順番リストのキー
	 * @param contentRes
	 *            リソース情報を持つコンテンツ情報のインスタンス
	 * @return バインド変数を格納したインスタンス
	 */
	public static SQLiteStatement addSqlStatement(SQLiteStatement state, int id,
			int playlist_column_index_key, ContentRes contentRes) {

		// An empty list means getIndexList has not run, so null is returned instead of a statement
		// with nothing bound.
		if (INDEX_LIST.isEmpty()) {
			return null;
		}
		for (int n = 0; n < INDEX_LIST.size(); n++) {
			DatabaseIndexData data = INDEX_LIST.get(n);
			// Matching is by identity with the constant fields; a list entry that matches none of
			// them is left unbound.
			if (data.equals(ID)) {
				// SQLiteStatement bind indexes start at 1, so list position n is bind index n + 1.
				state.bindLong(n + 1, id);
			} else if (data.equals(PLAYLIST_COLUMN_INDEX_KEY)) {
				state.bindLong(n + 1, playlist_column_index_key);
			} else if (data.equals(DURATION)) {
				state.bindLong(n + 1, contentRes.getDuration());
			} else if (data.equals(PROTOCOL_INFO)) {
				// Null strings are bound as empty strings.
				state.bindString(n + 1,
						changeNoneFromNull(contentRes.getProtocolInfo()));
			} else if (data.equals(RES_URI)) {
				state.bindString(n + 1,
						changeNoneFromNull(contentRes.getUrl()));
			} else if (data.equals(BIT_RATE)) {
				state.bindString(n + 1,
						changeNoneFromNull(contentRes.getBitrate()));
			} else if (data.equals(SAMPLE_FREQUENCY)) {
				state.bindString(n + 1,
						changeNoneFromNull(contentRes.getSampleFrequency()));
			} else if (data.equals(BITS_PER_SAMPLE)) {
				state.bindString(n + 1,
						changeNoneFromNull(contentRes.getBitsPerSample()));
			}
			// ログデバッグ時以外はコメントアウトすること
			MyLog.d(false,TAG, "DbContentResColumnIndexData(" + n + ") : addSqlStatement = "
					+ data);

		}
		return state;
	}

	/***
	 * Cursorからの情報をコンテンツ情報に格納します.
	 * 
	 * @param resData
	 *            リソース情報を持つコンテンツ情報のインスタンス
	 * @param cursor
	 *            変換するCursor
	 * @param data
	 *            データベースインデックス
	 */
	public static void toResDataFromCursor(ContentRes resData, Cursor cursor,
			DatabaseIndexData data) {

		if (resData == null || cursor == null || data == null) {
			return;
		}
		// index is reused: it first holds the column position, then, for INT columns, the column's
		// value.
		int index = -1;
		String str = null;
		try {
			index = cursor.getColumnIndex(data.getKey());
			// A column missing from the cursor leaves resData untouched.
			if (index < 0) {
				return;
			}
			if (data.getType() == Sqlite3DataType.INT) {
				index = cursor.getInt(index);
			} else if (data.getType() == Sqlite3DataType.STRING) {
				str = cursor.getString(index);
			}
		} catch (Exception e) {
			return;
		}

		if (DURATION.equals(data)) {
			// A negative stored duration is read as 0.
			if (index < 0) {
				index = 0;
			}
			resData.setDuration(index);
		} else if (PROTOCOL_INFO.equals(data)) {
			resData.setProtocolInfo(str);
		} else if (RES_URI.equals(data)) {
			resData.setUrl(str);
		} else if (BIT_RATE.equals(data)) {
			resData.setBitrate(str);
		} else if (SAMPLE_FREQUENCY.equals(data)) {
			resData.setSampleFrequency(str);
		} else if (BITS_PER_SAMPLE.equals(data)) {
			resData.setBitsPerSample(str);
		}
		// ログデバッグ時以外はコメントアウトすること
		MyLog.d(false,TAG,"DbContentResColumnIndexData : toContentFromCursor = " + data);
	}

	public static List<DatabaseIndexData> getIndexList() {
		if (INDEX_LIST.isEmpty()) {
			// The return value is ignored because the reflective helper fills this same INDEX_LIST
			// in place.
			DatabaseUtility.getIndexList(DbContentResColumnIndexData.class);
		}
		return INDEX_LIST;
	}

	private static String changeNoneFromNull(String str) {
		return DatabaseUtility.changeNoneFromNull(str);
	}
}
