/*
 * Keeps the app's playback queues in a fixed array of 32 slots, maps device keys to slots, and
 * routes edits and position changes through one current queue. Mutating methods snapshot the
 * current index, current content and next content, call Queue, compare the results by reference
 * and post the matching QueueListener callbacks to the main looper. Index moves and deletions on
 * other slots are reported as background changes. mLastQueueState tracks persistence per slot:
 * edits mark a slot CHANGED, saveAllQueue writes changed slots through PlaylistUtility, and
 * initialize reloads slots through onLoadedPlaylist. initialize must run before the queue and map
 * methods are used.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.IsOpenPlaylistState;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.QueueType;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RepeatType;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * QueueManager
 * <p>
 * アプリ内のQueueオブジェクトを管理するシングルトンクラスです。
 * キューの操作もQueueオブジェクトを直接使わずこのクラスを通して行う必要があります。
 * 利用側はQueueManager.getInstance()でインスタンスを取得し、必要なメソッドを実行します。
 * また、リスナーの登録、解除をこのクラス経由で行うことでアプリ内でQueueの変更を受け取ることができます。
 * <p>
 * QueueオブジェクトはQueueManagerが配列で保持し、デバイスIDとキューIDの対応をマップで管理します。
 * <p>
 * 現在再生中のキューは一つだけ(mCurrentQueue)で、ポジションは常にそのキューで管理します。
 */
