/*
 * Saves, loads, lists and edits playlists, each held through DatabaseUtility as a table of content
 * rows plus a companion "_Res" table of resource rows that point back to a content row's id.
 * Listing, counting and deleting work directly on the ".plst" files in the playlist folder.
 * savePlaylist and loadPlaylist check their input on the caller's thread, then start a worker
 * thread that reports back through a Handler made on that caller thread. Save workers wait on one
 * lock and load workers on another, while a shared counter for each kind stays raised from a
 * worker's start until its callback has run. appendContent and
 * deleteAirableContentFromRecentlyPlayed edit a stored playlist synchronously on the calling
 * thread.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * プレイリスト関連ユーティリティクラス
 */
public class PlaylistUtility {

    /**
     * Results are posted through the Handler built in savePlaylist or loadPlaylist, so they run on
     * the thread that made that call. When input is rejected before a worker starts, the callback
     * is invoked at once, on that same thread.
     */
    public interface PlaylistWaitProcessCallback {
        /**
         * プレイリスト保存処理完了通知
         *
         * @param result        true：保存成功　false：保存失敗
         * @param saveLocation  保存プレイリスト位置情報
         */
        void onSavedPlaylist(boolean result, SaveLocation saveLocation);

        /**
         * プレイリスト読み込み処理完了通知
         *
         * @param contentList   読み込んだコンテンツのリスト
         * @param saveLocation  読み込みプレイリスト位置情報
         */
        void onLoadedPlaylist(List<Content> contentList, SaveLocation saveLocation);
    }

    private static final String TAG = PlaylistUtility.class.getSimpleName();

    /** プレイリスト登録最大数 */
    public static final int PLAYLIST_MAX_COUNT = 50;

    /** コンテンツリストDBテーブル名(playlist)に付けますプラス文字列(resテーブル用) */
    private static final String RES_TABLE_PLUS_NAME = "_Res";

    /** 処理中スレッド参照 */
    private static Thread mWaitProcessThread;

    /**
     * Number of load workers that have started and whose callback has not yet run. It is changed
     * only while holding lockObject and read through isZeroLoadThreadCount.
     */
    private static volatile int    sLoadThreadCount;
    /**
     * Same as sLoadThreadCount, but for save workers.
     */
    private static volatile int    sSaveThreadCount;

    /**
     * Guards both thread counters. It is held only briefly, so it never waits on database work.
     */
    private static final Object lockObject = new Object();

    /**
     * Held by a load worker for its whole database pass, so load workers run one at a time. A save
     * worker uses a different lock, so one save and one load can run together.
     */
    private static final Object lockLoadThreadObject = new Object();
    /**
     * Held by a save worker for its whole database pass, so saves run one after another in the
     * order they take the lock.
     */
    private static final Object lockSaveThreadObject = new Object();

