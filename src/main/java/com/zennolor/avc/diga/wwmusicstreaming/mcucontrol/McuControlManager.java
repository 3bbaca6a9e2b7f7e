/*
 * Singleton that owns the AllJoyn handler thread and the list of controllers, one per host name,
 * and routes device notifications to a single listener. Creating it starts a HandlerThread and
 * queues CONNECT first. newInstance finds or creates a controller and runs discovery on the
 * calling thread. checkControllerFromHostName does similar work on a background thread and answers
 * at once. mLock guards mControllers, which is reached from caller threads, background threads and
 * the handler thread. destroy leaves every session, disconnects the bus and stops the looper.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.IMcuControlValue;

import java.util.Collection;
import java.util.LinkedList;

/**  
 * @memo セッション（コントローラ）を管理するためのクラス
 * @remarks
 * セッションの追加、検索、破棄、ステータス通知を実装しています。
 * 
 * アプリケーションから MCU を扱う場合は、 McuControlManager を介して、
 * コントローラ（ McuControlImpl ）を取得したり、確認したりしてください。
 * 
 * 通常のコードでは、以下のようになります。
 * McuControlManager mManager = McuControlManager.getInstance(this);
 * McuControlInterface mController = mManager.newInstance(DEVICE_NAME);
 * if (mController == null) {
 *     // コントローラが取得できない場合
 * } else {
 *      // ここに処理
 * }
 *
 * 通知は setNotifyListener() で設定した IMcuNotifyListener で受け取ります。
 *
 * @see IMcuControlValue.java
 * @see McuControlInterface.java
 * @see McuControlImpl.java
 * @see BusHandler.java
 *
 */
public class McuControlManager {

    private final static String TAG = "McuControlManager";
    
    static {
        // Loads the AllJoyn native library once, when the class is first initialized and before
        // any bus object is built.
        System.loadLibrary("alljoyn_java");
    }

    /**  
     * @memo 各MCU用コントローラから受け取るイベント通知
     * @remarks
     * 各種MCUコントローラから受取るイベント通知のインターフェースです。
     * McuControlManager の setNotifyListener() で、このインターフェースを実装したインスタンスを渡します。
     *
     * @see McuControlInterface.java
     *
     */
    public interface IMcuNotifyListener {
        /** 不明な通知 */
        public static final int NOTIFY_COMMAND_UNKNOWN = 0;
        /** Latest Status 通知 */
        public static final int NOTIFY_COMMAND_NOTIFY_LATEST_STATUS = 1;
        /** TOC情報変更通知 */
        public static final int NOTIFY_COMMAND_TOC_INFO_CHANGE = 2;
        /** キー押下通知 */
        public static final int NOTIFY_COMMAND_KEY_PRESSED = 3;
        /** Surround設定通知 */
        public static final int NOTIFY_COMMAND_NOTIFY_SURROUND_SETTING = 4;
        /** Pairing状態通知 */
        public static final int NOTIFY_COMMAND_PAIRING_STATUS = 5;
        /** Wirelessスピーカ設定通知 */
        public static final int NOTIFY_COMMAND_SET_WIRELESS_SPEAKER = 6;
        /** 個別アラーム通知 */
        public static final int NOTIFY_COMMAND_NOTIFY_INDIVIDUAL_ALARM = 7;
        /** LRモード変更通知 */
        public static final int NOTIFY_COMMAND_LRMODE_CHANGED = 8;
        /** サウンド状態通知 */
        public static final int NOTIFY_COMMAND_SOUND_STATUS = 9;
        
        public void onMcuNotify(String hostname, int iMcuNotify, IMcuControlValue status);
        public void onMcuNotifyInt(String hostname, int iMcuNotify, int status);
        public void onMcuNotifyInt2(String hostname, int iMcuNotify, int status1, int status2);
        /**
         * Called from onLeaveSession while mLock is held.
         */
        public void onMcuSessionLost(String hostname);
        /**
         * Called on the outgoing listener when setNotifyListener replaces it, which destroy also
         * does.
         */
        public void onMcuNotifyRelease();
    }

    /**
     * Cleared by destroy, so the next getInstance builds a fresh manager.
     */
    private static McuControlManager manager = null;

