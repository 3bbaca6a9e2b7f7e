/*
 * Runs a multi-screen Wi-Fi setup flow inside one activity by swapping fragments in R.id.container
 * according to a static screen-transition table, choosing the Japanese-locale table or the default
 * one on each lookup. Fragments call back into the public methods to move between screens, read
 * and store the chosen SSID and key, and poll for an SSID in the scan list. A WiFiSetting instance
 * reports progress through mWifiListener, which picks the next screen or sets an error. Screen
 * changes requested while paused are held and replayed in onResume, and screens needing camera or
 * location permission wait for the permission result. The chosen SSID and key are persisted in
 * preferences under fixed keys, so a later run can reuse the key for the same SSID.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingAllPlayerSearchFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingBrowserConnectFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingCompleteFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingConnectionSelectFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingFragmentBase;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingInputPasswordFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNavigationDescriptionFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNavigationIntroductionFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNavigationSelectFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNetworkErrorFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNetworkSetupFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingNoWiFiConnectionFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingPanasonicApFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingQrCodeGuideFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingQrCodeScanFragment;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiSetting;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;

import java.util.ArrayList;

/**
 * WiFi設定画面管理クラス
 */
public class WiFiSettingActivity extends BaseActivity {

    private static final String TAG = "WiFiSettingActivity";
    private final static boolean DEBUG = false;

    /**
     * Name given to the background polling thread started by checkSsidToApListWithSearch.
     */
    private static final String CHECK_SSID_THREAD_NAME = "CheckSsidThread";
    /**
     * Scan results whose raw SSID starts with this prefix are copied into the filtered
     * access-point list by the list builder below.
     */
    private final static String PANASONIC_AP_PREFIX = "SH-WL30";

    /**
     * Intent extra read once in onCreate; start mode 0, which is also the default when the extra
     * is absent, opens screen 1, and any other value opens screen 3.
     */
    public static final String WIFI_SETTING_START_DISPLAY_PARAM_KEY = "WiFiSetting.StartMode";
    public static final int WIFI_SETTING_START_DISPLAY_MODE_ALLPLAY = 0;
    public static final int WIFI_SETTING_START_DISPLAY_MODE_SELECT = 1;

    // Fragment番号
    private static final int FRAGMENT_UNKNOWN = 0;
    /**
     * Screen ids serve as keys in both transition tables and are passed by fragments to
     * setFragment(int). Id 0 is used as a dead-end prev/next target, and ids 9 and 13 have no
     * entry in either table, so requesting any of them makes changeFragment finish the activity.
     */
    public static final int FRAGMENT_ALLPLAY_SCAN = 1;
    public static final int FRAGMENT_NAVIGATION_SELECT = 3;
    public static final int FRAGMENT_NAVIGATION_INTRODUCTION = 4;
    private static final int FRAGMENT_NAVIGATION_DESCRIPTION = 5;
    public static final int FRAGMENT_PANASONIC_AP = 6;
    private static final int FRAGMENT_QRCODE_SCAN_GUIDE = 7;
    public static final int FRAGMENT_QRCODE_SCAN = 8;
    public static final int FRAGMENT_QRCODE_CHECK = 9;
    public static final int FRAGMENT_INPUT_PASSWORD = 11;
    private static final int FRAGMENT_SETUP = 12;
    public static final int FRAGMENT_PASSWORD_ERROR = 13;
    private static final int FRAGMENT_COMPLETE = 14;
    public static final int FRAGMENT_NETWORK_ERROR = 15;
    private static final int FRAGMENT_CONNECTION_SELECT = 16;
    public static final int FRAGMENT_BROWSER_CONNECT = 17;
    public static final int FRAGMENT_NO_WIFI_CONNECTION = 18;

