package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;

/**
 * ヒント、更新画面. Shows the connection hints for one speaker (name and model image from the
 * arguments playerId, playerName and modelImage) over the speaker menu; back closes it through
 * SpeakerSettingsActivity.closeFragment.
 */
public class ConnectionHintFragment extends Fragment {

    public ConnectionHintFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_connection_hint, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.speaker_name)).setText(args.getString("playerName"));
        int modelImage = args.getInt("modelImage", 0);
        ImageView image = (ImageView) view.findViewById(R.id.model_image);
        if (modelImage != 0) {
            image.setImageResource(modelImage);
        } else {
            image.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpeakerSettingsActivity) getActivity()).closeFragment();
            }
        });
        // Touches must not fall through to the menu underneath.
        view.setClickable(true);
        return view;
    }
}