    /**
     * プレイリスト一覧取得
     *
     * @param  context アプリケーションコンテキスト
     * @return プレイリスト位置情報のリスト、null：保存プレイリスト0
     */
    public static List<SaveLocation> getPlaylistList(Context context) {
        // Each failure case, whether no context, no folder path or no folder, returns null rather
        // than an empty list, so callers must check for null.
        if (context == null) {
            return null;
        }

        String forder_path = SaveLocation.getPlaylistPath(context);
        if (forder_path == null) {
            return null;
        }

        File forder = new File(forder_path);
        if (!forder.exists()) {
            return null;
        }

        // Output file name filter.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names ending in ".plst" count as playlists. The same rule is repeated in
                // getPlaylistNum, so the two methods agree on what a playlist file is.
                if (name.endsWith(".plst")) {
                    return true;
                }

                return false;
            }
        };

        File[] files = forder.listFiles(filter);
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated the same as an empty folder.
        if (files == null || files.length == 0) {
            return null;
        }

        List<SaveLocation> ret_list = new ArrayList<SaveLocation>();

        // Create SaveLocation list
        for (File file : files) {
            String name = file.getName();
            String path = file.getPath();

            // 拡張子(".plst")を除いた名前をテーブル名とする
            String table_name = name.substring(0, name.length() - 5);
            // The name passed to SaveLocation keeps the original case and has only the
            // five-character suffix removed, so "rock.plst" becomes the name "rock".
            ret_list.add(new SaveLocation(table_name, path));
        }

        return ret_list;
    }

    /**
     * プレイリスト保存数取得
     *
     * @param  context アプリケーションコンテキスト
     * @return 0以外：保存数、0：保存データなし
     */
    public static int getPlaylistNum(Context context) {
        if (context == null) {
            return 0;
        }

        String forder_path = SaveLocation.getPlaylistPath(context);
        if (forder_path == null) {
            return 0;
        }

        File forder = new File(forder_path);
        if (!forder.exists()) {
            return 0;
        }

        // Output file name filter.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".plst")) {
                    return true;
                }

                return false;
            }
        };

        File[] files = forder.listFiles(filter);
        if (files == null || files.length == 0) {
            return 0;
        }

        // The count matches the size of the list that getPlaylistList would build, since both use
        // the same filter. It returns 0 in every failure case instead of signalling an error.
        return files.length;
    }

    /**
     * プレイリスト保存(別スレッド)
     *
     * @param  location 保存位置情報
     * @param  list     保存したい再生リスト
     * @param  callback
     */
    public static synchronized void savePlaylist(
            SaveLocation location,
            List<Content> list,
            PlaylistWaitProcessCallback callback) {

        // An empty list is rejected, so a save always writes at least one content row. The
        // callback gets false together with the location that was passed in, which may be null.
        if (location == null || location.isNameEmpty() || location.isPathEmpty() || list == null || list.isEmpty()) {
            if (callback != null) {
                callback.onSavedPlaylist(false, location);
            }
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, usually the main thread.
        Handler retHandler = new Handler();
        // Only the most recently started worker is kept here. Each worker sets it back to null
        // when it finishes.
        mWaitProcessThread = new SavePlaylistThread(location, list, retHandler, callback);

        mWaitProcessThread.start();
    }

    /**
     * プレイリスト読み込み(別スレッド)
     *
     * @param  location 読み込み位置情報
     * @param  callback
     */
    public static synchronized void loadPlaylist(SaveLocation location, PlaylistWaitProcessCallback callback) {
        // The checks run synchronously, and a missing file is reported with a null list, the same
        // result a failed read gives.
        if (location == null || location.isNameEmpty() || location.isPathEmpty()) {
            if (callback != null) {
                callback.onLoadedPlaylist(null, location);
            }
            return;
        }

        File file = new File(location.getPath());
        if (!file.exists()) {
            if (callback != null) {
                callback.onLoadedPlaylist(null, location);
            }
            return;
        }

        Handler retHandler = new Handler();
        mWaitProcessThread = new LoadPlaylistThread(location, retHandler, callback);

        mWaitProcessThread.start();
    }

    /**
     * プレイリスト削除
     *
     * @param   location    削除位置情報
     * @return  true：削除成功　false：削除失敗(データが元からない場合も失敗)
     */
    public static boolean deletePlayList(SaveLocation location) {
        if (location == null) {
            return false;
        }

        if (location.getPath() == null) {
            return false;
        }

        File file = new File(location.getPath());
        if (!file.exists()) {
            return false;
        }

        // The file must already exist. Otherwise false is returned without calling
        // DatabaseUtility.
        boolean result = DatabaseUtility.deleteDatabaseFile(file);

        return result;
    }

    /**
     * プレイリスト保存スレッド数を0にセット
     */
    public static void resetSaveThreadCount() {
        // Forces the counter to zero no matter how many workers are still running. A worker that
        // finishes afterwards still decrements, so the counter can go below zero.
        synchronized (lockObject) {
            sSaveThreadCount = 0;
        }
    }

    /**
     * プレイリスト保存スレッド数が0か確認する
     *
     * @return true：0　false：0以外
     */
    public static boolean isZeroSaveThreadCount() {
        synchronized (lockObject) {
            // Any value other than zero, including a negative one left by a reset, reports false.
            if (sSaveThreadCount != 0) {
                return false;
            }

            return true;
        }
    }

    /**
     * プレイリスト読み込みスレッド数を0にセット
     */
    public static void resetLoadThreadCount() {
        synchronized (lockObject) {
            sLoadThreadCount = 0;
        }
    }

    /**
     * プレイリスト読み込みスレッド数が0か確認する
     *
     * @return true：0　false：0以外
     */
    public static boolean isZeroLoadThreadCount() {
        synchronized (lockObject) {
            if (sLoadThreadCount != 0) {
                return false;
            }

            return true;
        }
    }

    /**
     * プレイリスト用SELECT条件作成
     *
     * @param  location プレイリスト保存位置情報
     * @return 作成した条件、null：失敗
     */
    private static String makeSelectCondition(SaveLocation location) {
        if (location == null) {
            return null;
        }

        String resTableName = makeResTableName(location);
        if (resTableName == null) {
            return null;
        }

        // Builds a join condition that matches a content row's id to a res row's playlist key. For
        // a playlist named "abc", it reads as "abc.<id key>=abc_Res.<playlist key key>".
        String condition = location.getName() + "." + DbPlayListColumnIndexData.ID.getKey() + "="
                + resTableName + "." + DbContentResColumnIndexData.PLAYLIST_COLUMN_INDEX_KEY.getKey();

        return condition;
    }

    /**
     * resリストSQL用テーブル名作成
     *
     * @param  location プレイリスト保存位置情報
     * @return 作成したテーブル名、null：作成失敗
     */
    private static String makeResTableName(SaveLocation location) {
        if (location == null) {
            return null;
        }

        // The res table name is the playlist table name plus "_Res", so a table named "abc" pairs
        // with "abc_Res".
        String newTableName = location.getName() + RES_TABLE_PLUS_NAME;

        return newTableName;
    }

    /**
     * プレイリスト一番後ろに追加
     *
     * @param saveLocation  保存位置情報
     * @param content       追加コンテンツ
     */
    public static void appendContent(SaveLocation saveLocation, Content content) {
        if (saveLocation == null || saveLocation.isNameEmpty() || saveLocation.isPathEmpty()) {
            return;
        }

        // テーブル開く
        DatabaseData db = DatabaseUtility.openDatabaseTable(
                saveLocation.getPath(), saveLocation.getName(), false);

        // If the table cannot be opened, it is created instead, and then the res table is attached
        // with the join condition. If the table opens, the res table is only registered on the
        // DatabaseData by name, which assumes it already exists.
        if (db == null) {
            // テーブル作成
            db = DatabaseUtility.createDatabaseTable(
                    saveLocation.getPath(),
                    saveLocation.getName(),
                    DbPlayListColumnIndexData.getIndexList());

            if (db == null) {
                return;
            }

            String resTableName = makeResTableName(saveLocation);
            String selectCondition = makeSelectCondition(saveLocation);
            if (resTableName == null || selectCondition == null) {
                return;
            }

            try {
                // If the res table cannot be attached, the database is closed and the content is
                // not added.
                DatabaseUtility.addDatabaseTable(
                        db,
                        resTableName,
                        DbContentResColumnIndexData.getIndexList(),
                        selectCondition);
            } catch (Exception e) {
                DatabaseUtility.closeDatabaseTable(db);
                return;
            }
        }
        else {
            String resTableName = makeResTableName(saveLocation);
            String selectCondition = makeSelectCondition(saveLocation);
            if (resTableName == null || selectCondition == null) {
                // 復帰不可能
                return;
            }

            db.addTableName(resTableName, selectCondition);
        }

        // トランザクション開始
        SQLiteDatabase sql = db.getDatabase();
        // Everything from here to setTransactionSuccessful is one transaction: trimming old rows
        // and inserting the new content and its res rows. If anything throws, endTransaction rolls
        // all of it back.
        sql.beginTransaction();

        SQLiteStatement playlistStatement = sql.compileStatement(
                DatabaseUtility.createPreCompileInsertString(
                        db.getTableName(0),
                        DbPlayListColumnIndexData.getIndexList()));
        // The insert statements use table index 0 for the playlist table and index 1 for the res
        // table, which relies on the order in which the tables were registered above.
        playlistStatement.clearBindings();

        SQLiteStatement resStatement = sql.compileStatement(
                DatabaseUtility.createPreCompileInsertString(
                        db.getTableName(1),
                        DbContentResColumnIndexData.getIndexList()));
        resStatement.clearBindings();

        // 古いデータをいったん削除
        while (DatabaseUtils.queryNumEntries(db.getDatabase(), db.getTableName(0)) >= PLAYLIST_MAX_COUNT) {
            int minID = getMinID(db.getDatabase(), db.getTableName(0));

            db.getDatabase().delete(db.getTableName(0), "_id="+minID, null);
            db.getDatabase().delete(db.getTableName(1), "_playlist_key="+minID, null);
        }



        try {
            // New ids are one above the current maximum in each table. So, after trimming, the
            // playlist is ordered from oldest to newest by id.
            int id = getMaxID(db.getDatabase(), db.getTableName(0));
            ++id;

            int res_id = getMaxID(db.getDatabase(), db.getTableName(1));
            ++res_id;

            playlistStatement = DbPlayListColumnIndexData.addSqlStatement(
                                                                    playlistStatement, id, content);
            playlistStatement.execute();
            playlistStatement.clearBindings();

            List<ContentRes>  res_list = content.getResList();
            // Creating a placeholder res row keeps every content row matched by at least one res
            // row through the join condition.
            if (res_list == null) {
                // As in the save path, a content with no res list still gets one res row.
                res_list = new ArrayList<ContentRes>();
                res_list.add(new ContentRes(0, "x-audio/unknown"));
            }
            // Each res row gets the next free res id and points back to the new content id. For
            // example, with a res maximum of 9 and two res entries, ids 10 and 11 are written.
            for(ContentRes  res : res_list) {
                resStatement = DbContentResColumnIndexData.addSqlStatement(resStatement, res_id, id, res);
                resStatement.execute();
                resStatement.clearBindings();
                res_id++;
            }

            sql.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only logged. The method returns nothing, so the caller cannot tell
            // whether the append succeeded.
            MyLog.d(false, TAG, "SavePlaylistThread(Error):" + e.getMessage());
        } finally {
            // トランザクション終了
            sql.endTransaction();

            // The statements and the database are closed in finally, so they are released on both
            // success and failure.
            playlistStatement.close();
            resStatement.close();
            DatabaseUtility.closeDatabaseTable(db);
        }


    }
    /**
     *最近聞いた音楽リストからDBからAirable楽曲削除
     */
    public static void  deleteAirableContentFromRecentlyPlayed(Context context) {
        // Works on the playlist stored under the fixed name "_0" at "<playlist folder>/0".
        SaveLocation saveLocation = new SaveLocation(
                                            "_0",
                                            SaveLocation.getPlaylistPath(context) + "/0");

        // DB開く
        DatabaseData database = DatabaseUtility.openDatabaseTable(
                saveLocation.getPath(),
                saveLocation.getName(),
                false);
        if (database == null) {
            return;
        }

        String resTableName = makeResTableName(saveLocation);

        // 全データ取得
        Cursor cursor = DatabaseUtility.getDatabaseAllData(database);
        if (cursor == null) {
            DatabaseUtility.closeDatabaseTable(database);
            return;
        }

        List<String>   idArg = new ArrayList<String>();
        List<String>   target = new ArrayList<String>();

        try {
            // Each row is turned into a Content through the same column mapping used when loading.
            // Only the ids of rows whose content reports an Airable source are collected.
            while (cursor.moveToNext()) {
                // コンテンツデータ作成
                Content content = new Content();
                for (DatabaseIndexData data : DbPlayListColumnIndexData.getIndexList()) {
                    DbPlayListColumnIndexData.toContentFromCursor(content, cursor, data);
                }

                if (content.isSourceAirable()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(DbPlayListColumnIndexData.ID.getKey()));
                    idArg.add(Integer.toString(id));
                    target.add("?");
                }
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        if ( !target.isEmpty() && !idArg.isEmpty() ) {
            // データ削除
            String where = " in (" + TextUtils.join(",", target) + ")";
            String[] args = idArg.toArray(new String[idArg.size()]);
            // Content rows are deleted by their id, and their res rows are deleted by the matching
            // playlist key, so no res row is left pointing at a removed content row.
            database.getDatabase().delete(saveLocation.getName(), DbPlayListColumnIndexData.ID.getKey() + where, args);
            database.getDatabase().delete(resTableName, DbContentResColumnIndexData.PLAYLIST_COLUMN_INDEX_KEY.getKey() + where, args );
        }

        DatabaseUtility.closeDatabaseTable(database);
    }







    /**
     * Returns the largest _id in the table, or 0 if the query returns no row. appendContent adds
     * one to this value to get the next id.
     */
    public static int getMaxID(SQLiteDatabase sql, String tName)
    {
        // The table name is put straight into the SQL, so it must be a valid identifier, such as
        // the names built in this class.
        Cursor c = sql.rawQuery("SELECT max(_id) FROM " + tName, null);

        try {
            int i = 0;

            if (c.moveToNext()) {

                int index = c.getColumnIndex("max(_id)");
                i = c.getInt(index);
            }
            return i;

        } finally {
            c.close();
        }
    }

    /**
     * Returns the smallest _id, which appendContent uses to remove the oldest entry first.
     */
    public static int getMinID(SQLiteDatabase sql, String tName)
    {

        Cursor c = sql.rawQuery("SELECT min(_id) FROM " + tName, null);

        try {
            int i = 0;

            if (c.moveToNext()) {

                int index = c.getColumnIndex("min(_id)");
                i = c.getInt(index);
            }
            return i;

        } finally {
            c.close();
        }
    }
    /**
     * Writes a whole content list into a newly created playlist table and a res table, then posts
     * the result to the caller's Handler.
     */
    private static class SavePlaylistThread extends Thread {
        private SaveLocation mmOriginalSaveLocation;
        private SaveLocation mmUseSaveLocation;
        private List<Content>   mmContentList;
        private Handler mmRetHandler;
        private PlaylistWaitProcessCallback mmCallback;

        public SavePlaylistThread(
                SaveLocation inputSaveLocation,
                List<Content> list,
                Handler retHandler,
                PlaylistWaitProcessCallback callback) {
            // The database is written under the name returned by DatabaseUtility.changeTableName.
            // The unchanged location is kept, and it is the one handed back to the callback.
            String newTableName = DatabaseUtility.changeTableName(inputSaveLocation.getName());
            mmUseSaveLocation = new SaveLocation(newTableName, inputSaveLocation.getPath());

            mmOriginalSaveLocation = inputSaveLocation;
            mmContentList = list;
            mmRetHandler = retHandler;
            mmCallback = callback;
        }

        @Override
        public void run() {
            synchronized (lockObject) {
                // The counter is raised before waiting for lockSaveThreadObject, so a worker that
                // is queued behind another save already counts as pending.
                sSaveThreadCount++;
            }

            synchronized (lockSaveThreadObject) {
                // テーブル作成
                DatabaseData db = DatabaseUtility.createDatabaseTable(
                        mmUseSaveLocation.getPath(),
                        mmUseSaveLocation.getName(),
                        DbPlayListColumnIndexData.getIndexList());

                // Every early exit goes through retEndThread, so the counter is lowered and the
                // callback fires on each path.
                if (db == null) {
                    retEndThread(false);
                    return;
                }

                String resTableName = makeResTableName(mmUseSaveLocation);
                String selectCondition = makeSelectCondition(mmUseSaveLocation);
                if (resTableName == null || selectCondition == null) {
                    retEndThread(false);
                    return;
                }

                try {
                    DatabaseUtility.addDatabaseTable(
                            db,
                            resTableName,
                            DbContentResColumnIndexData.getIndexList(),
                            selectCondition);
                } catch (Exception e) {
                    DatabaseUtility.closeDatabaseTable(db);
                    retEndThread(false);
                    return;
                }

                // トランザクション開始
                SQLiteDatabase sql = db.getDatabase();
                sql.beginTransaction();

                SQLiteStatement playlistStatement = sql.compileStatement(
                        DatabaseUtility.createPreCompileInsertString(
                                db.getTableName(0),
                                DbPlayListColumnIndexData.getIndexList()));
                playlistStatement.clearBindings();

                SQLiteStatement resStatement = sql.compileStatement(
                        DatabaseUtility.createPreCompileInsertString(
                                db.getTableName(1),
                                DbContentResColumnIndexData.getIndexList()));
                resStatement.clearBindings();

                boolean result = false;
                try {
                    // Content ids start at 0 and follow the list order. Res ids run on across the
                    // whole list. For example, if the first content has two res entries and the
                    // second has none, content ids are 0 and 1, and res ids 0 and 1 point to
                    // content 0 while res id 2 points to content 1.
                    int id = 0;
                    int res_id = 0;
                    for (Content content : mmContentList) {
                        playlistStatement = DbPlayListColumnIndexData.addSqlStatement(playlistStatement, id, content);
                        playlistStatement.execute();
                        playlistStatement.clearBindings();

                        List<ContentRes>  res_list = content.getResList();
                        if(res_list != null){
                            for(ContentRes  res : res_list) {
                                resStatement = DbContentResColumnIndexData.addSqlStatement(resStatement, res_id, id, res);
                                resStatement.execute();
                                resStatement.clearBindings();
                                res_id++;
                            }

                        } else{
                            // A content without a res list still gets one placeholder res row, so
                            // the join used when loading finds every content row.
                            ContentRes dummy = new ContentRes(0, "x-audio/unknown");
                            resStatement = DbContentResColumnIndexData.addSqlStatement(resStatement, res_id, id, dummy);
                            resStatement.execute();
                            resStatement.clearBindings();
                            res_id++;
                        }
                        id++;
                    }

                    // result becomes true only after every insert has succeeded. Any exception
                    // skips this step, so the transaction is rolled back and false is reported.
                    sql.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    MyLog.d(false, TAG, "SavePlaylistThread(Error):" + e.getMessage());
                } finally {
                    // トランザクション終了
                    sql.endTransaction();

                    playlistStatement.close();
                    resStatement.close();
                    DatabaseUtility.closeDatabaseTable(db);
                    // Called in finally, so the callback is sent after the database has been
                    // closed, on both success and failure.
                    retEndThread(result);
                }
            }

        }

        private void retEndThread(final boolean retFinal) {
            // With no Handler, the counter is lowered right away on the worker thread and no
            // callback is made.
            if(mmRetHandler == null) {
                synchronized (lockObject) {
                    sSaveThreadCount--;
                }
                mWaitProcessThread = null;
                return;
            }

            // The counter is lowered only after the callback has run on the Handler's thread. So
            // isZeroSaveThreadCount does not report true while a result is still waiting to be
            // delivered.
            mmRetHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mmCallback != null) {
                        mmCallback.onSavedPlaylist(retFinal, mmOriginalSaveLocation);
                        // Clearing the callback and the locations means this worker object keeps
                        // no reference to the caller once the result has been delivered.
                        mmCallback = null;
                    }

                    mmUseSaveLocation = null;
                    mmOriginalSaveLocation = null;
                    mmRetHandler = null;
                    mWaitProcessThread = null;

                    synchronized (lockObject) {
                        sSaveThreadCount--;
                    }
                }
            });
        }
    }

    /**
     * Reads a stored playlist back into a list of Content, grouping its res rows under each
     * content row, and posts the list to the caller's Handler.
     */
    private static class LoadPlaylistThread extends Thread {
        private SaveLocation mmOriginalSaveLocation;
        private SaveLocation mmUseSaveLocation;
        private Handler mmRetHandler;
        private PlaylistWaitProcessCallback mmCallback;

        public LoadPlaylistThread(
                SaveLocation inputSaveLocation,
                Handler retHandler,
                PlaylistWaitProcessCallback callback) {
            String newTableName = DatabaseUtility.changeTableName(inputSaveLocation.getName());
            mmUseSaveLocation = new SaveLocation(newTableName, inputSaveLocation.getPath());

            mmOriginalSaveLocation = inputSaveLocation;
            mmRetHandler = retHandler;
            mmCallback = callback;
        }

        @Override
        public void run() {
            synchronized (lockObject) {
                // The counter is raised before the worker waits for the load lock, which mirrors
                // the save worker.
                sLoadThreadCount++;
            }

            synchronized (lockLoadThreadObject) {
                // テーブル開く
                DatabaseData db = DatabaseUtility.openDatabaseTable(
                        mmUseSaveLocation.getPath(), mmUseSaveLocation.getName(), true);

                if (db == null) {
                    retEndThread(null);
                    return;
                }

                String resTableName = makeResTableName(mmUseSaveLocation);
                List<String> db_table_list = db.getTableNameList();
                // Without a table name list, the res table cannot be checked for, so the load ends
                // with a null result.
                if(db_table_list == null) {
                    DatabaseUtility.closeDatabaseTable(db);
                    retEndThread(null);
                    return;
                }

                String selectCondition = makeSelectCondition(mmUseSaveLocation);
                if (selectCondition == null) {
                    retEndThread(null);
                    return;
                }

                // 念のため
                if (!db_table_list.contains(resTableName)) {
                    db.addTableName(resTableName, selectCondition);
                }

                // 全データ取得
                Cursor cursor = DatabaseUtility.getDatabaseAllData(db);
                if (cursor == null) {
                    DatabaseUtility.closeDatabaseTable(db);
                    retEndThread(null);
                    return;
                }

                List<Content> list = new ArrayList<Content>();

                try {
                    int beforeID = -1;
                    while (cursor.moveToNext()) {
                        // コンテンツデータ作成
                        Content content = new Content();
                        // Each row is read both as a Content and as a ContentRes, so every row
                        // carries one content together with one of its res entries.
                        for (DatabaseIndexData data : DbPlayListColumnIndexData.getIndexList()) {
                            DbPlayListColumnIndexData.toContentFromCursor(content, cursor, data);
                        }
                        // Resデータ作成
                        ContentRes contentRes = new ContentRes(0,"");
                        for (DatabaseIndexData data : DbContentResColumnIndexData.getIndexList()) {
                            DbContentResColumnIndexData.toResDataFromCursor(contentRes, cursor, data);
                        }

                        int columnIndex = -1;
                        int id = 0;
                        try {
                            // The playlist key links the res part of the row to its content. If
                            // the column is missing or cannot be read, the key is treated as 0.
                            columnIndex = cursor.getColumnIndex(DbContentResColumnIndexData.PLAYLIST_COLUMN_INDEX_KEY.getKey());
                            if (columnIndex >= 0) {
                                id = cursor.getInt(columnIndex);
                            }
                        } catch (Exception e) {
                            id = 0;
                        }

                        // 同じプレイリストキーの行は直前のコンテンツのresとして追加する
                        if (beforeID != id) {
                            List<ContentRes>   resList = new ArrayList<ContentRes>();
                            resList.add(contentRes);
                            content.setResList(resList);

                            List<ContentRes> resListTmp = content.getResList();
                            if (resListTmp != null && resListTmp.size() > 0) {

                                // The high-res flag of a content is taken from its first res entry
                                // only. Res rows added later do not change it.
                                content.setHighRes(
                                        resListTmp.get(0).isHighRes());
                            }
                            list.add(content);
                        } else {
                            list.get(list.size()-1).getResList().add(contentRes);
                        }

                        beforeID = id;
                    }
                } catch (Exception e) {
                    // If any row fails, the whole result becomes null instead of a partial list.
                    list = null;
                } finally {
                    cursor.close();
                    DatabaseUtility.closeDatabaseTable(db);
                }

                // Called after the cursor and the database have been closed in finally. A null
                // list and a filled list both go through here to the same callback.
                retEndThread(list);
            }
        }

        private void retEndThread(final List<Content> contentListFinal) {
            if(mmRetHandler == null) {
                synchronized (lockObject) {
                    sLoadThreadCount--;
                }
                mWaitProcessThread = null;
                return;
            }

            // As in the save worker, the load counter is lowered only after onLoadedPlaylist has
            // run on the Handler's thread.
            mmRetHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mmCallback != null) {
                        mmCallback.onLoadedPlaylist(contentListFinal, mmOriginalSaveLocation);
                        mmCallback = null;
                    }

                    mmUseSaveLocation = null;
                    mmOriginalSaveLocation = null;
                    mmRetHandler = null;
                    mWaitProcessThread = null;

                    synchronized (lockObject) {
                        sLoadThreadCount--;
                    }
                }
            });
        }
    }

}
