package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The menu entries of SpeakerSettingMenuFragment. It only holds the strings and is not attached
 * to a view.
 */
public class SpeakerSettingMenuAdapter extends ArrayAdapter<String> {

    public SpeakerSettingMenuAdapter(Context context, List<String> objects) {
        super(context, 0, objects);
    }
}
