/*
 * Asks the user to review the app with three buttons. Each button dismisses the dialog, records
 * the choice on the application object and logs it to analytics: jump marks the review as done and
 * opens the app's store page, later postpones it, and no-thanks marks it as done without opening
 * anything. onAttach must run before any button is pressed, because it caches the application
 * object and the store URL that the handlers use.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;

public class ReviewRequestDialog extends DialogFragment {

    /** デバッグ用出力フラグ. */
    private static final boolean DEBUG = false;

    /** Dialog Layout Id. */
    protected static final int DEF_LAYOUT_ID = R.layout.dialog_reviewrequest;

    /** Dialog Resource Id. */
    protected static final int DEF_RESOURCE_ID = 0;

    /** Key: Layout Resouce ID. */
    protected static final String KEY_LAYOUT_RESOURCE = "layoutResource";
    /** Key: Target Resouce ID. */
    protected static final String KEY_TARGET_RESOURCE = "resource";
    /** Key: Title String. */
    protected static final String KEY_TITLE = "title";
    /** Key: OKボタンのみ. */
    protected static final String KEY_OK_ONLY = "JumpUrl";

    private PmsApplication mApp;
    private String mUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application is cast to PmsApplication, so the host activity must belong to this app.
        // The URL is built from the host's package name, so it always points at this app's own
        // store page.
        mApp = (PmsApplication) activity.getApplication();
        mUrl = "https://play.google.com/store/apps/details?id="
                + activity.getPackageName();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The title feature and fullscreen flags are set before setContentView, since window
        // features cannot be requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_reviewrequest);

        dialog.findViewById(R.id.dialog_review_jump_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, then the review is recorded as finished
                        // before the store page is opened and the choice is logged.
                        ReviewRequestDialog.this.dismiss();
                        mApp.reviewFinish(getActivity());
                        displayUrl();
                        AnalyticsManager.getInstance(getActivity())
                                .popupMessage("Review(Jump)");
                    }
                });

        dialog.findViewById(R.id.dialog_review_later_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ReviewRequestDialog.this.dismiss();
                        // reviewLater, unlike the other two buttons, leaves the review open for a
                        // later request.
                        mApp.reviewLater(getActivity());
                        AnalyticsManager.getInstance(getActivity())
                                .popupMessage("Review(Later)");
                    }
                });

        dialog.findViewById(R.id.dialog_review_ignor_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ReviewRequestDialog.this.dismiss();
                        mApp.reviewFinish(getActivity());
                        AnalyticsManager.getInstance(getActivity())
                                .popupMessage("Review(No Thanks)");
                    }
                });

        return dialog;
    };

    private void displayUrl() {
        Uri uri = Uri.parse(mUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK starts the store viewer in its own task rather than on top of
        // this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where a plain commit would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
