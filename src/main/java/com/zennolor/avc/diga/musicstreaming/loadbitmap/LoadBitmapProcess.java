/*
 * Loads bitmaps for Content or Device objects on a fixed pool of worker threads and keeps them in
 * a bounded in-memory cache keyed by a URI or path string. Each doLoadBitmap overload wraps its
 * target view or context in a LoadBitmapItem and derives a key. An empty key or a cache hit goes
 * straight to the main-thread Handler; otherwise the item is queued for a loadWorker, which
 * fetches through Util and posts the item to the Handler. The Handler stores the bitmap in the
 * cache and sets it on the view if the view's tag still names the same source. initialize must run
 * before any load, and release stops the threads and empties the cache.
 */
package com.zennolor.avc.diga.musicstreaming.loadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@link Bitmap}の読み込みに関する実処理クラスです。<br>
 * {@link Bitmap}の読み込みは IO であるため、{@link Thread}を使用しています。<br>
 * <br>
 * このクラスはキャッシュも保持しており、同一の URI に対する呼び出しは<br>
 * 一度目のみ新規の読み込みを行い以降はキャッシュ内のデータを使用します。<br>
 * キャッシュの最大保持数はコンストラクタで指定可能です。
 */
public class LoadBitmapProcess {

    private static final String TAG = "LoadBitmapProcess";

    public interface LoadBitmapCallback {
        /**
         * {@link Bitmap}の読み込み完了時に呼び出されるメソッドです。<br>
         * 実際にセットされた {@link View} と {@link Bitmap} が渡されます。
         *
         * @param view セットされたView。{@link ImageView}と{@link TextView}のどちらか、またはnull
         * @param bitmap セットされた{@link Bitmap}
         */
        void onLoadedBitmap(View view, Bitmap bitmap);
    }

    /**
     * Holds mThreadMax threads, each running a loadWorker that blocks on mDownloadQueue.
     */
    private Thread[] mThread;

    private BlockingQueue<LoadBitmapItem> mDownloadQueue;

    /**
     * Cache entries by key; the map is concurrent, but every compound read-and-update runs under
     * this object's lock.
     */
    private Map<String, CacheData> mCache;

    /**
     * Keys in use order, oldest first: setImage evicts index 0 and a cache hit moves its key to
     * the end, which gives least-recently-used eviction.
     */
    private ArrayList<String> mCacheKeyList;

    /**
     * A single listener shared by all loads on this process; it is set through
     * setLoadBitmapCallback and cleared by initialize.
     */
    private LoadBitmapCallback mCallback = null;

    /**
     * Bound to the main looper so view updates run on the UI thread; release sets it to null,
     * after which results are no longer posted.
     */
    private Handler mHandler;

    private final int LOAD_BITMAP_HANDLER_NO = 120;

    private final int mThreadMax;

    private final int mCacheMax;

    private final boolean mUseThumbnail;

    public LoadBitmapProcess(int thraedMax, int cacheMax, boolean useThumbnail) {
        this.mThreadMax = thraedMax;
        this.mCacheMax = cacheMax;
        this.mUseThumbnail = useThumbnail;
    }

