/*
 * Hosts the app's main screen: a playing area with a speaker drawer on the left and a settings
 * drawer on the right, plus browse and queue panels whose heights the fragments drive through this
 * activity. onCreate builds the fragments once, registers queue and playback listeners, prepares
 * NFC dispatch and, on first run, a tutorial. onResume registers the media button receiver and the
 * permission receiver; onPause unregisters the permission receiver and saves state; onDestroy
 * releases the shared managers. The current screen is derived from the tutorial fields, the drawer
 * state and the stored queue and browse heights, and that derived screen decides what the back key
 * does. Saving, exiting and permission answers are coordinated through listener callbacks and
 * local broadcasts.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.Defines;
import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.receiver.RemoteControlReceiver;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.BrowseBarFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.BrowseDummyFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.BrowseFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.PlayingFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.QueueBarFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.QueueDummyFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.QueueFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SelectSongContentFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SettingFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.TabletQueueBarFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.TutorialFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;
import com.qualcomm.qce.allplay.controllersdk.Player;

public class MainActivity extends Activity
        implements SpeakerFragment.OnSpeakerSelectListener, OkCancelDialogFragment.OnOkCancelDialogListener {

    /**
     * Boolean extra read in onCreate; when true, the Wi-Fi settings activity is started on top of
     * this one right after creation.
     */
    public static final String START_WIFI_SETTING = "start_wifi_setting";
    /**
     * Local broadcast action this activity listens for between onResume and onPause; on receipt it
     * asks the user for read access to external storage.
     */
    public static final String ACTION_REQUEST_PERMISSION = "com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION";
    /**
     * Local broadcast actions sent from onRequestPermissionsResult to report the user's answer to
     * the storage request.
     */
    public static final String ACTION_PERMISSION_GRANTED = "com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.PERMISSION_GRANTED";
    public static final String ACTION_PERMISSION_DENIED = "com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.PERMISSION_DENIED";

    public static final int DEVICE_A = 1;
    public static final int DEVICE_B = 2;
    public static final int DEVICE_C = 3;
    public static final int DEVICE_D = 4;
    public static final int DEVICE_E = 5;
    public static final int DEVICE_F = 6;
    public static final int DEVICE_G = 7;
    public static final int DEVICE_H = 8;
    public static final int NOT_DEVICE = 0;

    /**
     * Fragment tags; the dialog tags come back through onClickDialogOk, so one listener can tell
     * the dialogs apart.
     */
    private static final String WAIT_DIALOG = "wait_dialog";
    private static final String EXIT_DIALOG = "exit_dialog";
    private static final String CANCEL_PLAYLIST_DIALOG = "cancel_playlist_dialog";
    private static final String SLIDE_CANCEL_PLAYLIST_DIALOG = "slide_cancel_playlist_dialog";
    /**
     * Delay in milliseconds after a height animation starts before the queue or browse follow-up
     * task runs.
     */
    private static final int ANIMATION_END = 500;
    /**
     * Request code matched in onRequestPermissionsResult to recognize the storage permission
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 0;

    /**
     * Set once the user confirms exit. From then on onPause skips its own save, controller changes
     * and queue loading no longer touch the wait dialog, and the end of saving finishes the
     * activity.
     */
    private boolean mExitSaving;
    /**
     * Screens getCurrentDisplay can report; it checks them in a fixed priority order, and
     * performBackKey switches on the result.
     */
    private enum Display {
        TUTORIAL,
        SPEAKER_TUTORIAL,
        BROWSE,
        QUEUE,
        PLAYING,
        SPEAKER,
        SETTING,
        VOLUME_SETTING,
        RESTREAMING_SELECTOR
    }

    private SpeakerFragment mSpeakerFragment;
    private SettingFragment mSettingFragment;
    private PlayingFragment mPlayingFragment;
    private QueueFragment mQueueFragment;
    private QueueBarFragment mQueueBarFragment;
    private TabletQueueBarFragment mTabletQueueBarFragment;
    private BrowseFragment mBrowseFragment;
    private BrowseDummyFragment mBrowseDummyFragment;
    private QueueDummyFragment mQueueDummyFragment;
    private TutorialFragment mTutorialFragment;
    private DrawerLayout mDrawerLayout;
    private WaitDialogFragment mWaitDialog;
    /**
     * Screen heights in pixels are static, so values set before this activity exists are shared by
     * every instance; they stay 0 until the setters are called.
     */
    private static int mPortHeight = 0;
    private static int mLandHeight = 0;
    private static int mStatusBarHeight = 0;
    /**
     * Current queue and browse panel heights in pixels; 0 means the panel is collapsed, and
     * getCurrentDisplay relies on that.
     */
    private int mQueueHeight = 0;
    private int mBrowseHeight = 0;
    /**
     * Flags that the fragments set and read through the getters; the delayed tasks reset the two
     * animation flags after ANIMATION_END.
     */
    private boolean mQueueAnimation = false;
    private boolean mBrowseAnimation = false;
    private boolean mQueueOnDrag = false;
    private boolean mBrowseOnDrag = false;
    private boolean mAnimationAlbum = false;
    private boolean mAnimationContent = false;
    /**
     * Both handlers are created while the activity is constructed on the main thread, so the tasks
     * posted to them run there.
     */
    private final Handler queueAnimationHandler = new Handler();
    private final Handler browseAnimationHandler = new Handler();
    /**
     * True while the speaker tutorial step follows the main tutorial; it makes the speaker drawer
     * open in the locked tutorial mode.
     */
    private boolean mSpeakerTutorial = false;

    /**
     * NFC foreground dispatch settings built in setForegroundDispatch and applied in onResume;
     * they stay null when that setup is not run.
     */
    private NfcAdapter mNfcAdapter;
    private String[][] mTechLists;
    private IntentFilter[] mFilters;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whenever there is saved state, all setup here is skipped, because onRestoreInstanceState
        // will finish this activity and relaunch the app from its launcher entry.
        if (savedInstanceState != null) {
            return;
        }
        ((PmsApplication) getApplication()).reviewDisplayEnable();
        // The settings activity is started before the layout is built, so it opens over the main
        // screen.
        if (getIntent().getBooleanExtra(START_WIFI_SETTING, false)) {
            startActivity(new Intent(this, WiFiSettingActivity.class));
        }
        // Tablets may rotate freely and use the tablet layout; phones are fixed to portrait.
        if (UiUtils.isTablet(this)) {
            // Tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setContentView(R.layout.activity_main_tablet);
        } else {
            // Smart Phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main);
        }

        // These three fragments are added in one transaction and used directly through their
        // fields later, so the fields must be set before any drawer callback fires.
        mSpeakerFragment = SpeakerFragment.newInstance();
        mSpeakerFragment.setOnSpeakerSelectListener(this);
        mSettingFragment = SettingFragment.newInstance();
        mPlayingFragment = PlayingFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .add(R.id.playing_container, mPlayingFragment)
                .add(R.id.speaker_container, mSpeakerFragment)
                .add(R.id.setting_container, mSettingFragment)
                .commitAllowingStateLoss();


        // Phones get separate browse and queue bars, tablets only a queue bar, so
        // mQueueBarFragment stays null on tablets.
        if (UiUtils.isTablet(this)) {
            // タブレット
            mTabletQueueBarFragment = TabletQueueBarFragment.newInstance();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.queue_container_wrapper, mTabletQueueBarFragment, null)
                    .commitAllowingStateLoss();
        } else {
            // スマートフォン
            mQueueBarFragment = QueueBarFragment.newInstance();
            BrowseBarFragment browseBarFragment = BrowseBarFragment.newInstance();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.browse_container_wrapper, browseBarFragment, null)
                    .commitAllowingStateLoss();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.queue_container_wrapper, mQueueBarFragment, null)
                    .commitAllowingStateLoss();
        }

        mQueueFragment = QueueFragment.newInstance();
        mBrowseFragment = BrowseFragment.newInstance();

        // The browse fragment is tagged so it can be found by name; onNewIntent instead falls back
        // to a lookup by container id.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.browse_container, mBrowseFragment, "BrowseFragment")
                .commitAllowingStateLoss();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.queue_container, mQueueFragment, null)
                .commitAllowingStateLoss();

        // The speaker list sits in the left drawer and settings in the right one; the listener
        // tells them apart by comparing the opened view with these two containers.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final FrameLayout speakerLayout = (FrameLayout) findViewById(R.id.speaker_container);
        final FrameLayout settingLayout = (FrameLayout) findViewById(R.id.setting_container);
        final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // キーボードを隠す
                hideSoftwareKeyboard();
                // onDrawerSlide fires many times per gesture, so the tag lookup keeps a single
                // confirmation dialog; executePendingTransactions makes the new dialog visible to
                // that lookup at once, and the drawer is pushed shut until the user confirms.
                if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)
                        && isDragSortMode()
                        && getFragmentManager().findFragmentByTag(SLIDE_CANCEL_PLAYLIST_DIALOG) == null) {
                    OkCancelDialogFragment.newInstance(null,
                            getString(R.string.edited_playlist_lost_msg),
                            true).show(getFragmentManager(), SLIDE_CANCEL_PLAYLIST_DIALOG);
                    getFragmentManager().executePendingTransactions();
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                if (view == speakerLayout) {
                    // During the speaker tutorial the left drawer is pinned open and the settings
                    // drawer pinned shut until removeSpeakerTutorial unlocks them.
                    if(mSpeakerTutorial){
                        mSpeakerFragment.showSpeakerTutorial();
                        mDrawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_LOCKED_OPEN, speakerLayout);
                        mDrawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_LOCKED_CLOSED, settingLayout);
                    } else {
                        // The checks short-circuit: the first one returning true ends the chain,
                        // and the firmware check only runs when all four returned false.
                        if (!mSpeakerFragment.checkAll05()
                                && !mSpeakerFragment.suggestGroupingGuidance()
                                && !mSpeakerFragment.suggestStereoPairing()
                                && !mSpeakerFragment.suggestSurroundNotification()) {
                            checkFirmware();
                        }
                    }
                    AnalyticsManager.getInstance(getApplicationContext()).screen("SpeakerList");
                } else if (view == settingLayout) {
                    // Both settings switches are refreshed each time the drawer opens, so they
                    // show the current stored values.
                    mSettingFragment.updateTutorialSwitch();
                    mSettingFragment.updateAutoBluetoothReconnectionSwitch();
                    AnalyticsManager.getInstance(getApplicationContext()).screen("PMS Setting");
                }
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        };
        mDrawerLayout.setDrawerListener(drawerListener);

        // A non-null mTutorialFragment is what marks the tutorial as active for getCurrentDisplay,
        // isDisplayTutorial and changeBrowseHeightAnimation.
        mTutorialFragment = null;
        // The preference defaults to true, so a fresh install shows the tutorial; dummy browse and
        // queue fragments are added beside it and both drawers are locked closed.
        if (loadShowTutorial(this)) {
            mBrowseDummyFragment = BrowseDummyFragment.newInstance();
            mQueueDummyFragment = QueueDummyFragment.newInstance();
            mTutorialFragment = TutorialFragment.newInstance();

            getFragmentManager().beginTransaction()
                    .add(R.id.browse_dummy_container, mBrowseDummyFragment, null)
                    .commitAllowingStateLoss();
            getFragmentManager().beginTransaction()
                    .add(R.id.queue_dummy_container, mQueueDummyFragment, null)
                    .commitAllowingStateLoss();
            getFragmentManager().beginTransaction()
                    .add(R.id.tutorial_container, mTutorialFragment, null)
                    .commitAllowingStateLoss();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // A wait dialog shown here while the stored queue is still loading is dismissed by
        // onAllQueueLoaded in mLastQueueListener.
        QueueManager.getInstance().addLastQueueListener(mLastQueueListener);
        if (QueueManager.getInstance().getLastQueueState().equals(QueueManager.LastQueueState.LOADING)) {
            showWaitDialog(getString(R.string.restoring_status));
        }
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);

        // Any exception from the feature check or the NFC setup is swallowed, so the activity
        // still starts without NFC dispatch.
        try {
            // NFC機能があり、FeliCa機能がない機種でのみForeground Dispatch System 動作
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
                    && !Defines.isFelicaAvailable()) {
                setForegroundDispatch();
            }
        }
        catch (Exception e) {}

        startSmartAppConnect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry a data URI trigger a reload; mBrowseFragment is preferred, and
        // the container lookup covers a null field.
        if (intent != null && intent.getData() != null) {
            Fragment fragment = mBrowseFragment;
            if (fragment == null) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fragment = fm.findFragmentById(R.id.browse_container);
                }
            }
            if (fragment instanceof BrowseFragment) {
                ((BrowseFragment) fragment).reloadContents();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAvrcp();
        // Foreground dispatch is enabled again on every resume; callForegroundDispatch does
        // nothing when no adapter was obtained or NFC is turned off.
        try {
            // NFC機能があり、FeliCa機能がない機種でのみForeground Dispatch System 動作
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
                    && !Defines.isFelicaAvailable()) {
                callForegroundDispatch();
            }
        }
        catch (Exception e) {}

        AllPlayMcuDeviceManager.getInstance().setClockAll();
        // The permission receiver is registered only while resumed, so requests broadcast while
        // this activity is paused are not handled.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mPermissionReceiver, mPermissionRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause saves the last device, all queues and the Bluetooth IDs behind a wait dialog,
        // which onAllQueueSaved dismisses. After the exit dialog this is skipped because
        // onClickDialogOk already started the same save.
        if (!mExitSaving) {
            PlaybackManager.getInstance().saveLastDevice();
            showWaitDialog(getString(R.string.saving_status));
            QueueManager.getInstance().saveAllQueue();
            DeviceManager.getInstance().saveBluetoothAllPlayIDs();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mPermissionReceiver);
    }

    @Override
    protected void onDestroy() {
        // MCU device data is saved first; then the media button receiver is unregistered, the
        // sleep timer cancelled, both listeners removed and the shared managers released.
        AllPlayMcuDeviceManager.getInstance().saveData();


        super.onDestroy();
        unregisterAvrcp();
        LtTimerSettingsFragment.cancelSleepTimer(this);
        QueueManager.getInstance().removeLastQueueListener(mLastQueueListener);
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
        releaseManager();
        ((PmsApplication)this.getApplication()).setIsFinishing(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any restore means onCreate skipped its setup, so the activity is finished without an
        // animation and the app is relaunched through its launcher intent.
        super.onRestoreInstanceState(savedInstanceState);
        finishMainActivity();
        startSplashActivity();
    }

    /**
     * Marks the application as finishing before finish, and suppresses the exit transition.
     */
    private void finishMainActivity(){
        ((PmsApplication)this.getApplication()).setIsFinishing(true);
        finish();
        overridePendingTransition(0, 0);
    }

    private void startSplashActivity(){
        // Uses the package's launcher intent; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
        // existing instance of that target in the task.
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(
                        getApplication().getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    private void setForegroundDispatch() {
        // Builds the dispatch parameters only; enabling happens in callForegroundDispatch from
        // onResume, and matching tags are delivered to NfcTouchActivity rather than to this
        // activity.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(this,
                0, new Intent(getApplicationContext(), NfcTouchActivity.class), 0);

        // 一致アクションを設定
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // 1番目のフィルターは mime が "application/vnd.bluetooth.ep.oob" の場合のみ一致
            ndef.addDataType("application/vnd.bluetooth.ep.oob");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // A tag matches either the NDEF filter with that MIME type or one of the two tech lists,
        // each list requiring a single technology.
        mFilters = new IntentFilter[] { ndef };
        mTechLists = new String[][]{new String[]{NfcB.class.getName()},
                new String[]{NfcF.class.getName()}
        };
    }

    private void callForegroundDispatch() {
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                mNfcAdapter.enableForegroundDispatch(
                        this, mPendingIntent, mFilters, mTechLists);
            }
        }
    }

    /**
     * Runs at the end of onDestroy, after this activity's listeners have been removed from the
     * queue and playback managers.
     */
    private void releaseManager() {
        PlaybackManager.getInstance().release();
        DeviceManager.getInstance().release();
        WifiStateManager.getInstance().release();
        QueueManager.getInstance().release();
        LoadBitmapManager.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // While a playlist is being reordered, back first asks for confirmation; on OK the edit is
        // cancelled and the current screen stays as it is.
        if (isDragSortMode()) {
            OkCancelDialogFragment.newInstance(null,
                    getString(R.string.edited_playlist_lost_msg),
                    true).show(getFragmentManager(), CANCEL_PLAYLIST_DIALOG);
            return;
        }
        performBackKey();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are consumed on both down and up so the system never handles them; each down
        // event, auto-repeats included, calls volumeUp or volumeDown once on the playing fragment.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                dispatchVolumeUpPlayingFragment();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                dispatchVolumeDownPlayingFragment();
                return true;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return true;
            }
        }
        // All other keys and actions go through the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    private void performBackKey() {
        // BROWSE example: when backOne returns false the browse list is already at its top level,
        // so the browse and queue panels animate to height 0 and the jacket scales back up.
        switch (getCurrentDisplay()) {
            case TUTORIAL:
            case SPEAKER_TUTORIAL:
                MyToast.getInstance().show(MainActivity.this, R.string.back_button_not_available, Toast.LENGTH_SHORT);
                break;
            case SPEAKER:
                closeSpeaker();
                break;
            case SETTING:
                closeSetting();
                break;
            case BROWSE:
                boolean up = mBrowseFragment.backOne();
                if (!up) {
                    changeBrowseHeightAnimation(mBrowseHeight, 0, false);
                    changeQueueHeightAnimation(mQueueHeight, 0, false);
                    mPlayingFragment.scaleUpJacket();
                }
                break;
            case QUEUE:
                changeQueueHeightAnimation(mQueueHeight, 0, true);
                mPlayingFragment.scaleUpJacket();
                break;
            case VOLUME_SETTING:
                mPlayingFragment.hideVolumeSettingLayout();
                break;
            case PLAYING:
                // On the plain playing screen back sends the task to the background rather than
                // finishing the activity.
                moveTaskToBack(true);
                break;
            case RESTREAMING_SELECTOR:
                mPlayingFragment.hideRestreamingSelectLayout();
                break;
            default:
                moveTaskToBack(true);
        }
    }

    private Display getCurrentDisplay() {
        // Order matters: tutorial states win over open drawers, drawers over the panels, and
        // browse over queue because mBrowseHeight is checked first when both are open; the playing
        // fragment's overlays count only when everything else is closed.
        if (mTutorialFragment != null) {
            return Display.TUTORIAL;
        } else if (mSpeakerTutorial) {
            return Display.SPEAKER_TUTORIAL;
        } else if (isOpenSpeaker()) {
            return Display.SPEAKER;
        } else if (isOpenSetting()) {
            return Display.SETTING;
        } else if (mBrowseHeight != 0) {
            return Display.BROWSE;
        } else if (mQueueHeight != 0) {
            return Display.QUEUE;
        } else if (mPlayingFragment.isVisibleVolumeSettingLayout()) {
            return Display.VOLUME_SETTING;
        } else if (mPlayingFragment.isVisibleRestreamingSelectorLayout()) {
            return Display.RESTREAMING_SELECTOR;
        }
        return Display.PLAYING;
    }

    @Override
    public void onClickDialogOk(String tag) {
        // Cases are dialog tags; any other tag is ignored.
        switch (tag) {
            // Exit saves in the background behind a wait dialog; finish happens later in
            // onAllQueueSaved, which checks the mExitSaving flag set here.
            case EXIT_DIALOG:
                ((PmsApplication)this.getApplication()).setIsFinishing(true);
                mExitSaving = true;
                PlaybackManager.getInstance().saveLastDevice();
                showWaitDialog(null);
                QueueManager.getInstance().saveAllQueue();
                AllPlayMcuDeviceManager.getInstance().saveData();
                break;
            case CANCEL_PLAYLIST_DIALOG:
                mBrowseFragment.cancelEditPlaylist();
                break;
            // This dialog was raised by sliding the speaker drawer during drag sort, so after the
            // edit is cancelled the drawer is opened again.
            case SLIDE_CANCEL_PLAYLIST_DIALOG:
                mBrowseFragment.cancelEditPlaylist();
                openSpeaker();
                break;
        }
    }

    @Override
    public void onClickDialogCancel(String tag) {

    }

    /**
     * Static setters write the shared heights read by changeTabletQueueBarLayout and by the
     * fragments through the getters.
     */
    public static void setPortHeight(int height) {
        mPortHeight = height;
    }

    public static void setLandHeight(int height) {
        mLandHeight = height;
    }

    public static void setStatusBarHeight(int height) {
        mStatusBarHeight = height;
    }

    public int getPortHeight() {
        return mPortHeight;
    }

    public int getLandHeight() {
        return mLandHeight;
    }

    public int getStatusBarHeight()  {
        return mStatusBarHeight;
    }

    /**
     * Height of the playing area and of a bar, read from dimension resources in pixels.
     */
    public int getSmallJacketHeight() {
        return getResources().getDimensionPixelSize(R.dimen.playing_height);
    }

    public int getBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.bar_height);
    }

    /**
     * The two drawers are not kept open together: opening settings closes the speaker drawer
     * first.
     */
    public void openCloseSetting() {
        if (isOpenSetting()) {
            closeSetting();
        } else {
            if (isOpenSpeaker()) {
                closeSpeaker();
            }
            openSetting();
        }
    }

    public void openCloseSpeaker() {
        if (isOpenSpeaker()) {
            closeSpeaker();
        } else {
            openSpeaker();
        }
    }

    /**
     * Does nothing while either drawer is open, so the speaker drawer never opens over settings.
     */
    private void openSpeaker() {
        if (!isOpenSetting() && !isOpenSpeaker()) {
            hideSoftwareKeyboard();
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void closeSpeaker() {
        if (isOpenSpeaker()) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void openSetting() {
        hideSoftwareKeyboard();
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    private void closeSetting() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Left is the speaker drawer, right is settings.
     */
    private boolean isOpenSpeaker() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private boolean isOpenSetting() {
        return mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * Sets the queue height without animation; browseAnimationTask uses it to line the queue up
     * with the browse panel.
     */
    public void changeQueueHeight(int height) {
        mQueueHeight = height;
        mQueueFragment.changeHeight(height);
    }

    /**
     * The stored height jumps to toHeight at once, before the animation ends, so getCurrentDisplay
     * already sees the target. On phones the queue animation flag is cleared after ANIMATION_END;
     * on tablets the queue bar visibility is recomputed instead.
     */
    public void changeQueueHeightAnimation(int fromHeight, int toHeight, boolean bar) {
        mQueueHeight = toHeight;
        mQueueFragment.changeHeightAnimation(fromHeight, toHeight);
        if (!UiUtils.isTablet(this)) {
            queueAnimationHandler.postDelayed(queueAnimationTask, ANIMATION_END);
        } else {
            changeTabletQueueBarLayout();
        }
        if (bar && mQueueBarFragment != null) {
            changeQueueBarLayout();
        }
    }

    /**
     * Each browse height change hides the soft keyboard before resizing.
     */
    public void changeBrowseHeight(int height) {
        mBrowseHeight = height;
        hideSoftwareKeyboard();
        mBrowseFragment.changeHeight(height);
    }

    /**
     * As with the queue, mBrowseHeight takes the target at once. The follow-up task is skipped on
     * tablets and while the tutorial is active.
     */
    public void changeBrowseHeightAnimation(int fromHeight, int toHeight, boolean bar) {
        mBrowseHeight = toHeight;
        hideSoftwareKeyboard();
        mBrowseFragment.changeHeightAnimation(fromHeight, toHeight);
        if (!UiUtils.isTablet(this)) {
            if (mTutorialFragment == null){
                browseAnimationHandler.postDelayed(browseAnimationTask, ANIMATION_END);
            }
        }
        if (bar) {
            changeQueueBarLayout();
        }
    }

    /**
     * Looks the fragment up by container on each call instead of returning the field.
     */
    public PlayingFragment getPlayingFragment() {
        return (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
    }

    /**
     * The dummy fragments are created only when the tutorial is set up in onCreate; otherwise
     * these fields are null.
     */
    public void changeBrowseDummyHeight(int height) {
        mBrowseDummyFragment.changeHeight(height);
    }

    public void changeBrowseDummyHeightAnimation(int fromHeight, int toHeight) {
        mBrowseDummyFragment.changeHeightAnimation(fromHeight, toHeight);
    }

    public void changeQueueDummyHeight(int height) {
        mQueueDummyFragment.changeHeight(height);
    }

    public void changeQueueDummyHeightAnimation(int fromHeight, int toHeight) {
        mQueueDummyFragment.changeHeightAnimation(fromHeight, toHeight);
    }

    public void checkFirmware() {mSpeakerFragment.checkFirmwareUpdate();}

    /**
     * Worked cases: browse 0 and queue 0 are equal, so the title moves right; browse 0 and queue
     * 600 move it to the center; browse 800 and queue 600 leave it unchanged.
     */
    private void changeQueueBarLayout() {
        if (mBrowseHeight == mQueueHeight) {
            mQueueBarFragment.moveTitleRight();
        }
        else if (mBrowseHeight == 0) {
            mQueueBarFragment.moveTitleCenter();
        }
    }

    /**
     * Example: landscape height 1200, playing area 200 and bar 100 give 900; in portrait the
     * portrait height is used instead. The tablet bar layout is shown only when mQueueHeight
     * equals that fully expanded value, and removed at any other height.
     */
    public void changeTabletQueueBarLayout() {
        int cmpHeight = getSmallJacketHeight() + getBarHeight();
        int landQueueHeight = getLandHeight() - cmpHeight; // ランドスケープの時のキューの高さ
        int queueHeight = landQueueHeight;
        int configuration = getResources().getConfiguration().orientation;
        if (configuration == Configuration.ORIENTATION_PORTRAIT) {
            queueHeight = getPortHeight() - cmpHeight; // ポートレートの時のキューの高さ
        }
        if (mQueueHeight == queueHeight) {
            mTabletQueueBarFragment.showLayout();
        } else {
            mTabletQueueBarFragment.removeLayout();
        }
    }

    /**
     * Tablets animate the queue list itself, phones the queue bar.
     */
    public void addQueueAnimation() {
        if (UiUtils.isTablet(this)) {
            mQueueFragment.addQueueAnimation();
        } else {
            mQueueBarFragment.addQueueAnimation();
        }
    }

    /**
     * Meant for phones, where mQueueBarFragment is set; getTabletViewLayout reads the queue
     * fragment instead.
     */
    public QueueBarFragment.ViewLayout getViewLayout() {
        return mQueueBarFragment.getViewLayout();
    }

    public QueueFragment.ViewLayout getTabletViewLayout() {
        return mQueueFragment.getViewLayout();
    }

    public int getQueueHeight() {
        return mQueueHeight;
    }

    public int getBrowseHeight() {
        return mBrowseHeight;
    }

    /**
     * Only the all-queue events matter here: a finished load dismisses the wait dialog unless exit
     * saving is under way, and a finished save dismisses it and finishes the activity when the
     * save came from the exit dialog.
     */
    private final QueueManager.LastQueueListener mLastQueueListener = new QueueManager.LastQueueListener() {
        @Override
        public void onLastQueueLoaded(QueueManager.Error error) {

        }

        @Override
        public void onLastQueueSaved(QueueManager.Error error) {

        }

        @Override
        public void onAllQueueLoaded(QueueManager.Error error) {
            if (!mExitSaving) {
                dismissWaitDialog();
            }
        }

        @Override
        public void onAllQueueSaved(QueueManager.Error error) {
            dismissWaitDialog();
            if (mExitSaving) {
                finish();
            }
        }
    };

    /**
     * Only controller changes are handled, showing a wait dialog while the controller switches;
     * every other playback event is ignored by this activity.
     */
    private final PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onSelectDevice(PlaybackError error, Device device) {

        }

        @Override
        public void onSelectMcuDevice(PlaybackError error, Device device) {

        }

        @Override
        public void onChangingController(McuSelector selector) {
            if (!mExitSaving) {
                showWaitDialog(null);
            }
        }

        @Override
        public void onChangedController(PlaybackError error) {
            if (!mExitSaving) {
                dismissWaitDialog();
            }
        }

        @Override
        public void onChangedBluetoothState(boolean enabled, Device device) {

        }

        @Override
        public void onRestartPlayer(PlaybackError error, Device device) {

        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean isMuted, int volume, int min, int max) {

        }

        @Override
        public void onPlayStateChanged(PlayState playState) {

        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int mcuResult) {

        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {

        }

        @Override
        public void onBgPlayStateChanged() {

        }

        @Override
        public void notifySelectDevice(PlaybackError error, Device device) {

        }

        @Override
        public void onPlayModeChanged() {

        }

        @Override
        public void onSpotifyJack(boolean isJackOut) {

        }

        @Override
        public void onShowWaitDialog() {

        }

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onAllowForwardSkipAnimation() {

        }

        @Override
        public void onShowSkipNotAvailable() {

        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {

        }

        @Override
        public void onIxdavanAlbumListDialog(Object[] objs) {

        }

        @Override
        public void onDismissIxdavanAlbumListDialog() {

        }

        @Override
        public void onIxdavanIconDialog() {

        }

        @Override
        public void onPlaybackError(PlaybackError error) {

        }
    };

    /**
     * Clears the queue animation flag; posted ANIMATION_END after a phone queue animation starts.
     */
    private final Runnable queueAnimationTask = new Runnable() {
        @Override
        public void run() {
            setQueueAnimation(false);
        }
    };

    /**
     * Example on a phone: browse animates from 0 to 800 while queue is 0; 500 ms later
     * mBrowseHeight is 800 and differs, so the queue is set to 800 without animation and the
     * jacket scales down. Nothing more happens when browse was collapsed to 0.
     */
    private final Runnable browseAnimationTask = new Runnable() {
        @Override
        public void run() {
            setBrowseAnimation(false);
            if (mBrowseHeight != 0) {
                if (mQueueHeight != mBrowseHeight) {
                    changeQueueHeight(mBrowseHeight);
                    PlayingFragment fragment =
                            (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
                    fragment.scaleDownJacket();
                }
            }
        }
    };

    public void setQueueAnimation(boolean flag) {
        mQueueAnimation = flag;
    }

    public void setBrowseAnimation(boolean flag) {
        mBrowseAnimation = flag;
    }

    public boolean getQueueAnimation() {
        return mQueueAnimation;
    }

    public boolean getBrowseAnimation() {
        return mBrowseAnimation;
    }

    public void setQueueOnDrag(boolean flag) {
        mQueueOnDrag = flag;
    }

    public void setBrowseOnDrag(boolean flag) {
        mBrowseOnDrag = flag;
    }

    public boolean getQueueOnDrag() {
        return mQueueOnDrag;
    }

    public boolean getBrowseOnDrag() {
        return mBrowseOnDrag;
    }

    /**
     * True while the first-run tutorial fragment is attached.
     */
    public boolean isDisplayTutorial() {
        return mTutorialFragment != null;
    }

    /**
     * Preference keys; changing a string orphans values already stored under the old key.
     */
    private static final String TUTORIAL_KEY = "TUTORIAL_KEY";
    private static final String AUTO_BLUETOOTH_RECONNECTION = "AutoBluetoothRecoonection";
    private static final String STEREO_PAIRING_NOTIFICATION_KEY = "StereoPairingNotificationKey";
    private static final String STEREO_PAIRING_GROUPED_NOTIFICATION_KEY = "StereoPairingGroupedNotificationKey";
    private static final String GROUPING_GUIDANCE_NOTIFICATION_KEY = "GroupingGuidanceNotificationKey";
    private static final String SURROUND_NOTIFICATION_KEY = "SurroundNotificationKey";
    private static final String HINT_KEY = "HINT_KEY";
    private static final String AIRABLE_NOTE_KEY = "AIRABLE_NOTE_KEY";

    /**
     * Each setter writes one boolean; the matching load method below supplies the default when
     * nothing has been stored.
     */
    public void setShowTutorial(Context context, boolean showTutorial) {
        Preferences.putBooleanPreference(context, TUTORIAL_KEY, showTutorial);
    }

    public void setAutoBluetoothReconnection(Context context, boolean autoBluetooth) {
        Preferences.putBooleanPreference(context, AUTO_BLUETOOTH_RECONNECTION, autoBluetooth);
    }

    public void setStereoPairingNotification(Context context, boolean stereoPairing) {
        Preferences.putBooleanPreference(context, STEREO_PAIRING_NOTIFICATION_KEY, stereoPairing);
    }

    public void setStereoPairingGroupedNotification(Context context, boolean stereoPairing) {
        Preferences.putBooleanPreference(context, STEREO_PAIRING_GROUPED_NOTIFICATION_KEY, stereoPairing);
    }

    public void setGroupingGuidanceNotification(Context context, boolean groupingGuidance) {
        Preferences.putBooleanPreference(context, GROUPING_GUIDANCE_NOTIFICATION_KEY, groupingGuidance);
    }

    public void setSurroundNotification(Context context, boolean surround) {
        Preferences.putBooleanPreference(context, SURROUND_NOTIFICATION_KEY, surround);
    }


    public void setShowHint(Context context, boolean showHint) {
        Preferences.putBooleanPreference(context, HINT_KEY, showHint);
    }

    public void setAirableNote(Context context, boolean note) {
        Preferences.putBooleanPreference(context, AIRABLE_NOTE_KEY, note);
    }

    public void setAnimationAlbum(boolean animationAlbum) {
        mAnimationAlbum = animationAlbum;
    }

    public void setAnimationContent(boolean animationContent) {
        mAnimationContent = animationContent;
    }

    public boolean getAnimationAlbum() {
        return mAnimationAlbum;
    }

    public boolean getAnimationContent() {
        return mAnimationContent;
    }

    /**
     * Defaults: every flag except auto Bluetooth reconnection starts as true.
     */
    public boolean loadShowTutorial(Context context) {
        return Preferences.getBooleanPreference(context, TUTORIAL_KEY, true);
    }

    public boolean loadAutoBluetoothReconnection(Context context) {
        return Preferences.getBooleanPreference(context, AUTO_BLUETOOTH_RECONNECTION, false);
    }

    public boolean loadStereoPairingNotification(Context context) {
        return Preferences.getBooleanPreference(context, STEREO_PAIRING_NOTIFICATION_KEY, true);
    }

    public boolean loadStereoPairingGroupedNotification(Context context) {
        return Preferences.getBooleanPreference(context, STEREO_PAIRING_GROUPED_NOTIFICATION_KEY, true);
    }

    public boolean loadGroupingGuidanceNotification(Context context) {
        return Preferences.getBooleanPreference(context, GROUPING_GUIDANCE_NOTIFICATION_KEY, true);
    }

    public boolean loadSurroundNotification(Context context) {
        return Preferences.getBooleanPreference(context, SURROUND_NOTIFICATION_KEY, true);
    }

    public boolean loadShowHint(Context context) {
        return Preferences.getBooleanPreference(context, HINT_KEY, true);
    }

    public boolean loadAirableNote(Context context) {
        return Preferences.getBooleanPreference(context, AIRABLE_NOTE_KEY, true);
    }

    /**
     * Ends the main tutorial and starts the speaker tutorial; mSpeakerTutorial must be set before
     * the drawer opens so onDrawerOpened takes the tutorial branch.
     */
    public void removeTutorial() {
        removeTutorialFragment();
        mSpeakerTutorial = true;
        openCloseSpeaker();
    }

    /**
     * Unlocks the drawers first, then removes whichever tutorial fragments exist; clearing
     * mTutorialFragment is what moves getCurrentDisplay off TUTORIAL.
     */
    private void removeTutorialFragment() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (mBrowseDummyFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(mBrowseDummyFragment)
                    .commitAllowingStateLoss();
        }
        if (mQueueDummyFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(mQueueDummyFragment)
                    .commitAllowingStateLoss();
        }
        if (mTutorialFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(mTutorialFragment)
                    .commitAllowingStateLoss();
            mTutorialFragment = null;
        }
    }

    /**
     * Unlocks both drawers and swaps in a fresh speaker fragment, dropping the tutorial content;
     * the drawer listener reads the mSpeakerFragment field, so it uses the new instance.
     */
    public void removeSpeakerTutorial() {
        mSpeakerTutorial = false;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        showSpeakerFragment();
    }

    /**
     * The firmware update dialogs are all delegated to the speaker fragment.
     */
    public void showReturnUpdatingDialog(String title, int msgArg) {
        mSpeakerFragment.showReturnUpdatingDialog(title, msgArg);
    }
    public void showUpdateTutorialDialog(String title, int msgArg) {
        mSpeakerFragment.showUpdateTutorialDialog(title, msgArg);
    }
    public void showUpdateCheckDialog(String title, int msgArg) {
        mSpeakerFragment.showUpdateCheckDialog(title, msgArg);
    }
    public void showUpdateFailDialog(String title, int msgArg) {
        mSpeakerFragment.showUpdateFailDialog(title, msgArg);
    }

    public void showUpdateStartSetDeviceDialog(Player player, int msgArg) {
        mSpeakerFragment.showUpdateStartSetDeviceDialog(player, msgArg);
    }

    public void showUpdatingDialog(Player player, int msgArg) {
        mSpeakerFragment.showUpdatingDialog(player, msgArg);
    }

    public void showUpdateStartDialog(Player player) {
        mSpeakerFragment.showUpdateStartDialog(player);
    }

    /**
     * Closing the speaker drawer is the only reaction to a selection, and the method returns
     * false.
     */
    @Override
    public boolean onSpeakerSelected() {
        closeSpeaker();
        return false;
    }

    /**
     * At most one wait dialog is tracked: any previous one is dismissed before a new one is shown.
     * A null title picks the factory without a title; both pass the same 60_000 value.
     */
    private void showWaitDialog(String title) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }

        if (title == null) {
            mWaitDialog = WaitDialogFragment.newInstance(false, 60_000, null);
        } else {
            mWaitDialog = WaitDialogFragment.newInstance(false, 60_000, null, title, true);
        }
        mWaitDialog.show(getFragmentManager(), WAIT_DIALOG);
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field lets the next show start fresh.
     */
    private void dismissWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * Rebuilds the speaker fragment under its class name tag, wiring this activity as its
     * selection listener again.
     */
    private void showSpeakerFragment() {
        mSpeakerFragment = SpeakerFragment.newInstance();
        mSpeakerFragment.setOnSpeakerSelectListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.speaker_container,
                mSpeakerFragment, SpeakerFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Volume keys are dropped silently when no playing fragment is attached.
     */
    private void dispatchVolumeUpPlayingFragment() {
        PlayingFragment fragment =
                (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
        if (fragment != null) {
            fragment.volumeUp();
        }
    }

    private void dispatchVolumeDownPlayingFragment() {
        PlayingFragment fragment =
                (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
        if (fragment != null) {
            fragment.volumeDown();
        }
    }

    /**
     * Routes hardware media buttons to RemoteControlReceiver through AudioManager; registered on
     * every resume and unregistered only in onDestroy.
     */
    private void registerAvrcp() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), RemoteControlReceiver.class.getName()));
    }

    private void unregisterAvrcp() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), RemoteControlReceiver.class.getName()));
    }

    /**
     * Consumes a MAC stored in Defines: the value is cleared before NfcTouchActivity starts, so
     * each stored value launches the connection only once.
     */
    private void startSmartAppConnect() {
        String smartAppMac = Defines.getSmartAppMac();
        if (smartAppMac != null) {
            Intent intent = new Intent(MainActivity.this, NfcTouchActivity.class);
            intent.putExtra("AppMac", smartAppMac);
            Defines.setSmartAppMac(null);
            startActivity(intent);
        }
    }

    /**
     * ドラッグソートモード判定
     */
    private boolean isDragSortMode() {
        // Drag sort mode can only be on when the fragment in the browse main container carries the
        // SelectSongContentFragment tag; any other or missing fragment gives false.
        boolean isDragSortMode = false;
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.browse_main_container);
        if (fragment != null
                && fragment.getTag() != null
                && fragment.getTag().equals("SelectSongContentFragment")) {
            isDragSortMode = ((SelectSongContentFragment) fragment).isDragSortMode();
        }
        return isDragSortMode;
    }

    /**
     * getButtonSize returns this array itself, so callers see later setButtonSize updates.
     */
    private final int mButtonSize[] = {0, 0};
    public void setButtonSize(int sizeA, int sizeB) {
        mButtonSize[0] = sizeA;
        mButtonSize[1] = sizeB;
    }

    public int[] getButtonSize() {
        return mButtonSize;
    }

    /**
     * キーボードを隠す
     */
    private void hideSoftwareKeyboard() {
        // Needs a focused view for its window token; with no focus nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private final IntentFilter mPermissionRequest = new IntentFilter(ACTION_REQUEST_PERMISSION);
    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // READ_EXTERNAL_STORAGE exists from Jelly Bean on, so older versions send no request
            // and therefore get no answer broadcast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array, as when the request is interrupted, sends no broadcast; otherwise
        // only the first result decides between the granted and denied actions.
        if (requestCode == PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0) {
                Intent intent = new Intent();
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {	// 許可
                    intent.setAction(ACTION_PERMISSION_GRANTED);
                }
                else {	// 拒否
                    intent.setAction(ACTION_PERMISSION_DENIED);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
