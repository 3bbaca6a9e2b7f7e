package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.List;

/**
 * The speakers that SpeakerSettingMenuFragment pages through (next/previous speaker). It only
 * holds the players and is not attached to a view.
 */
public class SpeakerSettingAdapter extends ArrayAdapter<Player> {

    public SpeakerSettingAdapter(Context context, List<Player> objects) {
        super(context, 0, objects);
    }
}
