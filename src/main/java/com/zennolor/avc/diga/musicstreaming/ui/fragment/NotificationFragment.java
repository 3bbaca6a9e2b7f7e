/*
 * Shows the notification settings screen, where each row toggles one on/off preference. The
 * MenuItem enum ties each row to its layout id, checkbox id and preference key. onCreateView loads
 * each stored value into its checkbox and registers one shared click listener on the rows and the
 * done button. A row click flips its checkbox and writes the new value back under the same key,
 * and done finishes the activity with a slide-out animation.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

/**
 * 
 * 通知設定画面の表示を行うFragment.
 * 
 */
public class NotificationFragment extends Fragment {
    /**
     * Both the setup loop in onCreateView and the click handler walk values(), so a row added here
     * with its layout, checkbox and key is wired up by that loop and handler.
     */
    private enum MenuItem {
        StereoPairing(R.id.stereo_pairing_notification_linear_layout, R.id.stereo_pairing_notification_checkbox, "StereoPairingNotificationKey"), StereoPairingGrouped(
                R.id.stereo_pairing_grouped_notification_linear_layout, R.id.stereo_pairing_grouped_notification_checkbox,
                "StereoPairingGroupedNotificationKey"), GroupingGuidance(
                R.id.grouping_guidance_notification_linear_layout, R.id.grouping_guidance_notification_checkbox,
                "GroupingGuidanceNotificationKey"), Surround(R.id.surround_notification_linear_layout,
                R.id.surround_notification_checkbox, "SurroundNotificationKey"), ALL05Tips(
                R.id.all05_tips_linear_layout, R.id.all05_tips_checkbox, "HINT_KEY");

        public final int mLinearLayoutId;
        public final int mCheckBoxId;
        public final String mKey;

        MenuItem(int linearLayoutId, int checkBoxId, String key) {
            mLinearLayoutId = linearLayoutId;
            mCheckBoxId = checkBoxId;
            mKey = key;

        }

    }

    public static final String TAG = "NotificationFragment";

    private View mView;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is being restored, no view is built and mView stays null.
        if (savedInstanceState != null) {
            return null;
        }
        final View root = inflater.inflate(R.layout.fragment_notification, container, false);
        root.findViewById(R.id.btnDone).setOnClickListener(mOnClickListener);
        for (MenuItem item : MenuItem.values()) {
            root.findViewById(item.mLinearLayoutId).setOnClickListener(mOnClickListener);
            // A key that was never written reads as true, so every row starts checked.
            boolean b = Preferences
                    .getBooleanPreference(getActivity(), item.mKey, true);
            CheckBox cb = (CheckBox) root.findViewById(item.mCheckBoxId);
            cb.setChecked(b);
        }

        // In the Japan locale the surround row and its text are hidden, while its checkbox is
        // still loaded above and its stored value is kept.
        if ( UiUtils.isLocaleJapan() == true ){
            View ll = root.findViewById(R.id.surround_notification_linear_layout);
            ll.setVisibility(View.GONE);
            View sv = root.findViewById(R.id.surround_notification_textview);
            sv.setVisibility(View.GONE);
        }
        
        // Kept so the click listener can find a row's checkbox by id, since the clicked view is
        // the row layout and not the checkbox.
        mView = root;
        return root;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnDone) {
                Activity activity = getActivity();
                activity.finish();
                activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out_right);
            }
            for (MenuItem item : MenuItem.values()) {
                // Only the row whose layout id matches the clicked view is handled, and the method
                // returns after the first match.
                if (item.mLinearLayoutId != id) {
                    continue;
                }
                CheckBox cb = (CheckBox) mView.findViewById(item.mCheckBoxId);
                // Example: a checked box becomes unchecked and false is stored under that row's
                // key, so the next onCreateView shows it unchecked.
                boolean chk = !cb.isChecked();
                cb.setChecked(chk);
                Preferences.putBooleanPreference(getActivity(), item.mKey, chk);
                return;
            }
        }
    };

}
