/*
 * Gates Android logcat output behind two switches: a per-area boolean flag passed in as mode, and
 * the class-wide RELEASE constant read through isRelease. The level methods d, e, i, v and w, plus
 * the stack, hex and status dumpers, return at once when isRelease is true, and otherwise log only
 * if mode is true. The heap helpers reach the same gate through d. There are also two background
 * monitors: debugMonitorFolder lists a folder every second on one shared thread, and
 * startMonitorFD and stopMonitorFD list this process's open file descriptors, coordinated by a
 * shared volatile flag. With RELEASE true as shown, the descriptor monitor is the only path that
 * writes anything.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.util.Log;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AllCommunicationStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TotalTracksOfFolderStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyLog {

    // リリースモード
    private final static boolean RELEASE = true;

    /**
     * These constants only select output when passed as the mode argument. Turning one to true
     * changes nothing while RELEASE is true.
     */
    public static final boolean PM_DEBUG                = true;

    public static final boolean PM_SELF_DEBUG           = true;
    public static final boolean PM_SERVICE_DEBUG        = true;
    /**
     * Written as false && !RELEASE, this stays false whatever RELEASE is. Turning it on means
     * changing its literal false.
     */
    public static final boolean PM_DMR_DEBUG            = false && !RELEASE;
    public static final boolean PM_DMR_CODEC_DEBUG      = false && !RELEASE;
    public static final boolean PM_CD_DEBUG             = false && !RELEASE;
    public static final boolean PM_USB_DEBUG            = false && !RELEASE;
    public static final boolean PM_ALLPLAY_DEBUG        = false && !RELEASE;
    public static final boolean PM_DEVICE_DEBUG         = true;

    public static final boolean CONTROLPOINT_CLASS_DEBUG = true;
    public static final boolean DEVICE_CLASS_DEBUG = false && !RELEASE;
    public static final boolean PM_ON_DEBUG             = false && !RELEASE;

    // SSDP_CALLBACK_DEBUG      を true にすると、MSEARCH,NOTIFY通信がlogcatに記録されます。
    public static final boolean SSDP_CALLBAK_DEBUG      = false && !RELEASE;

    // 下記は、該当の変数を true にすると、logcatに記録されます。
    public static final boolean QM_DEBUG                = false && !RELEASE; // 検索キューモニターの状態を出力
    public static final boolean HDM_DEBUG               = false && !RELEASE;
    public static final boolean HDM_HTTP_DEBUG          = false && !RELEASE; // HTTP関係
    public static final boolean DM_DEBUG                = false && !RELEASE; // デバイスモニター
    public static final boolean WSM_DEBUG               = false && !RELEASE; // WPSモニターの状態を出力
    public static final boolean PRESET_DEBUG            = false && !RELEASE;
    public static final boolean AIRABLE_DEBUG           = false && !RELEASE;
    public static final boolean CB_DEBUG                = false && !RELEASE;
    public static final boolean CB_TUNEIN_DEBUG         = true;
    public static final boolean DB_DEBUG                = false && !RELEASE;
    public static final boolean DB_SAVEDATA             = false && !RELEASE;
    public static final boolean DB_LOADDATA             = false && !RELEASE;
    public static final boolean UTIL_CHECK_PROTOCOLINFO_DEBUG = false && !RELEASE; // プロトコルインフォを確認
    public static final boolean CONTENT_DEBUG           = true;
    public static final boolean LBM_CACHE_DEBUG         = false && !RELEASE; // MediaServerのキャッシュ有効/無効の確認
    public static final boolean CP_MSEARCH_UUID_DEBUG   = false && !RELEASE; // MSEARCHのUUID中をそのまま保存
    public static final boolean BROWSE_RES_XML_PASER_DEBUG = false && !RELEASE;
    public static final boolean UTIL_BITMAP_RESIZE_DEBUG   = false && !RELEASE;
    public static final boolean UTIL_GET_BMP_URL_DEBUG  = false && !RELEASE;
    public static final boolean DEVICE_LIST_CALLBACK_DEBUG = false && !RELEASE; // ControlPointクラスのDeviceList変更時に呼ばれるコールバックの確認用。
    public static final boolean NOTIFY_SUB_CALLBACK_DEBUG = true; // ControlPointクラスのSubscribeの状態監視

    public static final boolean PLAYLIST_DEBUG          = false && !RELEASE; // PlayListの動作確認。
    public static final boolean BC_DEBUG                = false && !RELEASE; // ブロードキャスト関係。
    public static final boolean ABR_DEBUG               = false && !RELEASE;

    public static final boolean MSEARCH_MONITOR_DEBUG   = false && !RELEASE;


    /**
     * A plain false with no RELEASE term, so each of these is controlled by its own literal alone.
     */
    public static final boolean MCU_WRAPPER_DEBUG           = false;
    public static final boolean MCU_MANAGER_DEBUG           = false;
    public static final boolean MCU_CONTROLLER_DEBUG        = false;
    public static final boolean MCU_BROWSER_DEBUG           = false;
    public static final boolean ALLPLAY_MCUDEVICE_DEBUG     = false;
    public static final boolean MCU_SETSPEAKERSTATUS_DEBUG  = false;

    // 別アプリのコンテンツを表示したい場合に使う。
    // 別のアプリをインストールして、アクセス権訂正がされている前提。
    public static final boolean OTHER_MUSIC_APP_DEBUG = false && !RELEASE;

    public static final boolean IXDAVAN_DEBUG = false;

    public static final boolean WIFI_SETTING_DEBUG = false;