    /**
     * Request codes that onRequestPermissionsResult uses to tell which deferred screen to reopen.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 0;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    // 画面遷移テーブル
    private static final SparseArray<ScreenTransitionItem> mFragmentTable = new SparseArray<>();

    static {
        // Each entry maps a screen id to the fragment class to instantiate, plus the ids reached
        // by setFragment(boolean): prevScreen when isBack is false, nextScreen when isBack is
        // true.
        mFragmentTable.put(FRAGMENT_ALLPLAY_SCAN,
                new ScreenTransitionItem(FRAGMENT_ALLPLAY_SCAN, WiFiSettingAllPlayerSearchFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_SELECT));
        mFragmentTable.put(FRAGMENT_NAVIGATION_SELECT,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_SELECT, WiFiSettingNavigationSelectFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_INTRODUCTION));
        mFragmentTable.put(FRAGMENT_NAVIGATION_INTRODUCTION,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_INTRODUCTION, WiFiSettingNavigationIntroductionFragment.class, FRAGMENT_NAVIGATION_SELECT,
                        FRAGMENT_NAVIGATION_DESCRIPTION));
        // In the default table the description screen leads straight to password input (5 to 11),
        // and password input goes back to 5. Screens 16 and 17 are absent, so outside the Japanese
        // locale asking for them finishes the activity.
        mFragmentTable.put(FRAGMENT_NAVIGATION_DESCRIPTION,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_DESCRIPTION, WiFiSettingNavigationDescriptionFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_INPUT_PASSWORD));
        mFragmentTable.put(FRAGMENT_PANASONIC_AP,
                new ScreenTransitionItem(FRAGMENT_PANASONIC_AP, WiFiSettingPanasonicApFragment.class, FRAGMENT_NAVIGATION_DESCRIPTION,
                        FRAGMENT_QRCODE_SCAN_GUIDE));
        mFragmentTable.put(FRAGMENT_QRCODE_SCAN_GUIDE,
                new ScreenTransitionItem(FRAGMENT_QRCODE_SCAN_GUIDE, WiFiSettingQrCodeGuideFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_QRCODE_SCAN));
        mFragmentTable.put(FRAGMENT_QRCODE_SCAN,
                new ScreenTransitionItem(FRAGMENT_QRCODE_SCAN, WiFiSettingQrCodeScanFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_INPUT_PASSWORD));
        mFragmentTable.put(FRAGMENT_INPUT_PASSWORD,
                new ScreenTransitionItem(FRAGMENT_INPUT_PASSWORD, WiFiSettingInputPasswordFragment.class, FRAGMENT_NAVIGATION_DESCRIPTION,
                        FRAGMENT_SETUP));
        mFragmentTable.put(FRAGMENT_SETUP,
                new ScreenTransitionItem(FRAGMENT_SETUP, WiFiSettingNetworkSetupFragment.class, FRAGMENT_NAVIGATION_DESCRIPTION,
                        FRAGMENT_COMPLETE));
        mFragmentTable.put(FRAGMENT_COMPLETE,
                new ScreenTransitionItem(FRAGMENT_COMPLETE, WiFiSettingCompleteFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_SELECT));
        // Both error screens point back and forward to screen 4; for screen 18,
        // setFragment(boolean) ignores this entry and returns to the id stored when Wi-Fi was
        // lost.
        mFragmentTable.put(FRAGMENT_NETWORK_ERROR,
                new ScreenTransitionItem(FRAGMENT_NETWORK_ERROR, WiFiSettingNetworkErrorFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_NAVIGATION_INTRODUCTION));
        mFragmentTable.put(FRAGMENT_NO_WIFI_CONNECTION,
        		new ScreenTransitionItem(FRAGMENT_NO_WIFI_CONNECTION, WiFiSettingNoWiFiConnectionFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
        				FRAGMENT_NAVIGATION_INTRODUCTION));
    }

    // 日本向け画面遷移テーブル
    private static final SparseArray<ScreenTransitionItem> mFragmentTableJ = new SparseArray<>();

    static {
        // Same ids as the default table except around screen 16: screen 5 moves on to 16, screens
        // 6 and 11 step back to 16, and 16 itself leads to 11.
        mFragmentTableJ.put(FRAGMENT_ALLPLAY_SCAN,
                new ScreenTransitionItem(FRAGMENT_ALLPLAY_SCAN, WiFiSettingAllPlayerSearchFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_SELECT));
        mFragmentTableJ.put(FRAGMENT_NAVIGATION_SELECT,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_SELECT, WiFiSettingNavigationSelectFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_INTRODUCTION));
        mFragmentTableJ.put(FRAGMENT_NAVIGATION_INTRODUCTION,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_INTRODUCTION, WiFiSettingNavigationIntroductionFragment.class, FRAGMENT_NAVIGATION_SELECT,
                        FRAGMENT_NAVIGATION_DESCRIPTION));
        mFragmentTableJ.put(FRAGMENT_NAVIGATION_DESCRIPTION,
                new ScreenTransitionItem(FRAGMENT_NAVIGATION_DESCRIPTION, WiFiSettingNavigationDescriptionFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_CONNECTION_SELECT));
        mFragmentTableJ.put(FRAGMENT_PANASONIC_AP,
                new ScreenTransitionItem(FRAGMENT_PANASONIC_AP, WiFiSettingPanasonicApFragment.class, FRAGMENT_CONNECTION_SELECT,
                        FRAGMENT_QRCODE_SCAN_GUIDE));
        mFragmentTableJ.put(FRAGMENT_QRCODE_SCAN_GUIDE,
                new ScreenTransitionItem(FRAGMENT_QRCODE_SCAN_GUIDE, WiFiSettingQrCodeGuideFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_QRCODE_SCAN));
        mFragmentTableJ.put(FRAGMENT_QRCODE_SCAN,
                new ScreenTransitionItem(FRAGMENT_QRCODE_SCAN, WiFiSettingQrCodeScanFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_INPUT_PASSWORD));

        mFragmentTableJ.put(FRAGMENT_INPUT_PASSWORD,
                new ScreenTransitionItem(FRAGMENT_INPUT_PASSWORD, WiFiSettingInputPasswordFragment.class, FRAGMENT_CONNECTION_SELECT,
                        FRAGMENT_SETUP));
        mFragmentTableJ.put(FRAGMENT_SETUP,
                new ScreenTransitionItem(FRAGMENT_SETUP, WiFiSettingNetworkSetupFragment.class, FRAGMENT_NAVIGATION_DESCRIPTION,
                        FRAGMENT_COMPLETE));
        mFragmentTableJ.put(FRAGMENT_COMPLETE,
                new ScreenTransitionItem(FRAGMENT_COMPLETE, WiFiSettingCompleteFragment.class, FRAGMENT_UNKNOWN,
                        FRAGMENT_NAVIGATION_SELECT));
        mFragmentTableJ.put(FRAGMENT_NETWORK_ERROR,
                new ScreenTransitionItem(FRAGMENT_NETWORK_ERROR, WiFiSettingNetworkErrorFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
                        FRAGMENT_NAVIGATION_INTRODUCTION));
        mFragmentTableJ.put(FRAGMENT_CONNECTION_SELECT,
                new ScreenTransitionItem(FRAGMENT_CONNECTION_SELECT, WiFiSettingConnectionSelectFragment.class, FRAGMENT_NAVIGATION_DESCRIPTION,
                        FRAGMENT_INPUT_PASSWORD));
        // Screen 17 goes back to 16 and forward to screen 3.
        mFragmentTableJ.put(FRAGMENT_BROWSER_CONNECT,
                new ScreenTransitionItem(FRAGMENT_BROWSER_CONNECT, WiFiSettingBrowserConnectFragment.class, FRAGMENT_CONNECTION_SELECT,
                        FRAGMENT_NAVIGATION_SELECT));
        mFragmentTableJ.put(FRAGMENT_NO_WIFI_CONNECTION,
        		new ScreenTransitionItem(FRAGMENT_NO_WIFI_CONNECTION, WiFiSettingNoWiFiConnectionFragment.class, FRAGMENT_NAVIGATION_INTRODUCTION,
        				FRAGMENT_NAVIGATION_INTRODUCTION));
    }

    /**
     * Both polling constants are read only inside the polling thread in
     * checkSsidToApListWithSearch.
     */
    private static final int CHECK_SSID_RETRY_COUNT = 5;    // リトライ回数
    private static final int CHECK_SSID_INTERVAL = 20000;     // リトライインターバル[msec]

