/*
 * Shows a progress dialog that makes its content view visible either at once or after one second,
 * with an optional message, and dismisses itself after a timeout. Cancel and timeout are reported
 * by fragment tag to the target fragment, or to the activity when there is no target, if it
 * implements OnWaitDialogListener. The arguments hold the timeout and the first show time, so a
 * recreated dialog waits only for what remains of the timeout. dismiss keeps the content on screen
 * for at least 500 ms after it became visible, and onDestroy drops every pending task.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

public class WaitDialogFragment extends DialogFragment {

    private static final String KEY_DELAY = "delay";
    private static final String KEY_STRING = "string";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_START_TIME = "startTime";

    /**
     * Shortest time the content stays visible before a dismiss takes effect.
     */
    private static final long MIN_DIALOG_SHOW_TIME = 500L;

    public interface OnWaitDialogListener extends EventListener {
        void onCancelWaitDialog(String tag);
        void onTimeoutWaitDialog(String tag);
    }

    /**
     * Uses the one-second delayed reveal and no message; the target fragment receives the
     * callbacks if it implements OnWaitDialogListener.
     */
    public static WaitDialogFragment newInstance(boolean isCancelable, long timeout, Fragment targetFragment) {
        WaitDialogFragment dialogFragment = new WaitDialogFragment();
        dialogFragment.setCancelable(isCancelable);
        Bundle args = new Bundle();
        args.putLong(KEY_TIMEOUT, timeout);
        args.putBoolean(KEY_DELAY, true);
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(targetFragment, 0);
        return dialogFragment;
    }

    /**
     * A null string hides the text view; delay chooses between the one-second and the immediate
     * reveal.
     */
    public static WaitDialogFragment newInstance(boolean isCancelable, long timeout, Fragment targetFragment, String string, boolean delay) {
        WaitDialogFragment dialogFragment = newInstance(isCancelable, timeout, targetFragment);
        Bundle args = dialogFragment.getArguments();
        args.putString(KEY_STRING, string);
        args.putBoolean(KEY_DELAY, delay);
        return dialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private Handler mHandler = new Handler();
    private OnWaitDialogListener mListener;
    /**
     * Time the content became visible; stays 0 until the reveal runs.
     */
    private long mVisibleTimeMillis;
    /**
     * Set while a deferred dismiss is pending so that further dismiss calls are ignored.
     */
    private boolean mIsDismissing;

    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // The listener is told first, then the dialog is dismissed under the minimum-show
            // rule.
            if (mListener != null) {
                String tag = getTag();
                if (tag != null) {
                    mListener.onTimeoutWaitDialog(tag);
                }
            }
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        if (mIsDismissing) {
            return;
        }
        // Content visible for under 500 ms delays the dismiss by the remainder, e.g. shown 200 ms
        // ago waits 300 ms; content not yet visible, as during the one-second delay, is dismissed
        // at once.
        if (isVisibleDialog()) {
            long now = System.currentTimeMillis();
            long showTime = now - mVisibleTimeMillis;
            if (showTime < MIN_DIALOG_SHOW_TIME) {
                mIsDismissing = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                        mIsDismissing = false;
                    }
                }, MIN_DIALOG_SHOW_TIME - showTime);
                return;
            }
        }

        dismissAllowingStateLoss();
    }

    private boolean isVisibleDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return false;
        }

        View dialogView = dialog.findViewById(R.id.dialog);
        if (dialogView == null) {
            return false;
        }

        return dialogView.getVisibility() == View.VISIBLE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Resolved on each dialog creation so a recreated fragment uses the current target or
        // activity.
        mListener = null;

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener) targetFragment;
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof OnWaitDialogListener) {
                mListener = (OnWaitDialogListener) activity;
            }
        }

        final View dialogView;
        Dialog dialog = new Dialog(getActivity(), R.style.custom_progress_dialog);
        dialog.setContentView(R.layout.custom_progress_dialog);

        Bundle args = getArguments();

        long timeout = args.getLong(KEY_TIMEOUT);
        long startTimeMillis = args.getLong(KEY_START_TIME, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // A stored start time means the dialog is being recreated; e.g. a 10000 ms timeout with
        // 3000 ms elapsed schedules the timeout task in 7000 ms.
        if (startTimeMillis != 0L) {
            // 1回Dialogが表示されている
            timeout = timeout - (currentTimeMillis - startTimeMillis);
        } else {
            args.putLong(KEY_START_TIME, currentTimeMillis);
        }

        setTimeout(timeout);

        dialogView = dialog.findViewById(R.id.dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.text);
        setUpTextView(textView);

        if (args.getBoolean(KEY_DELAY)) {
            visibleAfterOneSecond(dialogView);
        } else {
            visibleRightNow(dialogView);
        }

        return dialog;
    }

    private void setUpTextView(TextView textView) {
        String string = getArguments().getString(KEY_STRING);
        if (string == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
    }

    /**
     * During this wait the content is not visible, so a dismiss in that second takes effect
     * immediately.
     */
    private void visibleAfterOneSecond(final View dialog) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setVisibility(View.VISIBLE);
                mVisibleTimeMillis = System.currentTimeMillis();
            }
        }, 1000L);
    }

    private void visibleRightNow(final View dialog) {
        dialog.setVisibility(View.VISIBLE);
        mVisibleTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes the timeout task and the pending show and dismiss tasks, so none runs after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setTimeout(long timeout) {
        mHandler.postDelayed(mTimeoutTask, timeout);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            String tag = getTag();
            if (tag != null) {
                mListener.onCancelWaitDialog(tag);
            }
        }
    }

    /**
     * Restarts the full timeout from now by replacing the pending timeout task; clearing the start
     * time means a later recreation records a new start and waits the full timeout again.
     */
    public void timeoutUpdate() {
        // タイムアウト延長
        final Bundle args = getArguments();
        args.putLong(KEY_START_TIME, 0L);
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutTask);
        }
        // 新タイムアウト
        setTimeout(args.getLong(KEY_TIMEOUT));
    }
}
