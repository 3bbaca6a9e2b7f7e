/*
 * Shows a single-choice list of countries built from ServiceApplicationLaunchData and records the
 * user's pick. onCreateView fills mLaunchData and mCountryList and checks the row whose id matches
 * the stored selection. onItemClick reads both fields, so it depends on onCreateView having built
 * a fresh view first. Row positions equal indices into mCountryList because the adapter's names
 * are added in the same order.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.CountryItem;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 国選択画面. Lists the countries with the selected one checked; a pick stores it as
 * "SelectedCountry", rebuilds the AllPlay app list and returns to the music services screen.
 */
public class SelectCountryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView; onItemClick uses it to rebuild the AllPlay app list after a pick.
     */
    private ServiceApplicationLaunchData mLaunchData;
    /**
     * Index i holds the country shown in list row i.
     */
    private List<CountryItem> mCountryList;

    public SelectCountryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_select_country, container, false);
        mLaunchData = ServiceApplicationLaunchData.getInstance((PmsApplication) getActivity().getApplication());
        mCountryList = mLaunchData.makeCountryListForSelectCountryFragment();

        List<String> names = new ArrayList<String>();
        // Stays INVALID_POSITION when no country's id equals the stored one; in that case no row
        // is checked or scrolled to.
        int checked = ListView.INVALID_POSITION;
        // The stored selection decides which row is checked.
        int selectedId = mLaunchData.getSelectedCountryItem().getId();
        // Example: if the stored id belongs to the third entry, checked becomes 2. If several
        // entries share that id, the last one wins.
        for (int i = 0; i < mCountryList.size(); i++) {
            // getNameId is a string resource id, so each row shows the localized name.
            names.add(getString(mCountryList.get(i).getNameId()));
            if (mCountryList.get(i).getId() == selectedId) {
                checked = i;
            }
        }
        ListView listView = (ListView) view.findViewById(R.id.country_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, names));
        if (checked != ListView.INVALID_POSITION) {
            listView.setItemChecked(checked, true);
            // Scrolls the list so that the checked row is visible when the screen opens.
            listView.setSelection(checked);
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes mCountryList directly, since the rows were built from it in
        // order.
        CountryItem item = mCountryList.get(position);
        Preferences.putIntPreference(getActivity(), Preferences.PREFERENCE_SELECTED_COUNTRY, item.getId());
        // The country id is written before this rebuild. The following cast requires the host to
        // be a SettingActivity.
        mLaunchData.initAllPlayAppList();
        ((SettingActivity) getActivity()).popBackStackFragment();
    }
}