public class QueueManager implements
        PlaylistUtility.PlaylistWaitProcessCallback {

    private static final String TAG = "QueueManager";

    /**
     * Created eagerly when the class loads. The constructor only prepares the handler and the
     * state array, so the instance has no queues and no map until initialize runs. It stays the
     * same object across release and any later initialize call.
     */
    private static QueueManager sQueueManager = new QueueManager();
    private Context mContext;

    /**
     * Sizes both mQueue and mLastQueueState. A slot index is also the queue id set on the Queue
     * and the suffix of its saved file, so slot 7 is stored as LastQueue7.
     */
    private final int QUEUE_MAX = 32;

    /**
     * Null until initialize and null again after release. A null entry is a free slot for
     * searchQueue. Entries are created lazily, when a device is first mapped or when a saved
     * mapping is restored.
     */
    private Queue[] mQueue; // 最大キュー数(データ保存数)のQueue
    /**
     * Points at one entry of mQueue, chosen in initialize and changerCurrentQueue. Methods without
     * a device argument act on it. Most public methods return early or return a default when it is
     * null.
     */
    private Queue mCurrentQueue;

    /**
     * Maps a device key to a slot index. Devices reported as AllPlay or MCU use their own id as
     * the key. Every other device shares the OTHER_ALLPLAY_DID key, so all such devices share one
     * queue. The map is read through FileIO in initialize and written back by saveAllQueue.
     */
    private HashMap<String, Integer> mQueueMap;
    /**
     * Slot index of mCurrentQueue, kept in step with it by initialize and changerCurrentQueue.
     * Edits to the current queue use it to mark that slot in mLastQueueState.
     */
    private int mQueueId; // queue id
    private List<QueueListener> mListenerArray;
    private List<LastQueueListener> mLastQueueListener;
    private Handler mHandler;
    /**
     * Persistence state per slot, indexed like mQueue. Edits set CHANGED, and saveAllQueue writes
     * only CHANGED slots, setting SAVING while a write runs. A successful save or load sets
     * DO_NOT_SAVE, a failed save sets CHANGED again, and a failed load sets NO_LOAD. The array is
     * allocated only in the constructor, so it survives release.
     */
    private LastQueueState[] mLastQueueState; // lastQueueState
    /**
     * When true, saveAllQueue still writes the device map but reports SAVE_ERROR for every CHANGED
     * slot instead of writing queue files.
     */
    private boolean mLastQueueSaveNg = false;

    /**
     * Base name of a slot's saved queue file, with the slot index appended. A save first writes
     * this name plus TEMP_EXTENSION, and onSavedPlaylist renames the result.
     */
    private static final String LAST_QUEUE_FILE = "LastQueue";
    private static final String TEMP_EXTENSION = ".tmp";
    /**
     * Shared map key for every device that is neither AllPlay nor MCU.
     */
    private static final String OTHER_ALLPLAY_DID = "OtherAllplay";

    // LastQueueリスナー
    public interface LastQueueListener {
        /**
         * Each method receives only an Error, so the per-slot save and load notices do not tell
         * which slot they concern. All four are posted through mHandler and run on the main
         * thread.
         */
        void onAllQueueSaved(Error error);
        void onAllQueueLoaded(Error error);
        void onLastQueueSaved(Error error);
        void onLastQueueLoaded(Error error);
    }

    /**
     * Queumanagerで管理しているQueueオブジェクトの状態ごとのEnum
     */
    public enum LastQueueState {
        /**
         * NO_LOAD is the initial state and the state after a failed load. loadLastQueue sets
         * LOADING. DO_NOT_SAVE follows a successful load or save. CHANGED marks a slot for the
         * next saveAllQueue, and SAVING is set while its file is being written.
         */
        NO_LOAD,
        LOADING,
        DO_NOT_SAVE,
        CHANGED,
        SAVING
    }

    /**
     * QueueManagerの処理結果
     */
    public enum Error {
        /**
         * For onAllQueueLoaded and onAllQueueSaved, NO_ERROR is sent once the waiter thread sees
         * no running PlaylistUtility threads, whatever the per-slot results were.
         */
        NO_ERROR,
        LOAD_ERROR,
        SAVE_ERROR,
        DELETE_ERROR,
        MAX_COUNT_ERROR
    }

    /**
     * Queueの状態の変化を受けるリスナーです。
     *
     * @see QueueManager#addQueueListener(QueueListener)
     */
    public interface QueueListener {

        /**
         * Every method here is called from a Runnable posted to the main looper. A listener reads
         * queue state when that Runnable runs, and this state can already differ from the state at
         * posting time if more edits followed.
         */
        void onQueueStyleChanged(boolean isQueueLoading);

        void onQueueTitleChanged(boolean isQueueLoading);

        /**
         * queueMapが変更されたときに呼ばれる
         */
        void onQueueMapChanged(Device fromDevice, Device toDevice);

        void onCurrentQueueChanged(); // currentqueueを切り替えた時に呼ばれる

        void onPlaylistLoaded(Error error, SaveLocation saveLocation); // プレイリストを開いた時に呼ばれる

        void onPlaylistSaved(Error error, SaveLocation saveLocation); // プレイリストを保存した時に呼ばれる

        void onPlaylistDeleted(Error error, SaveLocation saveLocation); // プレイリストを削除した時に呼ばれる

        void onCurrentPlaylistChanged(); // カレントのプレイリストが変わったときに呼ばれる

        void onCurrentIndexChanged(); // カレントインデックスが変わったときに呼ばれる

        void onCurrentContentChanged(); // カレントコンテントが変わったときに呼ばれる

        void onNextContentChanged(); // Nextコンテントが変わったときに呼ばれる

        /**
         * fromIndex is the index of the first added item in its queue. contents is read back from
         * the queue after the insert; for a playlist load it is the loaded list, starting at 0.
         */
        void onAddContents(
                int fromIndex,  // 追加先の先頭インデックス
                List<Content> contents
        ); // コンテントが追加された時に呼ばれる

        /**
         * isCurrentContent is true when the removal changed the current content reference. clear
         * and playlist loads always pass true, and move passes false for its removal half.
         */
        void onRemoveContents(
                List<Content> contents,
                boolean isCurrentContent
        ); // コンテントが削除された時に呼ばれる

        /**
         * Sent for deletions in a queue that is not current. deviceId is a map key pointing at
         * that slot, or null when no key does.
         */
        void onRemoveBgContents(String deviceId, List<Content> contents, boolean isCurrentContent);

        /**
         * コンテントの情報が変更された時に呼ばれる
         */
        void onContentInfoUpdated();

        void onRepeatChanged(RepeatType repeat);

        void onRandomSwitchChanged(RandomSwitch random);

        /**
         * Sent when a queue other than the current one changes its index or its current content,
         * or loses an item.
         */
        void onBgQueueChanged();
    }

    // コストラクタ - シングルトンなのでpublicにはしない
    private QueueManager() {
        // Bound to the main looper, so every listener callback posted from any thread runs on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper());

        mLastQueueSaveNg = false;

        mQueueId = 0;

        // Last Queue 初期化
        mLastQueueState = new LastQueueState[QUEUE_MAX];

        // Every slot starts as NO_LOAD. Neither initialize nor release resets this array.
        for (int i = 0; i < QUEUE_MAX; i++) {
            mLastQueueState[i] = LastQueueState.NO_LOAD;
        }
    }

    /**
     * QueueManagerを初期化します。
     * 保存されたキューの読み込みを開始し、全ての読み込み完了時にLastQueueListenerへ通知します。
     *
     * @param ctx コンテキスト
     */
    public void initialize(Context ctx) {
        // Kept for FileIO and for the playlist directory. loadLastQueue, saveAllQueue and
        // onSavedPlaylist check it and report errors when it is null.
        mContext = ctx;

        // A new 32-slot array replaces any earlier one. Slot 0 gets an OTHER-typed queue and
        // becomes current, so queue methods work before any device is selected. A restored mapping
        // that uses slot 0 reuses this same Queue.
        mQueue = new Queue[QUEUE_MAX];
        mQueue[0] = new Queue();
        mQueueId = 0;
        mCurrentQueue = mQueue[0];
        mCurrentQueue.setQueueType(QueueType.OTHER);

        mLastQueueSaveNg = false;

        // リスナー、LastQueueリスナーリストの作成
        if (mListenerArray == null) {
            // Created only when missing. Listeners added before initialize, when addQueueListener
            // creates the list lazily, therefore stay registered.
            mListenerArray = new ArrayList<>();
        }

        if (mLastQueueListener == null) {
            mLastQueueListener = new ArrayList<>();
        }

        // A missing map file means there is no saved state and leaves the map null. Any other
        // exception is printed and leaves mQueueMap as it was, so a null map is still replaced by
        // an empty one below.
        try {
            FileIO fileIO = new FileIO(mContext);
            // 復元処理
            mQueueMap = fileIO.loadQueueMap();

        } catch (FileNotFoundException e) {
            // 復元ファイルがないとき
            mQueueMap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mQueueMap == null) {
            MyLog.i(false, TAG, "mQueueMap == null");
            mQueueMap = new HashMap<>();
        } else {
            MyLog.i(false, TAG, "mQueueMap != null");
            // Each restored entry gets a Queue in its slot, tagged with the slot as its id, so
            // loadLastQueue below finds a non-null slot. A saved slot number outside 0..31 makes
            // the array access throw ArrayIndexOutOfBoundsException.
            for (Map.Entry<String, Integer> entry : mQueueMap.entrySet()) {
                int queueNumber = entry.getValue();
                MyLog.i(false, TAG, "mQueueMap[" + entry.getKey() + "] : "
                        + entry.getValue().toString());

                if (mQueue[queueNumber] == null) {
                    mQueue[queueNumber] = new Queue();
                }
                mQueue[queueNumber].setQueueId(queueNumber);
            }
        }

        // Reset before any load starts, so the waiter thread below waits only for the loads
        // launched here.
        PlaylistUtility.resetLoadThreadCount();

        // load キュー
        for (Map.Entry<String, Integer> entry : mQueueMap.entrySet()) {
            // Each mapping starts an asynchronous load through loadLastQueue. Each result arrives
            // later in onLoadedPlaylist and is reported per slot through onLastQueueLoaded.
            loadLastQueue(entry.getValue());
        }

        // 全部のQueueのロードが完了するまで待つ
        Thread loadTimerThread;
        // Polls every 100 ms off the main thread until PlaylistUtility reports no running load
        // threads. It then posts onAllQueueLoaded with NO_ERROR, whatever the single loads
        // returned.
        loadTimerThread = new Thread(new Runnable() {
            public void run() {
                while (!PlaylistUtility.isZeroLoadThreadCount()) {
                    Util.sleep(100);
                }

                mHandler.post(new Runnable() {
                    public void run() {
                        callbackAllQueueLoaded(Error.NO_ERROR);
                    }
                });
            }
        });

        loadTimerThread.start();
    }

    /**
     * QueueManagerの保持するキュー、マップ、リスナーを破棄します。
     */
    public void release() {
        // キューマップ
        if (mQueueMap != null) {
            // With the map gone, every device lookup through getLocalQueue returns null, so those
            // calls do nothing or return defaults until initialize runs again.
            mQueueMap.clear();
            mQueueMap = null;
        }

        if (mQueue != null) {
            // Each queue is emptied with deleteAll before its slot is dropped. mLastQueueState is
            // kept, so slot states outlive release.
            for (int i = 0; i < QUEUE_MAX; i++) { // 全てのキューを解放
                if (mQueue[i] != null) {
                    mQueue[i].deleteAll(); // 全てのアイテムを削除して解放
                    mQueue[i] = null;
                }
            }
            mQueue = null;
            mCurrentQueue = null;
        }

        // リスナー
        if (mListenerArray != null) {
            mListenerArray.clear();
            mListenerArray = null;
        }
        if (mLastQueueListener != null) {
            mLastQueueListener.clear();
            mLastQueueListener = null;
        }
        mLastQueueSaveNg = false;
        // Without a context, saveAllQueue reports SAVE_ERROR for changed slots and loadLastQueue
        // reports LOAD_ERROR.
        mContext = null;

        // TuneInのURLマップを初期化しておく
        Content.clearTuneInUrlMap();
    }

    /**
     * QueueManagerのシングルトンインスタンスを返します。
     *
     * @return QueueManagerのインスタンス
     */
    public static QueueManager getInstance() {
        // Always returns the same instance. After release, call initialize again before using it.
        return sQueueManager;
    }

    /**
     * キューのリスナーを追加します。
     *
     * 登録したキューのリスナーを通じてキューの変更を検知します。
     *
     * @param listener キューのリスナー
     */
    public void addQueueListener(QueueListener listener) {
        // Null is ignored. There is no duplicate check, so a listener added twice receives each
        // notice twice.
        if (listener == null) {
            return;
        }

        if (mListenerArray == null) {
            mListenerArray = new ArrayList<QueueListener>();
        }

        mListenerArray.add(listener);
    }

    /**
     * キューのリスナーを削除します。
     *
     * 登録したキューのリスナーをキューの変更の通知対象から外します。
     * 登録されていないリスナーを指定した場合は何もしません。
     *
     * @param listener キューのリスナー
     */
    public void removeQueueListener(QueueListener listener) {
        if ((listener == null) || (mListenerArray == null)) {
            return;
        }
        // Removes only the first equal entry, so a listener added twice needs two calls.
        mListenerArray.remove(listener);
    }

    /**
     * 指定したキューIDのコンテントリスト全てを取得します。
     * コピーしたリストを返すので、返り値を変更しても元のリストは変わりません。
     *
     * @param position キューID
     * @return コンテントリスト / キューが無い時 null
     */
    private List<Content> getContentList(int position) {
        // Precondition: initialize has run and position is a slot index from 0 to 31. The copy is
        // shallow, so the Content objects are shared with the queue.
        if (mQueue[position] == null) {
            return null;
        }
        List<Content> list = mQueue[position].getContentList();
        List<Content> subList = new ArrayList<Content>();

        for (Content content : list) {
            subList.add(content);
        }

        return subList;
    }

    /**
     * 指定したキューのコンテントリスト全てを取得します。
     * コピーしたリストを返すので、返り値を変更しても元のリストは変わりません。
     *
     * @param cont キュー
     * @return コンテントリスト / キューが無い時 null
     */
    private List<Content> getContentList(Queue cont) {
        // Same shallow copy, taken from a Queue reference. clear uses it to keep the removed
        // items, and the public getContentList overloads use it for their results.
        if (cont == null) {
            return null;
        }
        List<Content> list = cont.getContentList();
        List<Content> subList = new ArrayList<Content>();

        for (Content content : list) {
            subList.add(content);
        }

        return subList;
    }

    /**
     * 指定したデバイスのキューのコンテントリスト全てを取得します。
     *
     * @return 変換したリスト
     */
    public List<Content> getContentList(DeviceType type, String udn) {
        // A device that is neither AllPlay nor MCU resolves to the shared queue. The result is
        // null when the device has no mapping or the map is gone.
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) {
            return null;
        }

        return getContentList(queue);
    }

    /**
     * カレントキューのコンテントリスト全てを取得します。
     *
     * @return 変換したリスト
     */
    public List<Content> getContentList() {
        return getContentList(mCurrentQueue);
    }

    /**
     * 指定した位置からコンテントリストを取得します。
     *
     * @param position 取得するキューの場所
     * @return 1つのみコンテンツを取得 / 取得するものがないとき null
     */
    public List<Content> getContent(int position) {
        // Returns a one-item list, not the item itself. With 3 items, position 2 yields a list
        // holding the third item, while position 3 or -1 yields null.
        if (mCurrentQueue == null) {
            return null;
        }

        List<Content> list = mCurrentQueue.getContentList();

        List<Content> subList = null;

        if ((position >= 0) && list.size() > position) {
            subList = new ArrayList<Content>();
            subList.add(list.get(position));
        }

        return subList;
    }

    /**
     * 現在のキューのMAXを取得します。
     *
     * @return カレントキューのMAXサイズ
     */
    public int getMaxQueue() {
        // Without a current queue the maximum is 0, isMaxQueue reports full, and getRemainingCount
        // reports 0, so callers treat a missing queue as unable to take items.
        return (mCurrentQueue == null) ? 0 : mCurrentQueue.getMaxQueue();
    }

    /**
     * カレントキューがMAXかどうかを返します。
     *
     * @return カレントキューの中身がMAXかどうか true:MAXの時 false:MAX以外の時
     */
    public boolean isMaxQueue() {
        return (mCurrentQueue == null) ? true : mCurrentQueue.isMaxQueue();
    }

    /**
     * 現在のキューのRemainingCountを取得します。
     *
     * @return カレントキューにあと追加できる件数
     */
    public int getRemainingCount() {
        return (mCurrentQueue == null) ? 0 : mCurrentQueue.getRemainingCount();
    }

    // ＜＜＜＜ 以下、キューの変更 ＞＞＞＞ //

    // ＜＜コンテントの追加削除＞＞ //
    /**
     * カレントキューに対して任意のキューの位置にコンテントを追加します。
     *
     * @param position 追加するキューの場所
     * @param contents 追加するコンテント
     */
    public void insert(int position, Content contents) {

        // A null content or a missing current queue ignores the call.
        if (contents == null || mCurrentQueue == null) {
            return;
        }

        // Adding content that is not a playable folder first removes every playable-folder entry.
        // The loop walks from the end so earlier indexes stay valid while items are removed. Each
        // removal goes through delete(int), which may send its own notices and marks the slot
        // CHANGED.
        if (!contents.isPlayableFolder()) {
            List<Content> cont = mCurrentQueue.getContentList();
            for (int c = cont.size() - 1; c >= 0; c--) {
                if (cont.get(c).isPlayableFolder()) {
                    delete(c);
                }
            }
        }

        // Snapshot taken before the change. Afterwards each value is compared, by reference or by
        // value, to decide which of the index, current and next notices to send.
        Content cc = mCurrentQueue.getCurrentContent();
        int ci = mCurrentQueue.getCurrentIndex();
        Content nc = mCurrentQueue.getNextContent();

        // When Queue.insert returns false, the slot is not marked and no notice is sent.
        boolean ret = mCurrentQueue.insert(position, contents, true);
        int afCi = mCurrentQueue.getCurrentIndex();
        Content afCc = mCurrentQueue.getCurrentContent();
        Content afNc = mCurrentQueue.getNextContent();

        if (ret) {
            // Marks the current slot so the next saveAllQueue writes it.
            mLastQueueState[mQueueId] = LastQueueState.CHANGED;

            // An edited open playlist moves to CHANGED, which isOpenPlaylist still counts as open.
            if (isOpenPlaylist()) {
                mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
            }

            // Listeners receive the item read back from the queue at position. Index, current and
            // next notices follow as needed.
            List<Content> list = new ArrayList<>();
            list.add(mCurrentQueue.getContentAtIndex(position));
            callbackAddContents(position, list);

            if (ci != afCi) {
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }

            if (nc != afNc) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューに対して任意のキューの位置にコンテントを追加し、カレントインデックスをセットします。
     *
     * @param position     追加するキューの場所
     * @param setPosition セットするカレントインデックス
     * @param contents     追加するコンテント
     */
    public void insert(int position, int setPosition, Content contents) {

        if (contents == null || mCurrentQueue == null) {
            return;
        }

        // A negative target index is clamped to 0. After the insert it is also clamped to the last
        // index, so with 5 items a setPosition of 9 becomes 4.
        if (setPosition < 0) {
            setPosition = 0;
        }

        if (!contents.isPlayableFolder()) {
            List<Content> cont = mCurrentQueue.getContentList();
            for (int c = cont.size() - 1; c >= 0; c--) {
                if (cont.get(c).isPlayableFolder()) {
                    delete(c);
                }
            }
        }

        Content cc = mCurrentQueue.getCurrentContent();
        int ci = mCurrentQueue.getCurrentIndex();
        Content nc = mCurrentQueue.getNextContent();

        boolean ret = mCurrentQueue.insert(position, contents, true);
        int size = mCurrentQueue.getContentList().size();
        setPosition = (setPosition >= size) ? size - 1 : setPosition;
        int afCi = mCurrentQueue.getCurrentIndex();
        // The current index is forced to setPosition whether or not the insert succeeded. The
        // notices below are sent only when it did.
        if (afCi != setPosition) {
            mCurrentQueue.setCurrentIndex(setPosition);
            afCi = mCurrentQueue.getCurrentIndex();
        }
        Content afCc = mCurrentQueue.getCurrentContent();
        Content afNc = mCurrentQueue.getNextContent();

        // Marking, playlist state and notices follow the same order as in the single-item insert
        // above.
        if (ret) {
            mLastQueueState[mQueueId] = LastQueueState.CHANGED;

            if (isOpenPlaylist()) {
                mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
            }

            List<Content> list = new ArrayList<>();
            list.add(mCurrentQueue.getContentAtIndex(position));
            callbackAddContents(position, list);

            if (ci != afCi) {
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }

            if (nc != afNc) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューに対して任意のキューの位置にコンテントを追加します。
     *
     * @param position 追加するキューの場所
     * @param contents 追加するコンテントリスト
     */
    public void insert(int position, List<Content> contents) {

        if (mCurrentQueue == null || contents == null || contents.isEmpty()) {
            return;
        }

        // Queues typed AllPlay are limited to 200 items and other queues to Queue.ADD_MAX_COUNT.
        // Here the limit only bounds how many of the added items are reported.
        int maxQueueCount;
        if (mCurrentQueue.isQueueTypeAllPlay()) {
            maxQueueCount = 200;
        } else {
            maxQueueCount = Queue.ADD_MAX_COUNT;
        }

        // Only the first new item decides whether playable-folder entries are removed.
        if (!contents.get(0).isPlayableFolder()) {
            List<Content> cont = mCurrentQueue.getContentList();
            for (int c = cont.size() - 1; c >= 0; c--) {
                if (cont.get(c).isPlayableFolder()) {
                    delete(c);
                }
            }
        }

        // Room left before the insert, measured after the folder removal. With a limit of 200 and
        // 195 items present, adding 10 items reports only the 5 items from position to position +
        // 4.
        int addableCount = maxQueueCount - mCurrentQueue.getContentList().size();

        Content cc = mCurrentQueue.getCurrentContent();
        int ci = mCurrentQueue.getCurrentIndex();
        Content nc = mCurrentQueue.getNextContent();

        boolean ret = mCurrentQueue.insert(position, contents, true);

        int afCi = mCurrentQueue.getCurrentIndex();
        Content afCc = mCurrentQueue.getCurrentContent();
        Content afNc = mCurrentQueue.getNextContent();

        if (ret) {
            mLastQueueState[mQueueId] = LastQueueState.CHANGED;

            if (isOpenPlaylist()) {
                mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
            }

            List<Content> subList = new ArrayList<Content>();
            List<Content> list = mCurrentQueue.getContentList();
            for (int i = 0; ((i < addableCount) && (i < contents.size())); i++) {
                subList.add(list.get(position + i));
            }
            callbackAddContents(position, subList);

            if (ci != afCi) {
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }

            if (nc != afNc) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューに対して任意のキューの位置にコンテントを追加し、カレントインデックスをセットします。
     *
     * @param position     追加するキューの場所
     * @param setPosition セットするカレントインデックス
     * @param contents     追加するコンテントリスト
     */
    public void insert(int position, int setPosition, List<Content> contents) {

        if (mCurrentQueue == null || contents == null || contents.isEmpty()) {
            return;
        }

        if (!contents.get(0).isPlayableFolder()) {
            List<Content> cont = mCurrentQueue.getContentList();
            for (int c = cont.size() - 1; c >= 0; c--) {
                if (cont.get(c).isPlayableFolder()) {
                    delete(c);
                }
            }
        }

        if (setPosition < 0) {
            setPosition = 0;
        }

        // The same 200-item limit applies to AllPlay-typed queues.
        int maxQueueCount = Queue.ADD_MAX_COUNT;
        if (mCurrentQueue.isQueueTypeAllPlay()) {
            // AllPlayQueueは上限200
            maxQueueCount = 200;
        }
        // An oversized list is trimmed in place, so the caller's list changes. removeContentList
        // returns the new index of the item that was at setPosition.
        if (contents.size() > maxQueueCount) {
            // 新規追加分にて追加可能分を切り出し直す
            setPosition = removeContentList(contents, maxQueueCount, setPosition);
        }

        int addableCount = maxQueueCount - mCurrentQueue.getContentList().size();

        Content cc = mCurrentQueue.getCurrentContent();
        int ci = mCurrentQueue.getCurrentIndex();
        Content nc = mCurrentQueue.getNextContent();

        boolean ret = mCurrentQueue.insert(position, contents, true);

        // Set unconditionally, even when the insert failed.
        mCurrentQueue.setCurrentIndex(setPosition);
        int afCi = mCurrentQueue.getCurrentIndex();
        Content afCc = mCurrentQueue.getCurrentContent();
        Content afNc = mCurrentQueue.getNextContent();

        if (ret) {
            mLastQueueState[mQueueId] = LastQueueState.CHANGED;

            if (isOpenPlaylist()) {
                mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
            }

            List<Content> subList = new ArrayList<Content>();
            List<Content> list = mCurrentQueue.getContentList();
            for (int i = 0; ((i < addableCount) && (i < contents.size())); i++) {
                subList.add(list.get(position + i));
            }
            callbackAddContents(position, subList);

            if (ci != afCi) {
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }

            if (nc != afNc) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューのカレントの次に新しいコンテントリストを追加します。
     *
     * @param checkContent コンテントリスト内でカレントにするコンテント
     * @param contentList 新しく追加するコンテントリスト
     * @param setCurrentPlaying checkContentをカレントにする時 true
     * @return 成功 true / 失敗 false
     */
    public boolean insertNext(Content checkContent, List<Content> contentList,
                              boolean setCurrentPlaying) {

        // Returns false without any change for a missing current queue or an empty list.
        if (mCurrentQueue == null || contentList == null || contentList.isEmpty()) {
            return false;
        }

        if (checkContent == null) {
            return false;
        }

        // remove folder contents
        if (!contentList.get(0).isPlayableFolder()) {
            List<Content> cont = mCurrentQueue.getContentList();
            for (int c = cont.size() - 1; c >= 0; c--) {
                if (cont.get(c).isPlayableFolder()) {
                    delete(c);
                }
            }
        }

        // 見つからない時はリストのサイズになる
        int ci = 0;
        // The loop consumes the matching element before it stops, so ci counts the elements ahead
        // of it. For [a, b, c] and checkContent b, ci is 1.
        Iterator<Content> it = contentList.iterator();
        while (it.hasNext() && !it.next().equals(checkContent)) {
            ci++;
        }

        // Here the limit is the current queue's own getMaxQueue. Trimming an oversized list
        // changes the caller's list and shifts ci to the new position of checkContent.
        int maxQueueCount = mCurrentQueue.getMaxQueue();
        if (contentList.size() > maxQueueCount) {
            // リストの切り出し
            ci = removeContentList(contentList, maxQueueCount, ci);
        }

        int addableCount = maxQueueCount - mCurrentQueue.getContentList().size();

        Content cc = mCurrentQueue.getCurrentContent();
        Content nc = mCurrentQueue.getNextContent();
        int cptci = mCurrentQueue.getCurrentIndex();

        // startPosition picks the first list item to add so that checkContent fits in the room
        // left. With 10 slots free: size 30 with ci 5 starts at 5, and size 8 starts at 0. Size 15
        // with ci 12 starts at 5, adding the last 10 items, which still include index 12.
        int remainingCount = getRemainingCount();
        // 追加を開始するリスト内の位置を決める
        int startPosition;
        if (contentList.size() - ci >= remainingCount) {
            startPosition = ci;
        } else if (contentList.size() < remainingCount) {
            // 最初から入る
            startPosition = 0;
        } else {
            // 残るリスト部分と同じ数にインデックスを戻す
            startPosition = contentList.size() - remainingCount;
        }

        // Queue.insertNext returns the queue index of the first added item, or a negative value on
        // failure. Failure returns false with no marking or notices, although the playable-folder
        // removals above have already happened.
        int startIndex = mCurrentQueue.insertNext(contentList, startPosition, true);
        if (startIndex >= 0) {
            if (setCurrentPlaying) {
                // Maps the list index of checkContent to its queue index. With ci 12,
                // startPosition 5 and startIndex 4, the current index becomes 11.
                mCurrentQueue.setCurrentIndex(ci - startPosition + startIndex);
            }
        } else {
            return false;
        }

        Content afCc = mCurrentQueue.getCurrentContent();
        Content afNc = mCurrentQueue.getNextContent();
        int afCptci = mCurrentQueue.getCurrentIndex();

        mLastQueueState[mQueueId] = LastQueueState.CHANGED;

        if (isOpenPlaylist()) {
            mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
        }

        // Reports up to addableCount items starting at startIndex, read back from the queue.
        List<Content> subList = new ArrayList<Content>();
        List<Content> list = mCurrentQueue.getContentList();
        for (int i = 0; ((i < addableCount) && (i < contentList.size())); i++) {
            subList.add(list.get(startIndex + i));
        }
        callbackAddContents(startIndex, subList);

        if (cptci != afCptci) {
            callbackCurrentIndexChanged();
        }

        if (cc != afCc) {
            callbackCurrentContentChanged();
        }

        if (nc != afNc) {
            callbackNextContentChanged();
        }

        return true;
    }

    /**
     * カレントキューのコンテントを移動します。
     *
     * @param from 移動させるコンテントの移動前の場所
     * @param to   移動させるコンテントの移動後の場所
     */
    public void move(int from, int to) {

        if (mCurrentQueue == null) {
            return;
        }

        // Negative or equal indexes are ignored. A from index past the end is caught below, when
        // getContentAtIndex returns null.
        if ((from < 0) || (to < 0) || (from == to)) {
            return;
        }

        int ci = mCurrentQueue.getCurrentIndex();
        Content nc = mCurrentQueue.getNextContent();
        boolean currentContentMoved = false;

        // When the moved item is the current one, the current index follows it to its new
        // position.
        if (ci == from) {
            currentContentMoved = true;
        }
        /* Queueの移動 */
        // 移動前の位置からコンテントを保持
        Content moveContent = mCurrentQueue.getContentAtIndex(from);

        if (moveContent == null) {
            return;
        }

        List<Content> removeContent = getContent(from);
        // The item is deleted first and then inserted, so to is read against the shortened list.
        // Moving 0 to 2 in [a, b, c, d] gives [b, c, a, d].
        if (!mCurrentQueue.delete(from)) {
            return;
        }

        if (!mCurrentQueue.insert(to, moveContent, false)) {
            return;
        }

        if (currentContentMoved) {
            mCurrentQueue.setCurrentIndex(to);
        }

        mLastQueueState[mQueueId] = LastQueueState.CHANGED;

        if (isOpenPlaylist()) {
            mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
        }

        // Listeners see a removal with isCurrentContent false, then an addition at to. No
        // current-content notice is sent, because the moved object stays the same.
        callbackRemoveContents(removeContent, false);

        List<Content> list = new ArrayList<Content>();
        list.add(moveContent);
        callbackAddContents(to, list);

        if (ci != mCurrentQueue.getCurrentIndex()) {
            callbackCurrentIndexChanged();
        }

        if (nc != mCurrentQueue.getNextContent()) {
            callbackNextContentChanged();
        }
    }

    /**
     * 指定したデバイスのキューを次のコンテントに進め、Listenerにキューの変更を通知します。
     *
     * @return moveNext可能 true / 不可 false
     */
    public boolean moveNext(DeviceType type, String udn, boolean changeToNormalPlay) {
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) return false;

        return moveNext(queue, changeToNormalPlay);
    }

    /**
     * カレントキューを次のコンテントに進め、Listenerにキューの変更を通知します。
     *
     * @param changeNormalPlay Queue#moveNextContentに渡す指定
     * @return moveNext可能 true / 不可 false
     */
    public boolean moveNext(boolean changeNormalPlay) {
        return moveNext(mCurrentQueue, changeNormalPlay);
    }

    /**
     * Shared by both public moveNext variants. For the current queue, an index change marks the
     * slot and sends onCurrentIndexChanged, and a content change sends onCurrentContentChanged.
     * For any other queue, either change marks that queue's own slot, found through getQueueId,
     * and sends onBgQueueChanged. The result of moveNextContent is returned unchanged.
     */
    private boolean moveNext(Queue queue, boolean changeNormalPlay) {
        if (queue == null) {
            return false;
        }

        int ci = queue.getCurrentIndex();
        Content cc = queue.getCurrentContent();

        boolean result = queue.moveNextContent(changeNormalPlay);

        int afCi = queue.getCurrentIndex();
        Content afCc = queue.getCurrentContent();

        if (mCurrentQueue == queue) {
            if (ci != afCi) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }
        } else {

            if (ci != afCi || cc != afCc) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackBgQueueChanged();
            }
        }

        return result;
    }

    /**
     * 指定したデバイスのキューを前のコンテントに戻し、Listenerにキューの変更を通知します。
     *
     * @return movePrev可能 true / 不可 false
     */
    public boolean movePrev(DeviceType type, String udn) {
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) return false;

        return movePrev(queue);
    }

    /**
     * カレントキューを前のコンテントに戻し、Listenerにキューの変更を通知します。
     *
     * @return movePrev可能 true / 不可 false
     */
    public boolean movePrev() {
        return movePrev(mCurrentQueue);
    }

    /**
     * Same pattern as moveNext, except that for the current queue a content change alone also
     * marks the slot CHANGED.
     */
    private boolean movePrev(Queue queue) {
        if (queue == null) {
            return false;
        }

        int ci = queue.getCurrentIndex();
        Content cc = queue.getCurrentContent();

        boolean result = queue.movePrevContent();

        int afCi = queue.getCurrentIndex();
        Content afCc = queue.getCurrentContent();

        // The current queue reports index and content changes separately; a background queue
        // reports any change as onBgQueueChanged. Either way the slot is marked for saving.
        if (mCurrentQueue == queue) {
            if (ci != afCi) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackCurrentIndexChanged();
            }
            if (cc != afCc) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackCurrentContentChanged();
            }
        } else {
            if (ci != afCi || cc != afCc) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackBgQueueChanged();
            }
        }

        return result;
    }

    /**
     * 指定したデバイスのキューをhead（先頭）に戻します。
     */
    public void moveHead(DeviceType type, String udn) {
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) return;

        moveHead(queue);
    }

    /**
     * カレントキューをhead（先頭）に戻します。
     */
    public void moveHead() {
        moveHead(mCurrentQueue);
    }

    /**
     * Same pattern as moveNext. The result of moveHeadContent is not used, and nothing is
     * returned.
     */
    private void moveHead(Queue queue) {
        if (queue == null) {
            return;
        }

        int ci = queue.getCurrentIndex();
        Content cc = queue.getCurrentContent();

        queue.moveHeadContent();

        int afCi = queue.getCurrentIndex();
        Content afCc = queue.getCurrentContent();

        if (mCurrentQueue == queue) {
            if (ci != afCi) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackCurrentIndexChanged();
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            }
        } else {
            if (ci != afCi || cc != afCc) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackBgQueueChanged();
            }
        }
    }

    // ＜＜コンテントの削除＞＞ //

    /**
     * カレントキューに対して、指定されたコンテントを削除します。
     *
     * @param position 削除するコンテントのポジション
     */
    public void delete(int position) {
        delete(mCurrentQueue, position);
    }

    /**
     * Public, so callers such as removeAllAirableContent can delete from any slot. A null queue is
     * ignored.
     */
    public void delete(Queue queue, int position) {
        if (queue == null) {
            return;
        }

        Content cc = queue.getCurrentContent();
        int ci = queue.getCurrentIndex();
        Content nc = queue.getNextContent();
        List<Content> list = null;
        // Copies the item about to be removed, for the notice. An out-of-range position leaves
        // list null, and Queue.delete decides the result.
        if ((position >= 0) && queue.getContentList().size() > position) {
            list = new ArrayList<Content>();
            list.add(queue.getContentList().get(position));
        }

        boolean result = queue.delete(position);

        Content afCc = queue.getCurrentContent();
        int afCi = queue.getCurrentIndex();
        Content afNc = queue.getNextContent();

        if (result) {
            mLastQueueState[queue.getQueueId()] = LastQueueState.CHANGED;

            // Checks the given queue's own playlist state, unlike isOpenPlaylist, so the open
            // playlist of a background queue also becomes CHANGED.
            if (queue.getOpenPlaylistState() == IsOpenPlaylistState.OPEN
                    || queue.getOpenPlaylistState() == IsOpenPlaylistState.CHANGED) {
                queue.changeOpenPlaylistState(IsOpenPlaylistState.CHANGED);
            }

            // Both are reference comparisons: isCurrent is true when the current content object
            // changed, and isNext when the next one did.
            boolean isCurrent = (cc != afCc);
            boolean isNext = (nc != afNc);
            if (mCurrentQueue == queue) {
                callbackRemoveContents(list, isCurrent);

                if (ci != afCi) {
                    callbackCurrentIndexChanged();
                }

                if (isCurrent) {
                    callbackCurrentContentChanged();
                }

                if (isNext) {
                    callbackNextContentChanged();
                }
            } else {
                // A background queue gets a removal notice keyed by device id, then
                // onBgQueueChanged. Its index and next-content changes are not reported
                // separately.
                dispatchRemoveBgContents(queue, list, isCurrent);
                callbackBgQueueChanged();
            }
        }
    }

    private void clear(Queue queue) {
        if (queue == null) {
            return;
        }

        // The items are copied before deleteAll so they can be reported. When deleteAll succeeds,
        // the playlist link is cleared and the slot marked. Notices go out only for the current
        // queue and only when it held items, so an emptied background queue sends no notice.
        List<Content> contentList = getContentList(queue);

        if (queue.deleteAll()) {
            queue.clearOpenPlaylist();
            int queueId = queue.getQueueId();
            mLastQueueState[queueId] = LastQueueState.CHANGED;

            if (queue == mCurrentQueue) {
                if (contentList != null && contentList.size() > 0) {
                    callbackRemoveContents(contentList, true);

                    callbackCurrentIndexChanged();
                    callbackCurrentContentChanged();
                    callbackNextContentChanged();
                }
            }
        }
    }

    public void clear(Device device) {
        if (device == null) {
            return;
        }

        // A device without a mapping does nothing.
        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        if (queue != null) {
            clear(queue);
        }
    }

    /**
     * カレントキューの全てのコンテントを削除します。
     */
    public void clear() {
        clear(mCurrentQueue);
    }

    // ＜＜キュー自身に関するもの＞＞ //

    /**
     * カレントキューのカレントコンテントを取得します。
     *
     * @return カレントキューのカレントコンテント
     */
    public Content getCurrentContent() {
        if (mCurrentQueue == null) {
            return null;
        }

        return mCurrentQueue.getCurrentContent();
    }

    public Content getCurrentContent(DeviceType type, String udn) {
        Queue queue = getLocalQueue(type, udn);

        return (queue != null) ? queue.getCurrentContent() : null;
    }

    public Content getCurrentContent(Device device) {
        if (device == null) {
            return null;
        }

        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        return (queue != null) ? queue.getCurrentContent() : null;
    }

    /**
     * 指定したデバイスのキューのネクストコンテントを取得します。
     *
     * @param type デバイスタイプ
     * @param udn  デバイスid
     * @return 次のコンテント
     */
    public Content getNextContent(DeviceType type, String udn) {
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) {
            return null;
        }

        return queue.getNextContent();
    }

    /**
     * カレントキューのネクストを取得します。
     *
     * @return カレントキューのネクストコンテント
     */
    public Content getNextContent() {
        if (mCurrentQueue == null)
            return null;

        return mCurrentQueue.getNextContent();
    }

    private int getCurrentIndex(Queue queue) {
        // -1 stands for a missing queue.
        return (queue == null) ? -1 : queue.getCurrentIndex();
    }

    /**
     * 任意のデバイスのカレントインデックスを取得します
     * @param type デバイスタイプ
     * @param udn  デバイスid
     * @return キューのインデックス - 取得できない時 -1
     */
    public int getCurrentIndex(DeviceType type, String udn) {
        Queue queue = getLocalQueue(type, udn);

        return (queue == null) ? -1 : getCurrentIndex(queue);
    }

    /**
     * カレントキューのカレントインデックスを取得します。
     *
     * @return カレントキューのインデックス
     */
    public int getCurrentIndex() {
        return getCurrentIndex(mCurrentQueue);
    }

    /**
     * 任意のデバイスにカレントインデックスを設定します
     * @param type デバイスタイプ
     * @param udn  デバイスid
     * @param position    キューのインデックス
     */
    public void setCurrentIndex(DeviceType type, String udn, int position) {
        Queue queue = getLocalQueue(type, udn);

        if (queue == null) {
            return;
        }

        setCurrentIndexInner(queue, position);
    }

    /**
     * カレントキューにカレントインデックスを設定します
     * @param position キューのインデックス
     */
    public void setCurrentIndex(int position) {
        setCurrentIndexInner(mCurrentQueue, position);
    }

    /**
     * Shared by both setCurrentIndex overloads. Queue.setCurrentIndex decides how an index past
     * the end is handled.
     */
    private void setCurrentIndexInner(Queue queue, int position) {
        // Index cannot be negative
        if (queue == null || position < 0) {
            return;
        }

        int ci = queue.getCurrentIndex();
        Content cc = queue.getCurrentContent();
        queue.setCurrentIndex(position);

        int afCi = queue.getCurrentIndex();
        Content afCc = queue.getCurrentContent();

        // When both the old and the new current items are playable folders, notices are sent even
        // if the index and content are unchanged. Selecting the same folder again therefore still
        // reaches listeners.
        boolean isBothFolder = false;
        if (cc != null && cc.isPlayableFolder() && afCc != null && afCc.isPlayableFolder()) {
            isBothFolder = true;
        }

        // For the current queue, only an index change marks the slot. For other queues, any change
        // or the folder case marks the slot and sends onBgQueueChanged.
        if (queue == mCurrentQueue) {
            if (afCi != ci) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackCurrentIndexChanged();
            } else {
                if (isBothFolder) {
                    callbackCurrentIndexChanged();
                }
            }

            if (cc != afCc) {
                callbackCurrentContentChanged();
            } else {
                if (isBothFolder) {
                    callbackCurrentContentChanged();
                }
            }
        } else {
            if (afCi != ci || cc != afCc || isBothFolder) {
                int id = queue.getQueueId();
                mLastQueueState[id] = LastQueueState.CHANGED;
                callbackBgQueueChanged();
            }
        }
    }

    /**
     * カレントキューが空かどうかを返します。
     *
     * @return カレントキューの中身が0かどうか true:カレントキューの中身が存在しない時 false:カレントキューの中身が存在する時
     */
    public boolean isEmpty() {
        // A missing current queue reports not empty, whereas isMaxQueue reports full in that case.
        if (mCurrentQueue == null) {
            return false;
        }

        return mCurrentQueue.isEmpty();
    }

    /**
     * カレントキューのランダム設定を次の状態に切り替えます。
     */
    public void nextRandom() {
        if (mCurrentQueue == null) {
            return;
        }

        // AllPlayQueueとローカルQueueで変える
        if (mCurrentQueue.isQueueTypeAllPlay()) {
            mCurrentQueue.nextAllPlayRandom();
            callbackRandomSwitchChanged(mCurrentQueue.getRandom());
        } else {
            Content nc = mCurrentQueue.getNextContent();
            mCurrentQueue.nextRandom();
            mLastQueueState[mCurrentQueue.getQueueId()] = LastQueueState.CHANGED; // kept with the queue
            if (nc != mCurrentQueue.getNextContent()) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューのランダム設定を取得します。
     *
     * @return ランダム設定 / カレントキューが無い時 OFF
     */
    public RandomSwitch getRandom() {
        return (mCurrentQueue == null) ? RandomSwitch.OFF : mCurrentQueue.getRandom();
    }

    /**
     * カレントキューのリピート設定を次の状態に切り替えます。
     */
    public void nextRepeat() {
        if (mCurrentQueue == null) {
            return;
        }

        // Same split as in nextRandom: AllPlay-typed queues send onRepeatChanged, and other queues
        // mark the slot and send a next-content notice when the next item changes.
        if (mCurrentQueue.isQueueTypeAllPlay()) {
            mCurrentQueue.nextRepeat();
            callbackRepeatChanged(mCurrentQueue.getRepeat());
        } else {
            Content nc = mCurrentQueue.getNextContent();
            mCurrentQueue.nextRepeat();
            mLastQueueState[mCurrentQueue.getQueueId()] = LastQueueState.CHANGED; // kept with the queue
            if (nc != mCurrentQueue.getNextContent()) {
                callbackNextContentChanged();
            }
        }
    }

    /**
     * カレントキューのリピート設定を取得します。
     *
     * @return リピート設定 / カレントキューが無い時 NONE
     */
    public RepeatType getRepeat() {
        return (mCurrentQueue == null) ? RepeatType.NONE : mCurrentQueue.getRepeat();
    }

    /**
     * カレントキューのランダムを指定のランダム状態にします。
     */
    public void setAllPlayRandom(RandomSwitch r) {
        if (mCurrentQueue == null) {
            return;
        }

        if (r == null) {
            return;
        }

        // Does nothing when the switch already matches. The queue type is not checked, and the
        // slot is not marked.
        if (mCurrentQueue.getRandom() != r) {
            mCurrentQueue.setAllPlayRandom(r);
            callbackRandomSwitchChanged(mCurrentQueue.getRandom());
        }
    }

    /**
     * カレントキューのリピートを指定のリピート状態にします。
     */
    public void setAllPlayRepeat(RepeatType r) {
        if (mCurrentQueue == null) {
            return;
        }

        if (r == null) {
            return;
        }

        // Same rule as setAllPlayRandom, applied to repeat.
        if (mCurrentQueue.getRepeat() != r) {
            mCurrentQueue.setAllPlayRepeat(r);
            callbackRepeatChanged(mCurrentQueue.getRepeat());
        }
    }

    /**
     * 曲数がオーバーする分をリストから切り出し、切り出したリストの何番目の曲をカレント曲とするべきかを返します。
     *
     * @param list     切り出すリスト
     * @param maxQueue 最大曲数
     * @param position カレント曲の位置
     * @return 切り出し後のカレント曲の位置 / 切り出し不要の時 -1
     */
    private int removeContentList(List<Content> list, int maxQueue, int position) {
        // Trims list in place to maxQueue items. It removes from the head up to position first,
        // then from the tail, so the item at position survives. With 10 items, maxQueue 6 and
        // position 3, it makes 3 head removals and 1 tail removal, leaves items 3 to 8, and
        // returns 0. With position 8 it makes 4 head removals and returns 4. A limit above
        // Queue.ADD_MAX_COUNT is lowered to it.
        if (maxQueue > Queue.ADD_MAX_COUNT) {
            maxQueue = Queue.ADD_MAX_COUNT;
        }

        if (list != null && list.size() > maxQueue) {
            // 一時リスト切り出し

            int subCount = list.size() - maxQueue;
            int headCount = 0; // 先頭から削除した曲数
            int findCurrentPosition = 0;

            for (int i = 0; i < position; i++) {
                list.remove(0);
                headCount = i + 1;
                if (i == subCount - 1) {
                    // 削除すべき曲数を先頭から削除し終えた場合
                    findCurrentPosition = (position - headCount);
                    return findCurrentPosition;
                } else {
                    if (list.isEmpty()) {
                        // 安全策
                        return 0;
                    }
                }
            }
            findCurrentPosition = (position - headCount);

            if (headCount < subCount) {
                int tailCount = subCount - headCount;
                int listSize = list.size();
                for (int i = listSize - 1; i > listSize - 1 - tailCount; i--) {
                    // 残りは末尾から削除する
                    list.remove(i);
                    if (list.isEmpty()) {
                        // エラー回避
                        return 0;
                    }
                }
            }
            return findCurrentPosition;
        }

        // -1 means the list already fits and nothing was removed. changerCurrentQueue applies the
        // result only when it is not negative.
        return -1;
    }

    /**
     * 指定されたデバイスに対応するQueueをマップから取得します。
     *
     * @param type デバイスタイプ
     * @param udn デバイスID
     * @return キューがあった場合 Queue / キューが無い時 null
     */
    private Queue getLocalQueue(DeviceType type, String udn) {
        // Any type other than ALLPLAY or MCU, null included, resolves to OTHER_ALLPLAY_DID. The
        // result is the mQueue entry at the mapped slot, which can itself be null.
        String username = udn;

        if ((type != DeviceType.ALLPLAY) && type != DeviceType.MCU) {
            username = OTHER_ALLPLAY_DID;
        }

        if (mQueueMap == null) {
            return null;
        }

        if (!mQueueMap.containsKey(username)) {
            return null;
        }

        int index = mQueueMap.get(username);
        return mQueue[index];
    }

    /**
     * 空いているQueueの位置を探します。空きが無い場合は最終更新時刻が最も古いQueueをクリアしてその位置を返します。
     *
     * @return 0からのQueue(QUEUE_MAX)での位置
     */
    private int searchQueue() {
        // Returns the first free slot. When all 32 are taken, it evicts the queue with the oldest
        // getLastTime. With times 50, 20 and 20 in slots 0, 5 and 9, slot 5 wins, because only a
        // strictly older time replaces the choice. The evicted queue is emptied, and every map key
        // pointing at it is removed.
        int queueNo = 0;

        for (queueNo = 0; queueNo < QUEUE_MAX; queueNo++) {
            if (mQueue[queueNo] == null) {
                break;
            }
        }

        // 空きが無い時
        if (queueNo == QUEUE_MAX) {
            long start = mQueue[0].getLastTime();
            queueNo = 0;

            for (int n = 1; n < QUEUE_MAX; n++) {
                if (mQueue[n] == null) {
                    continue;
                }

                if (start > mQueue[n].getLastTime()) {
                    start = mQueue[n].getLastTime();
                    queueNo = n;
                }
            }

            if (mQueue[queueNo] != null) {
                mQueue[queueNo].deleteAll();
            }

            // Removing through the Iterator avoids a ConcurrentModificationException. The Integer
            // value is unboxed, so slot numbers are compared, not objects.
            Iterator<Map.Entry<String, Integer>> entries = mQueueMap.entrySet().iterator();
            while (entries.hasNext()) {
                if (entries.next().getValue() == queueNo) {
                    entries.remove();
                }
            }
        }

        return queueNo;
    }

    /**
     * 指定されたデバイスに対応するQueueをカレントキューに切り替えます。
     *
     * @param device
     *            デバイス
     */
    public void changerCurrentQueue(Device device) {
        // Precondition: initialize has run, since mQueueMap is used below without a null check.
        if (device == null) {
            return;
        }

        String username;

        if ((device.isAllPlay() || device.isMcu())) {
            username = device.getId();
        } else {
            username = OTHER_ALLPLAY_DID;
        }

        int queueIndex;
        // A device without a mapping gets a free or evicted slot.
        if (mQueueMap.containsKey(username)) {
            queueIndex = mQueueMap.get(username);
        } else {
            queueIndex = searchQueue();
            mQueueMap.put(username, queueIndex);
        }

        if (mQueue[queueIndex] == null) {
            mQueue[queueIndex] = new Queue();
        }

        mQueue[queueIndex].setQueueId(queueIndex);
        int maxQueueCount;
        // Only AllPlay devices get the ALLPLAY type and the 200-item limit. MCU devices keep their
        // own map key but get the OTHER type and Queue.ADD_MAX_COUNT.
        if (device.isAllPlay()) {
            maxQueueCount = 200;
            mQueue[queueIndex].setQueueType(QueueType.ALLPLAY);
        } else {
            maxQueueCount = Queue.ADD_MAX_COUNT;
            mQueue[queueIndex].setQueueType(QueueType.OTHER);
        }

        mQueueId = queueIndex;
        mCurrentQueue = mQueue[queueIndex];
        // The existing contents are trimmed to the new limit around the current item. The current
        // index is reset only when something was trimmed.
        int setPosition = removeContentList(mCurrentQueue.getContentList(),
                maxQueueCount, mCurrentQueue.getCurrentIndex());

        if (setPosition >= 0) {
            mCurrentQueue.setCurrentIndex(setPosition);
        }

        // Sent on every call, even when the same slot was already current. No separate index or
        // content notices follow.
        callbackCurrentQueueChanged();
    }

    /**
     * 移動元デバイスのキューの対応を移動先デバイスに付け替え、移動先デバイスのキューをカレントにします。
     *
     * @param fromDevice 移動元デバイス
     * @param toDevice   移動先デバイス
     */
    public void changeQueueMap(Device fromDevice, Device toDevice) {
        if (fromDevice == null || toDevice == null) {
            return;
        }

        String fromId;
        // AllPlay and MCU devices keep their own key here. Any other device maps to the shared
        // OTHER_ALLPLAY_DID key.
        if (fromDevice.isAllPlay() || fromDevice.isMcu()) {
            fromId = fromDevice.getId();
        } else {
            fromId = OTHER_ALLPLAY_DID;
        }

        String toId = OTHER_ALLPLAY_DID;
        if (toDevice.isAllPlay() || toDevice.isMcu()) {
            toId = toDevice.getId();
        }

        // If the source device had a queue, its slot moves to toId. put replaces any slot toId
        // held before, and that slot keeps its contents but loses this key.
        if (mQueueMap.containsKey(fromId)) {
            Integer queueIndex = mQueueMap.get(fromId);
            // Unless both devices are AllPlay, both ids may be the same key, also for an MCU and
            // the AllPlay device of one speaker. The entry must be removed before it is put back;
            // the other order would delete the new mapping.
            if (!fromDevice.isAllPlay() || !toDevice.isAllPlay()) {
                mQueueMap.remove(fromId);
                mQueueMap.put(toId, queueIndex);
            } else {
                mQueueMap.put(toId, queueIndex);
                mQueueMap.remove(fromId);
            }
            // onQueueMapChanged is posted before changerCurrentQueue posts onCurrentQueueChanged,
            // so listeners receive them in that order.
            callbackQueueMapChanged(fromDevice, toDevice);
            changerCurrentQueue(toDevice);
        } else {
            // Without a source mapping, the target gets a free or evicted slot and then becomes
            // current, as in the branch above.
            int queueIndex = searchQueue();
            mQueueMap.put(toId, queueIndex);

            if (mQueue[queueIndex] == null) {
                mQueue[queueIndex] = new Queue();
            }
            mQueue[queueIndex].setQueueId(queueIndex);

            callbackQueueMapChanged(fromDevice, toDevice);
            changerCurrentQueue(toDevice);
        }
    }

    /**
     * コンテントの情報が更新されたときに呼び出されるメソッド
     *
     * @param changed カレントキューを保存対象にする時 true
     */
    public void notifyContentInfoUpdated(boolean changed) {
        MyLog.i(false, TAG, "notifyContentInfoUpdated: " + changed);

        // A changed value of true marks the current slot for the next saveAllQueue. Listeners are
        // notified either way.
        if (changed) {
            mLastQueueState[mQueueId] = LastQueueState.CHANGED;
        }
        callbackContentInfoUpdated();
    }

    public boolean isOpenPlaylist() {
        if (mCurrentQueue == null)
            return false;

        // OPEN and CHANGED both count as an open playlist.
        IsOpenPlaylistState isOpen = mCurrentQueue.getOpenPlaylistState();
        return isOpen.equals(IsOpenPlaylistState.OPEN)
                || isOpen.equals(IsOpenPlaylistState.CHANGED);
    }

    /**
     * LastQueueリスナーを登録する
     */
    public void addLastQueueListener(LastQueueListener listener) {
        // Null listeners and duplicates are ignored, unlike in addQueueListener.
        if (listener == null)
            return;

        // 登録済みのリスナーは追加しない
        if (mLastQueueListener == null) {
            mLastQueueListener = new ArrayList<LastQueueListener>();
        } else {
            if (mLastQueueListener.contains(listener))
                return;
        }
        mLastQueueListener.add(listener);
    }

    /**
     * LastQueueリスナーを取り外す
     */
    public void removeLastQueueListener(LastQueueListener listener) {
        if (listener == null) {
            return;
        }

        if (mLastQueueListener == null) {
            return;
        }
        mLastQueueListener.remove(listener);
    }

    /**
     * カレントの LastQueueState を返す
     *
     * @return LastQueueState: カレントの LastQueueState
     */
    public LastQueueState getLastQueueState() {
        // Reports the state of the current slot. It reads only what the constructor sets up, so it
        // also answers before initialize.
        return mLastQueueState[mQueueId];
    }

    @Override
    public void onSavedPlaylist(boolean status, SaveLocation saveLocation) {
        // Called back by PlaylistUtility.savePlaylist. For a last-queue save, the temp file is
        // renamed to its final name, for example LastQueue2.tmp to LastQueue2 in the playlist
        // directory. The slot's index, time, changed flag, repeat, random and type are then
        // written as QueueInfo for onLoadedPlaylist to restore. A rename failure, a failed save or
        // a missing context reports SAVE_ERROR, which sets the slot back to CHANGED.
        if (saveLocation.isLastQueue()) {
            if (status && mContext != null) {
                // 保存処理("xxxxx.tmp" ⇒ "xxxxx")
                File srcFile = new File(saveLocation.getPath());
                String last = SaveLocation.getPlaylistPath(mContext) + "/" + saveLocation.getName();
                File dstFile = new File(last);
                if (!srcFile.renameTo(dstFile)) {
                    callbackLastQueueSaved(Error.SAVE_ERROR, saveLocation.getQueueId());
                    return;
                }

                if (mCurrentQueue != null) {
                    mCurrentQueue.getOpenPlaylist();
                }

                // QueueInfoを保存
                int qId = saveLocation.getQueueId();
                // A slot that is now null skips the QueueInfo write but still reports success.
                if (mQueue[qId] != null) {
                    QueueType type = mQueue[qId].getQueueType();
                    QueueInfo queueInfo = new QueueInfo(qId, type.getValue());
                    queueInfo.setCurrentIndex(mQueue[qId].getCurrentIndex());
                    queueInfo.setLastTime(mQueue[qId].getLastTime());
                    queueInfo.setChanged(mQueue[qId].hasChanged());
                    queueInfo.setRepeatType(mQueue[qId].getRepeat().getValue());
                    queueInfo.setRandomSwitch(mQueue[qId].getRandom().getValue());
                    FileIO fileIO = new FileIO(mContext);
                    fileIO.saveQueueInfo(queueInfo);
                }

                callbackLastQueueSaved(Error.NO_ERROR, saveLocation.getQueueId());
            } else {
                callbackLastQueueSaved(Error.SAVE_ERROR, saveLocation.getQueueId());
            }
        } else {
            // After a successful user playlist save, the current queue moves from CHANGED back to
            // OPEN, since its contents now match the saved file.
            if (status) {
                if (mCurrentQueue != null) {

                    if (mCurrentQueue.getOpenPlaylistState() == IsOpenPlaylistState.CHANGED) {
                        // open状態にしておく
                        mCurrentQueue.changeOpenPlaylistState(IsOpenPlaylistState.OPEN);
                    }
                }

                callbackPlaylistSaved(Error.NO_ERROR, saveLocation);
            } else {
                callbackPlaylistSaved(Error.SAVE_ERROR, saveLocation);
            }
        }

    }

    @Override
    public void onLoadedPlaylist(List<Content> contentList, SaveLocation saveLocation) {
        // Called back by PlaylistUtility.loadPlaylist for both saved slots and user playlists. A
        // queue id of -1 or an empty slot reports LOAD_ERROR on the matching listener channel.
        int qId = saveLocation.getQueueId();
        MyLog.i(false, TAG, "onLoadedPlaylist[" + qId + "]");

        if (qId == -1 || mQueue[qId] == null) {
            if (saveLocation.isLastQueue()) {
                callbackLastQueueLoaded(Error.LOAD_ERROR, qId);
            } else {
                callbackPlaylistLoaded(Error.LOAD_ERROR, saveLocation);
            }

            return;
        }

        Queue queue = mQueue[qId];

        // プレイリストの状態を解除
        if (queue.getOpenPlaylistState() != IsOpenPlaylistState.NONE) {
            // Any playlist link on the slot is dropped before its contents are replaced.
            queue.changeOpenPlaylistState(IsOpenPlaylistState.NONE);
        }

        List<Content> beforeList = getContentList(qId);
        boolean deletefg = false;
        boolean insertfg = false;

        // 読み込んだコンテントがある場合のみ既存のコンテントを削除する
        if (contentList != null && contentList.size() > 0) {
            deletefg = queue.deleteAll();
        }

        // 削除が済んだら現在のキューを読み込んだ楽曲で上書きする
        if (deletefg) {
            // Remove and add notices go to QueueListener even when the loaded slot is not the
            // current queue, as happens during initialize.
            callbackRemoveContents(beforeList, true);
            insertfg = queue.insert(contentList, false);
        }

        MyLog.i(false, TAG, "[" + qId + "][" + queue.getQueueType() + "]["
                + deletefg + "][" + insertfg + "]");

        if (insertfg) {

            callbackAddContents(0, contentList);

            if (saveLocation.isLastQueue()) {
                // Defaults used when QueueInfo is missing or unreadable: index 0 and random OFF.
                // With a context, the type also falls back to OTHER.
                int setPosition = 0;
                int random = RandomSwitch.OFF.getValue();
                if (mContext != null) {
                    int queueType = QueueType.OTHER.getValue();

                    try {
                        FileIO fileIO = new FileIO(mContext);
                        QueueInfo queueInfo = fileIO.loadQueueInfo(qId);

                        // 保存していた値を取得
                        queueType = queueInfo.getQueueType();
                        setPosition = queueInfo.getCurrentIndex();
                        queue.setLastTime(queueInfo.getLastTime());
                        queue.setChanged(queueInfo.hasChanged());
                        queue.setRepeat(RepeatType.getRepeatType(queueInfo.getRepeatType()));
                        random = queueInfo.getRandomSwitch();
                    } catch (Exception e) {
                        // 取得できない時は初期値のまま
                    }

                    queue.setQueueType(QueueType.getEnum(queueType));

                    // A saved index outside the loaded list falls back to 0. With 5 items, a saved
                    // index of 7 becomes 0.
                    if (queue.getContentList() != null && !queue.getContentList().isEmpty()
                            && queue.getContentList().size() > setPosition && setPosition >= 0) {
                        // 範囲内の時は保存していたcurrentIndexを使う
                    } else {
                        setPosition = 0;
                    }
                }

                // setCurrentIndexInner may mark the slot CHANGED and send notices. The
                // callbackLastQueueLoaded call below then sets DO_NOT_SAVE, so a restored slot is
                // not written again. Reversing the two calls would leave the slot CHANGED.
                setCurrentIndexInner(queue, setPosition);
                queue.setRandom(RandomSwitch.getRandomSwitch(random));

                MyLog.i(false, TAG, "Last Queue Load NO_ERROR");
                callbackLastQueueLoaded(Error.NO_ERROR, qId);

            } else {
                // For a user playlist, the slot is treated as the current queue: mQueueId is
                // marked CHANGED and mCurrentQueue gets the playlist link. The queue id in the
                // SaveLocation is therefore expected to be the current slot.
                int id = mQueueId;
                mLastQueueState[id] = LastQueueState.CHANGED; // リストアして再保存できるように

                mCurrentQueue.setOpenPlaylist(saveLocation);
                callbackCurrentIndexChanged();
                callbackCurrentContentChanged();

                MyLog.i(false, TAG, "SaveLocation Queue Load NO_ERROR");
                callbackPlaylistLoaded(Error.NO_ERROR, saveLocation);
                callbackCurrentPlaylistChanged();
            }
        } else {
            // 読み込めたコンテントが無い場合はエラーを通知する
            if (saveLocation.isLastQueue()) {
                MyLog.i(false, TAG, "Last Queue Load Zero !! NO_ERROR");
                callbackLastQueueLoaded(Error.LOAD_ERROR, saveLocation.getQueueId());
            } else {
                MyLog.i(false, TAG, "SaveLocation Queue Load Zero !! NO_ERROR");
                callbackPlaylistLoaded(Error.LOAD_ERROR, saveLocation);
            }
        }
    }

    /**
     * 配列として保持しているすべてのQueueを保存する
     */
    public void saveAllQueue() {
        MyLog.i(false, TAG, "saveAllQueue:" + mLastQueueSaveNg);

        // The device map is written first, before any error check, so it is saved even when the
        // queue files are not.
        FileIO fileIO = new FileIO(mContext);

        // キューとデバイスのマップを保存
        fileIO.saveQueueMap(mQueueMap);

        // With mLastQueueSaveNg set or no context, every CHANGED slot gets SAVE_ERROR, which keeps
        // it CHANGED. No onAllQueueSaved is sent in that case.
        if (mLastQueueSaveNg || mContext == null) {
            for (int i = 0; i < QUEUE_MAX; i++) {
                if (mLastQueueState[i] == LastQueueState.CHANGED) {
                    // 単体でエラー送信
                    callbackLastQueueSaved(Error.SAVE_ERROR, i);
                }
            }

            return;
        }

        // Reset so the waiter thread below counts only the saves started here.
        PlaylistUtility.resetSaveThreadCount();
        // 変更があったキューをセーブする
        for (int i = 0; i < QUEUE_MAX; i++) {
            if (mLastQueueState[i] == LastQueueState.CHANGED) {
                // A slot marked CHANGED but holding no Queue is reported as a failed save.
                if (mQueue[i] == null) {
                    mLastQueueState[i] = LastQueueState.NO_LOAD;
                    callbackLastQueueSaved(Error.SAVE_ERROR, i);
                } else {
                    Queue nowQueue = mQueue[i];
                    mLastQueueState[i] = LastQueueState.SAVING;

                    String savepath = SaveLocation.getPlaylistPath(mContext) + "/" + LAST_QUEUE_FILE
                            + i;

                    // An empty queue is saved by deleting its file, so a later load finds nothing,
                    // and its QueueInfo is not rewritten. A failed delete reports SAVE_ERROR and
                    // moves on to the next slot.
                    if (nowQueue.getContentList().isEmpty()) {
                        File file = new File(savepath);
                        if (file.exists()) {
                            if (!file.delete()) {
                                callbackLastQueueSaved(Error.SAVE_ERROR, i);
                                continue;
                            }
                        }
                        callbackLastQueueSaved(Error.NO_ERROR, i);
                    } else {
                        // A non-empty queue is written under the temp name, for example
                        // LastQueue4.tmp for slot 4. The SaveLocation name LastQueue4 tells
                        // onSavedPlaylist what to rename the file to.
                        String tmpSavepath = savepath + TEMP_EXTENSION;
                        SaveLocation sl = new SaveLocation(LAST_QUEUE_FILE + i, tmpSavepath);
                        sl.setQueueId(i);
                        sl.setIsLastQueue(true);

                        // The background save gets its own list, so later edits to the queue do
                        // not change the list being written. The Content objects themselves are
                        // shared.
                        List<Content> list = new ArrayList<Content>();
                        list.addAll(nowQueue.getContentList());
                        PlaylistUtility.savePlaylist(sl, list, this);
                    }
                }
            }
        }

        // Same waiting pattern as in initialize: onAllQueueSaved with NO_ERROR follows once no
        // save threads run. Per-slot results arrive separately through onLastQueueSaved.
        Thread timerThread;
        timerThread = new Thread(new Runnable() {
            public void run() {
                while (!PlaylistUtility.isZeroSaveThreadCount()) {
                    Util.sleep(100);
                }

                mHandler.post(new Runnable() {
                    public void run() {
                        callbackAllQueueSaved(Error.NO_ERROR);
                    }
                });
            }
        });

        timerThread.start();
    }

    /**
     * 保存されているQueueを読み込む
     */
    private void loadLastQueue(int qId) {
        // A missing slot or context reports LOAD_ERROR at once, which sets NO_LOAD. Otherwise the
        // slot goes to LOADING, and the file without the temp extension is read asynchronously;
        // onLoadedPlaylist receives the result.
        MyLog.i(false, TAG, "loadLastQueue start[" + qId + "]");

        if (mQueue[qId] == null || mContext == null) {
            callbackLastQueueLoaded(Error.LOAD_ERROR, qId);

            return;
        }

        mLastQueueState[qId] = LastQueueState.LOADING;

        String path = SaveLocation.getPlaylistPath(mContext) + "/" + LAST_QUEUE_FILE + qId;

        SaveLocation sl = new SaveLocation(LAST_QUEUE_FILE + qId, path);
        sl.setQueueId(qId);
        sl.setIsLastQueue(true);

        PlaylistUtility.loadPlaylist(sl, this);

        MyLog.i(false, TAG, "loadLastQueue end");
    }

    /**
     * Success sets DO_NOT_SAVE, and failure sets CHANGED so the next saveAllQueue retries the
     * slot. A negative qId leaves the states alone. Each listener gets its own posted Runnable.
     */
    private void callbackLastQueueSaved(final Error result, int qId) {
        MyLog.i(false, TAG, "callbackLastQueueSaved:[" + qId + "] " + result);

        if (qId >= 0) {
            if (result.equals(Error.NO_ERROR)) {

                mLastQueueState[qId] = LastQueueState.DO_NOT_SAVE;

            } else {

                mLastQueueState[qId] = LastQueueState.CHANGED;

            }
        }

        MyLog.i(false, TAG, "callbackLastQueueSaved:" + mLastQueueState[qId]);

        if (mLastQueueListener == null) {
            return;
        }

        for (final LastQueueListener listener : mLastQueueListener) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onLastQueueSaved(result);
                }
            });
        }
    }

    private void callbackAllQueueSaved(final Error result) {
        MyLog.i(false, TAG, "callbackAllQueueSaved : " + result);

        if (mLastQueueListener == null) {
            return;
        }

        // Uses an index loop over a size snapshot. It stops if the list is released or changes
        // size between iterations.
        int size = mLastQueueListener.size();
        for (int i = 0; i < size; i++) {
            if (mLastQueueListener == null) {
                return;
            }

            if (size != mLastQueueListener.size()) {
                return;
            }

            final LastQueueListener listener = mLastQueueListener.get(i);
            if (listener != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onAllQueueSaved(result);
                    }
                });
            }
        }
    }

    /**
     * Success sets DO_NOT_SAVE and failure sets NO_LOAD, so a slot that failed to load is not
     * written over its file until it is edited.
     */
    private void callbackLastQueueLoaded(final Error result, int qId) {
        MyLog.i(false, TAG, "callbackLastQueueLoaded:[" + qId + "] " + result);

        if (qId >= 0) {

            if (result.equals(Error.NO_ERROR)) {

                mLastQueueState[qId] = LastQueueState.DO_NOT_SAVE;

            } else {

                mLastQueueState[qId] = LastQueueState.NO_LOAD;

            }
        }

        if (mLastQueueListener == null) {
            return;
        }

        for (final LastQueueListener listener : mLastQueueListener) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onLastQueueLoaded(result);
                }
            });
        }
    }

    private void callbackAllQueueLoaded(final Error result) {
        MyLog.i(false, TAG, "callbackAllQueueLoaded : " + result);

        if (mLastQueueListener == null) {
            return;
        }

        for (final LastQueueListener listener : mLastQueueListener) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onAllQueueLoaded(result);
                }
            });
        }
    }

    /**
     * The QueueListener notice helpers share one pattern. Nothing happens when the listener list
     * is gone; otherwise each registered listener gets its own Runnable, posted to the main looper
     * with the arguments captured as final values.
     */
    private void callbackCurrentQueueChanged() {
        MyLog.i(false, TAG, "callbackCurrentQueueChanged start");

        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onCurrentQueueChanged();
                }
            });

        }

        MyLog.i(false, TAG, "callbackCurrentQueueChanged end");
    }

    private void callbackQueueMapChanged(final Device fromDevice, final Device toDevice) {
        MyLog.i(false, TAG, "callbackQueueMapChanged start");

        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onQueueMapChanged(fromDevice, toDevice);
                }
            });
        }
        MyLog.i(false, TAG, "callbackQueueMapChanged end");
    }

    private void callbackPlaylistLoaded(final Error error, final SaveLocation saveLocation) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlaylistLoaded(error, saveLocation);
                }
            });
        }
    }

    private void callbackPlaylistSaved(final Error error, final SaveLocation saveLocation) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlaylistSaved(error, saveLocation);
                }
            });
        }
    }

    private void callbackCurrentPlaylistChanged() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCurrentPlaylistChanged();
                }
            });
        }
    }

    private void callbackCurrentIndexChanged() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onCurrentIndexChanged();
                }
            });

        }
    }

    private void callbackCurrentContentChanged() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onCurrentContentChanged();
                }
            });

        }
    }

    private void callbackNextContentChanged() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onNextContentChanged();
                }
            });

        }
    }

    private void callbackAddContents(final int fromIndex, final List<Content> contents) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onAddContents(fromIndex, contents);
                }
            });
        }
    }

    private void callbackRemoveContents(final List<Content> contents, final boolean isCurrentChanged) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onRemoveContents(contents, isCurrentChanged);
                }
            });

        }
    }

    /**
     * Returns the first key found for the slot, or null without a map or a match. HashMap
     * iteration order is unspecified, so when several keys share one slot, any of them may be
     * returned.
     */
    private String getDeviceIdFromQueueId(int queueId) {
        if (mQueueMap == null) {
            return null;
        }

        for (Map.Entry<String, Integer> entry : mQueueMap.entrySet()) {
            if (entry.getValue() == queueId) {
                return entry.getKey();
            }
        }

        return null;
    }

    private void dispatchRemoveBgContents(Queue queue, final List<Content> contents,
                                          final boolean isCurrentChanged) {
        if (mListenerArray == null)
            return;

        // Looked up once before posting, so every listener gets the same id.
        final String deviceId = getDeviceIdFromQueueId(queue.getQueueId());

        for (final QueueListener queueListener : mListenerArray) {
            mHandler.post(new Runnable() {
                public void run() {
                    queueListener.onRemoveBgContents(deviceId, contents, isCurrentChanged);
                }
            });
        }
    }

    private void callbackContentInfoUpdated() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onContentInfoUpdated();
                }
            });
        }
    }

    /**
     * Public, unlike the other notice helpers, so code outside this class can send repeat, random
     * and background-change notices.
     */
    public void callbackRepeatChanged(final RepeatType repeat) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRepeatChanged(repeat);
                }
            });
        }
    }

    public void callbackRandomSwitchChanged(final RandomSwitch random) {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRandomSwitchChanged(random);
                }
            });
        }
    }

    public void callbackBgQueueChanged() {
        if (mListenerArray == null)
            return;

        for (final QueueListener listener : mListenerArray) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBgQueueChanged();
                }
            });
        }
    }

    /**
     * Reports the Queue's own changed flag, which is separate from mLastQueueState. The flag is
     * stored in QueueInfo on save and restored on load, and resetChanged clears it.
     */
    public boolean hasChanged() {
        if (mCurrentQueue == null) {
            return false;
        }

        return mCurrentQueue.hasChanged();
    }

    public void resetChanged() {
        if (mCurrentQueue == null) {
            return;
        }

        mCurrentQueue.setChanged(false);
    }

    /**
     * True when any item is high-resolution; an empty queue gives false.
     */
    private boolean hasHighResContent(Queue queue) {
        if (queue == null) {
            return false;
        }

        List<Content> list = queue.getContentList();

        for (Content content : list) {
            if (content.isHighRes()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasHighResContent(Device device) {
        if (device == null) {
            return false;
        }

        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        if (queue != null) {
            return hasHighResContent(queue);
        }

        return false;
    }

    /**
     * Same scan as hasHighResContent, testing each item's source instead.
     */
    private boolean hasTuneInContent(Queue queue) {
        if (queue == null) {
            return false;
        }

        List<Content> list = queue.getContentList();

        for (Content content : list) {
            if (content.isSourceTuneIn()) {
                return true;
            }
        }

        return false;
    }

    private boolean hasAirableContent(Queue queue) {
        if (queue == null) {
            return false;
        }

        List<Content> list = queue.getContentList();

        for (Content content : list) {
            if (content.isSourceAirable()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasTuneInContent(Device device) {
        if (device == null) {
            return false;
        }

        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        if (queue != null) {
            return hasTuneInContent(queue);
        }

        return false;
    }

    public boolean hasAirableContent(Device device) {
        if (device == null) {
            return false;
        }

        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        if (queue != null) {
            return hasAirableContent(queue);
        }

        return false;
    }

    /**
     * キューの中にラジオ、ポッドキャスト、Airableコンテンツのいずれでもない Airable由来のコンテンツが存在するかを調べる
     * @param queue キューオブジェクト
     * @return true 存在する / false 存在しない
     */
    private boolean hasProhibitContentForSelf(Queue queue) {
        if (queue == null) {
            return false;
        }

        List<Content> list = queue.getContentList();
        for (Content content : list) {
            if (content.isSourceAirable()) {
                List<Object> airableId = content.getAirableId();
                if (!AirableUtil.isRadio(airableId)
                        && !AirableUtil.isPodCast(airableId)
                        && !AirableUtil.isAirableContent(airableId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasProhibitContentForSelf(Device device) {
        if (device == null) {
            return false;
        }

        Queue queue = getLocalQueue(device.getDeviceType(), device.getId());

        // A null queue from getLocalQueue yields false inside the private overload.
        return hasProhibitContentForSelf(queue);
    }

    /**
     * skipを考慮したうえで、currentIndexの次のコンテンツを取得
     * @return nextContent
     */
    public Content getNextContentForSkip() {
        if (mCurrentQueue == null) {
            return null;
        }

        return mCurrentQueue.getNextContentForSkip();
    }

    /**
     * skipを考慮したうえで、currentIndexの前のコンテンツを取得
     * @return prevContent
     */
    public Content getPrevContentForSkip() {
        if (mCurrentQueue == null) {
            return null;
        }

        return mCurrentQueue.getPrevContentForSkip();
    }

    /**
     * すべてのQueue中のAirableContentを削除する
     */
    public void removeAllAirableContent() {
        // Before initialize or after release, there are no slots to scan.
        if (mQueue == null) {
            return;
        }

        Queue queue;
        List<Content> list;

        for (int n = 0; n < mQueue.length; n++) {
            queue = mQueue[n];

            if (queue == null) {
                continue;
            }

            list = queue.getContentList();

            if (list == null) {
                continue;
            }

            // Each list is walked from the end, so removals do not shift items not yet visited.
            // delete(queue, i) sends current or background notices and marks every slot it
            // changes.
            for (int i = list.size() - 1; i >= 0; i--) {
                Content content = list.get(i);

                if (content == null) {
                    continue;
                }

                if (content.isSourceAirable()) {
                    delete(queue, i);
                }
            }
        }

        // 削除後に保存する
        saveAllQueue();
    }

    /**
     * Deezerが含まれているか
     * @return true: Deezer有り / false: Deezer無し
     */
    public boolean hasDeezerContent(){
        // Checks only the current queue, unlike the device-based content checks above. Null items
        // are skipped.
        if (mCurrentQueue == null) {
            return false;
        }

        List<Content> list = mCurrentQueue.getContentList();

        if (list == null) {
            return false;
        }

        for (Content content : list) {
            if (content != null) {
                if (AirableUtil.isDeezerContent(content.getAirableId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * TIDALが含まれているか
     * @return true: TIDAL有り / false: TIDAL無し
     */
    public boolean hasTidalContent(){
        // Same current-queue scan as the method above, with a different AirableUtil test.
        if (mCurrentQueue == null) {
            return false;
        }

        List<Content> list = mCurrentQueue.getContentList();

        if (list == null) {
            return false;
        }

        for (Content content : list) {
            if (content != null) {
                if (AirableUtil.isTidalContent(content.getAirableId())) {
                    return true;
                }
            }
        }

        return false;
    }

}
