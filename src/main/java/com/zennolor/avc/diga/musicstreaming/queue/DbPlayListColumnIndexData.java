/*
 * Converts playlist entries between Content objects and rows of an SQLite table, using the static
 * DatabaseIndexData fields as column descriptors (name, SQLite type and a false flag). INDEX_LIST
 * holds the ordered columns; getIndexList asks DatabaseUtility to fill it while it is empty and
 * then returns it. addSqlStatement walks that list to bind one Content onto an insert-style
 * statement, and toContentFromCursor is called once per column to copy a cursor value back into a
 * Content. INDEX_LIST is shared static state, so getIndexList must have run before
 * addSqlStatement, which otherwise binds nothing and returns null.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.SelfDevice;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * マイリストデータ
 *
 */
public final class DbPlayListColumnIndexData implements DatabaseBuilderBase {
	// テーブル番号
	public static final int TABLE_NO = 0;
    // タグ
    private static final String TAG = "DbPlayListColumnIndexData";

    /**
     * テーブルに登録するインデックスリスト
     */
    public final static List<DatabaseIndexData> INDEX_LIST = new ArrayList<DatabaseIndexData>();

    /**
     * クエリパラメータ
     */
    // デフォルトのデバイスタイプ
    private static final Device.DeviceType DEFAULT_DEVICE = Device.DeviceType.SELF;
    // デバイスタイプ
    public static final DatabaseIndexData DEVICE_TYPE = new DatabaseIndexData("_device_type", Sqlite3DataType.INT, false);
    // デバイスUUID(主にDMSで使用)
    public static final DatabaseIndexData DEVICE_UUID = new DatabaseIndexData("_device_uuid", Sqlite3DataType.STRING, false);
    // コンテントID
    public static final DatabaseIndexData CONTENT_ID = new DatabaseIndexData("_content_id", Sqlite3DataType.STRING, false);
    // コンテントUri
    public static final DatabaseIndexData CONTENT_URI = new DatabaseIndexData("_content_uri", Sqlite3DataType.STRING, false);
    // 親コンテントID
    public static final DatabaseIndexData PARENT_ID = new DatabaseIndexData("_parent_id", Sqlite3DataType.STRING, false);
    // タイトル
    public static final DatabaseIndexData TITLE = new DatabaseIndexData("_title", Sqlite3DataType.STRING, false);
    // アーティスト
    public static final DatabaseIndexData ARTIST = new DatabaseIndexData("_artist", Sqlite3DataType.STRING, false);
    // アルバム
    public static final DatabaseIndexData ALBUM = new DatabaseIndexData("_alubum", Sqlite3DataType.STRING, false);
    // 大きい画像の画像URI
    public static final DatabaseIndexData ARTWORK = new DatabaseIndexData("_artwork_uri", Sqlite3DataType.STRING, false);
    // 小さい画像の画像URI
    public static final DatabaseIndexData LIST_ARTWORK = new DatabaseIndexData("_list_artwork_uri", Sqlite3DataType.STRING, false);
    // パス
    public static final DatabaseIndexData PATH = new DatabaseIndexData("_path", Sqlite3DataType.STRING, false);
    // mime_type
    public static final DatabaseIndexData MIME_TYPE = new DatabaseIndexData("_mimeType", Sqlite3DataType.STRING, false);
    // 取得元コード
    public static final DatabaseIndexData SOURCE_CODE = new DatabaseIndexData("_source_code", Sqlite3DataType.INT, false);
    // プレイリストID
    public static final DatabaseIndexData PLAYLIST_ID = new DatabaseIndexData("_play_list_id", Sqlite3DataType.INT, false);
    // フォルダ履歴
    public static final DatabaseIndexData FOLDER_HISTORY = new DatabaseIndexData("_folder_history", Sqlite3DataType.STRING, false);