    // バックグラウンド状態
    private boolean mIsBackground = true;
    // バックグラウンド時保持FragmentID
    private int mBackgroundPendingFragmentId = FRAGMENT_UNKNOWN;
    // 最後に発生したエラー
    private int mLastErrorTitle = 0;
    private int mLastErrorMsg1 = 0;
    private int mLastErrorMsg2 = 0;
    /**
     * Error state set by setLastError and zeroed by clearLastError at the start of every
     * WiFiSetting notification; title and message fields hold string resource ids, with 0 meaning
     * none.
     */
    private int mLastErrorNextFragmentId = FRAGMENT_ALLPLAY_SCAN;

    // 表示開始モード
    private int mStartDisplayMode = WIFI_SETTING_START_DISPLAY_MODE_ALLPLAY;
    // 現在のFragment
    private int mCurrentFragmentId = FRAGMENT_ALLPLAY_SCAN;
    /**
     * Fragment currently in the container. Back-key handling, scan-list updates and
     * permission-denied masking are forwarded to it; it is null until the first swap is committed.
     */
    private WiFiSettingFragmentBase mCurrentFragment = null;
    /**
     * Value stored for fragments through setCurrentModelId and returned by getCurrentModelId; -1
     * until a fragment sets it.
     */
    private int mSelectModel = -1;

    // AlertDialog
    private AlertDialog mAlertDialog;

    // Wi-Fiマネージャ
    private WifiManager mWifiManager = null;
    /**
     * Created lazily by getWiFiSetting, then reset and dropped in onDestroy. The polling thread
     * reads this field afresh each round rather than keeping its own copy.
     */
    private WiFiSetting mWiFiSetting = null;
    // 最新のAP検索結果
    private ArrayList<ScanResult> mApList = null;
    // ターゲットAPリスト
    private ArrayList<ScanResult> mTargetList = null;

    // Panasonic APのリスト
    private final ArrayList<ScanResult> mPanasonicApList = new ArrayList<>();
    // 現在選択している(リストの)Panasonic APのインデックス
    private int mPanasonicApSelectIndex = 0;

    // 選定したAPと設定情報
    private String mApSsid = null;
    /**
     * Key paired with mApSsid; setApSsid and getApKey refill it from preferences when the SSID
     * matches the saved one.
     */
    private String mApKey = null;

    // 処理試行回数
    private int mTrialCount = 0;
    /**
     * At most one polling thread is tracked, and mCheckSsid is the SSID it waits for. The thread
     * clears both fields on exit only if it is still the tracked one.
     */
    private Thread mCheckSsidThread = null;
    private String mCheckSsid = null;

    /**
     * Id that was current before mCurrentFragmentId, updated on each committed swap; -1 means no
     * swap has happened yet, which the animation check relies on.
     */
    private int mPreviousFragmentId = -1;

    /**
     * Activityの生成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips all setup here; onRestoreInstanceState then closes it, so the
        // flow restarts only from a fresh launch.
        if (savedInstanceState != null) {
            return;
        }
        MyLog.d(DEBUG, TAG, "onCreate:");

        // Tablets may rotate freely, while phones are held in portrait.
        if (UiUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // コンテンツビューをセット
        setContentView(R.layout.activity_wifi_setting);

        // 設定情報をロード
        loadApInfo();
        // The trial counter is read by the error branch of mWifiListener to choose between two
        // advice texts. The next step pre-selects the connected SSID, which keeps or clears the
        // key loaded just above.
        mTrialCount = 0;
        getWiFiSetting().reset();

        // 現在接続中のAPからSSIDを取得・設定
        setApSsid(getCurrentAp());

        // intentチェック
        mCurrentFragmentId = FRAGMENT_ALLPLAY_SCAN;
        // The error-next target starts at 0 here, overriding the field's initial screen 1.
        mLastErrorNextFragmentId = FRAGMENT_UNKNOWN;
        Intent intent = getIntent();
        if (intent != null) {
            mStartDisplayMode = intent.getIntExtra(WIFI_SETTING_START_DISPLAY_PARAM_KEY, WIFI_SETTING_START_DISPLAY_MODE_ALLPLAY);
        }
        if (mStartDisplayMode != WIFI_SETTING_START_DISPLAY_MODE_ALLPLAY) {
            mCurrentFragmentId = FRAGMENT_NAVIGATION_SELECT;
        }
        // mIsBackground is still true at this point, so this call only records the id in
        // mBackgroundPendingFragmentId, and the first screen is actually shown by onResume.
        changeFragment(mCurrentFragmentId, true);
    }

    /**
     * インスタンスからの復旧
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only for a recreated activity, whose onCreate returned early without a layout or
        // screen, so it is closed at once.
        finishNoAnimation();
    }

    /**
     * アニメーションなしでfinish
     */
    private void finishNoAnimation() {
        finish();
        // Passing 0 for both animations suppresses the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag first lets the replayed changeFragment commit a swap instead of
        // deferring again.
        mIsBackground = false;
        // バックグランドで保留しているFragmentがあれば、表示
        if (mBackgroundPendingFragmentId != FRAGMENT_UNKNOWN) {
            // Replayed with isBack true, whatever direction the original request had.
            changeFragment(mBackgroundPendingFragmentId, true);
            // Fragment保持クリア
            mBackgroundPendingFragmentId = FRAGMENT_UNKNOWN;
        }
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Until onResume, changeFragment stores requested ids instead of committing transactions,
        // and only the last request made while paused is kept.
        mIsBackground = true;
    }

