/*
 * Shows speaker setting rows built from SpeakerSettingListItemData. getView inflates
 * list_item_settings only when no recycled view is given. It caches the five child views in a
 * ViewHolder stored as the view's tag. It then fills in the player's display name, the model name
 * looked up by player id, the speaker icon, the channel badge and the icon container background.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSettingListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.List;

public class SpeakerSettingListAdapter extends ArrayAdapter<SpeakerSettingListItemData> {

    private LayoutInflater mLayoutInflater = null;

    private static final boolean DEBUG = false;
    private static final String TAG = "SpeakerSettingListAdapter";

    public SpeakerSettingListAdapter(Context context, List<SpeakerSettingListItemData> objects) {
        super(context, R.layout.list_item_settings, objects);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyLog.v(DEBUG, TAG, "getView position = " + position);

        ViewHolder holder;
        if (convertView == null) {
            // The ViewHolder is created and tagged only here, so every recycled view reaching the
            // else branch already carries one.
            convertView = mLayoutInflater.inflate(R.layout.list_item_settings, null);
            holder = new ViewHolder();
            holder.speakerIcon = (AllPlaySpeakerImageView) convertView.findViewById(R.id.speaker_icon);
            holder.speakerName = (TextView) convertView.findViewById(R.id.speaker_name);
            holder.speakerModel = (TextView) convertView.findViewById(R.id.speaker_model);
            holder.channelBadge = (ImageView) convertView.findViewById(R.id.imageChannelBadge);
            holder.iconContainer = convertView.findViewById(R.id.iconContainer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpeakerSettingListItemData itemData = getItem(position);
        holder.speakerName.setText(itemData.getPlayer().getDisplayName());
        // The model name is not part of the item; it is fetched from the AllPlayMcuDeviceManager
        // singleton using the player id.
        holder.speakerModel.setText(AllPlayMcuDeviceManager.getInstance().getModelName(itemData.getPlayer().getID()));
        holder.speakerIcon.setPlayerId(itemData.getPlayer().getID());
        // The badge image and its visibility both come from the item's LR setting state, and both
        // are set on each bind so a recycled row does not keep the old values.
        holder.channelBadge.setImageResource(itemData.getLrSettingState().drawableResId);
        holder.channelBadge.setVisibility(itemData.getLrSettingState().visibility);
        // The background resource is chosen by the item's group position.
        holder.iconContainer.setBackgroundResource(itemData.getGroupPosition().resId);

        return convertView;
    }

    public static class ViewHolder {
        AllPlaySpeakerImageView speakerIcon;
        TextView speakerName;
        TextView speakerModel;
        ImageView channelBadge;
        View iconContainer;
    }

}
