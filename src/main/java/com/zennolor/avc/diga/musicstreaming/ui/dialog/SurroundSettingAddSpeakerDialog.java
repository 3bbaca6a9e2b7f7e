/*
 * Runs a five-page dialog that adds rear speakers to a parent speaker. The parent MCU ID and the
 * current page are kept in the arguments Bundle, which page navigation and the device listeners
 * all share. On PAGE2 and PAGE4 it sends GET_FUNCTION to every other player and puts speakers that
 * report SURR into scanning mode. A wireless-speaker notification then names the child, and five
 * seconds later child and parent get start-pairing commands under a 30 second timeout. A parent
 * pairing status of 1 advances the page, and PAGE5 switches on surround mode and reads it back.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.CancelWirelessScanningModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetSurroundSettingCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSurroundModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetWirelessScanningModeCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.StartWirelessPairingCommand;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 5.1ch Surround Settingメインダイアログ
 */
public class SurroundSettingAddSpeakerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * パラリングタイムアウト(msec)
     */
    private static final int PARING_TIMEOUT = 30 * 1000;

    /**
     * ペアリングタイムアウト用タイマー
     */
    private Timer mPairingTimer = null;

    /**
     * ペアリング開始待ち用タイマー
     */
    private Timer mStartPairingTimer = null;

    /**
     * arguments に使用するキー
     */
    private static final String KEY_PARENT_ID = "ParentId";
    /**
     * Holds the MCU ID of the speaker picked for pairing. It stays null until the start-pairing
     * timer task writes it, and PAGE2 and PAGE4 reset it to null.
     */
    private static final String KEY_CHILD_ID = "ChildId";
    /**
     * Holds the current SurroundTutorialData. nextPage and prevPage rewrite it, and the
     * GET_FUNCTION listeners read it to choose which scanning mode to send.
     */
    private static final String KEY_CURRENT_PAGE = "CurrentPage";

    /**
     * Every page view is added to this container. Earlier pages stay as children and are only
     * hidden, which is why the animation end handler reaches for the second-to-last child.
     */
    private FrameLayout mTutorialMain;
    private TextView mTitleText;
    /**
     * Assigned in onCreateDialog only when the start page has an entry in progressLine. updatePage
     * writes to it for every page number below that array's length.
     */
    private ImageView mProgressLine;

    /**
     * プログレスバー画像リソース
     */
    private static final int[] progressLine = {
            R.drawable.pms_m019_05_015_progress0107_h,
            R.drawable.pms_m019_06_001_002_progress0207_h,
            R.drawable.pms_m019_07_001_progress0307_h,
            R.drawable.pms_m019_04_001_002_progress0507_h,
            R.drawable.pms_m019_09_001_progress0707_h
    };

    /**
     * 使って良いSurroundSpeaker一覧
     */
    private ArrayList<String> mUseSurroundSpeakerList;
    /**
     * GET_FUNCTIONコマンドを送信したMCU一覧
     */
    private ArrayList<String> mGetFunctionList;

    /**
     * MCU通知リスナー
     */
    private McuWrapperNotifyListener mMcuNotifyListener;

    /**
     * Each constant pairs a page layout with its title string. The ordinal serves as the page
     * number and as the index into progressLine, so the five constants line up with the five
     * progress images.
     */
    private enum SurroundTutorialData {
        PAGE1(R.layout.dialog_surround_tutorial_1, R.string.adding_rear_speakers),
        PAGE2(R.layout.dialog_surround_tutorial_2, R.string.add_left_speaker),
        PAGE3(R.layout.dialog_surround_tutorial_3, R.string.added_left_speaker),
        PAGE4(R.layout.dialog_surround_tutorial_4, R.string.add_right_speaker),
        PAGE5(R.layout.dialog_surround_tutorial_5, R.string.added_right_speaker);

        public int mPageNo;
        public int mLayoutId;
        public int mTitleId;

        SurroundTutorialData(int layoutId, int titleId) {
            mLayoutId = layoutId;
            mTitleId = titleId;
            // Ordinal order is declaration order, giving PAGE1 = 0 through PAGE5 = 4.
            mPageNo = ordinal();
        }

        /**
         * 次のPageを取得
         *
         * @return 次のページ
         */
        public SurroundTutorialData nextPage() {
            final int next = mPageNo + 1;
            // On PAGE5, next is 5 and values().length is 5, so the last page has no successor and
            // null is returned.
            if (next >= SurroundTutorialData.values().length) {
                return null;
            }

            return SurroundTutorialData.values()[next];
        }

        /**
         * 前のページを取得
         *
         * @return 前のページ
         */
        public SurroundTutorialData prevPage() {
            final int prev = mPageNo - 1;
            // On PAGE1, prev is -1, so the first page has no predecessor and null is returned.
            if (prev < 0) {
                return null;
            }

            return SurroundTutorialData.values()[prev];
        }
    }

    /**
     * SurroundSettingAddSpeakerDialog生成
     *
     * @param fragment 親Fragment(呼び出し元)
     * @param mcuId    Speaker#1のMCUID
     * @return SurroundSettingAddSpeakerDialogを返す
     */
    public static SurroundSettingAddSpeakerDialog newInstance(Fragment fragment, String mcuId) {
        // Every dialog starts on PAGE1. The page is stored in the arguments, and onCreateDialog
        // reads it back from there.
        SurroundTutorialData startPage = SurroundTutorialData.PAGE1;

        SurroundSettingAddSpeakerDialog dialog = new SurroundSettingAddSpeakerDialog();
        // Back presses and outside touches do not close the dialog. In this class only onClick
        // calls dismiss, for the cancel and OK buttons, and the cancel path first releases
        // scanning mode.
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(SurroundSettingAddSpeakerDialog.KEY_PARENT_ID, mcuId);
        args.putSerializable(SurroundSettingAddSpeakerDialog.KEY_CURRENT_PAGE, startPage);
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, 0);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Registered here and removed in onDismiss. The notify listener delivers the
        // wireless-speaker and pairing-status events that drive the pairing steps.
        mMcuNotifyListener = new McuWrapperNotifyListener();
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mMcuNotifyListener);
        AllPlayMcuDeviceManager.getInstance().addListener(mMcuPlayerManagerListener);

        // Created fresh for each dialog. onPageChanged and the command listeners return early once
        // onDismiss has set these back to null.
        mUseSurroundSpeakerList = new ArrayList<String>();
        mGetFunctionList = new ArrayList<String>();

        // Falls back to PAGE1 when there are no arguments; otherwise the stored page is used.
        SurroundTutorialData startPage = SurroundTutorialData.PAGE1;
        if (args != null) {
            startPage = (SurroundTutorialData) args.getSerializable(KEY_CURRENT_PAGE);
        }

        ViewGroup contents = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_surround_tutorial_main, null);

        final int currentPageNo = startPage.mPageNo;
        // For PAGE1, currentPageNo is 0 and progressLine has five entries, so the image view is
        // looked up and given the first progress image.
        if (currentPageNo < progressLine.length) {
            mProgressLine = (ImageView) contents.findViewById(R.id.progress_line);
            mProgressLine.setImageResource(progressLine[startPage.mPageNo]);
        }
        mTutorialMain = (FrameLayout) contents.findViewById(R.id.surround_tutorial_main);
        mTitleText = (TextView) contents.findViewById(R.id.title);

        // The first page is shown without the slide animation, so its title is set at once. This
        // call also runs onPageChanged for that page.
        updatePage(startPage, false);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contents);

        // Phones fill the screen. Tablets fill it in portrait, but in landscape they keep full
        // height and take only the width the content needs.
        if (UiUtils.isTablet(contents.getContext())) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases both registrations made in onCreateDialog and cancels any pending timers, so
        // their tasks cannot fire after the dialog is gone.
        super.onDismiss(dialog);
        if (mMcuNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mMcuNotifyListener);
            mMcuNotifyListener = null;
        }
        AllPlayMcuDeviceManager.getInstance().removeListener(mMcuPlayerManagerListener);

        if (mPairingTimer != null) {
            mPairingTimer.cancel();
            mPairingTimer = null;
        }

        if (mStartPairingTimer != null) {
            mStartPairingTimer.cancel();
            mStartPairingTimer = null;
        }

        // onPageChanged, the GET_FUNCTION listener, the scanning-mode listener and the
        // wireless-speaker handler check these lists for null before acting.
        if (mGetFunctionList != null) {
            mGetFunctionList.clear();
            mGetFunctionList = null;
        }

        if (mUseSurroundSpeakerList != null) {
            mUseSurroundSpeakerList.clear();
            mUseSurroundSpeakerList = null;
        }
    }

    /**
     * Pageを更新する
     *
     * @param data        Pageのデータ
     * @param useslideani スライドアニメーションを使用するか否か
     */
    private void updatePage(final SurroundTutorialData data, boolean useslideani) {
        // Each page is a newly inflated view added on top of the previous ones; earlier views are
        // never removed.
        View viewPage = getActivity().getLayoutInflater().inflate(data.mLayoutId, null);
        mTutorialMain.addView(viewPage);
        if (useslideani) {
            // Slides the new page in from one parent width to the right over 500 ms. setFillAfter
            // keeps it at its end position.
            TranslateAnimation mAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            mAnimation.setDuration(500);
            mAnimation.setFillAfter(true);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The new page is the last child, so index count - 2 is the page shown before.
                    // It is hidden only after the slide ends, so it stays visible underneath
                    // during the animation, and the title switches at the same moment.
                    mTutorialMain.getChildAt(mTutorialMain.getChildCount() - 2).setVisibility(View.INVISIBLE);
                    mTitleText.setText(data.mTitleId);
                }
            });
            viewPage.startAnimation(mAnimation);
        } else {
            mTitleText.setText(data.mTitleId);
        }

        // A page layout may have any of the next, cancel and OK buttons; only those present are
        // wired to onClick.
        View next_button = viewPage.findViewById(R.id.surround_next_button);
        if (next_button != null) {
            next_button.setOnClickListener(this);
        }

        View cancel_button = viewPage.findViewById(R.id.surround_cancel_button);
        if (cancel_button != null) {
            cancel_button.setOnClickListener(this);
        }

        View ok_button = viewPage.findViewById(R.id.surround_ok_button);
        if (ok_button != null) {
            ok_button.setOnClickListener(this);
        }

        // There are five pages and five progress images, so this check passes for every page.
        final int currentPageNo = data.mPageNo;
        if (currentPageNo < progressLine.length) {
            mProgressLine.setImageResource(progressLine[data.mPageNo]);
        }

        // Device commands for the page are sent only after its view is in place.
        onPageChanged(data);
    }

    /**
     * ページが変更されたときに呼ばれる
     *
     * @param data 次のページ情報が格納されたTutorialData
     */
    private void onPageChanged(SurroundTutorialData data) {
        // Returns without action when detached from the activity or after onDismiss has nulled the
        // lists.
        if (getActivity() == null) {
            return;
        }

        if (mUseSurroundSpeakerList == null) {
            return;
        }

        if (mGetFunctionList == null) {
            return;
        }

        // PAGE1 and PAGE3 send nothing. PAGE2 and PAGE4 start the speaker search, and PAGE5
        // switches the parent to surround mode.
        switch (data) {
            case PAGE1:
                break;
            case PAGE2:
            case PAGE4:
                // 今つながっているSpeakerに対して、全てGET_FUNCTIONを実行する。
                // 結果を受けたリスナで、SURRを持つSpeakerのスキャンモードを設定する。
                PlayerManager playerManager = null;
                // getInstance can fail with UnsatisfiedLinkError. That case, a null manager and a
                // null player list all send the user one page back through prevPage.
                try {
                    playerManager = PlayerManager.getInstance(getActivity());
                } catch (UnsatisfiedLinkError e) {
                    // ネイティブライブラリが読み込めない場合は前のページへ戻す
                }
                if (playerManager == null) {
                    prevPage();
                    break;
                }
                List<Player> allPlayers = playerManager.getAllPlayers();
                if (allPlayers == null) {
                    prevPage();
                    break;
                }

                // appendのID指定用に残っているかもしれないので、nullにする
                getArguments().putString(KEY_CHILD_ID, null);

                // うっかり残っていたら大変なので、全クリア
                mUseSurroundSpeakerList.clear();
                // Clearing the send list means the GET_FUNCTION listener ignores late replies from
                // an earlier round, because it checks membership in mGetFunctionList.
                mGetFunctionList.clear();

                String parentId = getArguments().getString(KEY_PARENT_ID);

                // 親以外の全てのSpeakerにGET_FUNCTIONを発行し、結果を待つ
                for (Player player : allPlayers) {
                    final Player targetPlayer = player;
                    // The parent is compared case-insensitively and skipped, so it never receives
                    // GET_FUNCTION. Every other player is queried and its ID recorded for matching
                    // the reply.
                    if (targetPlayer.getID().equalsIgnoreCase(parentId)) {
                        continue;
                    }

                    McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(targetPlayer.getID(), mOnGetFunctionStateListener));
                    mGetFunctionList.add(targetPlayer.getID());
                }
                break;
            case PAGE5:
                // 親Speakerをsurroundモードに設定し、完了したらsurroundの状態を確認する
                String parent = getArguments().getString(KEY_PARENT_ID);
                // Sent to the parent with argument 1. The reply goes to
                // mOnSetSurroundModeListener, and the success event below is logged right after
                // sending, before any reply arrives.
                McuWrapperManager.getInstance().sendCommand(new SetSurroundModeCommand(parent, mOnSetSurroundModeListener,
                        1));

                AnalyticsManager.getInstance(getActivity()).allplay("5.1ch Surround Setting(SUCCESS)", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss in this class goes through dismissAllowingStateLoss, so closing does not
        // throw when the activity state has already been saved.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surround_next_button:
                nextPage();
                break;
            case R.id.surround_cancel_button:
                if (mUseSurroundSpeakerList == null) {
                    dismiss();
                    break;
                }

                // Every speaker that entered scanning mode is told to leave it before closing. The
                // cancel commands are sent with no listener.
                for (String mcuId : mUseSurroundSpeakerList) {
                    McuWrapperManager.getInstance().sendCommand(new CancelWirelessScanningModeCommand(mcuId, null));
                }
                AnalyticsManager.getInstance(getActivity()).allplay("5.1ch Surround Setting(Cancel)", "");
                dismiss();
                break;
            case R.id.surround_ok_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 次のページへ移動する
     */
    private void nextPage() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When already on the UI thread, runOnUiThread runs the block immediately, so a button
        // press changes the page synchronously. Calls from device callbacks on other threads are
        // posted instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = getArguments();
                if (args == null) {
                    return;
                }

                SurroundTutorialData data = (SurroundTutorialData) args.getSerializable(KEY_CURRENT_PAGE);

                // The stored page advances before the view is updated, so a step back from
                // onPageChanged reads the new page. nextPage() returns the same constant both times.
                args.putSerializable(KEY_CURRENT_PAGE, data.nextPage());

                // Example: from PAGE3 the PAGE4 view slides in, and onPageChanged starts a fresh
                // GET_FUNCTION round.
                updatePage(data.nextPage(), true);
            }
        });
    }

    /**
     * 前のページへ移動する
     */
    private void prevPage() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = getArguments();
                if (args == null) {
                    return;
                }

                SurroundTutorialData data = (SurroundTutorialData) args.getSerializable(KEY_CURRENT_PAGE);

                // Reached from onPageChanged when players cannot be listed. nextPage has already
                // stored the new page, so PAGE2 falls back to PAGE1 and PAGE4 falls back to PAGE3.
                updatePage(data.prevPage(), true);

                // The stored page moves back only after the view is updated.
                args.putSerializable(KEY_CURRENT_PAGE, data.prevPage());
            }
        });
    }

    /**
     * Parringの失敗を通知し、エラーを表示する
     *
     * @param mcuId パリングしようとしたスピーカ
     */
    private void failParring(String mcuId) {
        // The mcuId argument is not read; callers pass the failing speaker or null.
        if (getActivity() == null) {
            return;
        }

        // Stops the 30 second timeout, so the timer task cannot show this error dialog a second
        // time.
        if (mPairingTimer != null) {
            mPairingTimer.cancel();
            mPairingTimer = null;
        }

        // Shows an error dialog with this fragment as its target; this dialog itself is not
        // dismissed here.
        OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(this, getString(R.string.cannot_add_rear), false);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * surroundモードの設定失敗を通知し、エラーを表示する
     */
    private void failSurroundMode() {
        if (getActivity() == null) {
            return;
        }

        if (mPairingTimer != null) {
            mPairingTimer.cancel();
            mPairingTimer = null;
        }

        // Same display as failParring but with the cannot_set_rear message. It is reached when the
        // parent reads back with surround mode off after PAGE5.
        OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(this, getString(R.string.cannot_set_rear), false);
        fragment.show(getFragmentManager(), null);
    }

    //
    // GetFunction でSpeakerを追加できか調べた後の処理
    //
    private Command.CommandListener<GetFunctionStatus> mOnGetFunctionStateListener = new Command.CommandListener<GetFunctionStatus>() {
        @Override
        public void onCommandListener(String mcuId, McuControlError errorStatus, GetFunctionStatus functionStatus) {
            // Drops late replies after onDismiss, replies for IDs not queried in the current
            // round, and failed commands.
            if (mGetFunctionList == null) {
                return;
            }

            // 送信リストに登録されていなかった
            if (!mGetFunctionList.contains(mcuId)) {
                return;
            }

            if (!errorStatus.equals(McuControlError.NONE)) {
                return;
            }

            // The page is read when the reply arrives, not when the command was sent, so a reply
            // that comes after the page moved on uses the newer page.
            SurroundTutorialData page = (SurroundTutorialData) getArguments().getSerializable(KEY_CURRENT_PAGE);
            if (page == null) {
                return;
            }

            // surround に追加できるかどうかを表す SURR を持っているかを調べること
            if (!functionStatus.isFunctionSurroundSurr()) {
                // Speakers without the SURR function are left alone and never enter scanning mode.
                return;
            }

            // 現在のページに応じて、このSpeakerのスキャンモードを設定する
            if (page.equals(SurroundTutorialData.PAGE2)) {
                // PAGE2 sends scanning mode 0 and PAGE4 sends 1; any other page sends nothing.
                McuWrapperManager.getInstance().sendCommand(new SetWirelessScanningModeCommand(mcuId, mOnSetWirelessScanningModeListener, 0));
            } else if (page.equals(SurroundTutorialData.PAGE4)) {
                McuWrapperManager.getInstance().sendCommand(new SetWirelessScanningModeCommand(mcuId, mOnSetWirelessScanningModeListener, 1));
            }
        }
    };

    //
    // スキャンモードの設定が完了した後の処理
    //
    private Command.CommandListener<Integer> mOnSetWirelessScanningModeListener = new Command.CommandListener<Integer>() {
        @Override
        public void onCommandListener(String mcuId, McuControlError errorStatus, Integer integer) {
            // A failed scanning-mode command leaves the speaker out of the candidate list.
            if (!errorStatus.equals(McuControlError.NONE)) {
                return;
            }

            if (mUseSurroundSpeakerList == null) {
                return;
            }

            // If no child has been chosen yet, the speaker joins the candidates that cancel and
            // the wireless-speaker handler later release. If a child has been chosen, this late
            // speaker is taken out of scanning mode at once.
            String child = getArguments().getString(KEY_CHILD_ID);
            if (child == null) {
                // まだPairingすべき Speakerが決まってないので、一旦全てに追加
                mUseSurroundSpeakerList.add(mcuId);
            } else {
                // Pairingすべき Speakerが決まっているので、スキャンモードを解除する
                McuWrapperManager.getInstance().sendCommand(new CancelWirelessScanningModeCommand(mcuId, null));
            }
        }
    };

    /**
     * Receives device notifications while registered. Only the wireless-speaker and pairing-status
     * events are handled; the other methods are empty.
     */
    private class McuWrapperNotifyListener implements IMcuWrapperNotifyListener {
        @Override
        public void onSetWirelessSpeaker(String mcuId, int speakerType) {
            Bundle args = SurroundSettingAddSpeakerDialog.this.getArguments();

            // A speakerType of 1 shows the pairing error and returns before pairing is scheduled
            // or any candidate is released.
            if (speakerType == 1) {
                failParring(mcuId);
                return;
            }

            if (args == null || args.getString(KEY_PARENT_ID) == null) {
                // With no parent to pair with, mcuId is set to null after the error is shown, so
                // the loop below releases every candidate rather than sparing one.
                failParring(mcuId);
                // 子分が決まらないので、全てのスキャンモードを解除する
                mcuId = null;
            } else {
                // 5秒待ってからペアリングを開始する
                final String childPlayer = mcuId;
                // This is a separate Timer from mPairingTimer, so the 30 second timeout handling does
                // not touch it. Its task runs on the timer's own thread, not the UI thread.
                Timer timer = new Timer();
                // Kept in a field so onDismiss can cancel it before the five seconds pass.
                mStartPairingTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Once the child is recorded, the scanning-mode listener cancels scanning
                        // on any speaker whose reply arrives later.
                        SurroundSettingAddSpeakerDialog.this.getArguments().putString(KEY_CHILD_ID, childPlayer);

                        // 子分のMCUにペアリング準備させる
                        McuWrapperManager.getInstance().sendCommand(new StartWirelessPairingCommand(childPlayer, mOnStartWirelessPairingListener));

                        // 親分のMCUにペアリング準備させる
                        String parent = SurroundSettingAddSpeakerDialog.this.getArguments().getString(KEY_PARENT_ID);
                        // Both start-pairing replies go to the same listener, so each successful
                        // reply restarts the 30 second timeout.
                        McuWrapperManager.getInstance().sendCommand(new StartWirelessPairingCommand(parent, mOnStartWirelessPairingListener));
                    }
                }, 5 * 1000);
            }

            // Example: with candidates A, B and C and the notification naming B, A and C get
            // cancel commands and B stays in scanning mode. The comparison ignores case.
            if (mUseSurroundSpeakerList == null) {
                return;
            }
            // 子分のMCU以外はスキャンモードを解除する
            for (String other : mUseSurroundSpeakerList) {
                if (!other.equalsIgnoreCase(mcuId)) {
                    McuWrapperManager.getInstance().sendCommand(new CancelWirelessScanningModeCommand(other, null));
                }
            }
        }

        @Override
        public void onPairingStatus(String masterId, int status) {
            // Only reports from the parent count. Reports with another master ID are ignored, as
            // is any report when there are no arguments or no parent.
            if (SurroundSettingAddSpeakerDialog.this.getArguments() == null) {
                return;
            }
            String parent = SurroundSettingAddSpeakerDialog.this.getArguments().getString(KEY_PARENT_ID);
            if (parent == null) {
                return;
            }
            if (!parent.equalsIgnoreCase(masterId)) {
                return;
            }

            // Status 1 cancels the timeout and moves one page on, for example from PAGE4 to PAGE5,
            // where surround mode is switched on. Any other status shows the pairing error.
            if (status == 1) {
                // ペアリング成功
                if (mPairingTimer != null) {
                    mPairingTimer.cancel();
                    mPairingTimer = null;
                }
                // ペアリング完了
                nextPage();
            } else {
                failParring(masterId);
            }
        }

        @Override
        public void onNotifyKeyPressed(String mcuId, int keyCode, int isLongPressed) {
        }

        @Override
        public void onLrModeChanged(String mcuId, McuControlInterface.SpeakerChannelMode mode) {
        }

        @Override
        public void onNotifyTocInfoChange(String mcuId, int current, int all) {
        }

        @Override
        public void onNotifyLatestStatus(String mcuId, LatestStatus latestStatus) {
        }

        @Override
        public void onNotifySoundStatus(String mcuId, SoundStatus soundStatus) {
        }

        @Override
        public void onNotifySurroundSetting(String mcuId, SurroundSettingStatus settingStatus) {
        }

        @Override
        public void onNotifyIndividualAlarm(String mcuId, AlarmInfoItem latestAlarm) {
        }
    }

    /**
     * Handles the start-pairing replies from both child and parent; a failed reply shows the
     * pairing error.
     */
    private Command.CommandListener<Integer> mOnStartWirelessPairingListener = new Command.CommandListener<Integer>() {
        @Override
        public void onCommandListener(String mcuId, McuControlError errorStatus, Integer command) {
            if (!errorStatus.equals(McuControlError.NONE)) {
                failParring(mcuId);
                return;
            }

            // An earlier timeout is cancelled before a new one starts, so the field holds the only
            // live one. If no pairing status arrives within PARING_TIMEOUT (30 000 ms), the task
            // shows the pairing error.
            if (mPairingTimer != null) {
                mPairingTimer.cancel();
            }
            mPairingTimer = new Timer();
            mPairingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    failParring(null);
                }
            }, PARING_TIMEOUT);
        }
    };

    /**
     * An error from the surround-mode command reuses the pairing error display. Success is
     * confirmed by reading the surround setting back from the same speaker.
     */
    private Command.CommandListener<Integer> mOnSetSurroundModeListener = new Command.CommandListener<Integer>() {
        @Override
        public void onCommandListener(String mcuId, McuControlError errorStatus, Integer integer) {
            if (!errorStatus.equals(McuControlError.NONE)) {
                failParring(null);
                return;
            }

            // surroundモードが有効になったかを確認する
            McuWrapperManager.getInstance().sendCommand(new GetSurroundSettingCommand(mcuId, mOnGetSurroundSettingListener));
        }
    };

    private Command.CommandListener<SurroundSettingStatus> mOnGetSurroundSettingListener = new Command.CommandListener<SurroundSettingStatus>() {
        @Override
        public void onCommandListener(String mcuId, McuControlError errorStatus, SurroundSettingStatus surroundSettingStatus) {
            // Ignores replies when no parent is stored, or when the reply comes from a different
            // speaker, compared case-insensitively.
            if (getArguments().getString(KEY_PARENT_ID) == null) {
                return;
            }

            String parentId = getArguments().getString(KEY_PARENT_ID);
            if (parentId != null && !parentId.equalsIgnoreCase(mcuId)) {
                return;
            }

            // Only an off result produces output; when surround mode reads as on, nothing more
            // happens.
            if (!GetSurroundSettingCommand.SurroundMode.isOn(surroundSettingStatus.getSurroundMode())) {
                failSurroundMode();
                return;
            }
        }
    };

    /**
     * Only onGetFunctionFinished reacts; the other device-list events are ignored.
     */
    private AllPlayMcuDeviceManager.McuPlayerManagerListener mMcuPlayerManagerListener = new AllPlayMcuDeviceManager.McuPlayerManagerListener() {
        @Override
        public void onAllPlayListChanged() {

        }

        @Override
        public void onFunctionListChanged() {

        }

        @Override
        public void onPlayerLost(String udn, boolean hasNext) {

        }

        @Override
        public void onMcuDeviceListChanged() {

        }

        @Override
        public void onGetFunctionFinished(String udn, GetFunctionStatus status) {
            // Follows the same steps as mOnGetFunctionStateListener but does not check
            // mGetFunctionList. It therefore acts on results for IDs this dialog did not query,
            // whenever the page is PAGE2 or PAGE4.
            if (udn == null) {
                return;
            }

            SurroundTutorialData page = (SurroundTutorialData) getArguments().getSerializable(KEY_CURRENT_PAGE);
            if (page == null) {
                return;
            }

            // surround に追加できるかどうかを表す SURR を持っているかを調べること
            if (!status.isFunctionSurroundSurr()) {
                return;
            }

            // 現在のページに応じて、このSpeakerのスキャンモードを設定する
            if (page.equals(SurroundTutorialData.PAGE2)) {
                McuWrapperManager.getInstance().sendCommand(new SetWirelessScanningModeCommand(udn, mOnSetWirelessScanningModeListener, 0));
            } else if (page.equals(SurroundTutorialData.PAGE4)) {
                McuWrapperManager.getInstance().sendCommand(new SetWirelessScanningModeCommand(udn, mOnSetWirelessScanningModeListener, 1));
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Logs the start event each time the fragment starts, not only when the dialog is first
        // created.
        AnalyticsManager.getInstance(getActivity()).allplay("5.1ch Surround Setting(Start)", "");
    }
}
