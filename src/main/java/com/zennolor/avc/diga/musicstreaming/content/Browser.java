/*
 * Base for content sources. Subclasses implement the initialize, first, next, cancel and release
 * lifecycle and report every outcome through the notify methods, which wrap it in a Message for
 * the Handler set by the owner. A result message carries the kind in what, the start index in
 * arg1, the maximum count in arg2 and the payload in obj. Error messages carry only the kind.
 * Paging state (start index and capped maximum count) and the request parameter are kept here for
 * subclasses and callers to read.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.musicstreaming.device.Device;

/** 
 * コンテンツを取得処理用のスーパークラス.<pre>
 *
 */
public abstract class Browser {
    
    /** 最大コンテンツ数の上限 */
    public static final int BROWSE_AND_QUEUE_LIMIT = 25000;
    
    /** 通知種別：コンテンツリスト */
    public static final int NOTIFY_CONTENT_LIST = 1;
    /** 通知種別：エラー */
    public static final int NOTIFY_ERROR = 2;
    /** 通知種別：USB上の対象機器外れ */
    public static final int NOTIFY_ERROR_USB_REMOVAL = 3;
    /** 通知種別：USB未サポート */
    public static final int NOTIFY_ERROR_USB_UNSUPPORTED = 4;
    /** 通知種別：USB上の対象機器変更 */
    public static final int NOTIFY_ERROR_USB_CHANGE_SELECTOR = 5;
    /** 通知種別：CDオープン */
    public static final int NOTIFY_ERROR_CD_OPEN = 6;
    /** 通知種別：CD未サポート */
    public static final int NOTIFY_ERROR_CD_UNSUPPORTED = 7;
    /** 通知種別：CD機器変更 */
    public static final int NOTIFY_ERROR_CD_CHANGE_SELECTOR = 8;
    /** 通知種別：フォルダ内音楽情報 */
    public static final int NOTIFY_FOLDER_MUSIC_INFO = 9;
    /** 通知種別：コンテンツリスト一部 */
    public static final int NOTIFY_PROGRESS_LIST = 10;
    /** 通知種別：コンテンツリスト アルバムアート検索停止 */
    public static final int NOTIFY_SEARCH_STOP = 11;
    /** 通知種別：メッセージ・ダイアログ */
    static final int NOTIFY_DIALOG = 12;

    /** 取得先 */
    private Device mDevice;

    /**
     * Receiver of all notifications. While it is null, every notify method drops its message
     * without a trace.
     */
    private Handler mHandler;
    
    /**
     * Position of the next page to request, set by subclasses after each result.
     */
    private int mStartIndex = 0;
    
    /**
     * Total number of items, never above BROWSE_AND_QUEUE_LIMIT once set through
     * setMaxContentCount.
     */
    private int mMaxContentCount = 0;

    /**
     * Request parameter kept for later reads; this class itself never inspects it.
     */
    private BrowserParameter mBrowserParameter;

