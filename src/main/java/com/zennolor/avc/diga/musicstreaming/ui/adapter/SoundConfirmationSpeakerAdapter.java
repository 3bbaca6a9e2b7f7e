/*
 * Lists SpeakerSettingListItemData speakers for stereo pairing or surround setup, with the mode
 * set by mType. In the right-channel step (STEREO_PAIRING_R), the speaker already chosen as left
 * cannot be selected. Each row shows the speaker's name and icon, an L or R badge for the players
 * set through setLeftPlayerId and setRightPlayerId, and a frame background taken from the item's
 * group position. The name is greyed when the row is not enabled, or when the device's function
 * status lacks the capability the mode needs. The adapter is raw, so items are cast to
 * SpeakerSettingListItemData on every read.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSettingListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;

import java.util.List;

public class SoundConfirmationSpeakerAdapter extends ArrayAdapter {
	private final Context mContext;
	private String mLeftPlayerID;
	private String mRightPlayerID;
	/**
	 * Holds one of the three constants below, as listed in the TYPE annotation.
	 */
	private int mType = 0;
	public static final int STEREO_PAIRING_L = 0;
	public static final int STEREO_PAIRING_R = 1;
	public static final int SURROUND = 2;

	public SoundConfirmationSpeakerAdapter(final Context context, int resource, List objects, int type) {
		super(context, resource, objects);
		mContext = context;
		mType = type;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the right-channel step disables rows; both other modes leave every row enabled.
		if (mType == STEREO_PAIRING_R) {
			SpeakerSettingListItemData deviceData = (SpeakerSettingListItemData) getItem(position);
			// Before setLeftPlayerId is called the ID is null, equals returns false, and every row
			// stays enabled.
			if (deviceData.getId().equals(mLeftPlayerID)) {
				return false;
			}

		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.fragment_stereo_pairing_speaker_list_item, parent, false);
			holder = new ViewHolder();
			holder.speakerIcon = (AllPlaySpeakerImageView) convertView.findViewById(R.id.speaker_icon);
			holder.speakerName = (TextView)convertView.findViewById(R.id.stereo_setting_speaker_name);
			holder.channelBadge = (ImageView) convertView.findViewById(R.id.imageLrSetting);
			holder.iconFrame = convertView.findViewById(R.id.frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Returns the inflated but unbound row when the list is empty or the item is null.
		if (getCount() == 0) {
			return convertView;
		}
		SpeakerSettingListItemData deviceData = (SpeakerSettingListItemData) getItem(position);
		if (deviceData == null) {
			return convertView;
		}

		// Sets the name colour on every bind so a recycled row does not keep the grey from an
		// earlier speaker.
		if(isEnabled(position)) {
			holder.speakerName.setTextColor(ContextCompat.getColor(getContext(), R.color.black_1));
		} else {
			holder.speakerName.setTextColor(ContextCompat.getColor(getContext(), R.color.black_5));
		}

		// The left ID is checked first, so if one player is set as both left and right it shows
		// the L badge.
		if (deviceData.getPlayer().getID().equals(mLeftPlayerID)) {
			holder.channelBadge.setImageResource(R.drawable.pms_m002_000_001_ch_l_h);
			holder.channelBadge.setVisibility(View.VISIBLE);
		} else if (deviceData.getPlayer().getID().equals(mRightPlayerID)) {
			holder.channelBadge.setImageResource(R.drawable.pms_m002_000_002_ch_r_h);
			holder.channelBadge.setVisibility(View.VISIBLE);
		} else {
			holder.channelBadge.setVisibility(View.GONE);
		}

		// This flag only greys the name; it does not change isEnabled, so such a row can still be
		// tapped.
		Boolean disabled = false;
		GetFunctionStatus funcStat = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(deviceData.getPlayer().getID());
		switch(mType) {
			case STEREO_PAIRING_L:
			case STEREO_PAIRING_R:
				// Stereo needs either the LR mono setting or the LR setting; missing function
				// status counts as no support.
				if ((funcStat == null) ||
						((!funcStat.isFunctionLrMonoSetting()) && (!funcStat.isFunctionLrSetting()))) {
					disabled = true;
				}
				break;
			case SURROUND:
				// Surround needs the surround-main function; missing status again greys the row.
				if ((funcStat == null) || (!funcStat.isFunctionSurroundMain())) {
					disabled = true;
				}
				break;
		}

		if (disabled) {
			holder.speakerName.setTextColor(ContextCompat.getColor(getContext(), R.color.black_5));
		}

		holder.speakerName.setText(deviceData.getPlayer().getDisplayName());
		holder.speakerIcon.setPlayerId(deviceData.getPlayer().getID());

		// The frame background comes from the resource id attached to the item's group position.
		holder.iconFrame.setBackgroundResource(deviceData.getGroupPosition().resId);

		return convertView;
	}
	private static class ViewHolder {
		AllPlaySpeakerImageView speakerIcon;
		TextView speakerName;
		ImageView channelBadge;
		View iconFrame;
	}

	public void setLeftPlayerId(String id) {
		mLeftPlayerID = id;
	}

	public void setRightPlayerId(String id) {
		 mRightPlayerID = id;
	}

	/**
	 * Only stores the mode; rows and enabled state change on the next bind.
	 */
	public void setType(int type) { mType = type; }

	/**
	 * Limits annotated int values to the three mode constants, so lint can flag other values
	 * passed as a type.
	 */
	@IntDef({STEREO_PAIRING_L, STEREO_PAIRING_R, SURROUND})
	public @interface TYPE {
	}

}
