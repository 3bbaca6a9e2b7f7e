/*
 * Runs AllJoyn bus work one message at a time on the looper thread it is given. CONNECT builds and
 * connects the bus attachment from a Context. SEARCH_MCU_INTERFACE starts discovery for a
 * controller's name prefix and schedules a SEARCH_TIMEDOUT message. The bus listener turns each
 * found advertised name into a JOIN_SESSION message. Every step passes through handleMessage on
 * the same thread, so mBus exists for later messages as long as CONNECT was queued first. A join
 * looks up the controller by prefix through the manager, and a timeout ends discovery only if that
 * controller still reports it is discovering.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;

/**  
 * @memo サーバーとの通信を担当する
 * @details
 * AllJoyn のバスへの接続、サーバーの検索、セッションへの参加を
 * メッセージとして受け取り、ハンドラのスレッドで処理します。
 * 
 * 使用方法は McuControlManager のドキュメントをご参照ください。
 *
 * @see McuControlInterface.java
 * @see McuControlManager.java
 *
 */
class BusHandler extends Handler {

    /** サーバーに接続する */
    public static final int CONNECT = 0;
    /** セッションに接続する */
    public static final int JOIN_SESSION = 1;
    /** サーバーを検索する */
    public static final int SEARCH_MCU_INTERFACE = 2;

    /** サーバーの検索タイマータイムアウト */
    private static final int SEARCH_TIMEDOUT = 3;
    
    private final static String TAG = 
            "BusHandler";
    
    /** AllJoyn で使う */
    private BusAttachment mBus;
    
    /** サーバーの検索タイマー */
    private int mSearchTime = 
            40 * 1000;
    
    /**
     * Owning manager, used to map a found name prefix back to the controller that started the
     * search.
     */
    private McuControlManager mManager;
    
    /** AllJoyn で使う */
    private final BusListener mBusListener = new BusListener() {
        // AllJoyn calls this on its own thread. Instead of acting here, it packs the three values
        // into a Bundle and posts JOIN_SESSION, so the join runs on this handler's looper thread
        // like every other step.
        @Override
        public void foundAdvertisedName(
                String name, 
                short transport, 
                String namePrefix) {
            McuControlLog.i(TAG, "foundAdvertisedName(" + name + 
                    ", " + transport + ", " + namePrefix + ")");

            Bundle argBundle = new Bundle();
            argBundle.putString("name", name);
            argBundle.putShort("transport", transport);
            argBundle.putString("namePrefix", namePrefix);
            
            Message message = obtainMessage(JOIN_SESSION, argBundle);
            sendMessage(message);
        }
    };
    
    /**  
     * @memo コンストラクタ
     */    
    public BusHandler(Looper looper, McuControlManager manager) {
        // Binding to the given looper makes every handleMessage call run on that thread, not on
        // the thread that sent the message.
        super(looper);
        mManager = manager;
    }
    
    /**
     * Prepares the AllJoyn daemon for this app context, then creates the attachment named after
     * the package with RemoteMessage.Receive. It registers the listener before connecting so
     * found-name callbacks are routed here. A failed connect is only logged, and mBus stays set.
     */
    private void doConnect(Context context) {
        DaemonInit.PrepareDaemon(context);
        mBus = new BusAttachment(
                context.getPackageName(), 
                BusAttachment.RemoteMessage.Receive);
        McuControlLog.v(TAG, "Create BusAttachment object");

        mBus.registerBusListener(mBusListener);
        McuControlLog.v(TAG, "Regist bus listener");
        
        Status status = mBus.connect();
        McuControlLog.v(TAG, "Connect to bus: " + status.toString());
        
        if (status != Status.OK) {
            String logMsg = "connect failed (" + status.toString() + ")";
            McuControlLog.e(TAG, logMsg);
        }
    }
    
    /**
     * Cancels discovery for the prefix first, then hands the advertised name to the controller
     * registered for that prefix. A name whose prefix matches no controller is logged and dropped.
     */
    private void doJoinSession(Bundle argBundle) {
        String name =       argBundle.getString("name");
        String namePrefix = argBundle.getString("namePrefix");
        
        Status status = mBus.cancelFindAdvertisedName(namePrefix);
        McuControlLog.v(TAG, "cancelFindAdvertisedName: " + status.toString());

        McuControlImpl controller = mManager.getControllerFromPrefixName(namePrefix);
        if (controller != null)
            controller.doJoinSession(name);
        else
            McuControlLog.e(TAG, "Find unsearched object: " + name + ", " + namePrefix);
    }
    
    /**
     * Starts discovery for the controller's prefix. On failure it tells the controller right away.
     * On success it posts SEARCH_TIMEDOUT carrying the same controller after mSearchTime ms (40
     * 000 unless changed), so a search that never finds a name still ends.
     */
    private void doSearchInterface(McuControlImpl controller) {
        Status status = mBus.findAdvertisedName(controller.getNamePrefix());
        McuControlLog.i(TAG, "findAdvertisedName(" + 
                controller.getNamePrefix() + "): " + status.toString());
        
        // Search failed. 
        if (status != Status.OK) {
            McuControlLog.i(TAG, "Failed findAdvertisedName: " + status.toString());
            controller.onFailedDiscovery();
        } else {
            sendMessageDelayed(
                    obtainMessage(SEARCH_TIMEDOUT, controller), 
                    this.mSearchTime);
        }
    }
    
    /**
     * Runs when the delayed message fires. If the controller is still discovering, discovery is
     * cancelled and the controller is told it failed. The message is never removed after a
     * successful join, so this check is what makes a late timeout do nothing but log.
     */
    private void onSearchTimeout(McuControlImpl controller) {
        if (controller.isDiscovering()) {
            McuControlLog.v(TAG, "Search timeout message: interface not found");
            mBus.cancelFindAdvertisedName(controller.getNamePrefix());

            controller.onFailedDiscovery();

        } else {
            McuControlLog.v(TAG, "Search timeout message: Already discovered");
        }
    }
    
    /**
     * Null until CONNECT has been handled, since mBus is only assigned in doConnect.
     */
    BusAttachment getBus() {
        return mBus;
    }
    
    /**
     * Casts msg.obj to whatever type each sender put there: Context for CONNECT, Bundle for
     * JOIN_SESSION, McuControlImpl for both search messages. Codes outside these four are only
     * logged.
     */
    @Override
    public void handleMessage(Message msg) {
        McuControlLog.v(TAG, "handleMessage(" + msg.what + ")");
        switch (msg.what) {
        case CONNECT:
            doConnect((Context) msg.obj);
            break;

        case JOIN_SESSION:
            doJoinSession((Bundle) msg.obj);
            break;

        case SEARCH_MCU_INTERFACE:
            doSearchInterface((McuControlImpl) msg.obj);
            break;

        case SEARCH_TIMEDOUT:
            onSearchTimeout((McuControlImpl) msg.obj);
            break;
        }
    }
    
    /**
     * Milliseconds. The value is read when each search starts, so a change affects only searches
     * started afterwards.
     */
    public void setSearchTime(int searchTime) {
        this.mSearchTime = searchTime;
    }
}
