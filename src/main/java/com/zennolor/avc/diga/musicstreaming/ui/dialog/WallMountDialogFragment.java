/*
 * Shows a non-cancelable wall-mount setting dialog with four buttons and reports the choice back
 * to the fragment that opened it. newInstance stores that fragment as the target. onCreateDialog
 * inflates the layout and sends every button click to onClick. onClick casts the target to
 * OnWallMountDialogListener and passes the tag WallMountDialog with 0, 1 or 2 for off, mode 1 and
 * mode 2. Every click ends by dismissing the dialog.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

public class WallMountDialogFragment extends CustomDialogFragment {
	/** ダイアログインタフェース */
	public interface OnWallMountDialogListener extends EventListener {
		void onClickWallMountDialog(String tag, int WallMountSetting);
	}
	private String WALL_MOUNT_DIALOG = "WallMountDialog";
	
	public static WallMountDialogFragment newInstance(Fragment target) {
		WallMountDialogFragment dialog = new WallMountDialogFragment();
		// The dialog cannot be canceled, so a back press or a touch outside does not close it;
		// only the buttons dismiss it.
		dialog.setCancelable(false);
		
		Bundle args = new Bundle();
		dialog.setArguments(args);
		
		//インタフェース
		dialog.setTargetFragment(target,0);
		
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View v = inflater.inflate(R.layout.dialog_wall_mount_setting,null);
		
		//リスナーの登録
		//設置モード：off
		v.findViewById(R.id.wall_mount_off).setOnClickListener(this);
		//設置モード：モード1
		v.findViewById(R.id.wall_mount_mode_1).setOnClickListener(this);
		//設置モード：モード2
		v.findViewById(R.id.wall_mount_mode_2).setOnClickListener(this);
		//中止
		v.findViewById(R.id.wall_mount_cancel).setOnClickListener(this);
		
		builder.setView(v);
		return builder.create();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		WallMountDialogFragment.OnWallMountDialogListener listener;
		try {
			listener = (WallMountDialogFragment.OnWallMountDialogListener)getTargetFragment();
		} catch (ClassCastException e) {
			dismiss();
			return;
		}

		int id = v.getId();
		// The cancel button matches no case, so it reaches the dismiss below without reporting a
		// value.
		switch(id) {
		case R.id.wall_mount_off:
			listener.onClickWallMountDialog(WALL_MOUNT_DIALOG,0);
			break;
		case R.id.wall_mount_mode_1:
			listener.onClickWallMountDialog(WALL_MOUNT_DIALOG,1);
			break;
		case R.id.wall_mount_mode_2:
			listener.onClickWallMountDialog(WALL_MOUNT_DIALOG,2);
			break;
		}
		
		dismiss();
	}
}
