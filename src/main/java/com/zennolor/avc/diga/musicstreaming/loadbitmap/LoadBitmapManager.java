/*
 * Holds one process-wide LoadBitmapManager, created eagerly, that owns a LoadBitmapProcess for
 * every LoadBitmapSetting constant, stored in a SparseArray under the constant's ordinal. The
 * constructor calls initialize, which first releases any existing processes and then builds and
 * initializes a fresh process per setting. Callers then fetch a process by setting with
 * getLoadBitmapProcess. After release the array is null, so lookups return null until initialize
 * runs again.
 */
package com.zennolor.avc.diga.musicstreaming.loadbitmap;

import android.util.SparseArray;

/**
 * {@link Bitmap}の読み込みに関する実処理を管理するクラスです。<br>
 * {@link LoadBitmapProcess}の設定は{@link LoadBitmapSetting}内に定義されています。<br>
 * {@link LoadBitmapSetting}の各要素に対して{@link LoadBitmapProcess}が一つずつ作成されます。
 *
 */
public class LoadBitmapManager {

    /**
     * Created when the class loads, so every getInstance call returns this one object, and its
     * processes' worker threads are already running by then.
     */
    private static LoadBitmapManager sLoadBitmapManager = new LoadBitmapManager();

    private SparseArray<LoadBitmapProcess> mProcessArray;

    /**
     * Each constant becomes one LoadBitmapProcess: for example LIST_CACHE starts 3 loader threads,
     * uses 40 as its cache limit and prefers the list-size artwork URI.
     */
    public enum LoadBitmapSetting {
      //各値の意味：同時処理スレッド数 / キャッシュ最大数 / 一覧用サムネイルを使用するかどうか
        LIST_CACHE                      (3, 40, true),
        PLAYING_IMAGE                   (2, 12, false),
        QUEUE_LIST_CACHE                (3, 80, true),
        DEVICE_IMAGE_CACHE              (2, 16, false),
        GN_ALBUM_LIST_CACHE             (3, 20, true),
        NOTIFICATION_IMAGE_CACHE        (2, 5, false);


        public final int THREAD_MAX;
        public final int CACHE_MAX;
        public final boolean IS_LIST_BITMAP;

        LoadBitmapSetting(int thraedMax, int CacheMax, boolean isListBitmap) {
            this.THREAD_MAX = thraedMax;
            this.CACHE_MAX = CacheMax;
            this.IS_LIST_BITMAP = isListBitmap;
        }

    }

    private LoadBitmapManager() {
        initialize();
    }

    public static LoadBitmapManager getInstance() {

        return sLoadBitmapManager;
    }

    /**
     * サムネイル読み込み・キャッシュ機能を初期化します。
     */
    public void initialize() {
        // 二回目以降の呼び出しも想定
        release();

        mProcessArray = new SparseArray<LoadBitmapProcess>();
        // Ordinals are unique per constant, so each setting gets its own slot;
        // getLoadBitmapProcess looks up by ordinal too, so the keys stay consistent if constants
        // are added or reordered.
        for (LoadBitmapSetting setting : LoadBitmapSetting.values()) {
            addLoadBitmapProcess(setting, setting.ordinal());
        }

    }

    /**
     * サムネイル読み込み・キャッシュ機能を解放します。
     */
    public void release() {

        if (mProcessArray != null) {
            for (int i = 0; i < mProcessArray.size(); i++) {
                LoadBitmapProcess process = mProcessArray.valueAt(i);
                if (process != null) {
                    process.release();
                }
            }
            mProcessArray.clear();
            mProcessArray = null;
        }
    }

    /**
     * {@link LoadBitmapProcess}を追加し、sparseArray に保持します。
     *
     * @param setting サムネイル読み込み・キャッシュ機能の設定値
     * @param identificationno 識別用の定数
     */
    private void addLoadBitmapProcess(LoadBitmapSetting setting, int identificationno) {
        // Guards against a call made after release has nulled the array.
        if (mProcessArray == null) {
            return;
        }
        // 既に追加されている場合、一旦 release してから再初期化
        LoadBitmapProcess process = mProcessArray.get(identificationno);
        if (process != null) {
            process.release();
        }

        process = new LoadBitmapProcess(setting.THREAD_MAX, setting.CACHE_MAX, setting.IS_LIST_BITMAP);
        process.initialize();

        // 既存データはあった場合は破棄して上書き
        mProcessArray.put(identificationno, process);
    }

    /**
     * 指定された{@link LoadBitmapSetting}に対応するサムネイル読み込み・キャッシュ機能を取得します。
     *
     * @param setting サムネイル読み込み・キャッシュ機能の設定値
     * @return サムネイル読み込み・キャッシュ機能クラス
     */
    public LoadBitmapProcess getLoadBitmapProcess(LoadBitmapSetting setting) {
        // Returns null for a null setting or after release, so callers must check the result.
        if (setting == null || mProcessArray == null) {
            return null;
        }

        return mProcessArray.get(setting.ordinal());
    }

    /**
     * Clears the cached bitmaps of the listed settings' processes and skips any absent process,
     * while the processes and their threads keep running.
     */
    public void clearCacheAll() {
        LoadBitmapProcess process;
        process = getLoadBitmapProcess(LoadBitmapSetting.LIST_CACHE);
        if (process != null) {
            process.clear();
        }
        process = getLoadBitmapProcess(LoadBitmapSetting.PLAYING_IMAGE);
        if (process != null) {
            process.clear();
        }
        process = getLoadBitmapProcess(LoadBitmapSetting.QUEUE_LIST_CACHE);
        if (process != null) {
            process.clear();
        }
        process = getLoadBitmapProcess(LoadBitmapSetting.GN_ALBUM_LIST_CACHE);
        if (process != null) {
            process.clear();
        }
        process = getLoadBitmapProcess(LoadBitmapSetting.NOTIFICATION_IMAGE_CACHE);
        if (process != null) {
            process.clear();
        }
    }
}