    /**
     * 結果通知ハンドラ設定.
     *
     * @param handler ハンドラ
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    /**
     * 結果通知ハンドラ取得.
     *
     * @return ハンドラ
     */
    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * コンテンツ取得結果、エラー その他のイベント通知.
     *
     * @param reason イベント種別
     * @param startIndex 開始Index
     * @param maxContentCount 最大コンテンツ数
     * @param objs メッセージオブジュクト
     */
    public void notifyResults(int reason, int startIndex, int maxContentCount, Object objs) {
        
        if (mHandler != null) {
            // obtainMessage takes a Message from the pool. Delivery happens later on the Handler's
            // looper thread, not inside this call.
            Message message = mHandler.obtainMessage(reason, startIndex, maxContentCount, objs);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * エラー通知.
     */
    public void notifyError() {
        
        if (mHandler != null) {
            // Only what is set, so receivers get no index, count or payload with an error.
            Message message = mHandler.obtainMessage(NOTIFY_ERROR);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * アルバムアート検索停止を通知.
     * 
     * @param reason NOTIFY_SEARCH_STOP
     * @param startIndex 開始番号
     * @param maxContentCount 最大取得コンテンツ数
     * @param objs 通知メッセージオブジェクト
     */
    public void notifySearchStop(int reason, int startIndex, int maxContentCount, Object objs) {
        
        // Identical to notifyResults; the reason argument decides how the receiver treats it.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(reason, startIndex, maxContentCount, objs);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * USBの対象機器外れのエラーを通知.
     */
    public void notifyErrorUsbRemoval(){
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_USB_REMOVAL);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * USBの未サポート機器のエラーを通知.
     */
    public void notifyErrorUsbUnsupported() {
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_USB_UNSUPPORTED);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * USBの機器変更を通知.
     */
    public void notifyErrorUsbChangeSelector() {
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_USB_CHANGE_SELECTOR);
            mHandler.sendMessage(message);
        }
    }

    /**
     * CDオープンのエラーを通知.
     */
    public void notifyErrorCdOpen() {
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_CD_OPEN);
            mHandler.sendMessage(message);
        }
    }

    /**
     * CDの未サポートのエラーを通知.
     */
    public void notifyErrorCdUnsupported() {
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_CD_UNSUPPORTED);
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * CDの機器変更を通知.
     */
    public void notifyErrorCdChangeSelector() {
        
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_ERROR_CD_CHANGE_SELECTOR);
            mHandler.sendMessage(message);
        }
    }
    
    /**
    * ブラウズ開始位置セット
    *
    * @param startIndex 開始位置
    */
    public void setStartIndex(int startIndex) {
        // Subclasses store the position after the page just delivered, which AllBrowser compares
        // with the maximum count.
        mStartIndex = startIndex;
    }

    /**
     * ブラウズ開始位置取得
     *
     * @return ブラウズ開始位置
     */
    public int getStartIndex() {
        return mStartIndex;
    }
    
    /**
     * マックスコンテントカウント設定. 
     *
     * @param maxContentCount マックスコンテントカウント
     */
    public void setMaxContentCount(int maxContentCount) {
        mMaxContentCount = maxContentCount;
        // Clamp: 30000 is stored as 25000, while 120 or a negative value is stored unchanged.
        if (maxContentCount > BROWSE_AND_QUEUE_LIMIT) {
            mMaxContentCount = BROWSE_AND_QUEUE_LIMIT;
        }
    }

    /**
     * マックスコンテントカウント取得.
     *
     * @return マックスコンテントカウント
     */
    public int getMaxContentCount() {
        return mMaxContentCount;
    }

    /**
     * ブラウザパラメータ設定.
     * 
     * @param browserParameter ブラウザパラメータ
     */
    public void setBrowserParameter(BrowserParameter browserParameter) {
        mBrowserParameter = browserParameter;
    }
    
    /**
     * ブラウザパラメータ取得.
     * 
     * @return ブラウザパラメータ
     */
    public BrowserParameter getBrowserParameter() {
        return mBrowserParameter;
    }

    /**
     * 取得先デバイスセット.
     *
     * @param device デバイス
     */
    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * 取得先デバイス取得.
     *
     * @return デバイス
     */
    public Device getDevice() {
        return mDevice;
    }
    
    /**
     * 初期化.
     *
     * @param device デバイス
     */
    public abstract void initialize(Device device);
    
    /**
     * 解放.
     */
    public abstract void release();

    /**
     * 1個目のコンテンツ取得の前処理
     *
     * @param param JACKサーバ提供のパラメータ類
     * @param parentContent 上位コンテンツ
     */
    public abstract void first(BrowserParameter param, Content parentContent);

    /**
     * 次のコンテンツリスト取得.
     */
    public abstract void next();

    /**
     * キャンセル.
     */
    public abstract void cancel();
    
    /**
     * フォルダ音楽ファイル情報取得 (MCU用)
     * 
     * @param content Content
     */
    public abstract void getFolderMusicInfo(Content content);
    
    /** コンテンツ取得条件/検索条件. */
    public enum SearchType {
        /**
         * Plain types need one key and ALBUM_AND_ARTIST needs two. The SEARCH_ types add search
         * text after their keys, as BrowserParameter reads them.
         */
        ALBUM, ARTIST, ALBUM_AND_ARTIST, TRACK, PLAYLIST, SEARCH_ALL,
        SEARCH_IN_ALBUM, SEARCH_IN_ARTIST, SEARCH_IN_ALBUM_AND_ARTIST,
    };
}