    /**
     * 初期化処理です。内部に各種スレッド等を内包しているため、使用前に呼び出す必要があります。<br>
     * 解放は{@link #release()}を呼び出します。
     */
    public void initialize() {
        mThread = new Thread[mThreadMax];
        mDownloadQueue = new LinkedBlockingQueue<LoadBitmapItem>();
        mCache = new ConcurrentHashMap<String, CacheData>();
        mCacheKeyList = new ArrayList<String>();
        mCallback = null;

        // Runs on the main thread for every result, whether it comes from a worker, a cache hit or
        // an empty key.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case LOAD_BITMAP_HANDLER_NO:
                        // Only worker results whose key is not yet cached are stored. Cache hits
                        // already have entries, so they are not inserted twice, and a null bitmap
                        // from an empty key or a failed fetch is never cached.
                        LoadBitmapItem item = (LoadBitmapItem) msg.obj;

                        // 既にセット済みのキーでなければ、キャッシュに登録する
                        if (item.getBitmap() != null && !isProcessed(getKey(item))) {
                            setImage(getKey(item), item.getBitmap());
                        }

                        // The view's tag is compared by identity with this source object; a list
                        // row that was rebound to another item in the meantime carries a different
                        // tag, so the loaded bitmap is not set on it.
                        Object device;
                        if (item.getDevice() != null) {
                            device = item.getDevice();
                        } else {
                            device = item.getContent();
                        }

                        // Recycled bitmaps are skipped, since clear may have recycled a cached
                        // bitmap before this message arrived.
                        if (item.getImgView() != null) {
                            // Imageののセット
                            if (item.getImgView().getTag() == device && item.getBitmap() != null
                                    && !item.getBitmap().isRecycled()) {
                                item.getImgView().setImageBitmap(item.getBitmap());

                                if (mCallback != null) {
                                    mCallback.onLoadedBitmap(item.getImgView(), item.getBitmap());
                                }
                            }
                            item.release();

                        } else if (item.getTextView() != null) {
                            // TextView.CompoundDrawable へのセット
                            if (item.getTextView().getTag() == device && item.getBitmap() != null) {
                                if (!item.getBitmap().isRecycled()) {

                                    // Uses the item's context resources, which for this branch
                                    // come from the TextView itself.
                                    BitmapDrawable bd = new BitmapDrawable(item.getContext().getResources(),
                                            item.getBitmap());
                                    item.getTextView().setCompoundDrawablesWithIntrinsicBounds(bd, null,
                                            null, null);

                                    if (mCallback != null) {
                                        mCallback.onLoadedBitmap(item.getTextView(), item.getBitmap());
                                    }
                                }
                                item.release();
                            }

                        } else {
                            // コールバックの呼び出しのみ
                            if (item.getBitmap() != null) {
                                // Context-only loads have no view, so the callback is the only
                                // consumer and onLoadedBitmap receives null as the view.
                                if (!item.getBitmap().isRecycled()) {
                                    if (mCallback != null) {
                                        mCallback.onLoadedBitmap(null, item.getBitmap());
                                    }
                                }
                                item.release();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // スレッド起動(初期化)
        for (int i = 0; i < mThreadMax; i++) {
            // Workers start immediately and block on the empty queue until doLoadBitmap offers an
            // item.
            mThread[i] = new Thread(new loadWorker());
            mThread[i].start();
        }
    }

    /**
     * 解放処理です。内部に各種スレッド等を内包しているため、使用終了後または画面終了時に呼び出す必要があります。<br>
     * 初期化は{@link #initialize()}を呼び出します。
     */
    public void release() {
        // Interrupting a worker breaks it out of take, which ends its loop; join waits at most 100
        // ms per thread, so a worker busy in a fetch may still be running when this returns.
        for (int i = 0; i < mThreadMax; i++) {
            mThread[i].interrupt();
            try {
                mThread[i].join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // キューの残りを空にする。
        if (!mDownloadQueue.isEmpty())
            mDownloadQueue.clear();

        // Empties the cache and recycles its bitmaps; with mHandler null, results still in flight
        // are no longer posted.
        clear();

        mHandler = null;
    }

    /**
     * {@link Bitmap}の読み込み処理を開始します。
     *
     * 画像を読み込み、キャッシュに登録します。<br>
     * キャッシュヒットもこのメソッド内で行われ、キャッシュの読み込み時はスレッドの切り替え等は行われずにUIの読み込みが行われます。<br>
     *
     * @param view セットさせる{@link TextView}
     * @param content セットさせる{@link Bitmap}のもととなる{@link Content}
     * @param width 取得して作成する{@link Bitmap}のサイズ(横)
     * @param height 取得して作成する{@link Bitmap}のサイズ(縦)
     */
    public void doLoadBitmap(TextView view, Content content, int width, int height) {

        // For a TextView target, the bitmap becomes the left compound drawable when the handler
        // runs.
        LoadBitmapItem item = new LoadBitmapItem();
        item.setTextView(view);
        item.setContent(content);
        item.setSize(width, height);

        Message msg = new Message();
        String key = getKey(item);
        // A null or empty key, such as the "" given to a self-sourced Content with no URI, means
        // there is nothing to fetch. The item is posted with no bitmap, so the handler sets
        // nothing on the view.
        if (TextUtils.isEmpty(key)) {
            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // キャッシュにヒットするかチェック
        if (isProcessed(key) == true) {

            // 視点をキャッシュの最後に移動（古いキャッシュの削除対応）
            synchronized (this) {
                // The lock keeps the list consistent with setImage and getImage, which synchronize
                // on the same object; remove scans the list linearly, so each hit costs time in
                // proportion to the cache size.
                mCacheKeyList.remove(key); // 参照のため遅くはなる
                mCacheKeyList.add(key);
            }

            // 直接UIを読み込み、Threadを通さない
            item.setBitmap(getImage(key));
            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // 画像の取得はThreadを通して行う
        mDownloadQueue.offer(item);
    }

    /**
     * {@link Bitmap}の読み込み処理を開始します。
     *
     * 画像を読み込み、キャッシュに登録します。キャッシュヒットもこのメソッド内で行われ、<br>
     * キャッシュの読み込み時はスレッドの切り替え等は行われずにUIの読み込みが行われます。<br>
     * 
     * @param view セットさせる{@link ImageView}
     * @param content セットさせる{@link Bitmap}のもととなる{@link Content}
     * @param width 取得して作成する{@link Bitmap}のサイズ(横)
     * @param height 取得して作成する{@link Bitmap}のサイズ(縦)
     */
    public void doLoadBitmap(ImageView view, Content content, int width, int height) {

        LoadBitmapItem item = new LoadBitmapItem();
        item.setImgView(view);
        item.setContent(content);
        item.setSize(width, height);
        Message msg = new Message();
        String key = getKey(item);
        if (TextUtils.isEmpty(key)) {
            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // キャッシュにヒットするかチェック
        if (isProcessed(key) == true) {

            // 視点をキャッシュの最後に移動（古いキャッシュの削除対応）
            synchronized (this) {
                mCacheKeyList.remove(key); // 参照のため遅くはなる
                mCacheKeyList.add(key);
            }

            // 直接UIを読み込み、Threadを通さない
            Bitmap image = getImage(key);
            // Unlike the other overloads, a hit sets the image right away on the calling thread,
            // which Android requires to be the UI thread; the posted message then sets it again
            // and fires the callback.
            view.setImageBitmap(image);
            item.setBitmap(image);

            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // 画像の取得はThreadを通して行う
        mDownloadQueue.offer(item);
    }

    /**
     * {@link Bitmap}の読み込み処理を開始します。
     *
     * 画像を読み込み、キャッシュに登録します。<br>
     * キャッシュヒットもこのメソッド内で行われ、キャッシュの読み込み時はスレッドの切り替え等は行われずにUIの読み込みが行われます。<br>
     *
     * @param view セットさせる{@link ImageView}
     * @param device セットさせる{@link Bitmap}のもととなる{@link Device}
     * @param width 取得して作成する{@link Bitmap}のサイズ(横)
     * @param height 取得して作成する{@link Bitmap}のサイズ(縦)
     */
    public void doLoadBitmap(ImageView view, Device device, int width, int height) {

        // Device sources are keyed by their UPnP icon URI; devices that are neither DMS nor DMR
        // get a null key and take the empty-key path.
        LoadBitmapItem item = new LoadBitmapItem();
        item.setImgView(view);
        item.setDevice(device);
        item.setSize(width, height);
        Message msg = new Message();
        String key = getKey(item);
        if (TextUtils.isEmpty(key)) {
            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // キャッシュにヒットするかチェック
        if (isProcessed(key) == true) {

            // 視点をキャッシュの最後に移動（古いキャッシュの削除対応）
            synchronized (this) {
                mCacheKeyList.remove(key); // 参照のため遅くはなる
                mCacheKeyList.add(key);
            }

            // 直接UIを読み込み、Threadを通さない
            item.setBitmap(getImage(key));

            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // 画像の取得はThreadを通して行う
        mDownloadQueue.offer(item);
    }

    /**
     * {@link Bitmap}の読み込み処理を開始します。
     *
     * 画像を読み込み、キャッシュに登録します。<br>
     * キャッシュヒットもこのメソッド内で行われ、キャッシュの読み込み時はスレッドの切り替え等は行われずにUIの読み込みが行われます。<br>
     * 読み込んだ{@link Bitmap}は{@link #setLoadBitmapCallback(LoadBitmapCallback)}で登録したコールバックへ渡されます。
     *
     * @param context 画像の読み込みに使用する{@link Context}
     * @param content セットさせる{@link Bitmap}のもととなる{@link Content}
     * @param width 取得して作成する{@link Bitmap}のサイズ(横)
     * @param height 取得して作成する{@link Bitmap}のサイズ(縦)
     *
     */
    public void doLoadBitmap(Context context, Content content, int width, int height) {

        // With no view, the result reaches the caller only through the registered callback; this
        // context is later used for content URI reads by the worker.
        LoadBitmapItem item = new LoadBitmapItem();
        item.setContext(context);
        item.setContent(content);
        item.setSize(width, height);

        Message msg = new Message();
        String key = getKey(item);
        if (TextUtils.isEmpty(key)) {
            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // キャッシュにヒットするかチェック
        if (isProcessed(key) == true) {

            // 視点をキャッシュの最後に移動（古いキャッシュの削除対応）
            synchronized (this) {
                mCacheKeyList.remove(key); // 参照のため遅くはなる
                mCacheKeyList.add(key);
            }

            // 直接UIを読み込み、Threadを通さない
            item.setBitmap(getImage(key));

            msg.what = LOAD_BITMAP_HANDLER_NO;
            msg.obj = item;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }

        // 画像の取得はThreadを通して行う
        mDownloadQueue.offer(item);

    }

    /**
     * 指定された{@link Content}がキャッシュに登録済みかどうかチェックします。
     *
     * @param content チェックに使用する{@link Content}
     * @return {@link Content}に対する{@link Bitmap}がキャッシュに登録済みかどうか
     */
    public boolean isProcessed(Content content) {
        // Uses the same key rules as loading, so a Content with a null or empty key always reports
        // that it is not cached.
        String key;
        key = getKey(content);

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return isProcessed(key);
    }

    /**
     * 指定された{@link Device}がキャッシュに登録済みかどうかチェックします。
     *
     * @param device チェックに使用する{@link Device}
     * @return {@link Device}に対する{@link Bitmap}がキャッシュに登録済みかどうか
     */
    public boolean isProcessed(Device device) {
        // Devices that are neither DMS nor DMR have no key and report false.
        String key;
        key = getKey(device);

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return isProcessed(key);
    }

    /**
     * {@link Bitmap}がセットされた際に呼び出される {@link LoadBitmapCallback}を登録します。<br>
     *
     * @param callback {@link Bitmap}がセットされた際に呼び出される {@link LoadBitmapCallback}
     */
    public void setLoadBitmapCallback(LoadBitmapCallback callback) {
        mCallback = callback;
    }

    /**
     * Bitmapの出処となる{@link Content}または{@link Device}から、取得に必要なキャッシュキーを作成、取得します。
     *
     * @param item キャッシュキーを作成、取得に使用される {@link LoadBitmapItem}
     * @return キャッシュキーの{@link String}。取得不可の場合null。
     */
    private String getKey(LoadBitmapItem item) {

        // Content takes precedence: the device key is used only when no Content is set, so an item
        // with neither falls through to getKey(null) and gets null.
        if (item.getContent() == null && item.getDevice() != null) {
            return getKey(item.getDevice());
        } else {
            return getKey(item.getContent());
        }
    }

    /**
     * Bitmapの出処となる{@link Content}の取得に必要なキャッシュキーを作成、取得します。<br>
     * <br>
     * 詳細は以下の通りです。<br>
     * 参照する Device がnullであった場合、{@link #getArtworkUri(Content)}を使用します。<br>
     * 自身のDeviceの場合、フォルダであれば{@link #getArtworkUri(Content)}を、それ以外は{@link Content#getUri()}のパスを使用します。<br>
     * それ以外の場合は{@link #getArtworkUri(Content)}を使用します。
     *
     * @param content キャッシュキーを作成、取得に使用される {@link Content}
     * @return キャッシュキーの{@link String}。取得不可の場合null。
     */
    private String getKey(Content content) {

        String returnValue = null;

        if (content == null) {
            return returnValue;
        }

        // The key choice must match how the worker loads, because the worker reuses the key in the
        // folder case. No source device or a remote source uses the artwork URL, a self-sourced
        // folder uses its artwork URI (later parsed as a local path), and a self-sourced file uses
        // its content URI path.
        if (content.getSourceDevice() == null) {
            returnValue = getArtworkUri(content);

        } else if (content.isSourceSELF()) {

            if (content.isFolder()) {
                returnValue = getArtworkUri(content);

            } else if (content.getUri() != null) {
                returnValue = content.getUri().getPath();

            } else {
                // An empty key makes the doLoadBitmap overloads skip loading and caching for this
                // content.
                returnValue = "";
            }
        } else {
            // サムネイル文字列で判別
            returnValue = getArtworkUri(content);
        }

        return returnValue;
    }

    /**
     * 通常または一覧表示用のアートワーク画像のURLを取得します。<br>
     * <br>
     * このクラスに { @link #mUseThumbnail } で渡された値を元に<br>
     * 通常または一覧用のいずれを利用するか決定します。 
     *
     * @see #mUseThumbnail
     * @param content キャッシュに登録、またURLからのBitmap作成に使用される{@link Content}
     * @return アートワーク画像のURL。取得できない場合null。
     */
    private String getArtworkUri(Content content) {

        if (content == null) {
            return null;
        }

        // mUseThumbnail comes from the owning setting's IS_LIST_BITMAP; when it is true, the
        // list-size URI is preferred, falling back to the normal one when it is null.
        if (mUseThumbnail) {
            if (content.getArtworkUriForList() != null) {
                return content.getArtworkUriForList();

            } else {
                // 一覧用がない場合は通常のURI
                return content.getArtworkUri();
            }

        } else {
            return content.getArtworkUri();
        }

    }

    /**
     * {@link Bitmap}の作成、取得の出処となる{@link UpnpDevice}からキャッシュキーを生成、取得します。
     *
     * @param device キャッシュキーを作成、取得に使用される{@link UpnpDevice}
     * @return キャッシュキーの{@link String}。取得不可の場合null。
     */
    private String getKey(Device device) {

        if (device == null) {
            return null;
        }

        // DmsもしくはDmrはIconを使用する
        if (device.isDms() || device.isDmr()) {
            UpnpDevice upnpDevice = (UpnpDevice) device;
            return upnpDevice.getIconUri();
        }

        return null;
    }

    /**
     * 指定されたキーに対し{@link #setImage(String, Bitmap)}でセットされている{@link Bitmap}を取得します。<br>
     * {@link Bitmap}が登録されていない場合、nullが返却されます。<br>
     * 同期をかけるため更新中の状況では取得に時間がかかる場合があります。
     *
     * @param key {@link #setImage(String, Bitmap)}でセットしたキー
     * @return キーに対する{@link Bitmap}。未登録の場合null。
     */
    private synchronized Bitmap getImage(String key) {

        // Recycled entries are purged lazily here and in isProcessed, so a bitmap recycled by
        // clear or elsewhere is reported as a miss rather than returned.
        if (mCache.containsKey(key)) {
            MyLog.d(false, TAG, "cache hit!");

            Bitmap returnBitmap = mCache.get(key).image;

            if (returnBitmap != null && returnBitmap.isRecycled()) {
                // 解放済みの場合はキャッシュを削除
                mCache.remove(key);
                mCacheKeyList.remove(key);

                return null;
            }
            return mCache.get(key).image;
        }

        return null;
    }

    /**
     * 指定されたキーに対するキャッシュがあるかどうかを返します。
     *
     * @param key {@link #getImage(String)}に使用する {@link Bitmap} 取得可能な {@link String} のキー
     * @return キーに対するキャッシュがあるかどうか。未設定または未登録の場合false。
     */
    private synchronized boolean isProcessed(String key) {

        // 未処理、処理済みのチェックのみ行う為、mDownloadQueueは見ない

        if (mCache.containsKey(key)) {
            MyLog.d(false, TAG, "cache hit!");

            Bitmap returnBitmap = mCache.get(key).image;

            if (returnBitmap != null && returnBitmap.isRecycled()) {
                // 解放済みの場合はキャッシュを削除
                mCache.remove(key);
                mCacheKeyList.remove(key);

                return false;
            }
            // Stored entries always have processed set to true, so any live entry counts as
            // cached. The queue is not checked, so two requests for the same key made before the
            // first finishes may both fetch.
            return mCache.get(key).processed;
        }

        return false;
    }

    /**
     * 指定されたキーに対するキャッシュに{@link Bitmap}をセットします。
     *
     * @param key {@link Bitmap}取得のために使用する {@link String}
     * @param image セットされる {@link Bitmap}
     */
    private synchronized void setImage(String key, Bitmap image) {

        MyLog.d(false, TAG, "mCache.size() = " + mCache.size());

        // キャッシュ最大数を超えている場合は最も古いものを削除する。
        if (mCache.size() > mCacheMax) {
            // Eviction runs only when the map already exceeds mCacheMax and removes one entry per
            // insert, so the map peaks at mCacheMax + 1. With a limit of 40, an insert at size 40
            // makes 41; the next insert evicts the oldest entry and refills to 41.
            String key2 = mCacheKeyList.get(0);
            if (mCache.get(key2) != null) {
                // The bitmap may still be shown in a view, so it is left to the GC.
                mCache.remove(key2);
                mCacheKeyList.remove(0);
            }
        }

        // The entry is stored with processed set to true, and its key becomes the newest in the
        // eviction order.
        mCache.put(key, new CacheData(image, true));
        mCacheKeyList.add(key);
    }

    /**
     * このクラスのすべてのキャッシュを手動で削除します。
     */
    public synchronized void clear() {
        // Recycles every cached bitmap before dropping the entries; the handler's isRecycled
        // checks skip any such bitmap still held by a pending message.
        for (Map.Entry<String, CacheData> entry : mCache.entrySet()) {
            Bitmap bmp = entry.getValue().image;
            if (bmp != null) {
                bmp.recycle();
            }
        }
        mCacheKeyList.clear();
        mCache.clear();
    }

    /**
     * Each worker loops on a blocking take until it is interrupted, and posts every item it takes
     * back to the handler, with or without a bitmap.
     */
    private class loadWorker implements Runnable {

        @Override
        public void run() {

            // isAlive turns false only when take throws, which release causes by interrupting the
            // thread.
            boolean isAlive = true;
            while (isAlive) {

                LoadBitmapItem loadItem = null;
                try {
                    loadItem = mDownloadQueue.take();
                } catch (Exception e) {
                    // 処理を１回抜ければ、whileループは抜ける
                    isAlive = false;
                }

                // isAliveを使ってループを抜ける
                if (isAlive) {

                    Bitmap bmp = null;
                    String key = getKey(loadItem);

                    if (!TextUtils.isEmpty(key)) {
                        // 既にキャッシュ済みの場合はキャッシュから参照
                        if (isProcessed(key) == true) {
                            // A key that was cached by another worker or by a hit after this item
                            // was queued is served from memory instead of being fetched again.
                            loadItem.setBitmap(getImage(key));

                        } else {
                            // Context、ContentURI もしくはネットワーク経由のURLにより読み込み
                            if (loadItem.getContent() == null && loadItem.getDevice() != null) {
                                // These branches follow getKey's rules, so the fetched bitmap
                                // matches the key it will be cached under; each Util loader gets
                                // the item's requested width and height.
                                if (loadItem.getDevice().isDms() || loadItem.getDevice().isDmr()) {
                                    UpnpDevice upnpDevice = (UpnpDevice) loadItem.getDevice();
                                    bmp = Util.getBitmapFromURL(upnpDevice.getIconUri(), loadItem.getWidth(),
                                            loadItem.getHeight());
                                }
                            } else if (loadItem.getContent().getSourceDevice() == null) {
                                bmp = Util.getBitmapFromURL(getArtworkUri(loadItem.getContent()), loadItem.getWidth(),
                                        loadItem.getHeight());

                            } else if (loadItem.getContent().isSourceSELF()) {
                                if (loadItem.getContent().isFolder()) {
                                    // For a self-sourced folder the key is its artwork URI, which
                                    // is parsed here into a filesystem path for an external-file
                                    // load.
                                    bmp = Util.getBitmapFromExternal(Uri.parse(key).getPath(), loadItem.getWidth(),
                                            loadItem.getHeight());
                                } else {
                                    // Needs a Context, which comes from the item's TextView,
                                    // ImageView or explicit context, in that order.
                                    bmp = Util.getBitmapFromURI(loadItem.getContext(),
                                            loadItem.getContent().getUri(), loadItem.getWidth(),
                                            loadItem.getHeight());
                                }

                            } else {
                                bmp = Util.getBitmapFromURL(getArtworkUri(loadItem.getContent()),
                                        loadItem.getWidth(), loadItem.getHeight());
                            }

                            // A failed fetch leaves the bitmap null, so the handler neither caches
                            // nor shows anything.
                            if (bmp != null) {
                                loadItem.setBitmap(bmp);
                            }
                        }
                    }

                    // Sent even when there is no bitmap, so every taken request reaches the
                    // handler; nothing is sent once release has nulled mHandler.
                    Message msg = new Message();
                    msg.what = LOAD_BITMAP_HANDLER_NO;
                    msg.obj = loadItem;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }
    }

    /**
     * {@link Bitmap}の作成、取得を含む処理に必要な情報を保持するクラスです。
     */
    private static class LoadBitmapItem {
        /**
         * A request carries a target (a TextView, an ImageView or a context), a source (a Content
         * or a Device) and the requested size, and a worker fills in the bitmap.
         */
        private Context mContext;
        private TextView mTextView;
        private ImageView mImageView;
        private Bitmap mBitmap;
        private Content mContent;
        private Device mDevice;

        private int mHeight;
        private int mWidth;

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setContent(Content content) {
            mContent = content;
        }

        public Content getContent() {
            return mContent;
        }

        public void setDevice(Device device) {
            mDevice = device;
        }

        public Device getDevice() {
            return mDevice;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        public void setImgView(ImageView imgView) {
            mImageView = imgView;
        }

        public ImageView getImgView() {
            return mImageView;
        }

        public void setTextView(TextView textView) {
            mTextView = textView;
        }

        public TextView getTextView() {
            return mTextView;
        }

        /**
         * Prefers the view's own context, so the explicit context matters only for requests
         * without a view.
         */
        public Context getContext() {
            if (mTextView != null) {
                return mTextView.getContext();
            } else if (mImageView != null) {
                return mImageView.getContext();
            } else if (mContext != null) {
                return mContext;
            } else {
                return null;
            }
        }

        /**
         * Drops the view, bitmap and source references after the handler has delivered the result;
         * the context field stays set.
         */
        public void release() {
            mImageView = null;
            mTextView = null;
            mBitmap = null;
            mContent = null;
            mDevice = null;
        }
    }

    /**
     * {@link Bitmap}のキャッシュを行うための変数群です。
     */
    private static class CacheData {
        /**
         * Set once by setImage. It may be recycled later by clear().
         */
        final Bitmap image;
        /**
         * Holds the flag that isProcessed returns for a live entry.
         */
        final boolean processed;

        private CacheData(Bitmap image, boolean processed) {
            this.image = image;
            this.processed = processed;
        }
    }

}
