/*
 * Builds a full-window guide that explains how to connect a given speaker model over Bluetooth.
 * The model name is passed in through the arguments. onCreateDialog looks the name up in a model
 * list array, and the matching index picks a per-model typed array from a parallel info array.
 * That typed array supplies the images and texts. One button closes the guide, and the other opens
 * the system Bluetooth settings before closing. show and dismiss are overridden so that adding and
 * removing the fragment tolerate state loss.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.EventListener;

public class BluetoothGuidanceDialogFragment extends DialogFragment {

	public static interface BluetoothGuidanceDialogListener extends EventListener {
		void onClickDialogCancel(String tag);
		void onClickDialogOk(String tag);
	}

	/**
	 * Argument key for the model name looked up in the model list.
	 */
	private static final String TARGET_MODEL = "TargetModel";
	/**
	 * Put in front of the model name in displayed texts, so a model "X" appears as "SC-X".
	 */
	private static final String MODEL_PREFIX = "SC-";

	public static BluetoothGuidanceDialogFragment newInstance(Fragment target, String targetModel) {
		BluetoothGuidanceDialogFragment fragment = new BluetoothGuidanceDialogFragment();
		fragment.setTargetFragment(target, 0);
		Bundle args = new Bundle();
		args.putString(TARGET_MODEL, targetModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View contentView = layoutInflater.inflate(R.layout.dialog_bluetooth_guidance, null);
		if (contentView == null) {
			return null;
		}
		
		contentView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		contentView.findViewById(R.id.bluetooth_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Bluetooth settings screen, then closes the guide.
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
				dismiss();
			}
		});
		
		Bundle args = this.getArguments();
		// Without arguments the images and texts from the layout are left unchanged.
		if (args != null) {
			String targetModel = args.getString(TARGET_MODEL);
			String[] list = this.getResources().getStringArray(R.array.array_bluetooth_guidance_model_list);
			int index;
			// Linear search; if no entry matches, index ends equal to list.length.
			for (index = 0; index < list.length; ++index) {
				if (list[index].equals(targetModel)) {
					break;
				}
			}
			// An unknown or null model name falls back to entry 0, so the first model's guide is
			// shown.
			if (index >= list.length) {
				index = 0;
			}
			// The info array runs parallel to the model list, and each entry is the id of a nested
			// typed array; the outer array is recycled once that id is read.
			TypedArray infoList = this.getResources().obtainTypedArray(R.array.array_bluetooth_guidance_model_info);
			int xmlId = infoList.getResourceId(index, 0);
			infoList.recycle();
			
			// Read by position: 0 is the model image; 3, 4 and 5 are texts for bt_setting_005, 006
			// and 010; 6 and 7 are panel images; 8 is a format string.
			TypedArray info = this.getResources().obtainTypedArray(xmlId);
			ImageView modelImage = (ImageView)contentView.findViewById(R.id.model_image);
			modelImage.setImageDrawable(info.getDrawable(0));
			TextView rightText = (TextView)contentView.findViewById(R.id.bt_setting_005);
			rightText.setText( info.getString(3) );
			rightText = (TextView)contentView.findViewById(R.id.bt_setting_006);
			rightText.setText( info.getString(4) );
			
			rightText = (TextView)contentView.findViewById(R.id.bt_setting_007);
			// Fills the bt_setting_007 format string with the prefixed model name.
			rightText.setText( this.getResources().getString(R.string.bt_setting_007, MODEL_PREFIX+targetModel) );

			rightText = (TextView)contentView.findViewById(R.id.bt_setting_010);
			rightText.setText( info.getString(5) );
			
			ImageView panelImage = (ImageView)contentView.findViewById(R.id.panel_image);
			// Locales other than Japan use the panel image at position 6, and Japan uses position
			// 7.
			if(!UiUtils.isLocaleJapan()){
				panelImage.setImageDrawable(info.getDrawable(6));
			} else {
				panelImage.setImageDrawable(info.getDrawable(7));
			}
			
			rightText = (TextView)contentView.findViewById(R.id.bt_setting_012);
			String rightTextFmt = info.getString(8);
			// If position 8 holds no string, the layout's own text for bt_setting_012 is kept.
			if ( rightTextFmt != null ) {
				rightText.setText(String.format( rightTextFmt, MODEL_PREFIX+targetModel ));
			}		
			
			// Recycled only after all positions are read, because a recycled TypedArray must not
			// be used again.
			info.recycle();
		}
		
		// A plain titleless Dialog is used here rather than an AlertDialog, so the window can be
		// sized below.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		// Tablets in landscape wrap the width and fill the height; tablets in portrait and all
		// phones fill both.
		if ( UiUtils.isTablet(contentView.getContext()) ) {
			if ( this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
				dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			}
		} else {
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}

	@Override
	public void show(final FragmentManager manager, final String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Lets the guide be shown even after the activity has saved its state, at the risk of the
		// addition not being restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		// Every dismiss, including those from the buttons, goes through the state-loss-tolerant
		// variant.
		dismissAllowingStateLoss();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
