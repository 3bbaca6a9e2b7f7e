package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MarqueeTextView;

import java.util.EventListener;
import java.util.List;

/**
 * Create the {@link android.app.Dialog} for add queue dialog.
 * Components: "Play Now", "Play Next", "Clear Queue and Play Now", "Add to Queue", "Play all", "Cancel" and the
 * actions of the content.
 * 
 */
public class AddQueueDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Interface for callback function when this dialog is clicked.
	 */
	public interface OnAddQueueDialogListener extends EventListener {
		/**
		 * The method is called as click event of this dialog.
		 * 
		 * @param v The view is the clicked one.
		 */
		public void onClickAddQueueDialog(View v);
	}

	/**
	 * The argument key for the title shown on this dialog.
	 */
	private static String KEY_SONG_TITLE = "SongTitle";

	/**
	 * The argument key is whether to display "Play Now", "Play Next", "Clear Queue and Play Now"
	 * and "Play all" or not on this dialog.
	 */
	private static final String KEY_CAN_PLAYBACK = "CanPlayback";
	private static final String KEY_PLAY_ALL_SONGS = "PlayAllSongs";

	private LoadBitmapProcess mLoadBitmap;

	/**
	 * Static, so it is shared by every instance and holds whatever the latest newInstance call
	 * passed. It is not put in the arguments Bundle, so only newInstance ever sets it.
	 */
	private static Content mContent;

	/**
	 * Create the instance of this dialog.
	 * 
	 * @param targetfragment The fragment to be the target of this dialog.
	 *            It should implement {@link OnAddQueueDialogListener}.
	 * @param content The content information to display.
	 * @param canPlayback Whether to include "Play Now", "Play Next", "Clear Queue and Play Now" and "Add to Queue", "Play all" buttons or
	 *            not.
	 * @param PlayAllSongs Whether to include the "Play all" button or not.
	 * @return The instance of this dialog.
	 */
	public static AddQueueDialogFragment newInstance(Fragment targetfragment, Content content, boolean canPlayback,
	        boolean PlayAllSongs) {
		final String titleSong;
		final AddQueueDialogFragment fragment = new AddQueueDialogFragment();

		// Each call replaces the content of any instance already showing, because the field is
		// static.
		AddQueueDialogFragment.mContent = content;
		final Bundle args = new Bundle();

		// A null title is stored as "", so the arguments always carry a string for KEY_SONG_TITLE.
		final String title = content.getTitle();
		if (title != null) {
			titleSong = title;
		} else {
			titleSong = "";
		}

		args.putBoolean(KEY_CAN_PLAYBACK, canPlayback);

		args.putBoolean(KEY_PLAY_ALL_SONGS, PlayAllSongs);

		args.putString(KEY_SONG_TITLE, titleSong);
		fragment.setArguments(args);
		fragment.setCancelable(true);

		// Clicks are forwarded to this target fragment in onClick, so it must implement
		// OnAddQueueDialogListener for them to have any effect.
		fragment.setTargetFragment(targetfragment, 0);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, R.style.Theme_AddQueueDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before the dialog's content is set, so this runs
		// before the view is attached.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restored by the framework, the static content may be gone; the host finishes then, so
		// no view is made.
		if (savedInstanceState != null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View dialogView = layoutInflater.inflate(R.layout.fragment_add_queue, container);

		Bundle args = getArguments();

		// With no arguments, or no KEY_CAN_PLAYBACK, the playback buttons are shown.
		final boolean canPlayback = (args == null ? true : args.getBoolean(KEY_CAN_PLAYBACK, true));

		if (canPlayback) {
			dialogView.findViewById(R.id.play_now_button).setOnClickListener(this);
			dialogView.findViewById(R.id.play_next_button).setOnClickListener(this);
			dialogView.findViewById(R.id.clear_queue_and_play_now_button).setOnClickListener(this);
			dialogView.findViewById(R.id.play_last).setOnClickListener(this);
			dialogView.findViewById(R.id.play_all_now).setOnClickListener(this);
		} else {
			dialogView.findViewById(R.id.play_now_button).setVisibility(View.GONE);
			dialogView.findViewById(R.id.play_next_button).setVisibility(View.GONE);
			dialogView.findViewById(R.id.clear_queue_and_play_now_button).setVisibility(View.GONE);
			dialogView.findViewById(R.id.play_last).setVisibility(View.GONE);
			dialogView.findViewById(R.id.play_all_now).setVisibility(View.GONE);
		}

		// Runs after the canPlayback branch, so it can hide "Play all" even when the other
		// playback buttons are shown. A missing key keeps it visible.
		final boolean PlayAllSongs = (args.getBoolean(KEY_PLAY_ALL_SONGS, true));
		if (!PlayAllSongs) {
			dialogView.findViewById(R.id.play_all_now).setVisibility(View.GONE);
		}

		// Actions
		final List<Content.Action> actions = mContent.getActions();

		// Cancel and its divider are taken out and re-added after the loop, so they always stay
		// last below the action buttons. With no actions the layout is left as inflated.
		if (!actions.isEmpty()) {
			ViewGroup parent_top = (ViewGroup) dialogView.findViewById(R.id.parent_top);

			View cancelButton = parent_top.findViewById(R.id.cancel);
			View divider = parent_top.findViewById(R.id.cancel_divider);

			parent_top.removeView(cancelButton);
			parent_top.removeView(divider);

			Button actionButton;

			for (Content.Action ac : actions) {
				// Inflating into parent_top appends a new button with id action_button.
				layoutInflater.inflate(R.layout.merge_action_button, parent_top);
				actionButton = (Button) parent_top.findViewById(R.id.action_button);
				// Clearing the id means the next findViewById finds the next newly inflated
				// button, not an earlier one. The listener can tell action buttons apart only by
				// their URL tag.
				actionButton.setId(-1);
				actionButton.setText(ac.getTitle());
				actionButton.setTag(ac.getUrl());
				actionButton.setOnClickListener(this);
			}

			parent_top.addView(divider);
			parent_top.addView(cancelButton);
		}

		dialogView.findViewById(R.id.cancel).setOnClickListener(this);

		// The title comes from the arguments.
		String titleSong = args.getString(KEY_SONG_TITLE);

		if (titleSong != null) {
			((MarqueeTextView) dialogView.findViewById(R.id.song_title)).setText(titleSong);
		}

		final ImageView art_work = (ImageView) dialogView.findViewById(R.id.art_work);
		int art_size = (int) getResources().getDimension(R.dimen.list_item_height_default);

		art_work.setTag(mContent);

		mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(
		        LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);

		// A placeholder is chosen first: the playlist artwork for playlists, the folder icon for
		// other folders, the no-artwork image otherwise. doLoadBitmap is then given the view to
		// fill.
		if (mContent.isFolder()) {
			if (mContent.isPlaylist()) {
				art_work.setImageResource(R.drawable.pms_m003_03_012_artwork_noartwork_h);
			} else {
				art_work.setImageResource(R.drawable.pms_m003_02_010_002_folder_h);
			}
		} else {

			art_work.setImageResource(R.drawable.pms_m003_03_012_artwork_noartwork_h);
		}

		if (mLoadBitmap != null) {
			mLoadBitmap.doLoadBitmap(art_work, mContent, art_size, art_size);
		}

		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialogView;
	}

	/**
	 * Execute the click event which is defined in Fragment and this dialog is closed.
	 */
	@Override
	public void onClick(View v) {
		// If the target does not implement the listener, the click is ignored and the dialog stays
		// open.
		final OnAddQueueDialogListener listener;
		try {
			listener = (OnAddQueueDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			return;
		}

		listener.onClickAddQueueDialog(v);
		// The listener runs before the dialog is dismissed.
		dismiss();
	}

}