    /**
     * コンテントデータからデータベースへ登録するデータを作成する
     *
     * @param statement SQL文
     * @param playlist_id ID列に登録する値
     * @param content コンテントデータ
     * @return SQL文
     */
    public static SQLiteStatement addSqlStatement(final SQLiteStatement statement, final int playlist_id, final Content content) {
        // While the list is still empty there is no column order to bind by, so the statement is
        // left untouched and null is returned; callers should go through getIndexList first.
        if(INDEX_LIST.isEmpty()) {
            return null;
        }

        // A null source device is allowed: the row then records the SELF type number and an empty
        // UUID.
        Device device = content.getSourceDevice();

        // デバイスタイプ
        int deviceType = DEFAULT_DEVICE.getNum();
        // デバイスUUID
        String deviceUuid = "";
        // A device with no type also keeps the SELF default.
        if(device != null && device.getDeviceType() != null) {
            deviceType = device.getDeviceType().getNum();

            // Only DMS devices store a UUID; the cast assumes every DMS-typed device is a
            // UpnpDevice.
            if(device.getDeviceType() == Device.DeviceType.DMS) {
                deviceUuid = ((UpnpDevice)device).getUuid();
            }
        }

        // Content URI is converted to text here so the null case can go through changeNoneFromNull
        // like the other strings.
        String contentUri = null;
        if(content.getUri() != null) {
            contentUri = content.getUri().toString();
        }

        // Bind positions are 1-based in SQLite, so list entry i goes to placeholder i + 1; the
        // statement's placeholders must follow the same order as INDEX_LIST, e.g. if TITLE is
        // entry 5 its value is bound to placeholder 6.
        for(int i=0; i<INDEX_LIST.size(); i++) {
            DatabaseIndexData idx = INDEX_LIST.get(i);
            // ID is not declared in this class, so it is inherited from DatabaseBuilderBase; it
            // takes the playlist_id argument rather than a value from the content.
            if (idx.equals(ID)) {									// ID
                statement.bindLong(i + 1, playlist_id);
            } else if (idx.equals(DEVICE_TYPE)) {					// デバイスタイプ
                statement.bindLong(i + 1, deviceType);
            } else if (idx.equals(DEVICE_UUID)) {					// デバイスUUID
                statement.bindString(i + 1, deviceUuid);
            } else if (idx.equals(CONTENT_ID)) {					// コンテントID
                statement.bindString(i + 1, changeNoneFromNull(content.getContentId()));
            } else if (idx.equals(CONTENT_URI)) {					// コンテントURI
                statement.bindString(i + 1, changeNoneFromNull(contentUri));
            } else if (idx.equals(PARENT_ID)) {						// 親コンテントID
                statement.bindString(i + 1, changeNoneFromNull(content.getParentId()));
            } else if (idx.equals(TITLE)) {							// タイトル
                statement.bindString(i + 1, changeNoneFromNull(content.getTitle()));
            } else if (idx.equals(ARTIST)) {						// アーティスト
                statement.bindString(i + 1, changeNoneFromNull(content.getArtist()));
            } else if (idx.equals(ALBUM)) {							// アルバム
                statement.bindString(i + 1, changeNoneFromNull(content.getAlbum()));
            } else if (idx.equals(ARTWORK)) {						// 大きい画像のURL
                statement.bindString(i + 1, changeNoneFromNull(content.getArtworkUri()));
            } else if (idx.equals(LIST_ARTWORK)) {					// 小さい画像のURL
                statement.bindString(i + 1, changeNoneFromNull(content.getArtworkUriForList()));
            } else if (idx.equals(PATH)) {							// パス
                statement.bindString(i + 1, changeNoneFromNull(content.getPath()));
            } else if (idx.equals(MIME_TYPE)) {						// mime_type
                statement.bindString(i + 1, changeNoneFromNull(content.getMimeType()));
            } else if (idx.equals(SOURCE_CODE)) {					// 取得元コード
                statement.bindLong(i + 1, content.getSourceCode());
            } else if (idx.equals(PLAYLIST_ID)) {					// プレイリストID
                statement.bindLong(i + 1, content.getPlaylistId());
            } else if (idx.equals(FOLDER_HISTORY)) {                // フォルダ履歴
                statement.bindString(i + 1, changeNoneFromNull(content.getFolderHistory()));
            }

            // Logged for every entry, including any column none of the branches matched, which is
            // left unbound.
            MyLog.d(false, TAG, "DbPlayListColumnIndexData("+i+") : addSqlStatement = "+ idx);
        }

        // The same statement object that was passed in is returned, now bound; executing it is up
        // to the caller.
        return statement;
    }