    /**
     * Activityの破棄
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Threadキャンセル
        if (mCheckSsidThread != null) {
            // Interrupting breaks the polling thread out of its sleep, so it ends before its full
            // run.
            mCheckSsidThread.interrupt();
        }
        // WiFiSettingリリース
        if (mWiFiSetting != null) {
            // Reset before the reference is dropped; a later getWiFiSetting call would build a new
            // instance.
            mWiFiSetting.reset();
            mWiFiSetting = null;
        }
    }

    /**
     * キー押下の通知
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The current fragment decides what back does; when it does not consume the event, this
        // returns false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // バックキーの処理は現在のFragmentに任せる
            if (mCurrentFragment != null && mCurrentFragment.onBackKeyEvent()) {
                return true;
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 画面表示切り替え
     */
    private void changeFragment(int selectFragmentId, boolean isBack) {

        MyLog.d(DEBUG, TAG, "changeFragment: selectFragmentId=" + selectFragmentId);

        if (mIsBackground) {
            // バックグランドの場合は保留
            mBackgroundPendingFragmentId = selectFragmentId;
            return;
        }

        // Without Wi-Fi and without a temporary network from WiFiSetting, every screen except 1,
        // 12, 14 and 15 is replaced by screen 18. The requested id is written into
        // mCurrentFragmentId so the swap below records it as mPreviousFragmentId. For example,
        // asking for 4 while disconnected ends with previous 4 and current 18, and
        // setFragment(boolean) from 18 then returns to 4.
        if (!WifiStateManager.getInstance().isWiFiConnected()) {
            // Wifi 切断時
            MyLog.d(DEBUG, TAG, "changeFragment: Wifi Disabled.");

            // テンポラリネットワークの状態をみる
            if (mWiFiSetting.getNetwork() != null) {
                // 存在するときは次の Fragment へ進む
                MyLog.d(DEBUG, TAG, "changeFragment: Has temporary network. go through next fragment");
            } else if(selectFragmentId != FRAGMENT_ALLPLAY_SCAN && selectFragmentId != FRAGMENT_NETWORK_ERROR
                    && selectFragmentId != FRAGMENT_SETUP && selectFragmentId != FRAGMENT_COMPLETE) {
                // 対象外の Fragment は Wi-Fi 切断画面へ遷移とする
                mCurrentFragmentId = selectFragmentId;
                selectFragmentId = FRAGMENT_NO_WIFI_CONNECTION;
            }
        }

        // When the permission is missing, the screen is not shown yet: the request is sent, and
        // onRequestPermissionsResult calls changeFragment again with the same id once it is
        // granted. This runs after the disconnect check, so a redirected id 18 is not gated.
        if (selectFragmentId == FRAGMENT_QRCODE_SCAN) {
        	boolean hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        	if (!hasCameraPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
                return;
        	}
		} else if (selectFragmentId == FRAGMENT_NAVIGATION_SELECT) {
        	// Location permission guards screen 3; if the user denies it, the permission callback
        	// finishes the activity.
        	boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!hasLocationPermission) {
            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
            	return;
            }
        }

        // フラグメント切り替え
        ScreenTransitionItem item;
        // The locale is checked on every swap, so the table is chosen per call rather than fixed
        // at start.
        if (UiUtils.isLocaleJapan()) {
            item = mFragmentTableJ.get(selectFragmentId);
        } else {
            item = mFragmentTable.get(selectFragmentId);
        }
        // Ids without an entry in the chosen table, including 0, 9 and 13, end the whole activity.
        if (item == null) {
            finish();
            return;
        }

        // Any screen change interrupts a running SSID poll, whose exit then calls stopWiFiSetting
        // on the current WiFiSetting.
        if (mCheckSsidThread != null) {
            mCheckSsidThread.interrupt();
        }

        WiFiSettingFragmentBase fragment;
        try {
            // Instantiated by reflection, so each fragment class in the tables needs an accessible
            // no-argument constructor; a failure finishes the activity.
            fragment = (WiFiSettingFragmentBase) item.mFragmentClass.newInstance();
        } catch (IllegalAccessException e) {
            finish();
            return;
        } catch (InstantiationException e) {
            finish();
            return;
        }
        int animIn, animOut;
        // 最初の選択画面の時はアニメーション効果をなくす
        if ((selectFragmentId == FRAGMENT_NAVIGATION_SELECT && mPreviousFragmentId == -1 && isBack) || (mPreviousFragmentId == FRAGMENT_ALLPLAY_SCAN && isBack)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commitAllowingStateLoss();
        } else {
            if (isBack) {
                animIn = R.animator.fragment_slide_in_left;
                animOut = R.animator.fragment_slide_out_left;
            } else {
                animIn = R.animator.fragment_slide_in_right;
                animOut = R.animator.fragment_slide_out_right;
            }
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(animIn, animOut)
                    .replace(R.id.container, fragment).commitAllowingStateLoss();
        }

