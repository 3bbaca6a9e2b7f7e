/*
 * Shows a guidance dialog for assigning a radio preset on a speaker. newInstance stores the preset
 * number, speaker name and model name in the arguments, and onCreateDialog reads them back to fill
 * in the message, pick a model image and decide whether to show an install step for the radio app.
 * Two buttons open that app or its store page, and the launch button falls back to the store page
 * when the app cannot be started. show and dismiss commit with state loss allowed, and onDismiss
 * cancels the shared toast and reports this dialog's simple class name to the target fragment when
 * it implements SimpleDialogInterface.OnDismissListener.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SimpleDialogInterface;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;

public class PresetGuidanceDialogFragment extends DialogFragment {

    /**
     * Tag passed to the target's dismiss callback so it can tell which dialog closed.
     */
    private static final String TAG = PresetGuidanceDialogFragment.class
            .getSimpleName();

    private static final String KEY_PRESET_NUMBER = "PresetNumber";
    private static final String KEY_SPEAKER_NAME = "SpeakerName";
    private static final String KEY_MODEL_NAME = "ModelName";

    private Handler mHandler;

    /**
     * All three values go into the arguments Bundle, which the framework keeps across fragment
     * recreation, so onCreateDialog can rebuild the same content; the target fragment is the one
     * notified in onDismiss.
     */
    public static PresetGuidanceDialogFragment newInstance(Fragment fragment,
            int presetNumber, String speakerName, String modelName) {
        PresetGuidanceDialogFragment f = new PresetGuidanceDialogFragment();
        f.setTargetFragment(fragment, 0);
        f.setCancelable(true);
        Bundle args = new Bundle();
        args.putInt(KEY_PRESET_NUMBER, presetNumber);
        args.putString(KEY_SPEAKER_NAME, speakerName);
        args.putString(KEY_MODEL_NAME, modelName);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_preset_guidance,
                null);
        // Without an inflated view there is nothing to show, so no dialog is built.
        if (view == null) {
            return null;
        }

        final Dialog dialog = new Dialog(getActivity());
        // The title is turned off before setContentView, because window features cannot be
        // requested once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        ((View) view.findViewById(R.id.done))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        Bundle bundle = getArguments();
        // modelName is compared with equals below, so newInstance must be given a non-null model
        // name.
        final int presetNumber = bundle.getInt(KEY_PRESET_NUMBER);
        final String speakerName = bundle.getString(KEY_SPEAKER_NAME);
        final String modelName = bundle.getString(KEY_MODEL_NAME);

        // The two special models use a message format that takes the preset number twice plus the
        // speaker name, and their image is hidden; every other model uses the standard format with
        // the preset number, then the speaker name.
        if (modelName.equals("PMX150") || modelName.equals("PMX152")) {
            // PMX150 or PMX152は特殊仕様となるのでメッセージを別処理する.
            ((TextView) view.findViewById(R.id.preset_guidance_message))
                    .setText(getResources().getString(
                            R.string.preset_guidance_message_pmx150,
                            presetNumber, speakerName, presetNumber));

            // 画像を表示させない.
            view.findViewById(R.id.preset_guidance_image).setVisibility(
                    View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.preset_guidance_message))
                    .setText(getResources().getString(
                            R.string.preset_guidance_message4, presetNumber,
                            speakerName));
        }

        view.findViewById(R.id.preset_guidance_google_play).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This button always opens the store details page for the radio app,
                        // whether or not the app is installed.
                        Uri uri = Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + "com.qualcomm.qce.allplay.radio");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

        view.findViewById(R.id.preset_guidance_allplay_radio)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launch activity, so setAction then throws and the catch block opens
                            // the store page instead; the same catch also handles a failing
                            // startActivity.
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.qualcomm.qce.allplay.radio");
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                        } catch (Exception e) {
                            Uri uri = Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                            + "com.qualcomm.qce.allplay.radio");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                });

        Boolean installed = false;
        List<ApplicationInfo> packages;
        PackageManager pm = getActivity().getPackageManager();

        // Scans the installed applications for the radio package and stops at the first match.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName
                    .equals("com.qualcomm.qce.allplay.radio")) {
                installed = true;
                break;
            }
        }
        // When the app is missing, the install row is made visible and the start and long-press
        // steps are renumbered to 2 and 3.
        if (!installed) {
            view.findViewById(
                    R.id.preset_guidance_install_allplay_radio_linear_layout)
                    .setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.preset_guidance_start_allplay_radio_number))
                    .setText("2. ");
            ((TextView) view.findViewById(R.id.preset_guidance_long_press_number))
                    .setText("3. ");
        }

        // Array AとArray B を組み合わせて機種頭の画像とする.
        // Array B のint resource idは 配列の順番に影響する.
        String[] list = getResources().getStringArray(R.array.array_preset_guidance_model_list);
        // Linear search of the model-name array; i ends at the matching index, or at list.length
        // when no name matches.
        int i;
        for (i = 0; i < list.length; i++) {
            if (list[i].equals(modelName)) {
                break;
            }
        }
        // リストに合致しない場合はi=0にして処理する.
        if (i >= list.length) {
            i = 0;
        }

        // 配列A. TypedArray 使い方参照
        TypedArray intArray = getResources().obtainTypedArray(R.array.array_preset_guidance_model_info);
        // 配列B.
        int resId = intArray.getResourceId(i, 0);
        // The outer array holds, at the model's index, the id of an inner typed array; it is
        // recycled as soon as that id is read, because a TypedArray must be recycled after use.
        intArray.recycle();
        // From the inner array, entry 0 is used outside the Japanese locale and entry 1 inside it.
        // Example: a model at position 3 of the name list takes entry 3 of the outer array, and in
        // Japan it uses drawable 1 of that inner array.
        TypedArray strArray = getResources().obtainTypedArray(resId);
        Drawable drawable;
        if (!UiUtils.isLocaleJapan()) {
            drawable = strArray.getDrawable(0);
        } else {
            drawable = strArray.getDrawable(1);
        }
        // The drawable is read before recycling and is then set even for the special models, whose
        // image view was hidden above.
        strArray.recycle();
        ((ImageView) view.findViewById(R.id.preset_guidance_image)).setImageDrawable(drawable);

        Context context = view.getContext();
        // Only a tablet in landscape wraps the window width; phones and portrait tablets span the
        // full width.
        if (UiUtils.isTablet(context)) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            }
        } else {
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding through a transaction committed with commitAllowingStateLoss lets the dialog be
        // shown even after the activity has saved its state, where a plain commit would throw
        // IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Matches show: dismissing after the state has been saved does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any toast still showing from the shared MyToast instance is cancelled when the dialog
        // closes.
        MyToast.getInstance().cancel();
        SimpleDialogInterface.OnDismissListener l;
        // If the target does not implement the listener, the cast fails and the dialog closes
        // without notifying anyone.
        try {
            l = (SimpleDialogInterface.OnDismissListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        l.onDismiss(TAG);
    }

}