    /**
     * DBから取得したデータをコンテントにコピーする
     *
     * @param contentData コンテントデータ
     * @param c カーソル
     * @param idx DBから取得するデータ
     */
    public static void toContentFromCursor(final Content contentData, final Cursor c, final DatabaseIndexData idx) {
        // Any null argument makes the call a silent no-op, leaving the content unchanged.
        if(contentData == null || c == null || idx == null) {
            return;
        }

        int cIdx;
        int dataInt = -1;
        String dataStr = null;

        try{
            // A column missing from the cursor normally ends the call, so older tables without
            // newer columns simply leave those fields unset.
            cIdx = c.getColumnIndex(idx.getKey());
            if(cIdx < 0) {
                // The large artwork column alone has a fallback to its older name "_artworkUri";
                // if neither name exists, nothing is read.
                if(ARTWORK.equals(idx)) {
                    // 旧DBのカラム名で取得する
                    cIdx = c.getColumnIndex("_artworkUri");
                    if (cIdx < 0) {
                        return;
                    }
                }else{
                    return;
                }
            }
            // Only one of dataInt or dataStr is filled, chosen by the column's declared type; the
            // other keeps -1 or null.
            if(idx.getType() == Sqlite3DataType.INT) {
                dataInt = c.getInt(cIdx);
            }else if(idx.getType() == Sqlite3DataType.STRING) {
                dataStr = c.getString(cIdx);
            }
        } catch (Exception e) {
            // A failed read is logged and the content is left as it was for this column.
            MyLog.e(false, "toContentFromCursor", "Error : " + e.getMessage());
            return;
        }

        if (DEVICE_TYPE.equals(idx)) {						// デバイスタイプ
            // Out-of-range numbers are ignored: with five enum constants, stored values 0 to 4 are
            // accepted and 5 or -1 return early.
            if (dataInt < 0 || dataInt >= Device.DeviceType.values().length) {
                return;
            }
            Device.DeviceType deviceType = Device.DeviceType.getDeviceType(dataInt);
            // Starting device built with an empty id; it is kept for DMS when no known device
            // matches the stored UUID.
            Device device = Device.makeDeviceData("", deviceType);

            String deviceUuid = "";
            try{
                // The UUID column is read here because the DEVICE_UUID branch below does nothing;
                // if that column is absent the source device is never set.
                cIdx = c.getColumnIndex(DEVICE_UUID.getKey());
                if(cIdx < 0) {
                    return;
                }
                deviceUuid = c.getString(cIdx);
            } catch (Exception e) {
                MyLog.e(false, "toContentFromCursor", "Error : " + e.getMessage());
                return;
            }

            // Known devices of the stored type come from the DeviceManager singleton, so the
            // result depends on what has been discovered at call time.
            List<Device> deviceList = DeviceManager.getInstance().getDeviceList(deviceType);
            if(deviceType == Device.DeviceType.SELF) {
                // SELF takes the first listed device, or a new SelfDevice when none is registered.
                if(deviceList != null && deviceList.size() > 0){
                    device = deviceList.get(0);
                }
                else{
                    // デバイスリストがnullもしくは0サイズの場合は新規作成する
                    device = new SelfDevice();
                }
            } else if(deviceType == Device.DeviceType.DMS) {
                // A null UUID leaves the device from makeDeviceData without a UUID or id.
                if(deviceUuid != null) {
                    if(deviceList != null) {
                        // The loop does not stop at a match, so if several devices share the UUID
                        // the last one is used.
                        for(Device d : deviceList) {
                            if(deviceUuid.equals(((UpnpDevice)d).getUuid())) {
                                device = d;
                            }
                        }
                    }

                    ((UpnpDevice)device).setUuid(deviceUuid);
                    // The UUID is written to both the device's UUID and its id, whether it is a
                    // matched device or the new one.
                    device.setId(deviceUuid);
                }
            }
            else if(deviceType == Device.DeviceType.TUNEIN){
                // TuneIn and Airable content is linked to the single device the manager keeps for
                // that type instead of a stored UUID.
                device = DeviceManager.getInstance().getTuneInDevice();
            }
            else if(deviceType == Device.DeviceType.AIRABLE_OTHERS || deviceType == Device.DeviceType.AIRABLE_TIDAL){
                device = DeviceManager.getInstance().getAirableDevice(deviceType);
            }
            else {
                // Any other device type leaves the content's source device unchanged.
                return;
            }
            // Reached only for SELF, DMS, TUNEIN and the two Airable types.
            contentData.setSourceDevice(device);
        } else if (DEVICE_UUID.equals(idx)) {			// デバイスUUID
            // 処理なし
        } else if (CONTENT_ID.equals(idx)) {				// コンテントID
            if(dataStr != null) {
                contentData.setContentId(dataStr);
            }
        } else if (CONTENT_URI.equals(idx)) {				// コンテントURI
            // Empty text as well as null is skipped, so no empty Uri is set.
            if(!TextUtils.isEmpty(dataStr)) {
                Uri uri = Uri.parse(dataStr);
                if(uri != null) {
                    contentData.setUri(uri);
                }
            }
        } else if (PARENT_ID.equals(idx)) {				// 親コンテントID
            if(dataStr != null) {
                contentData.setParentId(dataStr);
            }
        } else if (TITLE.equals(idx)) {					// タイトル
            if(dataStr != null) {
                contentData.setTitle(dataStr);
            }
        } else if (ARTIST.equals(idx)) {					// アーティスト
            if(dataStr != null) {
                contentData.setArtist(dataStr);
            }
        } else if (ALBUM.equals(idx)) {					// アルバム
            if(dataStr != null) {
                contentData.setAlbum(dataStr);
            }
        } else if (ARTWORK.equals(idx)) {					// 大きい画像のURL
            if(dataStr != null) {
                contentData.setArtworkUri(dataStr);
            }
        } else if (LIST_ARTWORK.equals(idx)) {			// 小さい画像のURL
            if(dataStr != null) {
                contentData.setArtworkUriForList(dataStr);
            }
        } else if (PATH.equals(idx)) {					// パス
            if(dataStr != null) {
                contentData.setPath(dataStr);
            }
        } else if (MIME_TYPE.equals(idx)) {				// mime_type
            if(dataStr != null) {
                contentData.setMimeType(dataStr);
            }
        } else if (SOURCE_CODE.equals(idx)) {				// 取得元コード
            // 1はDIGA、それ以外はなし
            if(dataInt == 1) {
                // Only the stored value 1 selects this; every other value, including -1, falls to
                // setSourceCodeNone.
                contentData.setSourceCodeDiga();
            }
            else {
                contentData.setSourceCodeNone();
            }
        } else if (PLAYLIST_ID.equals(idx)) {				// プレイリストID
            // Set without a check, so a stored value is copied as it is.
            contentData.setPlaylistId(dataInt);
        } else if (FOLDER_HISTORY.equals(idx)) {          //フォルダ履歴
            if (dataStr != null) {
                contentData.setFolderHistory(dataStr);
            }
        }

        // Logged only when the column was read without error; early returns skip it.
        MyLog.d(false, TAG, "DbPlayListColumnIndexDatai : toContentFromCursor = "+ idx);
    }

    /**
     * データベース登録のインデックスデータを取得する
     *
     * @return インデックスデータ
     */
    public static List<DatabaseIndexData> getIndexList() {
        // DatabaseUtility.getIndexList is expected to fill INDEX_LIST for this class; its return
        // value is not used, and the shared list is returned whether or not it is still empty.
        if(INDEX_LIST.isEmpty()) {
             DatabaseUtility.getIndexList(DbPlayListColumnIndexData.class);
        }

        // The live static list is returned, so changes a caller makes to it also change the column
        // order addSqlStatement binds by.
        return INDEX_LIST;
    }

    /**
     * DatabaseUtilityでnullを変換する
     */
    private static String changeNoneFromNull(String data) {
        // Every string bound by addSqlStatement goes through this, so null values are replaced
        // before bindString is called; the replacement value comes from DatabaseUtility.
        return DatabaseUtility.changeNoneFromNull(data);
    }
}
