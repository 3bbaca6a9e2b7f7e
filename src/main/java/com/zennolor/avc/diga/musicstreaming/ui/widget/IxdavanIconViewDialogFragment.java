/*
 * Shows a dialog whose icon view appears one second after creation and which closes itself after a
 * timeout; once the view is visible, it stays for at least 500 ms before closing. onCreateDialog
 * picks the listener, posts the timeout and the reveal, and installs the touch handler. The
 * listener is the target fragment if one is set, otherwise the activity, and only if it implements
 * the interface. The timeout task notifies the listener and calls dismiss, which may defer the
 * close. All delayed tasks share one Handler, which onDestroy clears.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

/**
 * GracenoteのIconViewを表示するダイアログ
 */
public class IxdavanIconViewDialogFragment extends DialogFragment implements View.OnTouchListener {
    /**
     * Argument key for the requested timeout in ms; the next key holds the time of the first
     * onCreateDialog, kept there so it survives recreation.
     */
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_START_TIME = "startTime";
    /**
     * Minimum time in ms the view stays visible before dismiss actually closes the dialog.
     */
    private static final long MIN_DIALOG_SHOW_TIME = 500;

    private OnIxdavanIconViewDialogListener mListener;
    private Handler mHandler = new Handler();
    /**
     * True while a deferred close is pending, so further dismiss calls are ignored until it runs.
     */
    private boolean mIsDismissing;
    /**
     * Wall-clock time the view became visible; stays 0 until the reveal runs.
     */
    private long mVisibleTimeMillis;
    /**
     * Notifies the listener only when both it and the tag exist, then goes through dismiss so the
     * minimum visible time still applies.
     */
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                String tag = getTag();
                if (tag != null) {
                    mListener.onTimeoutIxdavanIconViewDialog(tag);
                }
            }
            dismiss();
        }
    };

    /**
     * タイムアウト付きで生成.
     *
     * @param timeout      timeout
     * @param targetFragment targetFragment
     * @return IxdavanIconViewDialogFragmentのインスタンス
     */
    public static IxdavanIconViewDialogFragment newInstance(final long timeout, final Fragment targetFragment) {
        // Only the timeout is stored here; the start time is added on first creation. The target
        // fragment is registered with request code 0 and becomes the preferred listener.
        IxdavanIconViewDialogFragment fragment = new IxdavanIconViewDialogFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIMEOUT, timeout);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Commits allowing state loss, so showing after the host has saved its state does not
        // throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Example: if the view was shown at time V and dismiss is called at V+200, the close is
        // posted for 300 ms later. At V+600, or while the view is not yet visible, the dialog
        // closes at once.
        if (mIsDismissing) return;
        if (isVisibleDialog()) {
            long showDialogTime = System.currentTimeMillis() - mVisibleTimeMillis;
            if (showDialogTime < MIN_DIALOG_SHOW_TIME) {
                mIsDismissing = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                        mIsDismissing = false;
                    }
                }, (MIN_DIALOG_SHOW_TIME - showDialogTime));
                return;
            }
        }

        dismissAllowingStateLoss();
    }

    /**
     * False when the dialog or the view is missing, so dismiss then closes without waiting.
     */
    private boolean isVisibleDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) return false;

        View view = dialog.findViewById(R.id.ixdavan_view_dialog);
        if (view == null) return false;

        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Reset on every creation so a recreated dialog binds to its current host. A target
        // fragment that does not implement the interface leaves no listener, with no fallback to
        // the activity.
        mListener = null;
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OnIxdavanIconViewDialogListener) {
                mListener = (OnIxdavanIconViewDialogListener) targetFragment;
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof OnIxdavanIconViewDialogListener) {
                mListener = (OnIxdavanIconViewDialogListener) activity;
            }
        }

        // The start time is stored in the arguments, so a recreated dialog subtracts the time
        // elapsed since the first creation. For example, a timeout of 5000 recreated after 2000
        // ms is posted with 3000.
        Bundle args = getArguments();
        long time = args.getLong(KEY_TIMEOUT);
        long startTime = args.getLong(KEY_START_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // A start time of 0 marks the first creation. If more time has passed than the timeout,
        // the remaining delay is zero or negative and the task is posted with no wait.
        if (startTime != 0) {
            time -= (currentTime - startTime);
        } else {
            args.putLong(KEY_START_TIME, currentTime);
        }
        setTimeout(time);

        Dialog dialog = new Dialog(getActivity(), R.style.ixdavan_logo_dialog);
        dialog.setContentView(R.layout.ixdavan_view_dialog);
        dialog.findViewById(R.id.ixdavan_view_dialog).setOnTouchListener(this);
        visibleAfterOneSecond(dialog.findViewById(R.id.ixdavan_view_dialog));
        return dialog;
    }

    /**
     * Reveals the view after 1000 ms and records that moment, from which dismiss measures the 500
     * ms minimum.
     */
    private void visibleAfterOneSecond(final View view) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                mVisibleTimeMillis = System.currentTimeMillis();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout, reveal and deferred close so none of them touches the
        // fragment after destruction.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * タイムアウト時間を設定
     *
     * @param time タイムアウト時間(msec)
     */
    private void setTimeout(final long time) {
        mHandler.postDelayed(mTimeoutTask, time);
    }

    /**
     * OnTouch Event.
     *
     * @param v     view
     * @param event MotionEvent
     * @return 処理した場合true しない場合false
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Every event is consumed unless an ACTION_DOWN reaches the listener, whose answer is
        // returned instead; other actions are never forwarded.
        boolean result = true;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    String tag = getTag();
                    if (tag != null) {
                        result = mListener.onTouchEventIxdavanIconViewDialog(tag);
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Implemented by the target fragment or the activity; both callbacks receive the fragment tag
     * and are skipped when it is null.
     */
    public interface OnIxdavanIconViewDialogListener extends EventListener {

        void onTimeoutIxdavanIconViewDialog(String tag);

        boolean onTouchEventIxdavanIconViewDialog(String tag);
    }
}
