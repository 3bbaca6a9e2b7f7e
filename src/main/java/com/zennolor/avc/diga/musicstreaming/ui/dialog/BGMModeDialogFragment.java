/*
 * Shows a non-cancelable dialog offering three BGM modes and a cancel button, and reports the
 * chosen mode (0, 1 or 2) to the target fragment through OnBGMModeDialogListener. It keeps
 * CustomDialogFragment's show and dismiss, which add and remove the fragment allowing state loss,
 * but replaces its dialog building and click handling.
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

public class BGMModeDialogFragment extends CustomDialogFragment {
	
	/**
	 * Passed to the listener as the tag instead of getTag(), so the receiver sees this value
	 * however the dialog was shown.
	 */
	private String BGM_MODE_DIALOG = "BGMModeDialog";
	
	public static BGMModeDialogFragment newInstance(final Fragment target) {
		BGMModeDialogFragment fragment = new BGMModeDialogFragment();
		// Back presses and outside touches do not close the dialog; only the four buttons do.
		fragment.setCancelable(false);
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.setTargetFragment(target, 0);
		return fragment;
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_bgm_mode_setting, null);
		// Every button routes to onClick in this class; the AlertDialog supplies the container, so
		// the view is inflated without a parent.
		view.findViewById(R.id.bgm_mode_off).setOnClickListener(this);
		view.findViewById(R.id.bgm_mode_1).setOnClickListener(this);
		view.findViewById(R.id.bgm_mode_2).setOnClickListener(this);
		view.findViewById(R.id.bgm_mode_cancel).setOnClickListener(this);
		
		builder.setView(view);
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

	public interface OnBGMModeDialogListener extends EventListener {
		void onClickBGMModeDialog(final String tag,int bgm_mode);
	}

	@Override
	public void onClick(View v) {
		OnBGMModeDialogListener l;
		try {
			// A ClassCastException means the target does not implement the listener; the dialog
			// then closes without reporting anything.
			l = (OnBGMModeDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			dismiss();
			return;
		}
		
		// Tapping bgm_mode_2 calls onClickBGMModeDialog("BGMModeDialog", 2); the cancel button
		// falls to default, so nothing is reported and the dialog just closes below.
		switch (v.getId()) {
		case R.id.bgm_mode_off:
			l.onClickBGMModeDialog( BGM_MODE_DIALOG, 0 );
			break;
		case R.id.bgm_mode_1:
			l.onClickBGMModeDialog( BGM_MODE_DIALOG, 1 );
			break;
		case R.id.bgm_mode_2:
			l.onClickBGMModeDialog( BGM_MODE_DIALOG, 2 );
			break;
		default:
			break;
		}
		
		dismiss();
	}
}