    /**
     * Guards mControllers, since a LinkedList is not thread-safe on its own.
     */
    private final Object mLock = new Object();

    private BusHandler mBusHandler;
    private Collection<McuControlImpl> mControllers;

    /**
     * Null until set and after destroy; readers check for null before calling it.
     */
    private IMcuNotifyListener mNotifyListener = null;

    /**  
     * @memo コンストラクタ
     */ 
    private McuControlManager(Context context) {
        // Dedicated thread whose looper runs every BusHandler message.
        HandlerThread handlerThread = new HandlerThread("AllJoynBusHandler");
        handlerThread.start();
        
        mBusHandler = new BusHandler(handlerThread.getLooper(), this);
        mControllers = new LinkedList<McuControlImpl>();
        
        // The handler is new, so CONNECT is first in its queue and is handled before any search or
        // join message queued later.
        Message message = Message.obtain(mBusHandler, BusHandler.CONNECT, context);
        message.sendToTarget();
    }
    
    /**  
     * @memo 受取通知を設定
     *
     * @param listener 受取通知の実装インスタンス
     *
     */ 
    public void setNotifyListener(IMcuNotifyListener listener) {
        // The old listener is told it is released before being replaced. Passing the same listener
        // again also triggers this.
        if (this.mNotifyListener != null) {
            mNotifyListener.onMcuNotifyRelease();
        }
        this.mNotifyListener = listener;
    }

    /**
     * 受取通知のインスタンス取得。
     *
     * @return 受取通知のインスタンス
     *
     */ 
    protected IMcuNotifyListener getNotifyListener() {
        return mNotifyListener;
    }
    
    /** AllJoynのバスハンドラの取得 */
    public BusHandler getBusHandler() {
        return mBusHandler;
    }
    
    /** 唯一のインスタンスとなります */
    public static synchronized McuControlManager getInstance(Context context) {
        // The method is synchronized on the class, so concurrent first calls create a single
        // instance. The context passed on later calls is ignored.
        if (manager == null) {
            manager = new McuControlManager(context);
        }
        return manager;
    }

