/*
 * Drives the browse panel: it stacks child fragments in browse_main_container, starting from a
 * SourceFragment, and keeps mTitleStack in step, so each level a click handler adds pushes one
 * Title and each level removed pops one. Child fragments call back through IBrowseCallbacks; a
 * handler commits the new child, pushes its title and calls updateDisplay, which refreshes the
 * back buttons and the header row from the top Title and the container's current fragment. Dialog
 * results come back by tag to onClickDialogOk and the other listeners, which finish the chosen
 * action: playlist deletion or edit, Airable logout, or a Bluetooth step. Events from
 * PlaybackManager unwind the stack when the selected device or MCU selector changes, and they
 * complete MCU selections started by listItemClick. The inner BluetoothConnectionManager and
 * AirableLogoutProcess run multi-step flows and keep their progress in their own fields.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.BrowserListener;
import com.zennolor.avc.diga.musicstreaming.content.BrowserParameter;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentBrowser;
import com.zennolor.avc.diga.musicstreaming.content.TuneInBrowser;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.device.SelfDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.PlaylistUtility;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.BrowseTitleAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SourceAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.AirableNoteDialog;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.BluetoothGuidanceDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.EditTextDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Browse で 一番初めに表示される Fragment
 * この Fragmentの中で SourceFragment 以下の画面の表示が行われる
 * 
 */

