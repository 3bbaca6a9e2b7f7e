/*
 * Shows the play queue held by QueueManager as a drag-sortable list, keeps it in step with queue
 * and playback events, and drives a reload of the queue's contents. The lifecycle callbacks build
 * the views, size the queue area through MainActivity, and register listeners that onDestroyView
 * removes again. Queue, last-queue and playback callbacks lead to updateContentList, which
 * rebuilds the adapter from the filtered queue, and to updatePlayingPosition, which marks the
 * playing row. A drag either reorders the queue or passes dropped items to
 * SelectSongContentFragment. The reload button stops playback, shows a dialog and re-browses the
 * queue contents.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentReBrowser;
import com.zennolor.avc.diga.musicstreaming.content.DragContent;
import com.zennolor.avc.diga.musicstreaming.content.ReBrowserListener;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.ContentAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dslv.DragSortListView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;

public class QueueFragment extends Fragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener, OkCancelDialogFragment.OnOkCancelDialogListener {

	/**
	 * Tag for the reload dialog; onClickDialogOk compares the returned tag with it to know the
	 * dialog is the reload one.
	 */
	private static final String TAG = "QueueFragment";

	private ContentAdapter mAdapter;

	/**
	 * Set in onClick and dismissed by the re-browse callbacks or by OK, so it must be assigned
	 * before either can run.
	 */
	private OkCancelDialogFragment mReloadDialog;

	/**
	 * Created anew on each reload click; onClickDialogOk cancels the most recent one.
	 */
	private ContentReBrowser mReBrowser;

	private TextView mSongsCountText;
	private TextView mQueueText;
	private TextView mRestreamingQueueText;
	private TextView mAirablePlayableFolder;

	private ImageView mBlueCircleImageView;

	private LinearLayout mQueueLayout;

	public static QueueFragment newInstance() {
		return new QueueFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a restored instance no view is built, and onViewCreated and onActivityCreated return
		// early to match.
		if (savedInstanceState != null) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_queue, container, false);
		ImageButton reloadButton = (ImageButton) view
				.findViewById(R.id.reload_button);
		reloadButton.setOnClickListener(this);

		mSongsCountText = (TextView) view.findViewById(R.id.songs_count);
		mQueueText = (TextView) view.findViewById(R.id.queue_text);
		mRestreamingQueueText = (TextView) view
				.findViewById(R.id.queue_text_restreaming);
		mAirablePlayableFolder = (TextView) view
				.findViewById(R.id.queue_text_airable_playable_folder);

		if (UiUtils.isTablet(getActivity())) {
			reloadButton.setImageResource(R.drawable.btn_reload);
			mSongsCountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_6));
			mQueueText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_3));
			mRestreamingQueueText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_3));
			mAirablePlayableFolder.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_3));
		} else {
			reloadButton.setImageResource(R.drawable.btn_reload_black);
			mSongsCountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_3));
			mQueueText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_1));
			mRestreamingQueueText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_1));
			mAirablePlayableFolder.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_1));
		}

		mBlueCircleImageView = (ImageView) view
				.findViewById(R.id.blueCircleImageView);

		mQueueLayout = (LinearLayout) view.findViewById(R.id.queue_layout);

		// Height taken up by the small jacket plus the bar; it is subtracted from the full height
		// to get the queue area.
		int smallJacketHeight = ((MainActivity) getActivity())
				.getSmallJacketHeight() + ((MainActivity) getActivity())
				.getBarHeight();
		int height;
		// While the tutorial is shown the queue area is collapsed to 0; otherwise it becomes the
		// full height minus the jacket and bar, e.g. 1200 - (200 + 100) = 900.
		if (((MainActivity) getActivity()).loadShowTutorial(getActivity())) {
			((MainActivity) getActivity()).changeQueueHeight(0);
		} else {
			// Tablets pick the height for the current orientation, while phones always use the
			// landscape height.
			if (UiUtils.isTablet(getActivity())) {
				int orientation = getResources().getConfiguration().orientation;
				switch (orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					height = ((MainActivity) getActivity()).getLandHeight();
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					height = ((MainActivity) getActivity()).getPortHeight();
					break;
				default:
					height = 0;
					break;
				}
			} else {
				height = ((MainActivity) getActivity()).getLandHeight();
			}
			((MainActivity) getActivity()).changeQueueHeight(height
					- smallJacketHeight);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		DragSortListView listView = (DragSortListView) view
				.findViewById(R.id.queue_list);

		// On phones, an invisible footer built from a song row adds one row of blank space at the
		// end of the list.
		if (!UiUtils.isTablet(getActivity())) {
			View footerView = View.inflate(getActivity(),
					R.layout.adapter_content_song, null);
			footerView.setVisibility(View.INVISIBLE);
			listView.addFooterView(footerView);
		} else {
			view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_tablet_queue));
		}
		listView.setOnItemClickListener(this);
		listView.setDropListener(mDropListener);
		listView.setRemoveListener(mRemoveListener);
		listView.setOnScrollListener(this);
		// The adapter takes the orientation at creation, and onConfigurationChanged keeps it
		// current afterwards.
		mAdapter = new ContentAdapter(getActivity(),
				ContentAdapter.Type.QUEUE, getResources()
						.getConfiguration().orientation);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}

		// Registered once per created view; onDestroyView removes the same three instances, so the
		// listener fields must stay final.
		QueueManager.getInstance().addQueueListener(mQueueListener);
		QueueManager.getInstance().addLastQueueListener(mLastQueueListener);
		PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list and the playing highlight are rebuilt on every resume to catch queue changes
		// made while the fragment was paused.
		updateContentList();
		updatePlayingPosition();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		QueueManager.getInstance().removeQueueListener(mQueueListener);
		QueueManager.getInstance().removeLastQueueListener(mLastQueueListener);
		PlaybackManager.getInstance()
				.removePlaybackListener(mPlaybackListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mAdapter.setOrientation(newConfig.orientation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_button:
			// Reloading is ignored while the MCU player is in use.
			if (PlaybackManager.getInstance().isMcuPlayer()) {
				return;
			}

			// Playback is stopped before the re-browse so nothing plays from the queue while its
			// contents are refetched.
			PlaybackManager.getInstance().stop();

			// The dialog carries TAG, and its OK button lets the user abort the reload.
			mReloadDialog = OkCancelDialogFragment.newInstance(this,
					getString(R.string.reload_contents), false);
			mReloadDialog.show(getFragmentManager(), TAG);

			mReBrowser = new ContentReBrowser();
			mReBrowser.setReBrowserListener(new ReBrowserListener() {
				@Override
				public void onError(int errorCode) {
					// An error only closes the dialog; the adapter keeps whatever it shows.
					mReloadDialog.dismissAllowingStateLoss();
				}

				@Override
				public void onUpdateContent() {
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onReBrowsed() {
					// The playlist is refreshed first and the dialog is closed after, so closing
					// it signals that the re-browse finished.
					PlaybackManager.getInstance().updatePlaylist();

					mReloadDialog.dismissAllowingStateLoss();
				}
			});
			mReBrowser.reBrowse(QueueManager.getInstance().getContentList());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickDialogOk(String tag) {
		// OK cancels the running re-browse and rebuilds the list from QueueManager's current
		// contents.
		if (tag.equals(TAG)) {
			mReloadDialog.dismissAllowingStateLoss();
			mReBrowser.cancel();
			updateContentList();
		}
	}

	@Override
	public void onClickDialogCancel(String tag) {
		// nothing to do now.
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps less than 500 ms apart are dropped, as checked by UiUtils.isEnabledClick.
		if (!UiUtils.isEnabledClick(500L)) {
			return;
		}

		Content content = (Content) parent.getItemAtPosition(position);
		// Content that cannot be played here only shows a toast, and the queue index stays
		// unchanged.
		if (UiUtils.isNotSupportedAirable(getActivity(), content)) {
			MyToast.getInstance().show(
					getActivity(),
					getString(R.string.airable_not_supported_content_tap),
					Toast.LENGTH_LONG);
			return;
		}

		// The stored duration is cleared, the tapped position becomes the current index, and play
		// then starts from that index.
		PlaybackManager.getInstance().clearContentDuration();
		QueueManager.getInstance().setCurrentIndex(position);
		PlaybackManager.getInstance().play();
	}

	/**
	 * Replaces the layout params outright with full width and the given height in pixels.
	 */
	public void changeHeight(int height) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		mQueueLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Animates the queue layout height from start to end over 300 ms, reusing the existing params
	 * on each frame instead of making new ones.
	 */
	public void changeHeightAnimation(int startHeight, int endHeight) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight,
				endHeight);

		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (int) animation.getAnimatedValue();
						ViewGroup.LayoutParams params = mQueueLayout
								.getLayoutParams();
						params.height = value;
						mQueueLayout.setLayoutParams(params);
					}
				});
		valueAnimator.setDuration(300);
		valueAnimator.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// nothing to do now.
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's scroll flag is true while touch-scrolling or flinging; on idle it is
		// cleared and the visible rows are redrawn so they show their non-scrolling state.
		ListView list = (ListView) view;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mAdapter.setIsScroll(false);
			list.invalidateViews();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapter.setIsScroll(true);
			break;
		default:
			break;
		}
	}

	/**
	 * A DragContent row was dragged in from the song browser, so its drop is handed over; any
	 * other row is moved within the queue.
	 */
	private final DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Content content = (Content) mAdapter.getItem(from);
			if (content instanceof DragContent) {
				dropFromSelectSong((DragContent) content, to);
			} else {
				dropFromQueue(from, to);
			}
		}
	};

	private final DragSortListView.RemoveListener mRemoveListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Only QueueManager is changed here; the adapter is rebuilt by the queue listener's
			// onRemoveContents.
			QueueManager.getInstance().delete(which);
		}
	};

	private void dropFromSelectSong(DragContent content, int to) {
		// The dragged placeholder row is taken out first, so it leaves the list whether or not a
		// target fragment takes the drop.
		mAdapter.remove(content);
		// ドロップサポート（タイトル）
		if (content.isTitleDrag()) {
			dropTitle(to);
		}
		// ドロップサポート（ソング）
		else {
			dropSong(content, to);
		}
	}

	/**
	 * Inserts everything shown in the browser at the drop index; the drop is ignored unless the
	 * browse container holds a SelectSongContentFragment.
	 */
	private void dropTitle(int to) {
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.browse_main_container);
		if (fragment == null) {
			return;
		}

		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment) fragment).insertContentAll(to);
		}
	}

	/**
	 * Inserts the single dragged song at the drop index, under the same container check as
	 * dropTitle.
	 */
	private void dropSong(Content content, int to) {
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.browse_main_container);
		if (fragment == null) {
			return;
		}

		if (fragment instanceof SelectSongContentFragment) {
			((SelectSongContentFragment) fragment).insertContent(to, content);
		}
	}

	private void dropFromQueue(int from, int to) {
		// The queue is moved first, then the adapter does the same move, e.g. from 1 to 3 takes
		// the row at index 1 and inserts it at index 3.
		QueueManager.getInstance().move(from, to);
		Content removeContent = mAdapter.getItem(from);
		mAdapter.remove(removeContent);
		mAdapter.insert(removeContent, to);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Events that change the list rebuild the adapter, events that change the current item only
	 * move the highlight, and the other callbacks do nothing.
	 */
	private final QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
		@Override
		public void onCurrentQueueChanged() {
			updateContentList();
			updatePlayingPosition();
		}

		@Override
		public void onCurrentIndexChanged() {
			updatePlayingPosition();
		}

		@Override
		public void onAddContents(int index, List<Content> contents) {
			updateContentList();
		}

		@Override
		public void onRemoveContents(List<Content> contents,
				boolean isPlayingRemoved) {
			// When the playing item is removed, the highlight is cleared before the list is
			// rebuilt.
			if (isPlayingRemoved) {
				mAdapter.setPlayingPosition(-1);
			}

			updateContentList();
		}

		@Override
		public void onBgQueueChanged() {

		}

		@Override
		public void onCurrentContentChanged() {

		}

		@Override
		public void onNextContentChanged() {

		}

		@Override
		public void onContentInfoUpdated() {

		}

		@Override
		public void onRandomSwitchChanged(Queue.RandomSwitch random) {

		}

		@Override
		public void onRemoveBgContents(String id, List<Content> contents,
				boolean isNextRemoved) {

		}

		@Override
		public void onRepeatChanged(Queue.RepeatType repeat) {

		}

		@Override
		public void onCurrentPlaylistChanged() {
			// do nothing.
		}

		@Override
		public void onQueueStyleChanged(boolean isEnable) {
			// do nothing.
		}

		@Override
		public void onQueueTitleChanged(boolean isEnable) {
			// do nothing.
		}

		@Override
		public void onQueueMapChanged(Device device, Device device2) {
			// do nothing
		}

		@Override
		public void onPlaylistSaved(QueueManager.Error error, SaveLocation location) {
			// do nothing.
		}

		@Override
		public void onPlaylistLoaded(QueueManager.Error error, SaveLocation location) {
			// do nothing.
		}

		@Override
		public void onPlaylistDeleted(QueueManager.Error error, SaveLocation location) {
			// do nothing.
		}
	};

	/**
	 * Only the load of all queues triggers a rebuild; the other load and save results are ignored.
	 */
	private final QueueManager.LastQueueListener mLastQueueListener = new QueueManager.LastQueueListener() {
		@Override
		public void onLastQueueLoaded(QueueManager.Error error) {
		}

		@Override
		public void onAllQueueLoaded(QueueManager.Error error) {
			updateContentList();
		}

		@Override
		public void onLastQueueSaved(QueueManager.Error error) {
		}

		@Override
		public void onAllQueueSaved(QueueManager.Error error) {
		}
	};

	/**
	 * Play state changes move the highlight and content info changes rebuild the list; every other
	 * playback event is ignored.
	 */
	private final PlaybackListener mPlaybackListener = new PlaybackListener() {
		@Override
		public void onPlayStateChanged(PlayState playState) {
			updatePlayingPosition();
		}

		@Override
		public void onContentInfoChanged(PlaybackError error, int contentId) {
			updateContentList();
		}

		@Override
		public void onVolumeChanged(PlaybackError error, boolean mute,
				int curVolume, int maxVolume, int together) {
			// do nothing
		}

		@Override
		public void onPlaybackError(PlaybackError error) {
			// do nothing
		}

		@Override
		public void onGetPositionComplete(PlaybackError error,
				long currentPosition) {
			// nothing to do now.
		}

		@Override
		public void onSelectDevice(PlaybackError error, Device device) {
		}

		@Override
		public void onRestartPlayer(PlaybackError error, Device device) {
		}

		@Override
		public void onChangingController(McuSelector mcuDevice) {

		}

		@Override
		public void onChangedController(PlaybackError error) {
			// do nothing
		}

		@Override
		public void onShowWaitDialog() {
		}

		@Override
		public void onDismissWaitDialog() {
		}

		@Override
		public void onShowSkipNotAvailable() {
		}

		@Override
		public void onBgPlayStateChanged() {
		}

		@Override
		public void onIxdavanAlbumListDialog(Object[] o) {

		}

		@Override
		public void onDismissIxdavanAlbumListDialog() {

		}

		@Override
		public void onSelectMcuDevice(PlaybackError error,
				Device mcuDevice) {
		}

		@Override
		public void hasEQ(PlaybackError error, boolean hasEq) {
		}

		@Override
		public void onPlayModeChanged() {
		}

		@Override
		public void onAllowForwardSkipAnimation() {
		}

		@Override
		public void onSpotifyJack(boolean isSpotifyJack) {

		}

		@Override
		public void notifySelectDevice(PlaybackError error, Device device) {
			//do nothing
		}

		@Override
		public void onChangedBluetoothState(boolean isBTActive, Device bluetoothDevice) {
			//do nothing
		}

		@Override
		public void onIxdavanIconDialog() {
		}
	};

	/**
	 * Playable-folder entries are removed from the queue before display, so the adapter count can
	 * be lower than the queue size.
	 */
	private List<Content> getFilteredContentList() {
		final List<Content> itemList = QueueManager.getInstance().getContentList();

		return AirableUtil.filterOutPlayableFolderContent(itemList);
	}

	/**
	 * Rebuilds the adapter, updates the count, then picks which empty-queue message to show.
	 */
	private synchronized void updateContentList() {
		mAdapter.clear();
		mAdapter.addAll(getFilteredContentList());

		updateSongsCount();

		// The queue message shows when the filtered list is empty or there is no current content.
		if (mAdapter.isEmpty()
				|| QueueManager.getInstance().getCurrentContent() == null) {
			mQueueText.setVisibility(View.VISIBLE);

			final List<Content> itemList = QueueManager.getInstance().getContentList();
			// A queue whose first raw item is a playable folder shows the playable-folder message
			// in place of the restreaming one.
			final boolean isPlayableFolder = !(itemList == null || itemList.isEmpty()) && itemList.get(0).isPlayableFolder();
			if (isPlayableFolder) {
				mRestreamingQueueText.setVisibility(View.GONE);
				mAirablePlayableFolder.setVisibility(View.VISIBLE);
			} else {
				mAirablePlayableFolder.setVisibility(View.GONE);

				// The restreaming message is shown only when the selected device is an MCU.
				if (PlaybackManager.getInstance().getSelectDevice().isMcu()) {
					mRestreamingQueueText.setVisibility(View.VISIBLE);
				} else {
					mRestreamingQueueText.setVisibility(View.GONE);
				}
			}
		} else {
			mQueueText.setVisibility(View.GONE);
			mRestreamingQueueText.setVisibility(View.GONE);
			mAirablePlayableFolder.setVisibility(View.GONE);
		}
	}

	private void updateSongsCount() {
		// Counts adapter rows, which are the filtered queue; the phone footer belongs to the
		// ListView, not the adapter, e.g. 12 rows give "12 " followed by the songs string.
		int count = mAdapter.getCount();

		mSongsCountText.setText(count + " " + getString(R.string._songs));
	}

	private void updatePlayingPosition() {
		// A row is highlighted only while playing and not in Spotify jack mode; -1 means no row is
		// highlighted.
		if (PlaybackManager.getInstance().isPlaying()
				&& !PlaybackManager.getInstance().isSpotifyJack()) {
			mAdapter.setPlayingPosition(QueueManager.getInstance()
					.getCurrentIndex());
		} else {
			mAdapter.setPlayingPosition(-1);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the count text and runs a one-second fade on it; the start of the fade fires the ring
	 * effect, and its end shows the count again.
	 */
	public void addQueueAnimation() {
		mSongsCountText.setVisibility(View.INVISIBLE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				showRingAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSongsCountText.setVisibility(View.VISIBLE);
			}
		});
		alphaAnimation.setDuration(1000);
		mSongsCountText.startAnimation(alphaAnimation);

	}

	/**
	 * The ring doubles in size around its horizontal center at y = 70 px in 150 ms while fading to
	 * clear in 300 ms, and fill-after keeps it faded and scaled at the end.
	 */
	private void showRingAnimation() {
		mBlueCircleImageView.setVisibility(View.VISIBLE);

		int fromY = 70;

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
				2.0f, mBlueCircleImageView.getWidth() / 2, fromY);
		scaleAnimation.setDuration(150);
		scaleAnimation.setFillAfter(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);

		// Passing false lets the scale and the fade each keep their own interpolator.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);
		mBlueCircleImageView.startAnimation(animationSet);
	}

	/**
	 * Returns the count text's size and its on-screen position, with location[0] as x and
	 * location[1] as y.
	 */
	public ViewLayout getViewLayout() {
		int width = mSongsCountText.getWidth();
		int height = mSongsCountText.getHeight();

		int[] location = new int[2];
		mSongsCountText.getLocationOnScreen(location);

		return new ViewLayout(width, height, location);
	}

	/**
	 * Holds the values passed in, including the location array as given; being a non-static inner
	 * class, each instance is tied to a QueueFragment.
	 */
	public class ViewLayout {
		public final int width;
		public final int height;
		public final int[] location;

		public ViewLayout(int width, int height, int[] location) {
			this.width = width;
			this.height = height;
			this.location = location;
		}
	}

}
