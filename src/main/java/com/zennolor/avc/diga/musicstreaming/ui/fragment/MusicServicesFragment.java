/*
 * Shows the music-service launcher settings screen, made up of a list of LauncherItem rows, a
 * country button and a done button. onActivityCreated fetches the shared
 * ServiceApplicationLaunchData and builds the adapter over mLauncherItems. onResume refills that
 * list with the service apps from the launch data, followed by a cached list of installed apps.
 * Tapping a row flips its check state and adds or removes the item in the launch data, which
 * onDestroy saves before releasing views and listeners. The country button hands off to the
 * hosting SettingActivity, and done closes the activity with a slide-out animation.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.CountryItem;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.LauncherSettingAdapter;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;

/**
 * 
 * 音楽配信サービス設定画面の表示を行うFragment.
 * 
 */
public class MusicServicesFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private PmsApplication mApplication;
    private ServiceApplicationLaunchData mLaunchData;

    private LauncherSettingAdapter mLauncherAdapter;
    private ListView mLauncherListView;
    private Button mSelectCountryButton;

    /**
     * Final list shared by reference with the adapter, so onResume changes it in place and the
     * adapter sees the new contents without being rebuilt.
     */
    private final ArrayList<LauncherItem> mLauncherItems = new ArrayList<LauncherItem>();
    /**
     * Fetched on the first onResume of this fragment instance and reused on later resumes.
     */
    private ArrayList<LauncherItem> mBluetoothAppList;

    public static MusicServicesFragment newInstance() {
        return new MusicServicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_music_services,
                container, false);
        mLauncherListView = (ListView) root
                .findViewById(R.id.listViewLauncherSetting);
        // On a first creation the adapter is still null here, because it is only built in
        // onActivityCreated, which runs after this method and attaches it again.
        mLauncherListView.setAdapter(mLauncherAdapter);
        mLauncherListView.setOnItemClickListener(this);
        mSelectCountryButton = (Button) root
                .findViewById(R.id.selectCountryButton);
        mSelectCountryButton.setOnClickListener(this);
        final Button btnDone = (Button) root.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApplication = (PmsApplication) getActivity().getApplication();
        mLaunchData = ServiceApplicationLaunchData
                .getInstance((PmsApplication) getActivity().getApplication());

        // The adapter gets this same mLauncherItems instance together with the launch data.
        mLauncherAdapter = new LauncherSettingAdapter(getActivity(),
                mLauncherItems, mOnClickGroupButtonListener);
        mLauncherAdapter.setLaunchData(mLaunchData);
        mLauncherListView.setAdapter(mLauncherAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt from scratch on every resume: service apps first, then installed apps, so list
        // positions match indexes into mLauncherItems as onItemClick uses them.
        mLauncherItems.clear();
        final CountryItem country = mLaunchData.getSelectedCountryItem();
        // The country item holds a string resource id, which is resolved to a display name through
        // the application context.
        final String countryName = mApplication.getString(country.getNameId());
        mSelectCountryButton.setText(countryName);

        mLauncherItems.addAll(mLaunchData
                .getServiceAppListForMusicServicesFragment());
        if (mBluetoothAppList == null) {
            mBluetoothAppList = mLaunchData
                    .getInstallAppListForMusicServicesFragment(getActivity());
        }
        mLauncherItems.addAll(mBluetoothAppList);
        mLauncherListView.invalidateViews();
        // Scrolls the list back to the top each time the screen comes to the front.
        mLauncherListView.setSelection(0);
        mLauncherListView.invalidateViews();
    }

    @Override
    public void onDestroy() {
        // Saving comes first so the selections made in onItemClick are persisted before the
        // adapter's reference to the launch data is cleared below.
        mLaunchData.save();
        super.onDestroy();
        // The adapter and listener references are dropped so the list, adapter and button no
        // longer point back at this fragment.
        if (mLauncherListView != null) {
            mLauncherListView.setAdapter(null);
            mLauncherListView.setOnItemClickListener(null);
            mLauncherListView = null;
        }
        if (mLauncherAdapter != null) {
            mLauncherAdapter.setLaunchData(null);
            mLauncherAdapter.setOnClickListener(null);
            mLauncherAdapter = null;
        }
        if (mSelectCountryButton != null) {
            mSelectCountryButton.setOnClickListener(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // チェックボックスを反応させる
        final CheckBox cb = (CheckBox) view
                .findViewById(R.id.CheckBoxIsSelectedServiceApp2);
        // The row checkbox is flipped directly for immediate feedback; the LauncherItem's own flag
        // is flipped separately below, and both change on every tap.
        cb.setChecked(!cb.isChecked());

        // position indexes mLauncherItems directly. Example: tapping a checked item unchecks it
        // and removes it from the launch data, and tapping it again re-checks it and adds it back.
        final LauncherItem item = mLauncherItems.get(position);
        if (item.isChecked()) {
            item.setChecked(false);
            mLaunchData.remove(item);
        } else {
            item.setChecked(true);
            mLaunchData.add(item);
        }

    }

    private final View.OnClickListener mOnClickGroupButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
        }
    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles both the country button and the done button, each with its own independent id check.
     */
    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        // The cast requires the hosting activity to be a SettingActivity, otherwise it throws.
        if (v.getId() == R.id.selectCountryButton) {
            ((SettingActivity) getActivity()).onSelectCountryButtonClick();
        }
        if (v.getId() == R.id.btnDone) {
            Activity activity = getActivity();
            activity.finish();
            // Called right after finish so the closing activity uses the slide-out transition
            // instead of the default one.
            activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out_right);
        }
    }

}
