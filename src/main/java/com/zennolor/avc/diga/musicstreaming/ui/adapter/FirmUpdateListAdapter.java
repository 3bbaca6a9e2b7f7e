/*
 * Builds one row per Player for a firmware-update list and decides, per speaker, whether its
 * update button can be used. For each row it asks AllPlayMcuDeviceManager whether an update is
 * possible for that player's ID. If it is, the row shows an enabled white button. If not, the row
 * shows a greyed, disabled button, a reason message and a notice icon. Tapping an enabled button
 * passes the row's Player to the listener set through setMakeUpdatingDialogListener. Rows are
 * recycled, with their child views cached in a ViewHolder kept in the row's tag.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MarqueeTextView;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.List;

public class FirmUpdateListAdapter extends ArrayAdapter<Player>  {
	
	/**
	 * Stays null until setMakeUpdatingDialogListener is called; button taps before then do
	 * nothing.
	 */
	private MakeUpdatingDialogListener mMakeUpdatingDialogListener = null;
	private LayoutInflater mLayoutInflater = null;
	
	private static class ViewHolder{
		MarqueeTextView mSpeakerNameTextView;
		TextView mMessageTextView;
		TextView mUpdateButton;
		ImageView mNoticeImageView;
	}
	
	public FirmUpdateListAdapter(Context context, List<Player> objects){
		super(context, R.layout.list_item_firm_update_list, objects);
		
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setMakeUpdatingDialogListener(MakeUpdatingDialogListener makeUpdatingDialogListener) {
		mMakeUpdatingDialogListener = makeUpdatingDialogListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it, which the ListView does itself.
			convertView = mLayoutInflater.inflate(R.layout.list_item_firm_update_list, parent, false);
			holder = new ViewHolder();
			holder.mSpeakerNameTextView = (MarqueeTextView)
					convertView.findViewById(R.id.text_speaker_name);
			holder.mMessageTextView = (TextView)
					convertView.findViewById(R.id.text_message);
			holder.mUpdateButton = (TextView)
					convertView.findViewById(R.id.button_update);
			holder.mNoticeImageView = (ImageView)
					convertView.findViewById(R.id.notice_image_view);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Player player = getItem(position);
		holder.mSpeakerNameTextView.setMarqueeText(player.getDisplayName());
        // A fresh listener is bound on every call, so a recycled row's button fires for the player
        // now shown, not for the one it held before.
        holder.mUpdateButton.setOnClickListener(new MyOnClickListener(player));
        
        AllPlayMcuDeviceManager.UpdateAvailable updateAvailable =
        		AllPlayMcuDeviceManager.getInstance().testFirmwareUpdateAvailable(player.getID());
        int messageId = 0;
        // Only BATTERY_POWERED and RECORDING map to a reason string; any other state that is not
        // AVAILABLE leaves messageId at 0.
        if (updateAvailable != AllPlayMcuDeviceManager.UpdateAvailable.AVAILABLE) {
        	switch (updateAvailable) {
        	case BATTERY_POWERED:
        		messageId = R.string.cannot_update_during_battery;
        		break;
        	case RECORDING:
        		messageId = R.string.cannot_update_during_recording;
        		break;
        	default:
        		break;
        	}
        }
        
        // Each branch sets message visibility, button enabled state, text colour and notice
        // visibility, because a recycled row may still carry the other branch's state.
        if (updateAvailable == AllPlayMcuDeviceManager.UpdateAvailable.AVAILABLE) {
        	// update available
        	holder.mMessageTextView.setVisibility(View.GONE);
        	holder.mUpdateButton.setVisibility(View.VISIBLE);
        	holder.mUpdateButton.setEnabled(true);
        	holder.mUpdateButton.setTextColor(Color.rgb(255, 255, 255));
        	holder.mNoticeImageView.setVisibility(View.INVISIBLE);
        } else {
        	// update NOT available
        	holder.mMessageTextView.setText(messageId);
        	holder.mMessageTextView.setVisibility(View.VISIBLE);
        	holder.mUpdateButton.setEnabled(false);
        	// Light grey text marks the disabled button, against the white used in the enabled
        	// branch.
        	holder.mUpdateButton.setTextColor(Color.rgb(223, 223, 223));
        	holder.mNoticeImageView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a list item, so only the update button inside a row reacts to
		// touch.
		return false;
	}
	
	
	/**
	 * Holds the Player captured when the row was bound and hands it to the adapter's current
	 * listener on click.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		private Player mUpdateSpeaker = null;
		
    	public MyOnClickListener(Player updateSpeaker) {
			mUpdateSpeaker = updateSpeaker;
		}

        @Override
        public void onClick(View v) {
        	// The listener field is read at click time, so a listener set after binding still
        	// receives clicks.
        	if (mMakeUpdatingDialogListener != null) {
        		mMakeUpdatingDialogListener.onEvent(mUpdateSpeaker);
        	}
        }
    }
	
	/**
	 * Implemented by the screen that opens the update dialog; clickComponent is the speaker whose
	 * button was tapped.
	 */
	public interface MakeUpdatingDialogListener {
		void onEvent(Player clickComponent);
	}

}