public class BrowseFragment extends Fragment implements IBrowseCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, OkCancelDialogFragment.OnOkCancelDialogListener, WaitDialogFragment.OnWaitDialogListener,
	EditTextDialogFragment.OnEditTextDialogListener, AirableNoteDialog.AirableNoteDialogListener {
	
	
	public static final String TAG = "BrowseFragment";
	/**
	 * Dialog tags; onClickDialogOk, onClickDialogCancel and onClickEditTextDialog switch on the
	 * tag handed back to pick the action, so every tag must stay distinct from the others.
	 */
	private static final String TAG_AIRABLE_LOGOUT_DIALOG = "airableLogout";
	private static final String TAG_DELETE_PLAYLIST_DIALOG = "deletePlaylistDialog";
	private static final String TAG_CANCEL_PLAYLIST_DIALOG = "CancelPlaylistDialog";
	private static final String TAG_DELETE_ALL_RECENTLY_PLAYED_DIALOG = "deleteAllRecentlyPlayedDialog";
	private static final String TAG_CHECK_QUEUE_CLEAR_DIALOG = "checkQueueClearDialog";
	private static final String TAG_PLAYLIST_NAME_EDIT_DIALOG = "PlaylistNameEditDialog";
	/**
	 * Guards every replace-or-cancel of mBluetoothConnectionManager's mBluetoothConnectTimer,
	 * which is touched both from its scheduled tasks and from dialog and playback callbacks.
	 */
	private final Object mLock = new Object();

	
	/**
	 * The child fragment that was on top when the header row was tapped or moveTarget() ran;
	 * movePlaying casts it to SelectSongContentFragment, and the queue-clear dialog's OK handler
	 * reuses it.
	 */
	private Fragment	mBrowseContainerFragment;
	/**
	 * The tapped header row, kept so that the queue-clear confirmation can still animate it once
	 * OK is pressed.
	 */
	private View 		mConvertView;

	private LinearLayout mBrowseLayout;
	private ImageView 	mImageView;
	/**
	 * Overlay inflated into the activity's content view for the fly-to-queue animation; it is
	 * removed and set to null when the animation ends.
	 */
	private View 		mSetView;
	/**
	 * End point of the fly-to-queue animation, computed in moveTarget(View) and read again in the
	 * animation's end callback.
	 */
	private int 		mQueueX = 0;
	private int 		mQueueY = 0;
	private ImageButton mTopBackButton;
	private ImageButton mBackButton;
	/**
	 * Holds one Title per level of browse_main_container; the bottom entry is the source title
	 * pushed in onViewCreated, and popAllTitle stops when it reaches that text.
	 */
	private final Stack<Title> mTitleStack = new Stack<BrowseFragment.Title>();
	private ListView mTitleListView;
	private BrowseTitleAdapter mTitleAdapter;
	
	/**
	 * View tag that moveTarget() looks up in mTitleListView to find the header row it animates.
	 */
	private static final int TITLE_POSITION_KEY = -1;

	/**
	 * Bound to the thread that builds the fragment; it defers title refreshes and brings MCU
	 * command results back before they touch views or fragments.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Device whose selectMcuDevice request is still outstanding; onSelectMcuDevice acts only on a
	 * result for this device and clears it first.
	 */
	private Device mSelectMcuPlayerDevice;
	
	
	/**
	 * Non-null while an MCU selection or Airable logout is waiting; onListItemClick(McuDevice,
	 * McuSelector) ignores taps while it is set.
	 */
	private WaitDialogFragment mWaitDialogFragment;
	
	/**
	 * Set true only when directPlay was issued; movePlaying then opens the playing view instead of
	 * the queue animation, and resets it.
	 */
	private boolean mPlaying = false;

	/**
	 * Non-null while a Bluetooth connection is in progress; most BluetoothConnectionManager steps
	 * do nothing when it is null, and each path that dismisses it turns automatic Bluetooth
	 * reconnection back on.
	 */
	private WaitDialogFragment mBluetoothWaitDialogFragment;
	private static final String TAG_BLUETOOTH_WHEN_DISABLED_DIALOG = "BluetoothWhenDisabled";
	private static final String TAG_BLUETOOTH_GUIDANCE_DIALOG = "BluetoothShowSetting";
	private static final String TAG_BLUETOOTH_ALREADY_CONNECTED_DIALOG = "BluetoothConfirmDisconnect";
	private static final String TAG_BLUETOOTH_CONNECT_WAITING_DIALOG = "BluetoothConnectWaiting";
	private static final String TAG_BLUETOOTH_CONNECT_COMPLETE_DIALOG = "BluetoothConnectComplete";
	/**
	 * One manager per fresh creation, shared by the source-list handlers, the dialog callbacks and
	 * the playback listener.
	 */
	private BluetoothConnectionManager mBluetoothConnectionManager;
	
	
	public static BrowseFragment newInstance() {
		BrowseFragment fragment = new BrowseFragment();
		return fragment;
	}
	
	/**
	 * Only a fresh creation adds the SourceFragment as the root of browse_main_container; when
	 * restoring from saved state the method returns right after super.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		SourceFragment fragment = SourceFragment.newInstance(this, titleHeight);
		
		// commitAllowingStateLoss is used for every transaction here, so it commits even after
		// state is saved, at the cost of the transaction being lost if the activity is later
		// restored.
		getFragmentManager().beginTransaction()
		.add(R.id.browse_main_container, fragment, "SourceFragment")
		.commitAllowingStateLoss();

		mBluetoothConnectionManager = new BluetoothConnectionManager();
	}
	
	/**
	 * Sizes the browse area through MainActivity: zero while the tutorial shows; otherwise tablets
	 * use the portrait or landscape height for the current orientation and phones use the
	 * landscape height, minus the small jacket and bar heights. Example: a landscape height of
	 * 1200 with a jacket of 200 and a bar of 100 passes 900 to changeBrowseHeight.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			return null;
		}
		
		int height = 0;

		View view = inflater.inflate(R.layout.fragment_browse, container, false);
		mBrowseLayout = (LinearLayout)view.findViewById(R.id.browse_layout);
		
		int jacketHeight = ((MainActivity)getActivity()).getSmallJacketHeight();
		int barHeight = ((MainActivity)getActivity()).getBarHeight();
		int top_height = jacketHeight + barHeight;

		if (((MainActivity)getActivity()).loadShowTutorial(getActivity())) {
			((MainActivity)getActivity()).changeBrowseHeight(0);
		} else {
			if (UiUtils.isTablet(getActivity())) {
				switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					height = ((MainActivity)getActivity()).getPortHeight();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					height = ((MainActivity)getActivity()).getLandHeight();
					break;
				default:
					break;
				}
			} else {
				height = ((MainActivity)getActivity()).getLandHeight();
			}
			
			((MainActivity)getActivity()).changeBrowseHeight(height - top_height);
		}
		return view;
	}
	
	/**
	 * Wires the header controls and pushes the root Title; like the other lifecycle hooks it skips
	 * everything when restoring from saved state.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		
		mTopBackButton = (ImageButton)view.findViewById(R.id.top_back_button);
		mTopBackButton.setOnClickListener(this);
		mBackButton = (ImageButton)view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		
		mTitleStack.push(new Title(getResources().getString(R.string.source)));
		mTitleListView = (ListView)view.findViewById(R.id.title_list);
		mTitleAdapter = new BrowseTitleAdapter(getActivity());
		mTitleListView.setAdapter(mTitleAdapter);
		
		view.findViewById(R.id.edit).setOnClickListener(this);
		view.findViewById(R.id.delete).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.edit_name).setOnClickListener(this);
		view.findViewById(R.id.done).setOnClickListener(this);
		
		// Placeholder so that moveTarget(View) can call mImageView.getAnimation() before any
		// overlay has been inflated.
		mImageView = new ImageView(getActivity());
		
		updateDisplay();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}

		// Registered here and removed in onDestroyView, so playback events reach this fragment
		// only while its view exists.
		PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
	}
	
	/**
	 * このBrowseFragmentの表示Titleを「追加」できるかを返す
	 * 
	 * @return 「追加可能」は true  / 「不可能」は false
	 */
	public boolean isEnabledTitleAdd() {
		// Reads the top Title only; a level just pushed starts with adding disabled, because the
		// Title constructor sets enabledAdd to false.
		Title title = mTitleStack.peek();
		return title.enabledAdd;
	}
	
	/**
	 * このBrowseFragmentの表示Titleを「追加」できるようにする
	 * その際に、リストビューのアクションを変更する（追加できるように変更）
	 * 
	 * @param enabled 「追加可能」は true  / 「不可能」は false
	 */
	public void setEnabledTitleAdd(boolean enabled) {
		// Changes the flag of the current level only; the levels below keep theirs. The header
		// row's listeners are then reapplied.
		Title title = mTitleStack.pop();
		title.enabledAdd = enabled;
		mTitleStack.push(title);
		
		updateEnabledTitleAdd();
	}
	
	/**
	 * The header row becomes clickable and draggable, through SelectSongDragController and a
	 * visible drag handle, only when the top level allows adding and the content fragment is not
	 * in drag-sort mode; in every other case the listeners are removed.
	 */
	private void updateEnabledTitleAdd() {

		if (!mTitleStack.peek().enabledAdd || isDragSortMode()) {
			mTitleListView.setOnItemClickListener(null);
			mTitleListView.setOnTouchListener(null);
			mTitleAdapter.setVisibleDragHandle(false);
		} else {
			mTitleListView.setOnItemClickListener(this);
			mTitleListView.setOnTouchListener(new SelectSongDragController(mTitleListView, this, true));
			mTitleAdapter.setVisibleDragHandle(true);
		}
		mTitleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * UiUtils.isEnabledClick(500) gates each click, and any click it refuses is dropped before the
	 * switch.
	 */
	@Override
	public void onClick(View v) {
		
		if (!UiUtils.isEnabledClick(500)) {
			return;
		}

		switch (v.getId()) {
		case R.id.top_back_button:
			backToSource();
			break;
		case R.id.back_button:
			backOne();
			break;
		
		case R.id.edit:
			startEditPlaylist();
			break;
		case R.id.delete: {
			// Looks the content fragment up by tag; a playlist gets the delete-playlist prompt,
			// and any other content is treated as the recently played list and gets the delete-all
			// prompt.
			Fragment fragment = getFragmentManager().findFragmentByTag("SelectSongContentFragment");
			if (fragment instanceof SelectSongContentFragment) {
				Content content = ((SelectSongContentFragment)fragment).getContent();
				if (content.isPlaylist()) {
					OkCancelDialogFragment.newInstance(this, getString(R.string.delete_playlist), true).
					show(getFragmentManager(), TAG_DELETE_PLAYLIST_DIALOG);
					
				} else {
					OkCancelDialogFragment.newInstance(this, getString(R.string.delete_this_recently_played), true).
					show(getFragmentManager(), TAG_DELETE_ALL_RECENTLY_PLAYED_DIALOG);
				}
			}
			}
			break;
		case R.id.cancel:
			OkCancelDialogFragment.newInstance(this, getString(R.string.edited_playlist_lost_msg), true).
			show(getFragmentManager(), TAG_CANCEL_PLAYLIST_DIALOG);
			break;
		case R.id.edit_name:
			// The dialog is prefilled with the current top title; the entered name comes back
			// through onClickEditTextDialog.
			EditTextDialogFragment.newInstance(this, TAG_PLAYLIST_NAME_EDIT_DIALOG, getString(R.string.playlist_name), mTitleStack.peek().title).
			show(getFragmentManager(), TAG_PLAYLIST_NAME_EDIT_DIALOG);
			break;
		case R.id.done:
			doneEditPlaylist();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Handles a tap on the header row, which acts only when the container shows a
	 * SelectSongContentFragment. If the queue holds content that has changed, a confirmation is
	 * shown first, and its OK handler repeats directPlay and the animation with the saved fragment
	 * and row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (!UiUtils.isEnabledClick(500)) {
			return;
		}

		mBrowseContainerFragment = getFragmentManager().findFragmentById(R.id.browse_main_container);
		mConvertView = view;

		if ((mBrowseContainerFragment == null) || !(mBrowseContainerFragment instanceof SelectSongContentFragment)) {
			return;
		}
			
		if (!QueueManager.getInstance().getContentList().isEmpty() && QueueManager.getInstance().hasChanged()) {
			OkCancelDialogFragment.newInstance(this, getString(R.string.edited_content_lost), true).
			show(getFragmentManager(), TAG_CHECK_QUEUE_CLEAR_DIALOG);
		} else {
			((SelectSongContentFragment)mBrowseContainerFragment).directPlay();
			
			mPlaying = true;
			moveTarget(view);
		}
	}
	
	/**
	 * SourceFragment からのリスナ
	 */
	@Override
	public void onListItemClick(SourceAdapter.SourceType sourceType, Device device, McuSelector selector, LauncherItem launchItem, Content airableContent) {
		// Dispatches a tap in the source list. OTHER_MUSIC_APP passes a null launch item, so the
		// Bluetooth flow ends with the connection-complete dialog instead of starting an app.
		switch (sourceType) {
		case SELF:
			clickSelf();
			break;
		case DMS:
			clickDms(device);
			break;
		case SERVICE:
			clickService(launchItem);
			break;
		case ADD_SERVICE:
			clickAddService();
			break;
		case MCU:
			clickMcu(selector);
			break;
		case PLAYLIST:
			clickPlaylist();
			break;
		case TUNEIN:
			clickTuneIn(device);
			break;
		case AIRABLE:
			clickAirable(airableContent);
			break;
		case OTHER_MUSIC_APP:
			clickOtherMusicApp(null);
			break;
		case BLUETOOTH_APP:
			clickOtherMusicApp(launchItem);
			break;
		case RECENTLY_PLAYED:
			clickRecentlyPlayed();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Content waiting for logout confirmation; it is cleared whether the dialog ends with OK or
	 * Cancel.
	 */
	private Content mAirableLogoutContent = null;
	/**
	 * Content held while AirableNoteDialog is open; onClickDialog opens it once the note is
	 * confirmed.
	 */
	private Content mAirableContent = null;
	/**
	 * When loadAirableNote returns true and the selected device's model is ALL2, the note dialog
	 * is shown and navigation is deferred to onClickDialog; in any other case the content opens
	 * right away.
	 */
	private void clickAirable(Content content)
	{
		boolean airableNoteFlg = false;
		if (((MainActivity)getActivity()).loadAirableNote(getActivity())) {
			Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
			if (selectDevice != null) {
				switch (AllPlayMcuDeviceManager.getInstance().getModel(selectDevice.getId())) {
				case ALL2:
					airableNoteFlg = true;
					AirableNoteDialog.newInstance(this).show(getFragmentManager(), AirableNoteDialog.TAG);
					mAirableContent = content;
					break;
				default:
					break;
				}
			}
		}
		if (!airableNoteFlg) {
			int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
			SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, Browser.SearchType.TRACK, content, titleHeight);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
			.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
					
			mTitleStack.push(new Title(content.getTitle()));
			
			updateDisplay();
			
			AnalyticsManager.getInstance(getActivity()).screen("Browse:Airable(" + content.getTitle() + ")");
		}
	}
	
	/**
	 * dialog リスナ
	 */
	@Override
	public void onClickDialogOk(String tag) {
		// Runs the confirmed action for the dialog tag. Deleting a playlist works on
		// getParentContent; on success it refreshes the playlist list and goes back one level, and
		// on failure the screen stays as it is.
		switch (tag) {
		case TAG_AIRABLE_LOGOUT_DIALOG:
			airableLogout(mAirableLogoutContent);
			mAirableLogoutContent = null;
			break;
		case TAG_DELETE_PLAYLIST_DIALOG:

			PlaylistUtil.deletePlaylist(getActivity(), getParentContent(), new PlaylistUtil.PlaylistUtilDeleteCallback() {
				
				@Override
				public void onDeletePlaylist(boolean result) {
					if (result) {
						updatePlaylistFragment();
						backOne();
					}						
				}
			});
			break;
		// Finishes the play that onItemClick deferred, using the fragment and row it saved.
		case TAG_CHECK_QUEUE_CLEAR_DIALOG: {
			((SelectSongContentFragment)mBrowseContainerFragment).directPlay();
			
			mPlaying = true;
			moveTarget(mConvertView);
			}
			break;
		case TAG_CANCEL_PLAYLIST_DIALOG:
			cancelEditPlaylist();
			break;
		case TAG_DELETE_ALL_RECENTLY_PLAYED_DIALOG:
			PlaylistUtil.deleteAllRecentlyPlayed(getActivity());
			updateRecentlyPlayedFragment();
			break;
		case TAG_BLUETOOTH_WHEN_DISABLED_DIALOG:
			mBluetoothConnectionManager.whenBluetoothDisabled();
			break;
		case TAG_BLUETOOTH_ALREADY_CONNECTED_DIALOG:
			mBluetoothConnectionManager.alreadyBluetoothConnected();
			break;
		case TAG_BLUETOOTH_CONNECT_COMPLETE_DIALOG:
			mBluetoothConnectionManager.connectionBluetoothCompleted();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onClickDialogCancel(String tag) {
		switch (tag) {
		case TAG_AIRABLE_LOGOUT_DIALOG:
			mAirableLogoutContent = null;
			break;

		default:
			break;
		}
	}
	/**
	 * Renames the top title only; the name reaches the playlist when doneEditPlaylist passes it
	 * on, and cancelEditPlaylist restores the stored title.
	 */
	@Override
	public void onClickEditTextDialog(String tag, String value) {
		if (tag.equals(TAG_PLAYLIST_NAME_EDIT_DIALOG)) {
			setTitle(value);
			updateTitle();
		}
	}
	@Override
	public void onClickEditTextDialogCancel(String tag) {

	}
	
	/**
	 * On API 16 and later without READ_EXTERNAL_STORAGE, a local broadcast asks MainActivity to
	 * request the permission and the method returns; no fragment or title is pushed, so the source
	 * list stays shown.
	 */
	private void clickSelf() {
		
		if (Build.VERSION.SDK_INT >= 16) {
			Activity activity = getActivity();
			int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				return;
			}
		}
		
		SelectSongSelfFragment fragment = SelectSongSelfFragment.newInstance(this);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, "SelectSongSelfFragment").commitAllowingStateLoss();
						
		mTitleStack.push(new Title(getResources().getString(SelfDevice.getNameResIdForBrowse())));
		
		updateDisplay();
		
		AnalyticsManager.getInstance(getActivity()).screen("Browse:SELF");

	}
	
	/**
	 * Opens a media server at content id "0", the root container id of UPnP ContentDirectory,
	 * titled with the device name.
	 */
	private void clickDms(Device device) {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		Content content = new Content();
		content.setSourceDevice(device);
		content.setTitle(device.getName());
		content.setContentId("0");
		SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, Browser.SearchType.TRACK, content, titleHeight);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
				
		mTitleStack.push(new Title(device.getName()));
		
		updateDisplay();
		
		AnalyticsManager.getInstance(getActivity()).screen("Browse:DMS(" + device.getName() + ")");
	}
	
	/**
	 * getLaunchIntentForPackage returns null when the package is not installed, so setAction
	 * throws and the catch opens the app's store page; a null launchItem also ends in the catch,
	 * where nothing further is done.
	 */
	private void clickService(LauncherItem launchItem) {

		Activity activity = getActivity();
		PackageManager manager = activity.getPackageManager();
		Intent intent = null;
		
		try {
			
			intent = manager.getLaunchIntentForPackage(launchItem.getPackageName());
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			
			AnalyticsManager.getInstance(getActivity()).screen("Browse:Launch(" + launchItem.getName() + ")");
			
		} catch (Exception e) {
			/*
			 * パッケージが無ければGooglePlayへリンクを出す
			 */
			if (launchItem != null) {
				String URL = "https://play.google.com/store/apps/details?id=" + launchItem.getPackageName();
				Uri weburi = Uri.parse(URL);
				Intent intentWeb = new Intent(Intent.ACTION_VIEW,weburi);
				startActivity(intentWeb);  

				AnalyticsManager.getInstance(getActivity()).screen("Browse:GooglePlay(" + launchItem.getName() + ")");
			}
		}
	}
	
	private void clickAddService() {
		
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		intent.putExtra("fragment_select_key", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.activity_in_right, R.animator.activity_out);
		AnalyticsManager.getInstance(getActivity()).screen("Browse:AddServices");

	}	
	
	/**
	 * A null selector does nothing; otherwise the MCU device picker for that selector is pushed.
	 */
	private void clickMcu(McuSelector selector) {
		if (selector != null) {
			int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
			SelectMcuDeviceFragment fragment = SelectMcuDeviceFragment.newInstance(this, selector, titleHeight);

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
			.add(R.id.browse_main_container, fragment, "SelectMcuDeviceFragment").commitAllowingStateLoss();
			
			mTitleStack.push(new Title(selector.getName(getResources())));
			
			updateDisplay();
			
			AnalyticsManager.getInstance(getActivity()).screen("Browse:McuSelector(" + selector.getName(getResources()) + ")");
		}
	}
	
	private void clickPlaylist() {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		SelectSongPlaylistFragment fragment = SelectSongPlaylistFragment.newInstance(this, titleHeight);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, SelectSongPlaylistFragment.TAG).commitAllowingStateLoss();
		
		mTitleStack.push(new Title(getResources().getString(R.string.my_playlist)));
		
		updateDisplay();
		
		AnalyticsManager.getInstance(getActivity()).screen("Browse:MyPlaylist");

	}
	
	/**
	 * Browses playlist id 0 with the PLAYLIST search type against the first SELF device; get(0)
	 * throws if no SELF device is registered.
	 */
	private void clickRecentlyPlayed() {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		Content content = new Content();
		content.setPlaylistId(0);
		content.setSourceDevice(DeviceManager.getInstance().getDeviceList(Device.DeviceType.SELF).get(0));
		SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, Browser.SearchType.PLAYLIST, content, titleHeight);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
				
		mTitleStack.push(new Title(getString(R.string.recently_played)));
		
		updateDisplay();
		
		AnalyticsManager.getInstance(getActivity()).screen("Browse:RecentlyPlayed");
	}
	
	/**
	 * Refuses with a toast when the selected output is a DMR; otherwise browsing starts from the
	 * URL returned by TuneInBrowser.getUrl.
	 */
	private void clickTuneIn(Device device) {
		Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
		if (selectDevice != null && selectDevice.isDmr()) {
			Toast.makeText(getActivity(), getString(R.string.tunein_not_supported_source_select), Toast.LENGTH_LONG).show();
			return;
		}
		
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		Content content = new Content();
		content.setSourceDevice(device);
		content.setTitle(device.getName());
		content.setContentId(TuneInBrowser.getUrl(getActivity()));
		SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, Browser.SearchType.TRACK, content, titleHeight);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
				
		mTitleStack.push(new Title(device.getName()));
		
		updateDisplay();
		
		AnalyticsManager.getInstance(getActivity()).screen("Browse:TuneIn");

	}
	
	/**
	 * Hands the connection off to BluetoothConnectionManager, then records analytics against the
	 * selected device, using the launch item's name or a fixed label when there is no item.
	 */
	private void clickOtherMusicApp(LauncherItem launchItem) {
		
		mBluetoothConnectionManager.connectBluetooth(launchItem);
		
		Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
		if (selectDevice != null) {
			String name = "OtherMusicApp";
			if (launchItem != null) {
				name = launchItem.getName();
			}
			AnalyticsManager.getInstance(getActivity()).allplay("clickOtherMusicApp(" + name + ")", selectDevice.getId());
		}
	}	
	
	/**
	 * Shows the edit button each time it runs, whereas setVisibilityRecentlyPlayedLayout makes it
	 * INVISIBLE; both need the fragment's view to exist.
	 */
	public void setVisibilityPlaylistLayout(int visibility) {
		
		getView().findViewById(R.id.edit).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.playlist_layout).setVisibility(visibility);
	}

	public void setVisibilityPlaylistEditLayout(int visibility) {
		
		getView().findViewById(R.id.playlist_edit_layout).setVisibility(visibility);
	}

	/**
	 * findFragmentByTag also finds a playlist list that is not on top, which lets the list under a
	 * deleted playlist refresh before backOne reveals it.
	 */
	private void updatePlaylistFragment() {
	
		Fragment fragment = getFragmentManager().findFragmentByTag(SelectSongPlaylistFragment.TAG);
		if (fragment instanceof SelectSongPlaylistFragment) {
			((SelectSongPlaylistFragment)fragment).updatePlaylist();
		}
	}
	
	private void updateRecentlyPlayedFragment() {

		Fragment fragment = getFragmentManager().findFragmentByTag("SelectSongContentFragment");
		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment)fragment).clearAndUpdateRecentlyPlayedListView();
		}
	}
	
	public void setVisibilityRecentlyPlayedLayout(int visibility) {
		
		getView().findViewById(R.id.edit).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.playlist_layout).setVisibility(visibility);
		
	}

	/**
	 * Callback from a child: animates the header row into the queue with mPlaying cleared, so
	 * movePlaying ends in the queue animation instead of opening the playing view.
	 */
	@Override
	public void moveTarget() {
		mBrowseContainerFragment = getFragmentManager().findFragmentById(R.id.browse_main_container);
		mPlaying = false;
		moveTarget(mTitleListView.findViewWithTag(Integer.valueOf(TITLE_POSITION_KEY)));
	}

	/**
	 * A child drilled into content. An Airable logout entry gets a confirmation dialog instead of
	 * a new level. For searches, the analytics source label ends empty unless the content is SELF
	 * or DMS, and DMS is checked last.
	 */
	@Override
	public void onListItemClick(Browser.SearchType type, Content content) {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		if (content.isSourceAirable() && AirableUtil.isLogout(content.getAirableId())) {
			mAirableLogoutContent = content;
			OkCancelDialogFragment.newInstance(this, getString(R.string.airable_logout_confirmation), true).
			show(getFragmentManager(), TAG_AIRABLE_LOGOUT_DIALOG);
		} else {
			SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, type, content, titleHeight);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
			.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
					
			mTitleStack.push(new Title(content.getTitle()));
			
			updateDisplay();
			
			if (!TextUtils.isEmpty(content.getSearchStr())) {
				
				String source = "";
				if (content.isSourceSELF()) {
					source = "SELF";
				}
				if (content.isSourceDMS()) {
					source = "DMS";
				}
				
				AnalyticsManager.getInstance(getActivity()).screen("Browse:Search(" + source + "," + type + ")");
			}

		}
	}
	/**
	 * Removes Airable items after a logout. On its own HandlerThread it browses the logout
	 * content, where any BrowserListener callback counts as done, clears the queue on the UI
	 * thread, prunes recently played and then cleans the saved playlists. The constructor posts
	 * the task, so work starts at once; when all three flags are set, the finish callable runs on
	 * the UI thread and the thread quits.
	 */
	private static final class AirableLogoutProcess implements BrowserListener, Runnable {
		private final Activity mActivity;
		private final Content mContent;
		private final Callable<Void> mFinish;
		private final HandlerThread mHandlerThread;
		private final Handler mHandler;
		
		/**
		 * Completion needs all three flags; each step sets its own flag through browseFinished,
		 * queueFinished or playlistFinished.
		 */
		private boolean mFinishBrowse = false;
		private boolean mFinishPlaylist = false;
		private boolean mFinishQueue = false;

		/**
		 * mPlaylistLists and mRemovers are parallel by index, as are mRemovedPlaylist and
		 * mDeleteCallbacks; the start methods pair entries by that index.
		 */
		private List<Content> mPlaylistLists;
		private List<AirableUtil.RemoveAirableContentByOnLoadPlaylist> mRemovers ;
		private List<Content> mRemovedPlaylist;
		private List<DeleteCallback> mDeleteCallbacks;
		AirableLogoutProcess(Activity activity, Content content, Callable<Void> finish) {
			mRemovers = new ArrayList<>();
			mRemovedPlaylist = new ArrayList<>();
			mDeleteCallbacks = new ArrayList<>();
			mActivity = activity;
			mContent = content;
			mFinish = finish;
			mHandlerThread = new HandlerThread("AirableRemover");
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
			
			// run it!!!!!
			mHandler.post(this);
		}
		
		/**
		 * Only the browse and the playlist load report back asynchronously; the queue clean-up is
		 * posted to the UI thread and the recently played deletion is called directly before the
		 * playlists are read.
		 */
		@Override
		public void run() {

			ContentBrowser browser = new ContentBrowser();
			browser.setBrowserListener(this);
			BrowserParameter parameter = new BrowserParameter(Browser.SearchType.TRACK, mContent.getContentId());
			browser.firstBrowse(mActivity, mContent.getSourceDevice(), parameter, mContent);

			// Queue
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					QueueManager.getInstance().removeAllAirableContent();
					queueFinished();
				}
			});
			
			// recently played
			PlaylistUtility.deleteAirableContentFromRecentlyPlayed(mActivity);
			
			
			// Playlist
			PlaylistUtil.getPlaylists(mActivity, new PlaylistUtil.PlaylistUtilGetCallback() {
				
				@Override
				public void onGetPlaylists(List<Content> playlist) {
					onPlaylistLoaded(playlist);
				}
			});
		}
		

		@Override
		public void onContentBrowsed(int totalCount, int lastIndex, List<Content> list) {
			browseFinished();
		}

		
		@Override
		public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo error, McuContent content) {
			browseFinished();
		}
		
		@Override
		public void searchStopContentBrowsed(int totalCount) {
			browseFinished();
		}
		
		@Override
		public void onError(int result) {
			browseFinished();
		}
		
		@Override
		public void progressContentBrowsed(int totalCount, int lastIndex, List<Content> list) {
			browseFinished();
		}
		
		@Override
		public void onRequestDialog(Entry error) {
			browseFinished();
		}
		
		/**
		 * Every browse outcome, including errors and progress, ends the browse step.
		 */
		private void browseFinished() {
			mFinishBrowse = true;
			finishSomething();
		}
		
		private void queueFinished() {
			mFinishQueue = true;
			finishSomething();
		}
		
		private void playlistFinished() {
			mFinishPlaylist = true;
			finishSomething();
		}
		private void finishSomething() {
			if (mFinishBrowse && mFinishPlaylist && mFinishQueue) {
				if (mFinish != null) {
					mActivity.runOnUiThread(new Runnable() {
						
						public void run() {
							
							try {
								mFinish.call();
							} catch (Exception e) {
							}
						}
					});
				}
				mHandlerThread.quit();
			}
		}
		
		/**
		 * A null or empty playlist list ends the playlist step at once; otherwise one remover is
		 * made per playlist and they are started one at a time.
		 */
		private void onPlaylistLoaded(List<Content> playlist) {
			if (playlist == null || playlist.isEmpty()) {
				playlistFinished();
				return;
			}
			mPlaylistLists = playlist;
			for (Content content : playlist) {
				AirableUtil.RemoveAirableContentByOnLoadPlaylist remover =
						new AirableUtil.RemoveAirableContentByOnLoadPlaylist(mActivity, content);
				remover.setCallback(new AirableUtil.RemoveAirableContentByOnLoadPlaylist.Callback() {
					@Override
					public void deleteIt(Content content) {
						mRemovedPlaylist.add(content);
					}
					@Override
					public void onOperationFinished() {
						onFinishOnePlaylist();
					}
				});
				mRemovers.add(remover);
			}
			startPlaylistRemover();
		}
		
		/**
		 * Called after each remover finishes: it starts the next one, and when none is left it
		 * deletes the playlists flagged through deleteIt, one at a time. Example: with three
		 * playlists and only the second flagged, removers 0, 1 and 2 run in turn, then one
		 * DeleteCallback deletes that playlist.
		 */
		private void onFinishOnePlaylist() {
			if (startPlaylistRemover()) {
				return;
			}
			
			if (mRemovedPlaylist.isEmpty()) {
				playlistFinished();
				return;
			}
			
			for (Content content : mRemovedPlaylist) {
				mDeleteCallbacks.add(new DeleteCallback());
			}
			
			startPlaylistDeleter();
			
		}
		
		/**
		 * Starts the first deletion that has neither started nor finished and returns true; it
		 * returns false once every callback has started, which onFinishRemoveOnePlaylist treats as
		 * the end of the playlist step.
		 */
		private boolean startPlaylistDeleter() {
			
			for (int i = 0; i  < mDeleteCallbacks.size(); i++) {
				DeleteCallback callback = mDeleteCallbacks.get(i);
				if (!callback.isFinished() && !callback.mStarted) {
					callback.mStarted = true;
					Content content = mRemovedPlaylist.get(i);
					PlaylistUtil.deletePlaylist(mActivity, content, callback);
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Tracks one playlist deletion; mStarted stops startPlaylistDeleter from issuing it twice,
		 * and onDeletePlaylist counts it done whatever the result.
		 */
		class DeleteCallback implements PlaylistUtil.PlaylistUtilDeleteCallback {
			private boolean mFinished = false;
			public boolean mStarted = false;
			@Override
			public void onDeletePlaylist(boolean result) {
				mFinished = true;
				onFinishRemoveOnePlaylist();
			}
			boolean isFinished() {
				return mFinished;
			}
		}
		
		private void onFinishRemoveOnePlaylist() {
			if (startPlaylistDeleter()) {
				return;
			}
			
			playlistFinished();
			
		}
		
		/**
		 * Same one-at-a-time pattern for loading playlists: the first remover neither started nor
		 * finished is given to PlaylistUtil.loadPlaylist, and false means all have started.
		 */
		private boolean startPlaylistRemover() {
			
			for (int i= 0; i < mPlaylistLists.size(); i++) {
				try {
					Content content = mPlaylistLists.get(i);
					AirableUtil.RemoveAirableContentByOnLoadPlaylist remover = mRemovers.get(i);
					if (!remover.isFinished() && !remover.mStarted) {
						remover.mStarted = true;
						PlaylistUtil.loadPlaylist(mActivity, content.getPlaylistId(), remover);
						return true;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
			return false;
		}
		
	}

	/**
	 * Holds the running logout process until its finish callable clears the field.
	 */
	private AirableLogoutProcess mAirableLogoutProcess = null;

	/**
	 * Leaves the current level, then replaces any open wait dialog with a 60-second one. Its tag
	 * is not TAG_BLUETOOTH_CONNECT_WAITING_DIALOG, so onTimeoutWaitDialog takes no action for it;
	 * the finish callable dismisses it, and without an activity it is dismissed at once.
	 */
	private void airableLogout(final Content content)
	{
		backOne();
		if (mWaitDialogFragment != null) {
			mWaitDialogFragment.dismiss();			
		}
		mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, BrowseFragment.this, "", false);
		mWaitDialogFragment.show(getFragmentManager(), "");
		
		Activity activity = getActivity();
		if (activity != null) {
			 mAirableLogoutProcess = new AirableLogoutProcess(activity, content,
				new Callable<Void>() {
	
					@Override
					public Void call() throws Exception {
						if (mWaitDialogFragment != null) {
							mWaitDialogFragment.dismiss();
							mWaitDialogFragment = null;
						}
						mAirableLogoutProcess = null;
						return null;
					}
					
				}); 
		} else {
			mWaitDialogFragment.dismiss();
			mWaitDialogFragment = null;
		}
	}
	
	/**
	 * Flies a snapshot of the row into the queue. It skips when an animation is already running or
	 * MainActivity reports a content animation, and it holds MainActivity's album-animation flag
	 * while it runs. With no row, no queue layout, or a content root that is not a ViewGroup, it
	 * goes straight to movePlaying.
	 */
	private void moveTarget(View view) {
		if ((mImageView.getAnimation() != null) || ((MainActivity)getActivity()).getAnimationContent()) {
			return;
		}

		((MainActivity)getActivity()).setAnimationAlbum(true);

		QueueBarFragment.ViewLayout queueView = null;
		QueueFragment.ViewLayout tabletQueueView = null;
		if (UiUtils.isTablet(getActivity())) {
			tabletQueueView = ((MainActivity)getActivity()).getTabletViewLayout();
		} else {
			queueView = ((MainActivity)getActivity()).getViewLayout();
		}
		
		if ((view == null) || ((queueView == null) && (tabletQueueView == null))) {
			((MainActivity)getActivity()).setAnimationAlbum(false);
			movePlaying();
			return;
		}
		
		int startX;
		int startY;
		int location[] = new int[2];
		
		view.getLocationOnScreen(location);
		
		startX = location[0];
		// The start Y is lifted by half the row height, so a row at y=800 with height 120 starts
		// at 740.
		startY = location[1] - (view.getHeight() / 2);
		
		// Example on a phone: a queue at (600, 1800) of 200 by 100 and a row of 400 by 120 give an
		// end point of (600 + 300, 1800 + 110) = (900, 1910). Tablets add the full row width plus
		// half the queue width to X.
		if (UiUtils.isTablet(getActivity())) {
			mQueueX = tabletQueueView.location[0] + view.getWidth() + tabletQueueView.width / 2;
			mQueueY = tabletQueueView.location[1] + (view.getHeight() + tabletQueueView.height) / 2;
		} else {
			mQueueX = queueView.location[0] + (view.getWidth() + queueView.width) / 2;
			mQueueY = queueView.location[1] + (view.getHeight() + queueView.height) / 2;
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		View root = getActivity().findViewById(android.R.id.content);
		ViewGroup contentView = null;
		if (root instanceof ViewGroup) {
			contentView = (ViewGroup)root;
		} else {
			((MainActivity)getActivity()).setAnimationAlbum(false);
			movePlaying();
			return;
		}
		
		mSetView = inflater.inflate(R.layout.set_queue_overlay, contentView, false);
		contentView.addView(mSetView);
		mImageView = (ImageView)mSetView.findViewById(R.id.source);

		// A copy of the row's drawing cache; it may be null, and the end callback recycles it only
		// when it is not.
		Bitmap get_bitmap = getViewBitmap(view);
		mImageView.setImageBitmap(get_bitmap);

		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translate = new TranslateAnimation(startX, mQueueX, startY, mQueueY);
		
		final ViewGroup fContentView = contentView;
		final Bitmap fBitmap = get_bitmap;
		
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// Puts the image at the destination, removes the overlay, releases the bitmap and
			// clears the animation flag before movePlaying, so the next tap can animate again.
			@Override
			public void onAnimationEnd(Animation animation) {
				mImageView.layout(mQueueX, mQueueY, mQueueX + mImageView.getWidth(), mQueueY + mImageView.getHeight());

				fContentView.removeView(mSetView);
				mSetView = null;
				
				mImageView.setAnimation(null);
				mImageView.setImageBitmap(null);
				mImageView.setImageDrawable(null);
				((MainActivity)getActivity()).setAnimationAlbum(false);
				
				if (fBitmap != null) {
					fBitmap.recycle();
				}
				movePlaying();
			}
		});
		// Shrinks the image to half size while it moves, and the set runs both animations over 500
		// ms.
		ScaleAnimation scale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f);
		set.addAnimation(translate);
		set.addAnimation(scale);
		set.setDuration(500);
			
		mImageView.layout(startX, startY, startX + mImageView.getWidth(), startY + mImageView.getHeight());
		mImageView.startAnimation(set);
	}
	
	/**
	 * Expects mBrowseContainerFragment to be a SelectSongContentFragment. When it has content to
	 * play and play was requested, the browse and queue areas animate from the queue height to
	 * zero and the playing jacket scales up; otherwise MainActivity runs its add-to-queue
	 * animation.
	 */
	private void movePlaying() {
		if (!((SelectSongContentFragment)mBrowseContainerFragment).getPlayContentList().isEmpty() && mPlaying) {
			Fragment fragment = getFragmentManager().findFragmentById(R.id.playing_container);

			int height = ((MainActivity)getActivity()).getQueueHeight();

			((MainActivity)getActivity()).changeBrowseHeightAnimation(height, 0, false);
			((MainActivity)getActivity()).changeQueueHeightAnimation(height, 0, false);

			((PlayingFragment)fragment).scaleUpJacket();

		} else {
			((MainActivity)getActivity()).addQueueAnimation();
		}
		
		mPlaying = false;
	}
	
	/**
	 * Copies the drawing cache because the cached bitmap belongs to the view and is released once
	 * the cache is disabled; returns null when the view gives no cache.
	 */
	private Bitmap getViewBitmap(View view) {
		
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			return null;
		}
		
		Bitmap returnBitmap = Bitmap.createBitmap(bitmap);
		view.setDrawingCacheEnabled(false);
		
		return returnBitmap;
	}
	
	/**
	 * Titleを更新する
	 */
	private void updateDisplay() {
		// Runs through mHandler instead of inline, because the helpers it reaches read the
		// container's current fragment, and a transaction committed a moment earlier runs
		// asynchronously on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				updateBackButton();
				updateTitle();
			}
		});
	}
	
	/**
	 * Backボタンのの表示を更新する
	 */
	private void updateBackButton() {
		// Both back buttons are hidden only at the source level.
		if (isSourceFragment()) {
			mTopBackButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.GONE);
		} else {
			mTopBackButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * タイトルを更新する
	 */
	private void updateTitle() {

		// The back-button flag is read from mTopBackButton's visibility, so callers set the
		// buttons first; updateDisplay does this, and changePlaylistMode hides them to give an
		// edit-mode title without back.
		updateEnabledTitleAdd();

		mTitleAdapter.setTitle(mTitleStack.peek().title);
		mTitleAdapter.setSelectorIconId(getIconId());
		mTitleAdapter.setSelectorName(getSelectorName());
		
		if (mTopBackButton.getVisibility() == View.GONE) {
			mTitleAdapter.setTitleHasBackButton(false);
		} else {
			mTitleAdapter.setTitleHasBackButton(true);
		}
		
		mTitleAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the content of the top fragment only when its tag is "SelectSongContentFragment";
	 * otherwise null.
	 */
	private Content getParentContent() {
		
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			return ((SelectSongContentFragment)fragment).getContent();
		}
		
		return null;
	}
	
	/**
	 * MCU選択のアイコンIDを返す
	 * 
	 * @return MCU選択時のアイコンID、無い場合は -1
	 */
	private int getIconId() {
		
		// Gives the selector icon of the MCU device picker, or, when browsing an MCU source, the
		// current selector icon of the selected MCU device; -1 in every other case.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectMcuDeviceFragment")) {
			return ((SelectMcuDeviceFragment)fragment).getSelector().getIconId();
		}
		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			Device device = ((SelectSongContentFragment)fragment).getContent().getSourceDevice();
			if (device.getDeviceType().equals(Device.DeviceType.MCU)) {
				Device selectDevice =PlaybackManager.getInstance().getSelectDevice(); 
				if ((selectDevice != null) && selectDevice.isMcu()) {
					return ((McuDevice)selectDevice).getCurrentMcuSelector().getIconId();
				}
			}
		}
		
		return -1;
	}

	private String getSelectorName() {
		
		// Same lookup as getIconId, but gives the selector's name, and an empty name when no MCU
		// context applies.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		
		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			Device device = ((SelectSongContentFragment)fragment).getContent().getSourceDevice();
			if (device.getDeviceType().equals(Device.DeviceType.MCU)) {
				Device selectDevice =PlaybackManager.getInstance().getSelectDevice(); 
				if ((selectDevice != null) && selectDevice.isMcu()) {
					return ((McuDevice)selectDevice).getCurrentMcuSelector().getName(getResources());
				}
			}
		}
		
		return "";
	}
	
	/**
	 * 現在表示されている Fragmentが Source画面かどうかを確認する
	 * 
	 * @return true ... Source画面 / false ... Source画面以外
	 */
	private boolean isSourceFragment() {
		
		// Decides by fragment tag alone; an empty container or an untagged fragment counts as not
		// the source level.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if (fragment == null) {
			return false;
		}

		String tag = fragment.getTag();
		if (tag == null) {
			return false;
		} else if (tag.equals("SourceFragment")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isSelectMcuDeviceFragment() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);
		if (fragment == null) {
			return false;
		}

		String tag = fragment.getTag();
		if (tag == null) {
			return false;
		} else if (tag.equals("SelectMcuDeviceFragment")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Source画面まで戻る
	 */
	public void backToSource() {
		// Removes levels one at a time with executePendingTransactions after each, so the loop's
		// isSourceFragment check sees the removal; the titles are then popped down to the source
		// title.
		removeAllFragment();
		popAllTitle();
		updateDisplay();
		
		hideSoftwareKeyboard();
	}
	
	/**
	 * 現在の表示画面の一つ上に戻る
	 * 
	 * @return 一つ上に戻る事が出来た場合にtrue
	 */
	public boolean backOne() {
		// Does nothing and returns false at the source level. Otherwise the removal is committed
		// asynchronously while the title is popped immediately; updateDisplay's post lets the
		// refresh see both changes.
		if (isSourceFragment()) {
			return false;
		}
		removeOneFragment();
		popOneTitle();
		updateDisplay();
		
		hideSoftwareKeyboard();
		
		return true;
	}
	
	/**
	 * Unwinds until the MCU device picker or the source level is on top, whichever comes first,
	 * popping one title for each fragment removed.
	 */
	private void backToSelectMcuDevice() {
		while (true) {
			if (isSourceFragment()) {
				break;
			}
			if (isSelectMcuDeviceFragment()) {
				break;
			}
			removeOneFragment();
			getFragmentManager().executePendingTransactions();
			popOneTitle();
		}
		
		updateDisplay();
	}
	
	/**
	 * Releases the content fragment's browser before the fragment is removed.
	 */
	private void removeOneFragment() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);
		if (fragment == null) {
			return;
		}
		
		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment)fragment).releaseContentBrowser();
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.remove(fragment).commitAllowingStateLoss();
	}
	
	private void removeAllFragment() {
		while (true) {
			if (isSourceFragment()) {
				break;
			}
			removeOneFragment();
			getFragmentManager().executePendingTransactions();
		}
	}
	
	private void popOneTitle() {
		mTitleStack.pop();
	}
	
	/**
	 * Pops until the top title text equals the source string, leaving that root entry in place.
	 */
	private void popAllTitle() {
		String sourceTitle = getResources().getString(R.string.source);
		
		while (true) {
			if (sourceTitle.equals(mTitleStack.peek().title)) {
				break;
			}
			mTitleStack.pop();
		}
	}
	
	/**
	 * Replaces the layout params with full width and the given height in pixels.
	 */
	public void changeHeight(int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mBrowseLayout.setLayoutParams(params);
	}
	
	/**
	 * Animates the height over 300 ms through the existing layout params; at the end the content
	 * fragment refreshes its list to fit the new height.
	 */
	public void changeHeightAnimation(int startHeight, int endHeight) {

		ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimation) {
				int value = (Integer) valueAnimation.getAnimatedValue();
				ViewGroup.LayoutParams lp = mBrowseLayout.getLayoutParams();
				lp.height = value;
				mBrowseLayout.setLayoutParams(lp);
			}
		});
		
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

				if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
					((SelectSongContentFragment)fragment).updateListView();
				}
			}
		});
		
		animator.setDuration(((300)));
		animator.start();
	}
	
	/**
	 * Needs the selected device to have a reachable zone. When the chosen device is in a different
	 * zone that has slave players, the user is asked to cancel the grouping and nothing is
	 * selected. Otherwise it shows a 60-second wait dialog, clears the queue for the device,
	 * records it as pending and requests the selection; the result arrives in onSelectMcuDevice.
	 */
	private void listItemClick(final McuDevice device, final McuSelector selector) {
		Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
		if ((selectDevice == null) || (AllPlayMcuDeviceManager.getInstance().getZone(selectDevice.getId()) == null)) {
			OkCancelDialogFragment.newInstance(this, getString(R.string.cannot_connect_speaker), false)
			.show(getFragmentManager(), null);
			return;
		}
		
		Zone selectZone = AllPlayUtil.getZone(getActivity().getApplicationContext(), selectDevice.getId());
		Zone zone = AllPlayUtil.getZone(getActivity().getApplicationContext(), device.getId());
		
		if ((zone != null) && (selectZone != null) && (!zone.getID().equals(selectZone.getID()))) {
			if (zone.getSlavePlayers().size() != 0) {
				OkCancelDialogFragment.newInstance(this, getString(R.string.cancel_speaker_grouping), false)
				.show(getFragmentManager(), TAG_CANCEL_SPEAKER_GROUPING);
				return;
			}
		}
		mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000L, this, "", false);
		mWaitDialogFragment.show(getFragmentManager(), "");
		QueueManager.getInstance().clear(device);
		mSelectMcuPlayerDevice = device;
		PlaybackManager.getInstance().selectMcuDevice(device, selector);
	}
	
	private static final String TAG_CANCEL_SPEAKER_GROUPING = "cancelSpeakerGroupingDialog";

	/**
	 * Asks the device for its latest status before selecting; the answer is handed to mHandler so
	 * dialogs and fragments are used on the fragment's thread.
	 */
	@Override
	public void onListItemClick(final McuDevice device, final McuSelector selector) {
		if (mWaitDialogFragment != null) {
			// ダオログ中のクリックは無視
			return;
		}
		McuWrapperManager wrapperManager = McuWrapperManager.getInstance();
		wrapperManager.sendCommand(new GetLatestStatusCommand(device.getId(), new Command.CommandListener<LatestStatus>() {

			@Override
			public void onCommandListener(String deviceId, McuWrapperManager.McuControlError error,
					LatestStatus obj) {
				// No answer (null): not recording as far as is known; the selection reports its own error.
				final int mPlayStatus = obj != null ? obj.getStatus() : -1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A status of 10 with any selector other than CD shows the recording
						// dialog with no listener; every other status goes on to listItemClick.
						if (mPlayStatus == 10 && selector != McuSelector.CD) {
							// 録音中処理
							OkCancelDialogFragment.newInstance(null, getString(R.string.recording), false)
							.show(getFragmentManager(), null);
						} else {
							listItemClick(device, selector);
						}
					}
				});
			}
		}));
	}
	
	/**
	 * Any wait dialog cancelled reaches the Bluetooth manager, which acts only while its own wait
	 * dialog or timer exists.
	 */
	@Override
	public void onCancelWaitDialog(String tag) {
		mBluetoothConnectionManager.cancel(); 
	}

	/**
	 * Only the Bluetooth wait dialog's timeout is handled; the MCU and logout wait dialogs close
	 * through their own completion paths.
	 */
	@Override
	public void onTimeoutWaitDialog(String tag) {
		if (tag != null && tag.equals(TAG_BLUETOOTH_CONNECT_WAITING_DIALOG)) {
			mBluetoothConnectionManager.timeout();
		}
	}

	/**
	 * Most callbacks are unused; the others unwind the stack or drive the Bluetooth and MCU
	 * selection flows.
	 */
	private final PlaybackListener mPlaybackListener = new PlaybackListener() {
		@Override
		public void onShowWaitDialog() {
		}

		@Override
		public void onDismissWaitDialog() {
		}

		@Override
		public void onGetPositionComplete(PlaybackError result, long position) {
		}

		@Override
		public void onPlaybackError(PlaybackError result) {
			// MCU power-off sends the browse panel back to the MCU device picker or the source
			// level.
			if (result == PlaybackError.OK_NOTIFY_MCU_POWER_OFF) {
				backToSelectMcuDevice();
			}
		}

		@Override
		public void notifySelectDevice(PlaybackError result, Device device) {
		}

		// Any device selection result returns to the source level, because the content shown
		// belonged to the previous device.
		@Override
		public void onSelectDevice(PlaybackError result, Device device) {
			backToSource();
		}

		// Ignores results for any device other than the pending one. OK with selectable content
		// pushes the device's root browse and dismisses the wait dialog 300 ms later; OK without
		// selectable content dismisses it and opens the playing view. Any other result only
		// dismisses it, and a recording notice also ends the Bluetooth wait.
		@Override
		public void onSelectMcuDevice(PlaybackError result, Device device) {
			if ((mSelectMcuPlayerDevice != null) && mSelectMcuPlayerDevice.equals(device)) {
				mSelectMcuPlayerDevice = null;
				
				if (result == PlaybackError.OK_NOTIFY_RECORDING) {
					mBluetoothConnectionManager.targetIsRecording();
				}
				
				if (result == PlaybackError.OK) {
					if (PlaybackManager.getInstance().canSelectContent()) {

						int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
						Content content = new Content();
						content.setSourceDevice(device);
						content.setTitle(device.getName());
						content.setContentId("0");
						SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(BrowseFragment.this, Browser.SearchType.TRACK, content, titleHeight);
						
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
						.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
								
						mTitleStack.push(new Title(device.getName()));
						
						updateDisplay();
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mWaitDialogFragment != null) {
									mWaitDialogFragment.dismiss();
									mWaitDialogFragment = null;
								}
							}
						}, 300);
					} else {
						if (mWaitDialogFragment != null) {
							mWaitDialogFragment.dismiss();
							mWaitDialogFragment = null;
							int height = ((MainActivity)getActivity()).getBrowseHeight();
							Fragment queueFragment = getFragmentManager().findFragmentById(R.id.playing_container);
							((MainActivity)getActivity()).changeQueueHeightAnimation(height, 0, false);
							((MainActivity)getActivity()).changeBrowseHeightAnimation(height, 0, false);
							((PlayingFragment)queueFragment).scaleUpJacket();
						}
					}
				} else {
					if (mWaitDialogFragment != null) {
						mWaitDialogFragment.dismiss();
						mWaitDialogFragment = null;
					}
				}
			}
		}

		@Override
		public void onVolumeChanged(PlaybackError result, boolean isGroup, int update, int volume, int maxVol) {
		}

		@Override
		public void hasEQ(PlaybackError result, boolean use) {
		}

		@Override
		public void onRestartPlayer(PlaybackError result, Device device) {
		}
		
		@Override
		public void onPlayStateChanged(PlayState state) {
		}
		
		@Override
		public void onIxdavanIconDialog() {
		}

		@Override
		public void onIxdavanAlbumListDialog(Object[] info) {
		}
		
		@Override
		public void onDismissIxdavanAlbumListDialog() {
		}
		
		@Override
		public void onContentInfoChanged(PlaybackError result, int listIndex) {
		}
		
		@Override
		public void onBgPlayStateChanged() {
			
		}
		
		@Override
		public void onShowSkipNotAvailable() {
		}
		
		@Override
		public void onPlayModeChanged() {
		}
		
		@Override
		public void onSpotifyJack(boolean isJack) {
		}

		@Override
		public void onAllowForwardSkipAnimation() {
		}
		
		// A selector change feeds the Bluetooth retry timer.
		@Override
		public void onChangingController(McuSelector selector) {
			mBluetoothConnectionManager.selectorChanged(selector); 
		}

		@Override
		public void onChangedController(PlaybackError result) {
			backToSelectMcuDevice();
		}
		
		@Override
		public void onChangedBluetoothState(boolean isConnected, Device device) {
			mBluetoothConnectionManager.bluetoothConnectionStatusChanged(isConnected, device); 
		}
	};

	// Bluetooth関連の処理
	class BluetoothConnectionManager {
		/**
		 * Connects the phone to the selected speaker over Bluetooth. connectBluetooth checks the
		 * speaker, the adapter and any existing A2DP link; requestBluetoothSelector shows the wait
		 * dialog, turns off automatic reconnection and asks the MCU for its selector.
		 * selectorChanged retries on a timer, and bluetoothConnectionStatusChanged ends the flow.
		 * Three seconds are waited after enabling the adapter.
		 */
		private static final long BLUETOOTH_ENABLE_WAIT_TIME_MS = 3000;
		/**
		 * Retries in selectorChanged start three seconds after the selector change and repeat
		 * every three seconds.
		 */
		private static final long REQUEST_BLUETOOTH_SELECTOR_INTERVAL_TIME_MS = 3000;
		/**
		 * Timeout of the connecting wait dialog, after which timeout() shows the guidance dialog.
		 */
		private static final long BLUETOOTH_CONNECT_WAIT_TIME_MS = 20000;
		private static final long REQUEST_BLUETOOTH_SELECTOR_WAIT_TIME_MS = 3000;
		/**
		 * Counts the retries in selectorChanged. The first tick sees 0; each selection raises it,
		 * and the timer stops once it passes 3, so at most four selections are sent, at 3, 6, 9
		 * and 12 seconds.
		 */
		private int mTimerCounter;
		/**
		 * Fetched lazily; when there is no default adapter it stays null and the enabled check is
		 * skipped.
		 */
		private BluetoothAdapter mBtAdapter;
		/**
		 * App to start once connected; null means the connection-complete dialog is shown instead.
		 */
		private LauncherItem mLaunchApp;
		private Timer mBluetoothConnectTimer;
		/**
		 * MCU device saved when the selector already reads BLUETOOTH; selectorChanged's retries
		 * select it again.
		 */
		private Device mBluetoothDevice;
		/**
		 * Stops with a dialog when the speaker is unreachable or Bluetooth is off, dismissing any
		 * wait dialog first. If the phone is already on A2DP to a Bluetooth device whose player id
		 * equals the selected device, it only makes sure the MCU is on the Bluetooth selector and
		 * then finishes. Otherwise it starts a new request.
		 */
		private void connectBluetooth(LauncherItem launchApp) {
			MyLog.i(false, TAG, "connectBluetooth()");
			mLaunchApp = launchApp;
			Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
			if ((selectDevice == null) || (AllPlayMcuDeviceManager.getInstance().getZone(selectDevice.getId()) == null)) {
				
				if (mBluetoothWaitDialogFragment != null) {
					mBluetoothWaitDialogFragment.dismiss();
					mBluetoothWaitDialogFragment = null;
					PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
				}
				
				OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.cannot_connect_speaker), false)
				.show(getFragmentManager(), null);
				return;
			}
			
			if (mBtAdapter == null) {
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			}
	        if ((mBtAdapter != null) && !mBtAdapter.isEnabled()) {
	        	if (mBluetoothWaitDialogFragment != null) {
					mBluetoothWaitDialogFragment.dismiss();
					mBluetoothWaitDialogFragment = null;
					PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
				}
	        	
	        	OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.bluetooth_when_disabled), true).
				show(getFragmentManager(), TAG_BLUETOOTH_WHEN_DISABLED_DIALOG);
	        	return;
	        } 
			
			if (PlaybackManager.getInstance().isConnectedA2dp()) {
				// 接続済みの場合
				BluetoothDevice btDevice = PlaybackManager.getInstance().getConnectedDeviceA2dp();
				Device device = DeviceManager.getInstance().search(Device.DeviceType.BLUETOOTH, btDevice.getAddress());
				if (device != null) {
					String playerId = ((com.zennolor.avc.diga.musicstreaming.device.BluetoothDevice)device).getPlayerID();
					if ((playerId!= null) && playerId.equals(selectDevice.getId())) {

						if (!PlaybackManager.getInstance().getSelectDevice().isMcu()) {
							mSelectMcuPlayerDevice = DeviceManager.getInstance().search(Device.DeviceType.MCU, PlaybackManager.getInstance().getSelectDevice().getId());
							PlaybackManager.getInstance().selectMcuDevice(mSelectMcuPlayerDevice, McuSelector.BLUETOOTH);
						}
						if (mLaunchApp == null) {
							OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.bluetooth_connect_message_android, device.getName()), true).
							show(getFragmentManager(), TAG_BLUETOOTH_CONNECT_COMPLETE_DIALOG);
						} else {
							clickService(mLaunchApp);
						}	
						return;
					}
				}
			}

			requestBluetoothSelector();
		}

		/**
		 * Creates the wait dialog only if none is open, so retries reuse it. When no MCU device
		 * matches the selected id, no status is asked and the dialog stays open until it times
		 * out.
		 */
		private void requestBluetoothSelector() {
			MyLog.i(false, TAG, "requestBluetoothSelector()");
			if (mBluetoothWaitDialogFragment == null) {
				PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(false);
				mBluetoothWaitDialogFragment = WaitDialogFragment.newInstance(false, BLUETOOTH_CONNECT_WAIT_TIME_MS, BrowseFragment.this,
				getString(R.string.bluetooth_connecting), false);
				mBluetoothWaitDialogFragment.show(getFragmentManager(), TAG_BLUETOOTH_CONNECT_WAITING_DIALOG);
			}

			Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
			Device device = DeviceManager.getInstance().search(Device.DeviceType.MCU, selectDevice.getId());
			if (device != null) {
				MyLog.i(false, TAG, "GetLatestStatusCommand()");
				McuWrapperManager.getInstance().sendCommand(
					new GetLatestStatusCommand(device.getId(), new Command.CommandListener<LatestStatus>() {

					@Override
					public void onCommandListener( String deviceId, McuWrapperManager.McuControlError error, LatestStatus obj) {
						// Three outcomes: the selector is already BLUETOOTH, so a short effect
						// clip is played through the speaker's zone; the phone is on A2DP
						// elsewhere, so the user is asked to disconnect; otherwise the Bluetooth
						// selector is requested.
						if ((obj != null) && McuSelector.getMcuSelector(obj.getSelector()) == McuSelector.BLUETOOTH) { 
							
							if (!PlaybackManager.getInstance().getSelectDevice().isMcu()) {
								Device device = DeviceManager.getInstance().search(Device.DeviceType.MCU, PlaybackManager.getInstance().getSelectDevice().getId());
								mSelectMcuPlayerDevice = device;
								PlaybackManager.getInstance().selectMcuDevice(device, McuSelector.BLUETOOTH);
							}
							
							Player player = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), deviceId);
							MyLog.i(false, TAG, "startAllPlayPlayback()");
							startAllPlayPlayback(player);

							mBluetoothDevice = DeviceManager.getInstance().search(Device.DeviceType.MCU, deviceId);

							
						} else if (PlaybackManager.getInstance().isConnectedA2dp()) {
							// 接続済み
							if (mBluetoothWaitDialogFragment != null) {
								mBluetoothWaitDialogFragment.dismiss();
								mBluetoothWaitDialogFragment = null;
								PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
							}
							BluetoothDevice btDevice = PlaybackManager.getInstance().getConnectedDeviceA2dp();

							OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.bluetooth_disconnect_confirm_message, btDevice.getName()), true).
							show(getFragmentManager(), TAG_BLUETOOTH_ALREADY_CONNECTED_DIALOG);
						} else {
							Device device = DeviceManager.getInstance().search(Device.DeviceType.MCU, deviceId);
							mSelectMcuPlayerDevice = device;
							PlaybackManager.getInstance().selectMcuDevice(device, McuSelector.BLUETOOTH);
							MyLog.i(false, TAG, "selectMcuDevice(Bluetooth)#1");
						}
					}
				}));

			}
		}
		
		/**
		 * Recording on the target ends the wait, with reconnection turned back on.
		 */
		public void targetIsRecording(){
			if (mBluetoothWaitDialogFragment == null) {
				return;
			}
			if (mBluetoothWaitDialogFragment != null) {
				mBluetoothWaitDialogFragment.dismiss();
				mBluetoothWaitDialogFragment = null;
				PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
			}
		}
		
		/**
		 * Acts only while waiting. DUMMY or NETWORK replaces the retry timer and resets the
		 * counter; BLUETOOTH stops it; any other selector leaves the timer as it is.
		 */
		public void selectorChanged(McuSelector selector) {
			MyLog.i(false, TAG, "selectorChanged(" + selector.toString() + ")");
			if (mBluetoothWaitDialogFragment == null) {
				return;
			}
			
			if ((selector == McuSelector.DUMMY) || (selector == McuSelector.NETWORK)) {
			      synchronized (mLock) {
						if (mBluetoothConnectTimer != null) {
							mBluetoothConnectTimer.cancel();
							mBluetoothConnectTimer.purge();
							mBluetoothConnectTimer = null;
						}
						mBluetoothConnectTimer = new Timer();
			      }

				mTimerCounter = 0;

				// The Timer runs its tasks on its own thread, so each tick is posted to this
				// Handler, bound to the calling thread, before it touches fragments or dialogs.
				final Handler handler = new Handler();
				mBluetoothConnectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// handler を使用して、run()処理を handler 生成元のスレッドへ渡す
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Only the first tick, with the counter at 0, can report an
								// existing A2DP link; later ticks keep requesting the selector.
								if (PlaybackManager.getInstance().isConnectedA2dp() && mTimerCounter == 0) {
									// 接続済み
									if (mBluetoothWaitDialogFragment != null) {
										mBluetoothWaitDialogFragment.dismiss();
										mBluetoothWaitDialogFragment = null;
										PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
									}
									BluetoothDevice btDevice = PlaybackManager.getInstance().getConnectedDeviceA2dp();

									OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.bluetooth_disconnect_confirm_message, btDevice.getName()), true).
									show(getFragmentManager(), TAG_BLUETOOTH_ALREADY_CONNECTED_DIALOG);
									
									synchronized (mLock) {
										if (mBluetoothConnectTimer != null) {
											mBluetoothConnectTimer.cancel();
											mBluetoothConnectTimer.purge();
											mBluetoothConnectTimer = null;
										}
									}
								} else {
									mSelectMcuPlayerDevice = mBluetoothDevice;
									MyLog.i(false, TAG, "selectMcuDevice(Bluetooth)#2");
									PlaybackManager.getInstance().selectMcuDevice(mBluetoothDevice, McuSelector.BLUETOOTH);

									mTimerCounter++;
									synchronized (mLock) {
										if ((mBluetoothConnectTimer != null) && (mTimerCounter > 3)) {
											mBluetoothConnectTimer.cancel();
											mBluetoothConnectTimer.purge();
											mBluetoothConnectTimer = null;
										}
									}
								}
							}
						});
					}

				} ,REQUEST_BLUETOOTH_SELECTOR_WAIT_TIME_MS , REQUEST_BLUETOOTH_SELECTOR_INTERVAL_TIME_MS);
			
				
				
			} else if (selector == McuSelector.BLUETOOTH) {
				MyLog.i(false, TAG, "cancel mTimer");
			      synchronized (mLock) {
						if (mBluetoothConnectTimer != null) {
							mBluetoothConnectTimer.cancel();
							mBluetoothConnectTimer.purge();
							mBluetoothConnectTimer = null;
						}
			      }
			}
				
		}

		/**
		 * OK on the connection-complete dialog moves the whole task to the back.
		 */
		public void connectionBluetoothCompleted() {
			MyLog.i(false, TAG, "connectionBluetoothCompleted()");
			getActivity().moveTaskToBack(true);
		}
		
		/**
		 * OK on the disconnect prompt drops every connection and then starts the selector request
		 * again.
		 */
		public void alreadyBluetoothConnected() {
			MyLog.i(false, TAG, "alreadyBluetoothConnected()");
			// 解除
			PlaybackManager.getInstance().disconnectAll();
			requestBluetoothSelector();
	
		}
		
		/**
		 * OK on the Bluetooth-disabled prompt: it shows the wait dialog, enables the adapter and,
		 * after three seconds, runs connectBluetooth once more with the saved app, cancelling the
		 * one-shot timer afterwards.
		 */
		public void whenBluetoothDisabled() {
			MyLog.i(false, TAG, "whenBluetoothDisabled()");
			PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(false);
			mBluetoothWaitDialogFragment = WaitDialogFragment.newInstance(false, BLUETOOTH_CONNECT_WAIT_TIME_MS, BrowseFragment.this,
			getString(R.string.bluetooth_connecting), false);
			mBluetoothWaitDialogFragment.show(getFragmentManager(), TAG_BLUETOOTH_CONNECT_WAITING_DIALOG);
			if (mBtAdapter != null) {
				mBtAdapter.enable();
			}

		      synchronized (mLock) {

					if (mBluetoothConnectTimer != null) {
						mBluetoothConnectTimer.cancel();
						mBluetoothConnectTimer.purge();
						mBluetoothConnectTimer = null;
					}
					mBluetoothConnectTimer = new Timer();
		      }
			final Handler handler = new Handler();
			mBluetoothConnectTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// handler を使用して、run()処理を handler 生成元のスレッドへ渡す
					handler.post(new Runnable() {
						@Override
						public void run() {
							MyLog.i(false, TAG, "connectBluetooth");
							connectBluetooth(mLaunchApp);			

							
							synchronized (mLock) {
								if (mBluetoothConnectTimer != null) {
									mBluetoothConnectTimer.cancel();
									mBluetoothConnectTimer.purge();
									mBluetoothConnectTimer = null;
								}
							}
						}
					});
				}

			} , BLUETOOTH_ENABLE_WAIT_TIME_MS);
		}
		
		/**
		 * Acts only while waiting and only on connect. It stops the timer, ends the wait and
		 * stores the selected device's id as the Bluetooth device's player id, which the
		 * already-connected check in connectBluetooth compares against later.
		 */
		public void bluetoothConnectionStatusChanged(boolean isConnected, Device device) {
			MyLog.i(false, TAG, "bluetoothConnectionStatusChanged(" + isConnected + ")");
			if (mBluetoothWaitDialogFragment != null) {
				if (isConnected) {
			      synchronized (mLock) {
						if (mBluetoothConnectTimer != null) {
							mBluetoothConnectTimer.cancel();
							mBluetoothConnectTimer.purge();
							mBluetoothConnectTimer = null;
						}
			      }
					mBluetoothWaitDialogFragment.dismiss();
					mBluetoothWaitDialogFragment = null;
					PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
					((com.zennolor.avc.diga.musicstreaming.device.BluetoothDevice)device).setPlayerID(PlaybackManager.getInstance().getSelectDevice().getId());
					if (mLaunchApp == null) {
						OkCancelDialogFragment.newInstance(BrowseFragment.this, getString(R.string.bluetooth_connect_message_android, device.getName()), true).
						show(getFragmentManager(), TAG_BLUETOOTH_CONNECT_COMPLETE_DIALOG);
					} else {
						clickService(mLaunchApp);
					}
				}
			}
		}
		
		/**
		 * The wait dialog has already closed on its own timeout, so only the reference is cleared
		 * before the timer stops and the guidance dialog for the speaker's model is shown.
		 */
		public void timeout() {
			MyLog.i(false, TAG, "timeout()");
			mBluetoothWaitDialogFragment = null;
			PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
			synchronized (mLock) {
				if (mBluetoothConnectTimer != null) {
					mBluetoothConnectTimer.cancel();
					mBluetoothConnectTimer.purge();
					mBluetoothConnectTimer = null;
				}			      
			}

			Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
			if (selectDevice != null) {
				BluetoothGuidanceDialogFragment.newInstance(BrowseFragment.this, AllPlayMcuDeviceManager.getInstance().getModelName(selectDevice.getId())).
				show(getFragmentManager(), TAG_BLUETOOTH_GUIDANCE_DIALOG);
			}
		}

		/**
		 * Ends the wait, if any, and stops any retry timer.
		 */
		public void cancel() {
			MyLog.i(false, TAG, "cancel()");
			if (mBluetoothWaitDialogFragment != null) {
				mBluetoothWaitDialogFragment.dismiss();
				mBluetoothWaitDialogFragment = null;
				PlaybackManager.getInstance().setAutoBluetoothReconnectionEnable(true);
			}
			synchronized (mLock) {
				if (mBluetoothConnectTimer != null) {
					mBluetoothConnectTimer.cancel();
					mBluetoothConnectTimer.purge();
					mBluetoothConnectTimer = null;
				}			      
			}
		}
		
		/**
		 * Copies effect.mp3 from assets into the files directory once, publishes it through the
		 * local DMS so it has a URL, and plays that single item on the player's zone with no loop
		 * and linear order. The URL comes from resData, which setContentDMS replaces only when
		 * addContentDMS succeeds.
		 */
		private void startAllPlayPlayback(Player player) {
			File file = new File(BrowseFragment.this.getActivity().getFilesDir(), "effect.mp3");
			if (!file.exists()) {
				try {
					copyFile(BrowseFragment.this.getResources().getAssets().open("effect.mp3"), file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ArrayList<BrowseData> data = new ArrayList<BrowseData>();
			ArrayList<BrowseResData> resData = new ArrayList<BrowseResData>();
			BrowseResData browseResData = new BrowseResData("0", "", "", "", "", "");
			resData.add(browseResData);
			data.add(new BrowseData("", "", "", true, "", "", "", "", "", file.getPath(), resData));
	    	// Index of the only entry in data.
	    	int mDemoCount = 0;
			setContentDMS(data, mDemoCount);
			
			Zone zone = AllPlayUtil.getZoneFromPlayer(BrowseFragment.this.getActivity().getApplicationContext(),player);
			if (zone != null) {
				List<MediaItem> mediaItems = new ArrayList<MediaItem>();
				mediaItems.add(new MediaItem("", data.get(0).getResData().get(0).getUrl()));
				zone.getPlaylist().playMediaItemList(mediaItems, 0, 0, false, LoopMode.NONE, ShuffleMode.LINEAR, "");
			}
		}

	    /**
	     * assetsフォルダにあるファイルをコピーする
	     * @param in InputStream
	     * @param fileName コピー後の保存ファイル名
	     * @throws IOException 
	     */
	    private void copyFile(InputStream in, String fileName) throws IOException {
	        // Copies in 8 KiB chunks and closes both streams in every case; an IOException is
	        // rethrown to the caller, while any other exception is printed and the copy ends
	        // there.
	        BufferedOutputStream out = null;
	        try {
	            out = new BufferedOutputStream(new FileOutputStream(fileName));
	            byte[] buffer = new byte[8 * 1024];
	            int readSize = -1;
	            while((readSize = in.read(buffer)) != -1) {
	                out.write(buffer, 0, readSize);
	            }
	        } catch(IOException e) {
	            e.printStackTrace();
	            throw e;
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (in != null) {
	                in.close();
	            }
	            if (out != null) {
	                out.close();
	            }
	        }
	    }

		/**
		 * Takes the duration from the first res entry: makeTimeLong's milliseconds are divided
		 * into seconds, and when that is 0 the string is read as plain milliseconds. Example:
		 * "0:03:25.500" gives 205500 ms, so 205 s. The DMS is initialised and started before the
		 * item is added.
		 */
		private void setContentDMS(List<BrowseData> data, int pos) {

			String title = data.get(pos).getName();
			String artist = data.get(pos).getArtist();
			String album = data.get(pos).getAlbum();
			String path = data.get(pos).getPath();
			ArrayList<BrowseResData>  resList = data.get(pos).getResData();
			long duration = 0;

			if (resList != null) {
				String stime = data.get(pos).getResData().get(0).getDuration();
				long itime = makeTimeLong(stime) / 1000l;
				if (itime == 0) {
					try {
						itime = ((Long.parseLong(stime) / 1000l));
					} catch (Exception e) {
					}
				}
				duration = itime;
			}
			ArrayList<BrowseResData> _resList = new ArrayList<BrowseResData>();

			DmsContentDetail detail = new DmsContentDetail();

			detail.setTitle(title);
			detail.setArtist(artist);
			detail.setAlbum(album);
			detail.setDuration(duration);


			if (!ControlPoint.getInstance().isInitDMS()) {
				ControlPoint.getInstance().initDMS(null, null, null);
			}
			if (!ControlPoint.getInstance().isStartServerDMS()) {
				ControlPoint.getInstance().startServerDMS(Build.MODEL + " MusicStreaming Server", null, null, null, null);
			}
			if (ControlPoint.getInstance().addContentDMS(path, null, null, detail, _resList) >= 0) {
				data.get(pos).setResData(_resList);
			}
		}

		/**
		 * Parses "h:mm:ss" with an optional fraction that is added as a raw millisecond count;
		 * null or anything without exactly three colon-separated parts gives 0. Example:
		 * "1:02:03.250" gives 3600000 + 120000 + 3000 + 250 = 3723250.
		 */
		private long makeTimeLong(String time)
		{
			if (time == null) {
				return 0;
			}
			String[] hhmmss = time.split(":");
			if (hhmmss.length != 3) {
				return 0;
			}
			
			String[] sec = hhmmss[2].split("\\.");
			
			long timelong=
					Integer.parseInt(hhmmss[0]) * 60 * 60 * 1000
					+ Integer.parseInt(hhmmss[1]) * 60 * 1000
					+ Integer.parseInt(sec[0]) * 1000;

			if (sec.length == 2) {
				timelong += Integer.parseInt(sec[1]);
			}
			return timelong;
		}
	}

	/**
	 * Public entry that opens the MCU device picker for the given selector, as a source-list tap
	 * would.
	 */
	public void selectMCU(McuSelector mcuSelector) {
		clickMcu(mcuSelector);
	}

	/**
	 * Does nothing when no view has focus, since there is no window token to hide the keyboard
	 * from.
	 */
	private void hideSoftwareKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Drag-sort mode is known only for a content fragment on top; in every other case it is false.
	 */
	private boolean isDragSortMode() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			return ((SelectSongContentFragment)fragment).isDragSortMode();
		}
		
		return false;
	}
	
	/**
	 * Restores the top title from the content's stored title, undoing any rename, tells the
	 * fragment to discard its edits and leaves edit mode.
	 */
	public void cancelEditPlaylist() {
		Content content = getParentContent();
		if (content != null) {
			setTitle(content.getTitle());
			updateTitle();
		}
		
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			((SelectSongContentFragment)fragment).cancelEditPlaylist();
		}
		changePlaylistMode(false);
	}
	
	/**
	 * The FragmentManager is checked because this can be called while the fragment is detached.
	 */
	public void reloadContents() {
		
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			Fragment fragment = fragmentManager.findFragmentById(R.id.browse_main_container);
			if (fragment instanceof SelectSongContentFragment) {
				((SelectSongContentFragment)fragment).reloadContents();
			}
		}
	}
	
	/**
	 * Changes the top title only; the levels below keep theirs.
	 */
	private void setTitle(String title) {
		
		Title t = mTitleStack.pop();
		t.title = title;
		mTitleStack.push(t);
	}
	
	private void setListViewDragMode(boolean dragMode) {
		
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			((SelectSongContentFragment)fragment).setListViewDragMode(dragMode);
		}
	}
	
	/**
	 * Edit mode hides the back buttons, swaps the playlist bars and turns on list drag mode;
	 * updateTitle then sees drag mode and disables the header row's add. Leaving edit mode shows
	 * the back buttons and, through setVisibilityPlaylistLayout, the edit button again.
	 */
	private void changePlaylistMode(boolean isPlaylistEditMode) {
		if (isPlaylistEditMode) {
			
			mTopBackButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.GONE);

			setVisibilityPlaylistLayout(View.GONE);
			setVisibilityPlaylistEditLayout(View.VISIBLE);
			
			setListViewDragMode(true);
			
		} else {
			
			mTopBackButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
			
			setVisibilityPlaylistLayout(View.VISIBLE);
			setVisibilityPlaylistEditLayout(View.GONE);
			
			setListViewDragMode(false);
		}
		
		updateTitle();
	}

	private void startEditPlaylist() {
		changePlaylistMode(true);
	}
	
	/**
	 * Passes the current top title, including any rename, to the content fragment to save.
	 */
	private void doneEditPlaylist() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.browse_main_container);

		if ((fragment != null) && (fragment.getTag() != null) && fragment.getTag().equals("SelectSongContentFragment")) {
			((SelectSongContentFragment)fragment).doneEditPlaylist(mTitleStack.peek().title);
		}
		
		changePlaylistMode(false);
	}

    /**
     * One level's header state; it is mutable so that setTitle and setEnabledTitleAdd can change
     * the top entry in place.
     */
    private class Title {
    	
    	public String title;
    	public boolean enabledAdd;
    	
        public Title(String title) {
    		this.title = title;
    		enabledAdd = false;
    	}
    }

	/**
	 * The Airable note was confirmed: this opens the deferred mAirableContent with the same steps
	 * as the direct path in clickAirable.
	 */
	@Override
	public void onClickDialog(String dialogTag) {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height_default);
		SelectSongContentFragment fragment = SelectSongContentFragment.newInstance(this, Browser.SearchType.TRACK, mAirableContent, titleHeight);
				
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_right)
		.add(R.id.browse_main_container, fragment, "SelectSongContentFragment").commitAllowingStateLoss();
		
		mTitleStack.push(new Title(mAirableContent.getTitle()));
					
		updateDisplay();
			
		AnalyticsManager.getInstance(getActivity()).screen("Browse:Airable(" + mAirableContent.getTitle() + ")");
	}
}