        // These fields change only after a transaction is committed, so deferred, permission-gated
        // or unknown requests leave them as they were, apart from the disconnect redirect above.
        mCurrentFragment = fragment;
        mPreviousFragmentId = mCurrentFragmentId;
        mCurrentFragmentId = selectFragmentId;
    }

    /**
     * Jumps straight to the given id, animated as isBack, without consulting the table's prev/next
     * entries.
     */
    public void setFragment(int selectFragmentId) {
        changeFragment(selectFragmentId, true);
    }

    /**
     * Moves along the current entry of the locale's table: isBack true goes to nextScreen and
     * false to prevScreen, and the same flag picks the animation direction. With an unknown
     * current id nothing happens.
     */
    public void setFragment(boolean isBack) {

        ScreenTransitionItem item;
        if (UiUtils.isLocaleJapan()) {
            item = mFragmentTableJ.get(mCurrentFragmentId);
        } else {
            item = mFragmentTable.get(mCurrentFragmentId);
        }
        if (item == null) {
            return;
        }

        // 画面遷移
        int nextFragmentId;
        // From screen 18 the flag is ignored, and the flow returns to the screen that was
        // requested when Wi-Fi was lost.
        if (mCurrentFragmentId == FRAGMENT_NO_WIFI_CONNECTION) {
            // WiFi 切断からの復帰のときは切断前の画面へ
            nextFragmentId = mPreviousFragmentId;
        } else {
            // Example from screen 5: in the default table true leads to 11 and false back to 4; in
            // the Japanese table true leads to 16.
            nextFragmentId = isBack ? item.mNextScreen : item.mPrevScreen;
        }
        changeFragment(nextFragmentId, isBack);
    }

    /**
     * 選択ダイアログの表示
     */
    private boolean showMessage(int messageId, final DialogInterface.OnClickListener onClicked) {

        // Returning false lets the caller fall back when there is nothing to show; the
        // password-error branch of mWifiListener then switches screens directly.
        if (messageId == 0) {
            MyLog.d(DEBUG, TAG, "showMessage: messageId is Zero.");
            return false;
        }
        if (getString(messageId) == null) {
            MyLog.d(DEBUG, TAG, "showMessage: message is null.");
            return false;
        }

        // 表示中のダイアログがあれば消す
        dismissAlertDialog();

        // Only a positive button is added and the dialog cannot be cancelled, so the passed
        // listener is the only way out; both listeners in this class dismiss through
        // dismissAlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ok, onClicked);

        // AlertDialog setting
        builder.setCancelable(false);

        // The reference is kept so the next message or the listener can dismiss it; only one
        // dialog is tracked at a time.
        mAlertDialog = builder.create();
        mAlertDialog.show();

        return true;
    }

    // 選択ダイアログの表示
    public void showMessage(String message) {
        // Public entry for fragments: shows the text with an OK button that just closes the
        // dialog, and shows nothing for a null message.
        showMessage(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAlertDialog();
            }
        });
    }

    /**
     * 選択ダイアログの表示
     */
    private boolean showMessage(String message, final DialogInterface.OnClickListener onClicked) {

        if (message == null) {
            MyLog.d(DEBUG, TAG, "showMessage: message is null.");
            return false;
        }

        // 表示中のダイアログがあれば消す
        dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, onClicked);

        // AlertDialog setting
        builder.setCancelable(false);

        mAlertDialog = builder.create();
        mAlertDialog.show();

        return true;
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field stops a later call from
     * dismissing the same dialog again.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * 最後に発生したエラーのセット
     */
    public void setLastError(int messageId1, int messageId2) {
        // Stores both messages with no title and with next screen 0.
        setLastError(messageId1, messageId2, 0, 0);
    }

    /**
     * 最後に発生したエラーのセット
     */
    private void setLastError(int messageId1, int messageId2, int titleId) {
        setLastError(messageId1, messageId2, titleId, 0);
    }

    /**
     * 最後に発生したエラーのセット
     */
    private void setLastError(int messageId1, int messageId2, int titleId, int nextFragmentId) {
        mLastErrorMsg1 = messageId1;
        mLastErrorMsg2 = messageId2;
        mLastErrorTitle = titleId;
        mLastErrorNextFragmentId = nextFragmentId;
    }

    /**
     * 最後に発生したエラーのクリア
     */
    public void clearLastError() {
        // Resets every error field to 0, so the next-screen id becomes FRAGMENT_UNKNOWN; called at
        // the start of each WiFiSetting notification before a branch may set new values.
        mLastErrorMsg1 = 0;
        mLastErrorMsg2 = 0;
        mLastErrorTitle = 0;
        mLastErrorNextFragmentId = 0;
    }

    /**
     * 表示開始モードのセット
     */
    public void setStartDisplayMode(int startDisplayMode) {
        mStartDisplayMode = startDisplayMode;
    }

    /**
     * 表示開始モードのチェック
     */
    public boolean isStartDisplayMode() {
        // True only for start mode 0, including a launch intent without the extra.
        return mStartDisplayMode == WIFI_SETTING_START_DISPLAY_MODE_ALLPLAY;
    }

    /**
     * 試行回数の取得
     */
    public int getTrialCount() {
        // Zeroed in onCreate and read by the error branch of mWifiListener, where 0 selects the
        // LAN-cable advice and any other value the second advice text.
        return mTrialCount;
    }

    /**
     * 試行回数のセット
     */
    public void setTrialCount(int trialCount) {
        mTrialCount = trialCount;
    }

    /**
     * 選択したフォーカスインデックスの取得
     */
    public int getCurrentModelId() {
        return mSelectModel;
    }

    /**
     * 選択したフォーカスインデックスのセット
     */
    public void setCurrentModelId(int position) {
        mSelectModel = position;
    }

    /**
     * Wi-Fiマネージャの取得
     */
    public WifiManager getWiFiManager() {
        // Obtained once from the application context and cached; a null result makes
        // getWiFiSetting return null.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiManager;
    }

    /**
     * Wi-FiSettingインスタンスの取得
     */
    public WiFiSetting getWiFiSetting() {

        // Returns null without a WifiManager; otherwise builds the instance on first use with
        // mWifiListener, so notifications reach this activity until onDestroy drops it.
        if (getWiFiManager() == null) {
            return null;
        }

        if (mWiFiSetting == null) {
            mWiFiSetting = new WiFiSetting(this, getWiFiManager(), mWifiListener);
        }
        return mWiFiSetting;
    }

    /**
     * Handles notification codes 0 for completion, 2 for new scan results carried in object, and 7
     * for a password error; any other value is treated as a network failure. Every branch except
     * code 2 stops the current WiFiSetting operation.
     */
    private final WiFiSetting.WiFiSettingNotifyListener mWifiListener = new WiFiSetting.WiFiSettingNotifyListener() {
        @Override
        public void onWiFiSettingNotify(int result, Object object) {
            MyLog.d(DEBUG, TAG, "onWiFiSettingNotify: status=" + result);

            clearLastError();
            switch (result) {
                // The complete screen is requested before the operation is stopped; while paused,
                // the request is only stored for onResume.
                case 0:
                    // 設定完了
                    setFragment(FRAGMENT_COMPLETE);
                    getWiFiSetting().stopWiFiSetting();
                    break;

                // object must be an ArrayList of ScanResult. Storing it also rebuilds the filtered
                // access-point list and resets its index before the current fragment is told to
                // refresh.
                case 2:
                    // AP検索結果の更新
                    setApList((ArrayList<ScanResult>) object);
                    mCurrentFragment.onApListChanged();
                    break;

                // Clears the stored SSID and key both in memory and in preferences, then shows a
                // message whose OK returns to password input; if the message cannot be shown, the
                // screen changes at once.
                case 7:
                    // パスワードエラー
                    getWiFiSetting().stopWiFiSetting();
                    clearApInfo();
                    if (!showMessage(R.string.wifi_setting_password_error,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    setFragment(FRAGMENT_INPUT_PASSWORD);
                                    dismissAlertDialog();
                                }
                            })) {
                        setFragment(FRAGMENT_INPUT_PASSWORD);
                    }
                    break;

                // A trial count of 0 gets the LAN-cable advice, and later attempts get the second
                // advice. Both use the same title and first message, followed by error screen 15.
                default:
                    getWiFiSetting().stopWiFiSetting();
                    if (getTrialCount() == 0) {
                        setLastError(R.string.wifi_setting_error1_message,
                                R.string.disconnect_lan_cable, R.string.wifi_setting_error1_title);
                    } else {
                        setLastError(R.string.wifi_setting_error1_message,
                                R.string.wifi_setting_error2_advice, R.string.wifi_setting_error1_title);
                    }
                    setFragment(FRAGMENT_NETWORK_ERROR);
                    break;
            }
        }

    };

    /**
     * 現在接続中のSSIDを取得
     */
    public String getCurrentAp() {
        // Reads the connected SSID up to 10 times, sleeping 150 ms after a null, empty or "0x"
        // value, so the caller (onCreate, on the main thread) can block for about 1.5 seconds. A
        // null WifiInfo stops at once and returns null, and interrupts during the sleep are
        // swallowed.
        String ssid = null;
        WiFiSetting wiFiSetting = getWiFiSetting();
        if (wiFiSetting == null) {
            return null;
        }
        // SSIDが取れるまで繰り返し
        int count = 0;
        while (count < 10) {
            WifiInfo wifiInfo = getWiFiSetting().getCurrentConnectionWifiInfo();
            if (wifiInfo == null) {
                break;
            }
            // 0x, 空白は接続していないものとみなす
            String connectSsid = wifiInfo.getSSID();
            if (connectSsid != null && !connectSsid.isEmpty()) {
                if (!connectSsid.isEmpty() && !connectSsid.trim().equals("0x")) {
                    // The accepted SSID passes through WiFiSetting.trimQuart before it is
                    // returned.
                    ssid = WiFiSetting.trimQuart(connectSsid);
                    break;
                } else {
                    // 少し待って再取得
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ignore) {
                    }
                }
            } else {
                // 少し待って再取得
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ignore) {
                }
            }
            count++;
        }
        return ssid;
    }

    /**
     * アクセスポイントのチェック
     */
    private boolean checkSsidToApList(String ssid) {
        // Compares the raw ScanResult.SSID with the argument by exact equality; returns false
        // before any scan list has arrived or for a null SSID.
        ArrayList<ScanResult> list = getApList();
        if (list == null || ssid == null) {
            return false;
        }
        for (ScanResult scanResult : list) {
            if (scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
                if (scanResult.SSID.equals(ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定SSIDの存在チェック
     *
     * @param ssid 接続したいSSID
     * @return true=検索リストに存在、false=存在しない(検索リストを更新中含む）
     */
    public boolean checkSsidToApListWithSearch(String ssid) {
        // Returns true only when the SSID is already in the latest scan list. Otherwise it starts
        // or continues background polling and returns false, so callers must ask again later; the
        // answer can change once mWifiListener stores a newer scan list.
        if (ssid == null) {
            return false;
        }

        // 存在チェック
        boolean isExist = checkSsidToApList(ssid);
        if (isExist) {
            // すでに存在するSSIDを検出
            return true;
        }

        WiFiSetting wiFiSetting = getWiFiSetting();

        // 重複呼び出しチェック
        if (mCheckSsidThread != null) {
            // A repeat call for the SSID already being polled only requests another scan and keeps
            // the running thread. A different SSID interrupts the old thread, which on exit leaves
            // the tracking fields alone because it is no longer the current one.
            if (mCheckSsid != null && (mCheckSsid.equals(ssid))) {
                // すでに依頼済みなので、再度APサーチだけ依頼する
                if (wiFiSetting != null) {
                    wiFiSetting.searchWiFi();
                }
                // 処理を待つ
                return false;
            }
            // 異なるSSIDが来たので、前のThreadをキャンセル
            mCheckSsidThread.interrupt();
        }
        // The field is set before the new thread starts, so its first check already uses this
        // SSID.
        mCheckSsid = ssid;

        // ポーリング
        mCheckSsidThread = new Thread(new Runnable() {
            public void run() {
                // Polls at most CHECK_SSID_RETRY_COUNT times: check the list, request a scan, then
                // sleep. An interrupt ends the loop at once. Whether or not the SSID was found,
                // the setting is stopped on exit; the shared fields are cleared only while this
                // thread is still the current poll.
                int searchCount = CHECK_SSID_RETRY_COUNT;
                // Pre-decrementing from 5 runs the body for counts 4 down to 0, which is five
                // rounds. With 20000 ms sleeps, the list is checked at about 0, 20, 40, 60 and 80
                // seconds, and the thread ends near 100 seconds unless the SSID is found or the
                // thread is interrupted.
                while (--searchCount >= 0) {
                    boolean isApSsidFound = checkSsidToApList(mCheckSsid);
                    if (isApSsidFound) {
                        // 一致するアクセスポイントを発見
                        break;
                    }
                    WiFiSetting setting = mWiFiSetting;
                    if (setting != null) {
                        setting.searchWiFi();
                    }
                    try {
                        // During each sleep, new scan results can arrive through mWifiListener,
                        // which replaces the list read by the next check.
                        Thread.sleep(CHECK_SSID_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                WiFiSetting setting = mWiFiSetting;
                if (setting != null) {
                    setting.stopWiFiSetting();
                }
                if (mCheckSsidThread == Thread.currentThread()) {
                    mCheckSsid = null;
                    mCheckSsidThread = null;
                }
            }
        }, CHECK_SSID_THREAD_NAME);
        // The call returns false right after starting, even if the first check inside the thread
        // would succeed.
        mCheckSsidThread.start();

        // 処理を待つ
        return false;
    }


    /**
     * AP検索情報をセット
     */
    private void setApList(ArrayList<ScanResult> list) {
        // A null list is stored as null but leaves the previous filtered list and index untouched,
        // because the builder returns early.
        mApList = list;

        // Panasonic APのリストを作成
        makePanasonicApList(list);
    }

    /**
     * 検索AP情報
     */
    private ArrayList<ScanResult> getApList() {
        return mApList;
    }

    /**
     * 最新のAP検索結果から、Panasonic機器のみをリストアップする
     */
    private void makePanasonicApList(ArrayList<ScanResult> list) {
        if (list == null) {
            return;
        }
        // Rebuilding restarts selection at the first entry, so a new scan list restarts the walk
        // through the filtered entries.
        mPanasonicApList.clear();
        mPanasonicApSelectIndex = 0;

        for (ScanResult scanResult : list) {
            if (scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
                // Matching uses the raw SSID, which is not passed through trimQuart here.
                if (scanResult.SSID.startsWith(PANASONIC_AP_PREFIX)) {
                    mPanasonicApList.add(scanResult);
                }
            }
        }
    }

    /**
     * Panasonic AP個数取得
     */
    public int getPanasonicApCount() {
        // Number of prefix-matching entries from the latest non-null scan list; 0 before any scan.
        if (mPanasonicApList == null) {
            return 0;
        }
        return mPanasonicApList.size();
    }

    /**
     * Wi-FiのSSID名リストの取得
     */
    private ArrayList<String> getApNameList(ArrayList<ScanResult> list) {
        // Returns null for a null list; otherwise returns the non-empty SSIDs in scan order after
        // WiFiSetting.trimQuart, keeping duplicates.
        if (list == null) {
            return null;
        }
        ArrayList<String> nameList = new ArrayList<>();
        nameList.clear();
        for (ScanResult scanResult : list) {
            if (scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
                nameList.add(WiFiSetting.trimQuart(scanResult.SSID));
            }
        }
        return nameList;
    }


    /**
     * 指定インデックスのSSIDの取得
     */
    private String getSelectPanasonicAp(int selectIndex) {
        // Out-of-range indexes, including any index on an empty list, yield null.
        if (selectIndex < 0 || mPanasonicApList.size() <= selectIndex) {
            return null;
        }
        return WiFiSetting.trimQuart(mPanasonicApList.get(selectIndex).SSID);
    }

    /**
     * 現在選択しているSSIDの取得
     */
    public String getCurrentPanasonicAp() {
        // Entry at the current index, or null when the filtered list is empty.
        return getSelectPanasonicAp(mPanasonicApSelectIndex);
    }

    /**
     * 次のSSIDの取得
     */
    public String getNextPanasonicAp() {
        // Advances the index and returns the next SSID; at the last entry it returns null and
        // leaves the index unchanged. For example, with 3 entries and index 2, the check 2 + 1 >=
        // 3 gives null.
        if (mPanasonicApSelectIndex + 1 >= mPanasonicApList.size()) {
            return null;
        }
        // 次のSSIDを取得
        String ssid = getSelectPanasonicAp(++mPanasonicApSelectIndex);
        return ssid;
    }

    /**
     * ターゲットSSIDリストを取得
     */
    private ArrayList<ScanResult> getTargetList() {
        return mTargetList;
    }

    // APのSSIDの保存
    public void setApSsid(String ssid) {
        // Only a non-null SSID that differs from the current one touches the key: the key is
        // reloaded from preferences when the SSID matches the saved one, and cleared otherwise.
        // Setting the same SSID or null keeps the key, while the SSID field is still overwritten.
        if (ssid != null && !ssid.equals(getApSsid())) {
            // SSIDが変更された場合はパスワードを取得
            String ssid_preference = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.SSID", null);
            if (ssid.equals(ssid_preference)) {
                setApKey(Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.KEY", null));
            } else {
                setApKey(null);
            }
        }
        // APのSSIDの保存
        mApSsid = ssid;
    }

    // APのSSIDの取得
    public String getApSsid() {
        return mApSsid;
    }

    // APのKEYの保存
    public void setApKey(String key) {
        mApKey = key;
    }

    // APのKEYの取得
    public String getApKey() {
        // 内部保有しているSSID/PASSWORD情報を取得
        String ssid = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.SSID", null);
        // A null key is refilled from preferences only while the current SSID equals the saved
        // SSID; a key already in memory takes precedence over the saved value.
        if (ssid != null && ssid.equals(getApSsid()) && mApKey == null) {
            // IDが一致し、かつPASSWORDなしの時に保存したPASSWORDから取得
            mApKey = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.KEY", null);
        }
        return mApKey;
    }

    /**
     * Writes the in-memory pair as it is, so after clearApInfo both saved entries are replaced by
     * nulls.
     */
    public void saveApInfo() {
        // AP設定情報を保存
        Preferences.putStringPreference(this, "WiFiSettings.AccessPoint.KEY", mApKey);
        Preferences.putStringPreference(this, "WiFiSettings.AccessPoint.SSID", mApSsid);
    }

    /**
     * Called in onCreate before setApSsid. When the connected SSID equals the saved one, the saved
     * key is kept; otherwise setApSsid clears it.
     */
    private void loadApInfo() {
        // 保存されているAP情報を設定
        mApKey = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.KEY", null);
        mApSsid = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.SSID", null);
    }

    /**
     * True when the saved SSID equals the argument; it does not check whether a key was saved with
     * it.
     */
    public boolean haveApKey(String ssid) {
        // 保持しているAP情報のSSIDをチェック
        String ssid_preference = Preferences.getStringPreference(this, "WiFiSettings.AccessPoint.SSID", null);
        return ssid_preference != null && ssid_preference.equals(ssid);
    }

    /**
     * Used by the password-error branch, so a rejected key is removed from memory and from
     * preferences.
     */
    private void clearApInfo() {
        mApKey = null;
        mApSsid = null;
        saveApInfo();
    }
    
    /**
     * Reports the device's camera feature from the package manager; it does not check the camera
     * permission.
     */
    public boolean hasCamera() {
    	return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    
    /**
     * Each result reaches the UI thread through runOnUiThread. A granted camera permission reopens
     * screen 8, and a denied one only calls setMask(false) on the current fragment. A granted
     * location permission reopens screen 3, and a denied one finishes the activity; an empty
     * result array, as from a cancelled request, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	switch (requestCode) {
	    	case PERMISSION_REQUEST_CODE_CAMERA:
	    		if (grantResults.length > 0) {
	    			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						// パーミッションが許可された場合はカメラの画面に移行する
	    						changeFragment(FRAGMENT_QRCODE_SCAN, true);
	    					}
	    				});
	    			} else {
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						if (mCurrentFragment != null) {
	    							mCurrentFragment.setMask(false);
	    						}
	    					}
	    				});
	    			}
	    		}
	    		break;
	    	case PERMISSION_REQUEST_CODE_LOCATION:
	    		if (grantResults.length > 0) {
	    			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    	    				changeFragment(FRAGMENT_NAVIGATION_SELECT, true);
	    					}
	    				});
	    			} else {
	    				runOnUiThread(new Runnable() {
	    					@Override
	    					public void run() {
	    						finish();
	    					}
	    				});
	    			}
	    		}
	    		break;
    	}
    	// Other request codes skip every case and reach only this superclass call.
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	/**
	 * Fixed row of a transition table: the fragment class to instantiate for a screen id, and the
	 * ids that setFragment(boolean) moves to.
	 */
	private static class ScreenTransitionItem {

        public final Class<?> mFragmentClass;
        public final int mPrevScreen;
        public final int mNextScreen;

        /**
         * The screen id lives only as the SparseArray key; this constructor keeps the class and
         * the two target ids.
         */
        public ScreenTransitionItem(int key, Class<?> fragmentClass, int prevScreen, int nextScreen) {
            mFragmentClass = fragmentClass;
            mPrevScreen = prevScreen;
            mNextScreen = nextScreen;
        }
    }
}