    /**  
     * @memo ホスト名からコントローラを確認し、接続状態を返す
     * @details
     * 該当するコントローラがない場合は新たに作成し、別スレッドで検索を開始します。
     *
     * @param hostName このアプリケーションで使うサービス名を設定します。
     * @return boolean 既存のコントローラが接続済みかどうかを返します。
     *
     */     
    public boolean checkControllerFromHostName(String hostName) {
        // The whole lookup-or-create runs under mLock, so two callers with the same host name here
        // cannot both add a controller.
        synchronized (mLock) {
            for (McuControlImpl controller: mControllers) {
                if (controller.getHostName().equals(hostName)) {
                    final McuControlImpl checkController = controller;
                    
                    McuControlLog.v(TAG, "checkControllerFromHostName: (" + 
                            hostName + ") " + controller.isConnected());
                    
                    // Already joined to the session. recycle this.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the calling thread and its result is discarded. The return
                            // below reports the connection state as it stood before this check.
                            checkController.isAvailable();
                        }
                    }).start();
                    
                    return controller.isConnected();
                }
            }

            // Create new controller instance.
            final McuControlImpl controller = new McuControlImpl(hostName, mBusHandler, this);
            // Added before discovery starts, so BusHandler can find it by prefix when the
            // advertised name appears.
            mControllers.add(controller);
            
            // Thread for discovery.
            McuControlLog.v(TAG, "checkControllerFromHostName: new session (" + 
                    hostName + ") ");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On failure the controller is removed under the lock, so a later call for
                    // this host name creates a new one.
                    boolean result = controller.discoverInterface();
                    if (result == false) {
                        synchronized (mLock) {
                            mControllers.remove(controller);
                        }
                    }
                }
            }).start();
            
            // A freshly created controller is reported as not connected, even if its discovery
            // later succeeds.
            return false;
        }
    }
    
    /**  
     * @memo 接頭辞から、コントローラ（McuControlImpl）を受け取る
     *
     * @param namePrefix 検索するサービス名の接頭辞を設定します。
     * @return McuControlImpl コントローラまたは、null を返します。
     *
     */     
    McuControlImpl getControllerFromPrefixName(String namePrefix) {
        // Returns the first controller whose prefix matches, or null. BusHandler calls this from
        // the handler thread.
        McuControlImpl controller = null;

        synchronized (mLock) {
            for (McuControlImpl ctrl : mControllers) {
                if (ctrl.getNamePrefix().equals(namePrefix)) {
                    controller = ctrl;
                    break;
                }
            }
        }
        
        return controller;
    }
    
    /**  
     * @memo コントローラを取得する。なければ新たに作成する
     *
     * @param hostName サービス名を設定します。
     * @return McuControlInterface コントローラまたは、null を返します。
     *
     */     
    public McuControlInterface newInstance(String hostName) {
        McuControlLog.v(TAG, "newInstance requested: (" + 
                hostName + ")");
        McuControlImpl controller = null;
        
        // Only this lookup holds mLock; discovery below runs on the caller's thread without it.
        synchronized (mLock) {
            for (McuControlImpl ctrl : mControllers) {
                if (ctrl.getHostName().equals(hostName)) {
                    controller = ctrl;
                    break;
                }
            }
        }
        
        if (controller != null) {
            // For example, a controller that is connected but fails isAvailable is set aside, and
            // a fresh one is created below.
            if (controller.isConnected() && !controller.isAvailable()) {
                McuControlLog.v(TAG, "This controller not available.");
                controller = null;
            }
        }
        
        if (controller == null) {
            controller = new McuControlImpl(hostName, mBusHandler, this);
            synchronized (mLock) {
                mControllers.add(controller);
            }
            
            // The controller is already listed, so BusHandler's prefix lookup can reach it while
            // this call waits for the result.
            boolean result = controller.discoverInterface();
            
            // Failed discovery
            if (result == false) {
                McuControlLog.v(TAG, "not found: (" + 
                        controller.getHostName() + ")");
                synchronized (mLock) {
                    mControllers.remove(controller);
                }
                
                controller = null;
            }
        }
        
        if (controller != null) {
            McuControlLog.v(TAG, "found controller: (" + 
                    controller.getHostName() + ")");
            // check controller
            if (!controller.isConnected()) {
                controller = null;
            }
        }
        return controller;
    }
    
    /**  
     * @memo 通信の終了
     *
     */  
    public void destroy() {
        // Quitting the looper at the end discards pending messages, including queued search
        // timeouts.
        // leaveSession() removes the controller from mControllers (onLeaveSession), so iterate a copy.
        LinkedList<McuControlImpl> copy;
        synchronized (mLock) {
            copy = new LinkedList<McuControlImpl>(mControllers);
        }
        for (McuControlImpl controller : copy) {
            controller.leaveSession();
        }
        
        synchronized (mLock) {
            // Clears any controller still listed after the leaves above.
            mControllers.clear();
        }
        
        // Sends onMcuNotifyRelease to the current listener and leaves none set.
        setNotifyListener(null);
        
        // Relies on CONNECT having been handled, since getBus returns the attachment doConnect
        // created.
        mBusHandler.getBus().disconnect();
        mBusHandler.getLooper().quit();
        
        // Lets the next getInstance build a new manager, thread and bus.
        manager = null;
    }
    
    /**  
     * @memo 通信の最大待ち時間
     * @details
     * サーバーの検索タイマーを設定する
     *
     * @param searchTime このアプリケーションで使うタイムアウトまでの時間を設定します。
     *
     */  
    public void setSearchTime(int searchTime) {
        // Milliseconds; applies to searches started after this call.
        mBusHandler.setSearchTime(searchTime);
    }
    
    /**  
     * @memo セッションが切れたときに呼ばれる
     * @details
     * onMcuSessionLost を呼び出し、コントローラを管理対象から外す
     *
     * @param controller コントローラの実装インスタンス
     *
     */ 
    void onLeaveSession(McuControlImpl controller) {
        // The listener is called with mLock held, before the controller is removed from the list.
        synchronized (mLock) {
            if (getNotifyListener() != null)
                getNotifyListener().onMcuSessionLost(controller.getHostName());
            mControllers.remove(controller);
        }
    }
}
