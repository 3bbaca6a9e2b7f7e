package com.zennolor.avc.diga.musicstreaming;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.CustomProgressDialog;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

/**
 * Helpers shared by the screens: the one modal progress dialog of the app and the FeliCa check at
 * start-up. The progress dialog may be shown and closed from any thread (the speaker settings' firmware
 * check does so from its worker threads): the work is handed to the main thread.
 */
public class Funcs {
	private static final String TAG = Funcs.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static Dialog sProgressDialog = null;
	private static Handler sHandler = null;
	private static final Runnable sTimeout = new Runnable() {
		@Override
		public void run() {
			MyLog.d(DEBUG, TAG, "progress dialog timeout");
			dismissProgressDialog();
		}
	};

	/**
	 * Shows the modal progress dialog, replacing one already shown.
	 *
	 * @param activity  the activity it is shown over
	 * @param timeoutMs it closes itself after this time; 0 = stays until dismissProgressDialog
	 * @param message   text shown with the progress, null for none
	 */
	public static void showProgressDialog(final Activity activity, final long timeoutMs, final String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> showProgressDialog(activity, timeoutMs, message));
			return;
		}
		dismissProgressDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Dialog dialog;
		if (message == null) {
			dialog = new CustomProgressDialog(activity);
		} else {
			ProgressDialog progress = new ProgressDialog(activity);
			progress.setMessage(message);
			dialog = progress;
		}
		dialog.setCancelable(false);
		dialog.show();
		sProgressDialog = dialog;
		if (timeoutMs > 0) {
			sHandler = new Handler(Looper.getMainLooper());
			sHandler.postDelayed(sTimeout, timeoutMs);
		}
	}

	/**
	 * Closes the progress dialog; nothing happens when none is shown.
	 */
	public static void dismissProgressDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(Funcs::dismissProgressDialog);
			return;
		}
		if (sHandler != null) {
			sHandler.removeCallbacks(sTimeout);
			sHandler = null;
		}
		if (sProgressDialog == null) {
			return;
		}
		try {
			if (sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// its activity's window is already gone
			MyLog.d(DEBUG, TAG, "dismissProgressDialog: " + e);
		}
		sProgressDialog = null;
	}

	public static boolean isShowProgressDialog() {
		return sProgressDialog != null && sProgressDialog.isShowing();
	}

	/**
	 * Closes the error dialog. No screen shows an error dialog through Funcs, so there is never
	 * one to close.
	 */
	public static void dismissErrorDialog() {
	}

	/**
	 * Decides whether the phone has FeliCa (its chip can be opened) and keeps the answer for
	 * Defines.isFelicaAvailable. Phones with FeliCa use the FeliCa touch screen only; the others
	 * use NFC foreground dispatch.
	 */
	public static void checkFelicaOnly(Context context) {
		boolean available;
		try {
			Felica.open(context).close();
			available = true;
		} catch (FelicaException e) {
			MyLog.d(DEBUG, TAG, "FeliCa not available: " + e.getID());
			available = false;
		}
		Defines.setFelicaAvailable(available);
	}
}
