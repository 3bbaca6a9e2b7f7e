/*
 * Displays tutorial dummy speaker data in speaker row views for display only. getView reuses or
 * inflates the row and passes the dummy data to it through setTutorialDummyData. Both
 * areAllItemsEnabled and isEnabled return false, so no row can be selected.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.data.TutorialDummySpeakerData;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListItemView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.List;

/**
 * チュートリアル用のダミーデヴァイスデータを用いてリストを構成するためのアダプタ.
 * 
 * 押下などの選択はできず、あくまで表示のみを行う.
 * 
 */
public class TutorialDummySpeakerListAdapter extends ArrayAdapter<TutorialDummySpeakerData> {

    private static final boolean DEBUG = false;
    private static final String TAG = "TutorialDummySpeakerListAdapter";

    public TutorialDummySpeakerListAdapter(Context context, List<TutorialDummySpeakerData> data) {
        super(context, R.layout.fragment_speaker_list_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyLog.v(DEBUG, TAG, "getView position = " + position);

        View rowView = null;
        if (convertView != null) {
            rowView = convertView;
        } else {
            // The row is inflated against the list with attachToRoot false, so the ListView
            // attaches it.
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_speaker_list_item, parent, false);
        }

        // The cast requires the layout's root to be a SpeakerSelectListItemView.
        TutorialDummySpeakerData dummyData = getItem(position);
        ((SpeakerSelectListItemView) rowView).setTutorialDummyData(dummyData);

        return rowView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is disabled, whatever the data it holds.
        return false;
    }

}
