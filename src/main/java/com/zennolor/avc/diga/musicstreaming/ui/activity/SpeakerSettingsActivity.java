/*
 * Hosts the speaker settings screens as fragments stacked in R.id.SettingsActivityFragment and
 * turns the fragments' listener callbacks into new fragments. onCreate picks the root: a
 * SpeakerSettingMenuFragment for the speaker named by the PLAYERID extra, or else a
 * SpeakerSettingFragment kept in mSpeakerSettingFragment so the show...Dialog methods can delegate
 * to it. Each callback adds a sub-screen on top without a back stack entry, and back goes through
 * closeFragment, which removes the top fragment or finishes when the root is showing.
 * setSpeakerNum must be called before the prev/next methods, which swap the menu fragment
 * cyclically across speaker indexes.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.AlarmSettingFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.ClockTimerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.ConnectionHintFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingMenuFragment;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.qualcomm.qce.allplay.controllersdk.Player;

/**
 * SpeakerSettingsFragment をホストするクラス
 */
public class SpeakerSettingsActivity extends BaseActivity
        implements SpeakerSettingFragment.OnSpeakerSettingListener, SpeakerSettingMenuFragment.OnSpeakerSettingMenuListener, ClockTimerFragment.OnClockTimerListener, AlarmSettingFragment.OnAlarmSettingListener {

    /** 再生しているスピーカーID */
    private String mPlayId = null;
    /** SpeakerSettingFragment インスタンス */
    private SpeakerSettingFragment mSpeakerSettingFragment;
    /** 登録済みのスピーカーの数 */
    private int mSpeakerNum = 0;

    /**
     * SpeakerSettingsActivity開始
     * 
     * @param activity Instance of Activity
     */
    public static void startActivity(final Activity activity) {
        // Without PLAYERID, onCreate starts from the SpeakerSettingFragment root; the transition
        // pair applies to this launch.
        final Intent intent = new Intent(activity, SpeakerSettingsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.activity_in_left, R.animator.activity_out);
    }

    /**
     * SpeakerSettingsActivity開始
     * 
     * @param activity Instance of Activity
     * @param speakerId スピーカーID
     */
    public static void startActivity(final Activity activity, final String speakerId) {
        final Intent intent = new Intent(activity, SpeakerSettingsActivity.class);
        // With PLAYERID, the menu for this speaker becomes the root, and closeFragment finishes
        // the activity from it.
        intent.putExtra("PLAYERID", speakerId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.activity_in_left, R.animator.activity_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated instances return here before mPlayId and the root fragment are set, and
        // onRestoreInstanceState then finishes them.
        if (savedInstanceState != null) {
            // データの再表示は行わない
            return;
        }

        Intent intent = this.getIntent();
        mPlayId = intent.getStringExtra("PLAYERID");

        if (UiUtils.isTablet(this)) {
            // タブレットの場合はいかなる向きでも受け付ける
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // 縦画面の向きのみをサポート
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_speaker_settings);

        Fragment next;
        String tag;
        // The root uses replace so the container starts with a single fragment; closeFragment
        // recognizes it by its class-name tag.
        if (mPlayId != null) {
            // メニュー画面に遷移して処理開始
            next = SpeakerSettingMenuFragment.newInstance(mPlayId);
            tag = next.getClass().getSimpleName();
            getFragmentManager().beginTransaction()
                    .replace(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
        } else {
            // メニュー画面に遷移して処理開始
            mSpeakerSettingFragment = new SpeakerSettingFragment();
            next = mSpeakerSettingFragment;
            tag = next.getClass().getSimpleName();
            getFragmentManager().beginTransaction()
                    .replace(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            // Checked on finishing so the exit slide replaces the default closing animation; an
            // ordinary pause leaves the animation alone.
            overridePendingTransition(R.animator.activity_in, R.animator.activity_out_left);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finishNoAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never uses the fragment back stack here; closeFragment decides whether to remove a
        // sub-screen or to finish.
        closeFragment();
    }

    /**
     * アニメーションなしでActivityをfinish
     */
    private void finishNoAnimation() {
        finish();
        this.overridePendingTransition(0, 0);
    }

    // implements SpeakerSettingFragmentListener
    @Override
    public void onItemClickClockTimer(final String playerId, final String name) {
        // 時計・タイマー設定画面に遷移
        Fragment next = new ClockTimerFragment();
        String tag = next.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putString("playerId", playerId);
        bundle.putString("playerName", name);
        next.setArguments(bundle);

        // add rather than replace keeps the screen below intact, so the remove in closeFragment
        // reveals it again.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
                .add(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
    }

    /**
     * ヒント、更新画面に遷移
     *
     * @param playerId 再生しているスピーカーID
     * @param name スピーカー名
     * @param modelName 機種画像
     */
    @Override
    public void onItemClickHint(String playerId, String name, int modelName) {

        // ヒント、更新画面に遷移
        Fragment next = new ConnectionHintFragment();
        String tag = next.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putString("playerId", playerId);
        bundle.putString("playerName", name);
        // The int parameter is stored under "modelImage", not under its parameter name.
        bundle.putInt("modelImage", modelName);
        next.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
                .add(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
    }

    /**
     * アラーム設定画面に遷移
     */
    @Override
    public void onClickAlarmSetting(AlarmInfoItem alarmInfoItem) {

        Fragment next = new AlarmSettingFragment();
        String tag = next.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        // The AlarmInfoItem is passed to the fragment as a Serializable argument.
        bundle.putSerializable("alarmInfo", alarmInfoItem);

        next.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
                .add(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
    }

    @Override
    public void onClickSetButton(AlarmInfoItem alarmInfoItem) {

        // Both fragments are looked up by the class-name tags their add calls used; if either is
        // missing, the set request is dropped.
        final ClockTimerFragment clockTimerFragment = (ClockTimerFragment)getFragmentManager().findFragmentByTag(ClockTimerFragment.class.getSimpleName());
        final AlarmSettingFragment alarmSettingFragment = (AlarmSettingFragment)getFragmentManager().findFragmentByTag(AlarmSettingFragment.class.getSimpleName());

        if ((clockTimerFragment != null) && (alarmSettingFragment != null)) {

            // A repeat alarm ends the set flow at once with REPEAT. Otherwise ClockTimerFragment
            // stores the alarm and reports a result through the listener, which forwards it to
            // finishSet.
            if (clockTimerFragment.isRepeatAlarm(alarmInfoItem)) {
                alarmSettingFragment.finishSet(AlarmSettingFragment.SetResult.REPEAT);
            } else {
                ClockTimerFragment.OnSetAlarmInfoListener alarmSettingListener = new ClockTimerFragment.OnSetAlarmInfoListener() {
                    @Override
                    public void onSetAlarmInfo(AlarmSettingFragment.SetResult result) {
                        alarmSettingFragment.finishSet(result);
                    }
                };
                clockTimerFragment.setAlarmInfo(alarmInfoItem, alarmSettingListener);
            }
        }
    }

    /**
     * Close fragment.
     */
    public void closeFragment() {
        // findFragmentById returns the most recently added fragment in the container, which is the
        // visible top screen.
        Fragment f = getFragmentManager().findFragmentById(R.id.SettingsActivityFragment);
        if (f != null) {
            // The activity ends only from a root: a menu root (launched with PLAYERID) or the
            // SpeakerSettingFragment list. A menu added over the list through
            // onSpeakerMenuSettings is removed instead, which returns to the list.
            if ((mPlayId != null && f.getTag().equals(SpeakerSettingMenuFragment.class.getSimpleName()))
                    || f.getTag().equals(SpeakerSettingFragment.class.getSimpleName())) {
                // Setting Menu画面のときに終了
                finish();
            } else {
                // アニメーション付きでメニュー画面に遷移
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
                        .remove(f).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSpeakerMenuSettings(int id) {
        // 設定画面を開いた時のイベント
        Fragment next = SpeakerSettingMenuFragment.newInstance(id);
        String tag = next.getClass().getSimpleName();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
                .add(R.id.SettingsActivityFragment, next, tag).commitAllowingStateLoss();
    }

    /**
     * Set speaker num.
     * 
     * @param num Number of speaker
     */
    public void setSpeakerNum(int num) {
        mSpeakerNum = num;
    }

    /**
     * Change speaker menu display next.
     * 
     * @param mIndexSpeakerSelect Index of speaker selected
     */
    public void changeSpeakerMenuDisplayNext(int mIndexSpeakerSelect) {
        // With one speaker or none, or before setSpeakerNum has been called, nothing changes.
        if (mSpeakerNum > 1) {
            // The current menu is removed first and a menu for the next index is added after it;
            // the two commits run in that order.
            backStack(true);
            mIndexSpeakerSelect++;
            int nowspeakerposition = mIndexSpeakerSelect;
            // Wraps to the first speaker past the end: with 3 speakers, index 2 becomes 3, which
            // is not below 3, so index 0 is shown.
            if (mSpeakerNum <= mIndexSpeakerSelect)
                nowspeakerposition = 0;

            Fragment nextfragment = SpeakerSettingMenuFragment
                    .newInstance(nowspeakerposition);
            String tag = nextfragment.getClass().getSimpleName();
            getFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.SettingsActivityFragment, nextfragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Change speaker menu display prev.
     * 
     * @param mIndexSpeakerSelect Index of speaker selected
     */
    public void changeSpeakerMenuDisplayPrev(int mIndexSpeakerSelect) {
        if (mSpeakerNum > 1) {
            backStack(false);
            mIndexSpeakerSelect--;
            int nowspeakerposition = mIndexSpeakerSelect;
            // Wraps backward: with 3 speakers, index 0 becomes -1 and shows index 2. An index
            // still at or above the count also goes to the last speaker.
            if ((nowspeakerposition < 0)
                    || (mSpeakerNum <= mIndexSpeakerSelect))
                nowspeakerposition = mSpeakerNum - 1;

            Fragment nextfragment = SpeakerSettingMenuFragment
                    .newInstance(nowspeakerposition);
            String tag = nextfragment.getClass().getSimpleName();
            getFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(R.id.SettingsActivityFragment, nextfragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Back stack.
     * 
     * @param next Next
     */
    private void backStack(boolean next) {
        // The transition matches the direction of the swap: OPEN for next and CLOSE for previous.
        int nTrasit = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        if (next == false)
            nTrasit = FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;

        getFragmentManager().beginTransaction()
                .setTransition(nTrasit)
                .remove(getFragmentManager().findFragmentById(R.id.SettingsActivityFragment))
                .commitAllowingStateLoss();
    }

    /**
     * ソフトウェアアップデートNone表示の表示
     * 
     * @param msg 表示メッセージ
     * @param speakerStatus SoftUpStatusItemクラスのStatus
     */
    public void showReturnUpdatingDialog(String msg, int speakerStatus) {
        // Delegates to the list fragment assigned in onCreate, as do the other show methods below.
        mSpeakerSettingFragment.showReturnUpdatingDialog(msg, speakerStatus);
    }

    /**
     * アップデートチュートリアル表示
     * @param msg 表示メッセージ
     * @param status SoftUpStatusItemクラスのStatus
     */
    public void showUpdateTutorialDialog(String msg, int status) {
        mSpeakerSettingFragment.showUpdateTutorialDialog(msg, status);
    }

    /**
     * 更新の受け渡し画面表示
     * @param msg 表示メッセージ
     * @param status SoftUpStatusItemクラスのStatus
     */
    public void showUpdateCheckDialog(String msg, int status) {
        mSpeakerSettingFragment.showUpdateCheckDialog(msg, status);
    }

    /**
     * アップデートERROR表示
     * @param msg 表示メッセージ
     * @param status SoftUpStatusItemクラスのStatus
     */
    public void showUpdateFailDialog(String msg, int status) {
        mSpeakerSettingFragment.showUpdateFailDialog(msg, status);
    }

    /**
     * アップデート開始UI表示
     * @param status SoftUpStatusItemクラスのStatus
     */
    public void showUpdateStartSetDeviceDialog(Player player, int status) {
        mSpeakerSettingFragment.showUpdateStartSetDeviceDialog(player, status);
    }

    /**
     * アップデート進捗表示Ui
     * @param status SoftUpStatusItemクラスのStatus
     */
    public void showUpdatingDialog(Player player, int status) {
        mSpeakerSettingFragment.showUpdatingDialog(player, status);
    }

    /**
     * アップデート開始の挙動
     */
    public void showUpdateStartDialog(Player player){
        mSpeakerSettingFragment.showUpdateStartDialog(player);
    }
}