//-----------------------------------------------------------------------------
// 以下、Logによるデバッグ支援関数
//-----------------------------------------------------------------------------

    /**
     * Debug 用ログ出力メソッド。
     * @param mode
     * @param strTag
     * @param strMsg
     */
    static public void d(boolean mode, String strTag, String strMsg)
    {
        // Checked first, so a release build skips even the mode test. Every level method below
        // opens with the same two-step gate.
        if (isRelease()){return;}

        if(mode){
            Log.d(strTag, strMsg);
        }
    }

    /**
     * Debug 用ログ出力メソッド。(exception)
     * @param mode
     * @param strTag
     * @param strMsg
     * @param th
     */
    static public void d(boolean mode, String strTag, String strMsg, Throwable th)
    {
        if (isRelease()){return;}

        if(mode){
            Log.d(strTag, strMsg, th);
        }
    }

    /**
     * Error 用ログ出力メソッド。
     * @param mode
     * @param strTag
     * @param strMsg
     */
    static public void e(boolean mode, String strTag, String strMsg)
    {
        if (isRelease()){return;}

        if(mode){
            Log.e(strTag, strMsg);
        }
    }

    /**
     * Error 用ログ出力メソッド。(exception)
     * @param mode
     * @param strTag
     * @param strMsg
     * @param th
     */
    static public void e(boolean mode, String strTag, String strMsg, Throwable th)
    {
        if (isRelease()){return;}

        if(mode){
            Log.e(strTag, strMsg, th);
        }
    }

    /**
     * Info 用ログ出力メソッド。
     * @param mode
     * @param strTag
     * @param strMsg
     */
    static public void i(boolean mode, String strTag, String strMsg)
    {
        if (isRelease()){return;}

        if(mode){
            Log.i(strTag, strMsg);
        }
    }

    /**
     * Stack Trace 用ログ出力メソッド。
     * @param mode
     * @param strTag
     */
    static public void logStackTrace( boolean mode, String strTag )
    {
        if (isRelease()){return;}

        if (mode){
            // The trace is taken on the calling thread, so the first frames belong to the trace
            // call and to this method. Each frame is logged as its own debug line through d, which
            // applies the gate again per line.
            StackTraceElement[] arStackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element: arStackTrace) {
                d(mode, strTag, element.toString());
            }
        }
    }

    /**
     * Info 用ログ出力メソッド。(exception)
     * @param mode
     * @param strTag
     * @param strMsg
     * @param th
     */
    static public void i(boolean mode, String strTag, String strMsg, Throwable th)
    {
        if (isRelease()){return;}

        if(mode){
            Log.i(strTag, strMsg, th);
        }
    }

    /**
     * Verbose 用ログ出力メソッド。
     * @param mode
     * @param strTag
     * @param strMsg
     */
    static public void v(boolean mode, String strTag, String strMsg)
    {
        if (isRelease()){return;}

        if(mode){
            Log.v(strTag, strMsg);
        }
    }

    /**
     * Verbose 用ログ出力メソッド。(exception)
     * @param mode
     * @param strTag
     * @param strMsg
     * @param th
     */
    static public void v(boolean mode, String strTag, String strMsg, Throwable th)
    {
        if (isRelease()){return;}

        if(mode){
            Log.v(strTag, strMsg, th);
        }
    }

    /**
     * Warning 用ログ出力メソッド。
     * @param mode
     *          出力を有効/無効にする。
     * @param strTag
     * @param th
     */
    static public void w(boolean mode, String strTag, Throwable th)
    {
        // Logs the throwable alone, with no message text.
        if (isRelease()){return;}

        if(mode){
            Log.w(strTag, th);
        }
    }

    /**
     * Warning 用ログ出力メソッド。
     * @param mode
     *          出力を有効/無効にする。
     * @param strTag
     * @param strMsg
     */
    static public void w(boolean mode, String strTag, String strMsg)
    {
        if (isRelease()){return;}

        if(mode){
            Log.w(strTag, strMsg);
        }
    }

    /**
     * Warning 用ログ出力メソッド。(exception)
     * @param mode
     * @param strTag
     * @param strMsg
     * @param th
     */
    static public void w(boolean mode, String strTag, String strMsg, Throwable th)
    {
        if (isRelease()){return;}

        if(mode){
            Log.w(strTag, strMsg, th);
        }
    }

    /**
     * HEX ダンプ用出力メソッド。バイナリ文字を、1バイトHEX表示し、16バイト事に1行の文字列としてログ出力。
     * @param mode
     * @param strTag
     * @param pDumpData
     *          バイナリ
     */
    static public void dumpHex(boolean mode, String strTag, byte[] pDumpData)
    {
        if (isRelease()){return;}
        if (!mode) return;

        // Each pass of the outer loop emits one info line of up to 16 bytes. A 20-byte array gives
        // two lines: bytes 0 to 15, then bytes 16 to 19, where the inner loop breaks at the end of
        // the array.
        int bytesperline = 16;

        int i = 0;
        while (i < pDumpData.length)
        {
            StringBuilder sb = new StringBuilder();
            for (int j = i; j < (i + bytesperline); j++)
            {
                if (j >= pDumpData.length)
                {
                    break;
                }

                // & 0xFF maps a negative byte to 0..255 before formatting, so -1 prints as ff, not
                // ffffffff. toHexString gives lowercase with no zero padding, so the bytes 0x05
                // and 0xAB become "5:ab:".
                sb.append(Integer.toHexString(pDumpData[j] & 0xFF) + ":");
            }
            // The call i(...) reaches the logging method even though the loop counter is also
            // named i, because Java keeps method names and variable names apart.
            i(mode, strTag+"", sb.toString());
            i += bytesperline;
        }
    }

    /**
     * ヒープサイズデバッグMAX用
     * @param mode
     * @param strTag
     */
    static public void debugMaxHeap(boolean mode, String strTag) {

        // Has no isRelease check of its own; the gate is reached inside d. maxMemory is the most
        // heap, in bytes, that the runtime will try to use.
        long maxHeap =0L;

        maxHeap = Runtime.getRuntime().maxMemory();

        d(mode, strTag, "MAX Heap:" + maxHeap );
    }

    /**
     * ヒープサイズデバッグUse用
     * @param mode
     * @param strTag
     */
    static public void debugUseHeap(boolean mode, String strTag) {

        long totalHeap=0L;
        long freeHeap = 0L;

        // Used heap is the currently allocated heap minus its free part, in bytes. With 48000000
        // total and 12000000 free, it logs "Use Heap:36000000".
        totalHeap = Runtime.getRuntime().totalMemory();
        freeHeap = Runtime.getRuntime().freeMemory();

        d(mode, strTag, "Use Heap:" + (totalHeap - freeHeap));
   }

    /**
     * ステータスを出力します。
     * @param mode
     * @param strTag
     * @param mscStatus
     */
    static public void logMscStatus(boolean mode, String strTag, AllCommunicationStatus mscStatus) {
        // A null status returns before any check. Otherwise the first matching instanceof branch,
        // tried in order, decides what is logged, and a status matching no branch logs nothing.
        if (isRelease()){return;}
        if (mscStatus == null) {return;}
        if (mscStatus instanceof FolderMusicPlayStatus) {
            FolderMusicPlayStatus status = (FolderMusicPlayStatus)mscStatus;
            i(mode, strTag, "FolderMusicPlayStatus.result:"+status.getResult());
            i(mode, strTag, "FolderMusicPlayStatus.selector:"+status.getSelector());
            i(mode, strTag, "FolderMusicPlayStatus.media:"+status.getMedia());
            i(mode, strTag, "FolderMusicPlayStatus.toString:"+status.toString());
        } else if (mscStatus instanceof FolderMusicInfoStatus) {
            FolderMusicInfoStatus status = (FolderMusicInfoStatus)mscStatus;
            i(mode, strTag, "FolderMusicInfoStatus.result:"+status.getResult());
            i(mode, strTag, "FolderMusicInfoStatus.selector:"+status.getSelector());
            i(mode, strTag, "FolderMusicInfoStatus.media:"+status.getMedia());
            i(mode, strTag, "FolderMusicInfoStatus.folderNumber:"+status.getFolderNumber());
            i(mode, strTag, "FolderMusicInfoStatus.trackNumber:"+status.getTrackNumber());
            i(mode, strTag, "FolderMusicInfoStatus.presetNumber:"+status.getPresetNumber());
            i(mode, strTag, "FolderMusicInfoStatus.folderName:"+status.getFolderName());
            i(mode, strTag, "FolderMusicInfoStatus.fileName:"+status.getFileName());
            i(mode, strTag, "FolderMusicInfoStatus.frequency:"+status.getFrequency());
            i(mode, strTag, "FolderMusicInfoStatus.rdsPs:"+status.getRdsPs());
            i(mode, strTag, "FolderMusicInfoStatus.presetChannel:"+status.getPresetChannel());
            i(mode, strTag, "FolderMusicInfoStatus.presetInfo:"+status.getPresetInfo());
            i(mode, strTag, "FolderMusicInfoStatus.toString:"+status.toString());
        } else if (mscStatus instanceof LatestStatus) {
            LatestStatus status = (LatestStatus)mscStatus;
            i(mode, strTag, "LatestStatus.selector:"+status.getSelector());
            i(mode, strTag, "LatestStatus.media:"+status.getMedia());
            i(mode, strTag, "LatestStatus.status:"+status.getStatus());
            i(mode, strTag, "LatestStatus.folderNumber:"+status.getFolderNumber());
            i(mode, strTag, "LatestStatus.trackNumber:"+status.getTrackNumber());
            // Selector 12 logs the memory preset number in place of the preset number and skips
            // frequency and RDS. Selector 8 adds the preset list, and selector 7 adds the channel
            // details. For selector 7 that gives the preset number, frequency, RDS and then the
            // three channel lines.
            if (status.getSelector() == 12) {
                i(mode, strTag, "LatestStatus.memoryPresetNumber:"+status.getMemoryPresetNumber());
            } else {
                i(mode, strTag, "LatestStatus.presetNumber:"+status.getPresetNumber());
            }
            if (status.getSelector() != 12) {
                i(mode, strTag, "LatestStatus.frequency:"+status.getFrequency());
                i(mode, strTag, "LatestStatus.rdsPs:"+status.getRdsPs());
            }
            if (status.getSelector() == 8) {
                ArrayList presets = status.getPreset();
                if (presets != null) {
                    for (int i = 0; i < presets.size(); i++) {
                        i(mode, strTag, "LatestStatus.preset["+i+"]:"+presets.get(i));
                    }
                }
            }
            if (status.getSelector() == 7) {
                i(mode, strTag, "LatestStatus.presetChannel:"+status.getPresetChannel());
                i(mode, strTag, "LatestStatus.presetChannelInfo["+status.getPresetChannelInfo()+"]");
                i(mode, strTag, "LatestStatus.presetExtraInfo["+status.getPresetExtraInfo()+"]");
            }
            i(mode, strTag, "LatestStatus.toString:"+status.toString());
        } else if (mscStatus instanceof TocInfoStatus) {
            TocInfoStatus status = (TocInfoStatus)mscStatus;
            i(mode, strTag, "TocInfoStatus.selector:"+status.getSelector());
            i(mode, strTag, "TocInfoStatus.media:"+status.getMedia());
            i(mode, strTag, "TocInfoStatus.result:"+status.getResult());
            i(mode, strTag, "TocInfoStatus.folderNumber:"+status.getFolderNumber());
            i(mode, strTag, "TocInfoStatus.trackNumber:"+status.getTrackNumber());
            i(mode, strTag, "TocInfoStatus.presetNumber:"+status.getPresetNumber());
            i(mode, strTag, "TocInfoStatus.toString:"+status.toString());
            // Selectors 8 and 12 log every preset entry in the list. Selector 7 logs indexes 0 to
            // 4 only, whatever the list size.
            if ((status.getSelector() == 8)|| (status.getSelector() == 12)) {
                ArrayList presets = status.getPreset();
                if (presets != null) {
                    for (int i = 0; i < presets.size(); i++) {
                        i(mode, strTag, "TocInfoStatus.preset["+i+"]:"+presets.get(i));
                    }
                }
            } else if (status.getSelector() == 7) {
                ArrayList presets = status.getPreset();
                if (presets != null) {
                    for (int i = 0; i < 5; i++) {
                        i(mode, strTag, "TocInfoStatus.preset["+i+"]:"+presets.get(i));
                    }
                }
            }
        } else if (mscStatus instanceof TotalTracksOfFolderStatus) {
            TotalTracksOfFolderStatus status = (TotalTracksOfFolderStatus)mscStatus;
            i(mode, strTag, "TotalTracksOfFolderStatus.selector:"+status.getSelector());
            i(mode, strTag, "TotalTracksOfFolderStatus.media:"+status.getMedia());
            i(mode, strTag, "TotalTracksOfFolderStatus.folderNumber:"+status.getFolderNumber());
            i(mode, strTag, "TotalTracksOfFolderStatus.trackNumber:"+status.getTrackNumber());
            i(mode, strTag, "TotalTracksOfFolderStatus.toString:"+status.toString());
        } else if (mscStatus instanceof SelectorStatus) {
            SelectorStatus status = (SelectorStatus)mscStatus;
            i(mode, strTag, "SelectorStatus.selector:"+status.getSelector());
        }
    }

    /**
     * Holds the one folder-monitor thread. Nothing here ever clears it, so after the first start,
     * later calls start nothing even if that thread has ended.
     */
    private static Thread mThread;

    /**
     * フォルダ情報監視スレット起動
     * @param sPath
     */
    static public synchronized void debugMonitorFolder(final String sPath) {
        if (isRelease()){return;}

        // A local class that captures sPath, which must be final for that capture.
        class MoniterFolder implements Runnable {

            @Override
            public void run() {
                File file = new File(sPath);
                // Runs until the thread is interrupted during its one-second sleep. Each pass logs
                // a dashed line, then one F line (canonical path and length) per file or one D
                // line per other entry, then a plus line.
                while (true) {
                    File[] files = file.listFiles();
                    i(true, "debugMonitorFolder", "{---------------------------------}");
                    for (File f : files) {
                        try {
                            if (f.isFile()) {
                                i(true, "debugMonitorFolder", "F {"+f.getCanonicalPath()+"}{"+f.length()+"}");
                            } else {
                                i(true, "debugMonitorFolder", "D {"+f.getCanonicalPath()+"}");
                            }
                        } catch (IOException e) {
                            // A failure to resolve one entry logs a fixed line, and the listing
                            // moves on to the next entry.
                            i(true, "debugMonitorFolder", "Can not retrieve canonical path");
                        }

                    }
                    i(true, "debugMonitorFolder", "{+++++++++++++++++++++++++++++++++}");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }

        }

        // Because the method is synchronized on the class, two concurrent callers cannot both see
        // null here and start two monitors.
        if (mThread == null) {
            MoniterFolder m = new MoniterFolder();
            mThread = new Thread(m);
            mThread.start();
        }
    }

    /**
     * Volatile, so a stop from another thread is seen by the monitor loop. The loop reads the flag
     * before each pass, after each entry and before sleeping.
     */
    private static volatile boolean mLoopMonitorFD = false;

    public static void startMonitorFD() {
        // Set before the thread starts, so the loop's first check passes. Each call starts a new
        // thread, and all of them share this one flag, so one stop ends them together. Output goes
        // through Log directly and does not depend on RELEASE.
        mLoopMonitorFD = true;

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Lists this process's fd directory under /proc. On Linux each entry there is a
                // link for one open descriptor, and getCanonicalPath resolves it to its target.
                String path = "/proc/" + android.os.Process.myPid() + "/fd";

                File file = new File(path);
                // If the path is not a directory, the flag is cleared, so the while loop never
                // runs and the thread ends.
                if (!file.isDirectory()) {
                    Log.e("MonitorFD", "Not directory (" + file.getAbsolutePath() + ")");
                    mLoopMonitorFD = false;
                }

                int lastCount = 0;

                while (mLoopMonitorFD) {

                    File[] files = file.listFiles();
                    if (files != null) {

                        // lastCount only rises. A higher count logs old and new values at info
                        // level, while an equal or lower count logs at debug level. The first pass
                        // logs 0 -> n. Then 40 followed by 42 logs "40 -> 42", and a later 41 logs
                        // "-------- (41)" while lastCount stays 42.
                        if (files.length > lastCount) {
                            // 始めの+、または増えたFDがある場合
                            Log.i("MonitorFD", "======== " + lastCount + " -> " + files.length);
                            lastCount = files.length;
                        } else {
                            Log.d("MonitorFD", "-------- (" + files.length + ")");
                        }

                        for (File f : files) {
                            try {
                                Log.v("MonitorFD", "{" + f.getCanonicalPath() + "}");
                            } catch (IOException e) {
                                Log.e("MonitorFD", "Can not retrieve canonical path");
                            }

                            // Checked after each entry, so a stop request cuts a long listing
                            // short.
                            if (!mLoopMonitorFD) {
                                break;
                            }
                        }
                    }


                    // The sleep is skipped once stopped. An interrupt also clears the shared flag,
                    // which ends this monitor and any other one running.
                    if (mLoopMonitorFD) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            mLoopMonitorFD = false;
                        }
                    }
                }
            }
        }).start();

    }

    public static void stopMonitorFD() {
        // Only clears the flag. A running monitor notices at its next check, which may come after
        // the current entry or after up to one second of sleep.
        mLoopMonitorFD = false;
    }

    /**
     * Returns the value of RELEASE, so with RELEASE true as shown, every gated caller returns
     * before logging.
     */
    private static boolean isRelease() {
        boolean bRet = false;
        if (RELEASE) {
            bRet = true;
        }
        return bRet;
    }
}
