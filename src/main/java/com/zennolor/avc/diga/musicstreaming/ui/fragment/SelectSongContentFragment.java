/*
 * Shows one browsed level of songs or folders in a drag-sortable list, and turns taps and
 * add-to-queue dialog choices into QueueManager and PlaybackManager calls. Loading starts in
 * onCreate through doBrowse, which builds a ContentBrowser, shows a wait dialog and starts the
 * first browse. Results come back through mBrowserListener, which fills the adapter. Once enough
 * items are loaded to reach the queue maximum, it sets mHasBrowsedQueueMax and runs the action
 * parked in mBrowsedRunnable, if any. Whole-list actions requested before that point are parked
 * behind the wait dialog. mListViewPosition, mConvertView and mTitleClick carry the selection from
 * a tap or a dialog opening to the later dialog callback, and moveTarget animates the chosen row
 * toward the queue shortcut.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.Browser.SearchType;
import com.zennolor.avc.diga.musicstreaming.content.BrowserListener;
import com.zennolor.avc.diga.musicstreaming.content.BrowserParameter;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentBrowser;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuPresetDabContent;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.ContentAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.AirableDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.PresetGuidanceDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dslv.DragSortListView;
import com.zennolor.avc.diga.musicstreaming.ui.dslv.SelectSongDragController;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;
import com.zennolor.avc.diga.musicstreaming.util.RecentlyPlayedPlaylistDB;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item-click, scroll, search and dialog listener interfaces itself, because each
 * dialog it opens receives this fragment as its listener and calls straight back into it. All
 * state below is touched on the main thread through these callbacks and the browser listener.
 */
public class SelectSongContentFragment extends Fragment implements
                                                                             AdapterView.OnItemClickListener,
                                                                             OkCancelDialogFragment.OnOkCancelDialogListener,
                                                                             AbsListView.OnScrollListener,
                                                                             AddQueueDialogFragment.OnAddQueueDialogListener,
                                                                             WaitDialogFragment.OnWaitDialogListener,
                                                                             SearchView.OnQueryTextListener,
                                                                             AirableDialogFragment.AirableDialogCallback{
    /** TAG */
    public static final String TAG = SelectSongContentFragment.class.getSimpleName();

    /** Content */
    private static final String ARG_CONTENT = "content";
    /** SearchType */
    private static final String ARG_SEARCH_TYPE = "search_type";

    /** Add queue dialog tag */
    private static final String ADD_QUEUE_DIALOG_TAG = "add_queue_dialog_tag";

    /** To discard the current editing when Pressed play now */
    private static final String TAG_CHECK_QUEUE_CLEAR_DIALOG = "checkQueueClearDialog";

    /** Wait dialog tag */
    private static final String SELECT_SONG_CONTENT_WAIT_DIALOG = "SelectSongContentWaitDialog";

    /** List header size (Category view) */
    private int mListHeaderPadding;

    /** Content */
    private Content mContent = new Content();
    /** SearchType */
    private Browser.SearchType mSearchType = Browser.SearchType.TRACK;

    /** Content-adapter */
    private ContentAdapter mAdapter;
    /** AbsListView */
    private DragSortListView mListView;
    /** SearchView */
    private SearchView mSearchView;
    /** Explanation text when Song is null */
    private TextView mNoEntryMessage;

    /** Callback */
    private IBrowseCallbacks mCallbacks;

    /** X coordinate of shortcut */
    private int mQueueX = 0;
    /** Y coordinate of shortcut */
    private int mQueueY = 0;
    /** A selected ListView position by the dialog show */
    private int mListViewPosition = -1;

    /** Animation view */
    private View mSetView;
    /** Select Song animation target */
    private ImageView mImageView;
    /** Browsing has reached the queue maximum. */
    private boolean mHasBrowsedQueueMax;

    /** DSLV drag mode */
    private boolean mIsDragSortMode;

    /**
     * Row view of the last tapped or dialog-selected item; moveTarget copies its image for the
     * fly-to-queue animation. openAddQueueDialog finds it by tag, so it can be null, and
     * moveTarget then skips the animation.
     */
    private View mConvertView;

    /**
     * Set just before moveTarget when the action starts playback, so the end of the animation
     * expands the playing screen instead of running MainActivity's add-queue animation. Each
     * moveTarget path that reaches that finishing step clears it.
     */
    private boolean mPlaying = false;

    /**
     * True from openAddQueueDialog until onClickAddQueueDialog, the only place in this class that
     * resets it; while it is true, onItemClick ignores taps.
     */
    private boolean mAddQueueDialogFragmentDisplayStatus = false;

    /**
     * True when the add-queue dialog was opened for the whole list (a negative position) rather
     * than for one row. onClickAddQueueDialog then runs the whole-list variant of the chosen
     * action and leaves the animation to mCallbacks.
     */
    private boolean mTitleClick;

    /**
     * Created by doBrowse and reused by every deferred action: shown again while an action waits
     * for browsing, and dismissed by that action's runnable or by the browser listener.
     */
    private WaitDialogFragment mWaitDialogFragment;

    /**
     * Current browser, replaced on every doBrowse. releaseContentBrowser clears its listener
     * before releasing it, so this fragment stops being its listener.
     */
    private ContentBrowser mContentBrowser;

    /**
     * A single pending action that waits for mHasBrowsedQueueMax. A later request overwrites an
     * earlier one that has not run yet, and onError drops it.
     */
    private Runnable mBrowsedRunnable;

    /** Number of dummy lines added at the top of the list when the index is shown. */
    public static final int ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED = 2;

    /**
     * Last visible position seen by onScroll for MCU lists. It starts at -1, so the first layout
     * that reports a real last position triggers a folder info fetch for the visible rows.
     */
    private int mLastVisiblePosition = -1;
    /**
     * Previous scroll state, compared in onScrollStateChanged so that MCU folder info is fetched
     * only on the change into idle, not on every idle report.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Footer shown while more airable pages remain; a non-null value means it is attached and that
     * scrolling it fully into view requests the next page.
     */
    private View mLoadingFooterView = null;
    /**
     * Kept so that a new onRequestDialog first dismisses the dialog it showed before.
     */
    private AirableDialogFragment mAirableDialogFragment;

    /**
     * Packs the search type and content into arguments for doBrowse to read, and sets the caller
     * as target fragment so onAttach uses it as the callback. The header padding goes straight
     * into a field rather than the arguments, and onViewCreated adds title heights to it.
     */
    public static SelectSongContentFragment newInstance(Fragment fragment, Browser.SearchType searchType, Content content, int bottomPadding) {
        SelectSongContentFragment fragment1 = new SelectSongContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_TYPE, searchType);
        args.putSerializable(ARG_CONTENT, content);
        fragment1.setArguments(args);
        fragment1.setTargetFragment(fragment, 0);
        fragment1.setListHeaderPadding(bottomPadding);
        return fragment1;
    }

    /**
     * Uses the target fragment as IBrowseCallbacks when one is set, otherwise the activity. A
     * ClassCastException is only printed, so mCallbacks stays unassigned and later callback calls
     * depend on that.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /** Parent Fragment */
        final Fragment fragment = getTargetFragment();
        try {
            if (fragment != null) {
                mCallbacks = (IBrowseCallbacks) fragment;
            } else {
                mCallbacks = (IBrowseCallbacks) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiver registration and browsing happen only on a fresh creation. With saved state the
     * method returns early, and onCreateView and onViewCreated likewise skip their setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        // Registered before doBrowse, because doBrowse may stop to request storage permission and
        // relies on this receiver's PERMISSION_GRANTED broadcast to browse again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPermissionGrantedReceiver,
                mPermissionGrantedFilter);

        doBrowse();

    }

    /** Browse */
    private void doBrowse() {
        /** Get bundle */
        final Bundle bundle = getArguments();
        // Without both arguments nothing is browsed, and mContent keeps its default empty Content.
        if (!bundle.containsKey(ARG_CONTENT) || !bundle.containsKey(ARG_SEARCH_TYPE)) {
            return;
        }
        mContent = (Content) getArguments().getSerializable(ARG_CONTENT);
        mSearchType = (Browser.SearchType) getArguments().getSerializable(ARG_SEARCH_TYPE);
        /** Browse */
        releaseContentBrowser();
        // Reset because the new browser starts from zero items, so any action requested from now
        // on waits for the new results.
        mHasBrowsedQueueMax = false;
        mContentBrowser = new ContentBrowser();
        mContentBrowser.setBrowserListener(mBrowserListener);
        BrowserParameter browserParameter;
        // The parameter shape depends on the search type. ALBUM_AND_ARTIST adds the parent id. The
        // three single-scope searches add the search string. SEARCH_IN_ALBUM_AND_ARTIST adds both.
        // Every other type passes only the content id.
        if (mSearchType.equals(Browser.SearchType.ALBUM_AND_ARTIST)) {
            browserParameter = new BrowserParameter(mSearchType, mContent.getContentId(), mContent.getParentId());
        } else if (mSearchType.equals(Browser.SearchType.SEARCH_ALL)
                || mSearchType.equals(Browser.SearchType.SEARCH_IN_ARTIST)
                || mSearchType.equals(Browser.SearchType.SEARCH_IN_ALBUM)) {
            browserParameter = new BrowserParameter(mSearchType, mContent.getContentId(), mContent.getSearchStr());
        } else if (mSearchType.equals(Browser.SearchType.SEARCH_IN_ALBUM_AND_ARTIST)) {
            browserParameter = new BrowserParameter(mSearchType, mContent.getContentId(), mContent.getParentId(), mContent.getSearchStr());
        } else {
            browserParameter = new BrowserParameter(mSearchType, mContent.getContentId());
        }

        boolean cancelable;
        boolean dialogFlag;
        // Chooses the wait dialog flags by source. DMS searches get a cancelable dialog with
        // dialogFlag false, which lets onCancelWaitDialog stop the search. Other DMS browses and
        // unlisted device types get a non-cancelable dialog with dialogFlag true. The two airable
        // types get false for both.
        switch (mContent.getSourceDevice().getDeviceType()) {
            case DMS:
                switch (mSearchType) {
                    case SEARCH_ALL:
                    case SEARCH_IN_ALBUM:
                    case SEARCH_IN_ARTIST:
                    case SEARCH_IN_ALBUM_AND_ARTIST:
                        cancelable = true;
                        dialogFlag = false;
                        break;
                    default:
                        cancelable = false;
                        dialogFlag = true;
                        break;
                }
                break;
            case AIRABLE_OTHERS:
            case AIRABLE_TIDAL:
                cancelable = false;
                dialogFlag = false;
                break;
            default :
                cancelable = false;
                dialogFlag = true;
                break;
        }

        // For content stored on this device, missing READ_EXTERNAL_STORAGE stops the browse before
        // any dialog is shown and sends a local REQUEST_PERMISSION broadcast.
        // mPermissionGrantedReceiver calls doBrowse again on PERMISSION_GRANTED. The new
        // ContentBrowser above already exists but has not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // Android 4.1
            Device device = mContent.getSourceDevice();
            if (device != null && device.isSelf()) { // this device content.
                // check permission
                Activity activity = getActivity();
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    return;
                }
            }
        }

        // 60 seconds timeout
        mWaitDialogFragment = WaitDialogFragment.newInstance(cancelable, 60000L, this, "", dialogFlag);
        // Shown before firstBrowse starts, so mWaitDialogFragment is set by the time the browser
        // listener dismisses it; the dialog's timeout is 60000 ms.
        mWaitDialogFragment.show(getFragmentManager(), SELECT_SONG_CONTENT_WAIT_DIALOG);
        mContentBrowser.firstBrowse(getActivity(), mContent.getSourceDevice(), browserParameter, mContent);
    }


    /**
     * Returns null when state is restored, so a recreated instance has no view. Otherwise it
     * inflates the layout and configures the search view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        // Inflate the layout for this fragment.
        final View rootView = inflater.inflate(R.layout.fragment_select_song, container, false);

        mSearchView = (SearchView) rootView.findViewById(R.id.browse_search_view);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint(getString(R.string.search));
        // Returning true marks touches that reach this listener as handled, so the SearchView's
        // own onTouchEvent does not run for them.
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // getDimension already yields pixels, and setSearchViewTextSize applies it with
        // COMPLEX_UNIT_PX, so the size is not scaled a second time.
        final float dimension = getResources().getDimension(R.dimen.text_size_l);
        setSearchViewTextSize(dimension);
        // Otherwise the search view keeps the visibility set in the layout.
        if (needsSearchViewVisible()) {
            mSearchView.setVisibility(View.VISIBLE);
        }
        // One-shot layout listener that unregisters itself on the first layout pass and does
        // nothing else. The API check picks removeOnGlobalLayoutListener, which exists from API
        // 16, and the older removeGlobalOnLayoutListener below that.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored instances skip all list setup, matching onCreateView returning null for them.
        if (savedInstanceState != null) {
            return;
        }

        /** Padding */
        if (needsSearchViewVisible()) {
            // The search bar and the playlist or recently-played title bar each add one
            // title_height_default to the header. Both cannot apply at once, because
            // needsSearchViewVisible excludes playlists and recently played. Example: padding 40
            // from newInstance plus a title height of 56 gives a 96-pixel spacer.
            mListHeaderPadding += getResources().getDimensionPixelSize(R.dimen.title_height_default);
        }
        if (mContent.isPlaylist() || mContent.isRecentlyPlayed()) {
            mListHeaderPadding += getResources().getDimensionPixelSize(R.dimen.title_height_default);
        }
        // A blank TextView serves as a spacer header so the first row starts below the bars drawn
        // over the list. It is attached only when no index is shown.
        final TextView header = new TextView(getActivity());
        header.setHeight(mListHeaderPadding);
        mListView = (DragSortListView) view.findViewById(R.id.content_list);

        // Starts in normal mode, which installs SelectSongDragController as the touch listener and
        // clears the drop and remove listeners.
        setListViewDragMode(false);
        /** Set adapter */
        final ContentAdapter.Type type = getContentAdapterType(mContent, mSearchType);
        mAdapter = new ContentAdapter(getActivity(), type, getResources().getConfiguration().orientation);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // Indexed lists get fast scroll and a right margin on the search view to clear the scroll
        // bar, and no spacer header. onContentBrowsed instead puts
        // ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED null rows at the top, so the first real row is at
        // position 2 in the index case and at position 1 after the header otherwise.
        if (needShowIndex()) {
            mListView.setFastScrollEnabled(true);
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSearchView.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.right_margin_for_fastscroll_bar);
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            mSearchView.setLayoutParams(lp);
        } else {
            mListView.addHeaderView(header);
        }
        // The header is added before setAdapter, which ListView requires on platform versions
        // before 4.4.
        mListView.setAdapter(mAdapter);
        mAdapter.setSearchKey(mContent.getSearchStr());

        // Placeholder so that moveTarget can call getAnimation before the first animation replaces
        // it with the overlay's image view.
        mImageView = new ImageView(getActivity());

        if (mContent.isPlaylist()) {
            setVisibilityPlaylistLayout(View.VISIBLE);
        }

        /** Initialization explanation */
        mNoEntryMessage = (TextView) view.findViewById(R.id.no_entry_message);
        mNoEntryMessage.setVisibility(View.GONE);
    }

    /**
     * Only content on this device can get BROWSE_SELF_ALBUM: album browsing at the top level
     * (empty id) and artist browsing inside an artist (non-empty id). Example: ARTIST with an
     * empty id returns BROWSE, and with a non-empty id it returns BROWSE_SELF_ALBUM. Every other
     * source or type returns BROWSE.
     */
    private ContentAdapter.Type getContentAdapterType(Content content, Browser.SearchType searchType) {
        if (content.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch (searchType) {
                case ALBUM:
                    if (TextUtils.isEmpty(content.getContentId())) {
                        return ContentAdapter.Type.BROWSE_SELF_ALBUM;
                    } else {
                        return ContentAdapter.Type.BROWSE;
                    }
                case ARTIST:
                    if (TextUtils.isEmpty(content.getContentId())) {
                        return ContentAdapter.Type.BROWSE;
                    } else {
                        // Category is [Artist] or [Album Artist], display [Artist] album icons.
                        return ContentAdapter.Type.BROWSE_SELF_ALBUM;
                    }
                case TRACK:
                case ALBUM_AND_ARTIST:
                    return ContentAdapter.Type.BROWSE;
            }
        }
        return ContentAdapter.Type.BROWSE;
    }

    /**
     * The playback listener is added only on a fresh creation and is removed again in
     * onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);

    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the BrowseFragment bars that this fragment shows for playlists and recently
        // played.
        if (mContent.isPlaylist()) {
            setVisibilityPlaylistLayout(View.GONE);
            setVisibilityPlaylistEditLayout(View.GONE);
        }
        if (mContent.isRecentlyPlayed()) {
            setVisibilityRecentlyPlayedLayout(View.GONE);
        }
        // Removes an add-queue dialog that is still attached, so its buttons no longer reach
        // onClickAddQueueDialog once this view is torn down.
        final FragmentManager manager = getFragmentManager();
        final Fragment addQueueDialogFragment = manager.findFragmentByTag(ADD_QUEUE_DIALOG_TAG);
        if (addQueueDialogFragment != null) {
            manager.beginTransaction().remove(addQueueDialogFragment).commit();
        }

        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Dismisses the wait dialog, detaches and releases the browser, and unregisters the
        // permission receiver registered in onCreate.
        super.onDestroy();
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
        releaseContentBrowser();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPermissionGrantedReceiver);
    }

    /**
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter received the starting orientation in onViewCreated; later rotations reach it
        // here.
        mAdapter.setOrientation(newConfig.orientation);
    }

    /**
     * Listener : AdapterView.OnItemClickListener
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     *  android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // UiUtils.isEnabledClick(500L) throttles taps, so a tap that it rejects is dropped before
        // any state changes.
        if (!UiUtils.isEnabledClick(500L)) return;

        // getItemAtPosition counts header rows, so the spacer header and the dummy index rows come
        // back as null and are ignored below.
        final Content content = (Content) parent.getItemAtPosition(position);

        mSearchView.clearFocus();

        if (content == null) {
            return;
        }

        if (mIsDragSortMode) {
            return;
        }

        if (mAddQueueDialogFragmentDisplayStatus) {
            return;
        }

        // Blocked items stop here with a message: one kind gets an OK-only dialog, unsupported
        // airable items a long toast, and airable items that cannot play another toast.
        if (UiUtils.isHighResInSoundJumpLink(getActivity(), content)) {
            final String message =
                    getString(R.string.sjl_not_registered_queue);
            OkCancelDialogFragment.newInstance(this, message, false)
                    .show(getFragmentManager(), null);
            return;
        }

        if (UiUtils.isNotSupportedAirable(getActivity(), content)) {
            MyToast.getInstance().show(getActivity(), getString(R.string.airable_not_supported_content_tap), Toast.LENGTH_LONG);
            return;
        }

        if ((content != null) && content.isSourceAirable()) {
            if (content.cannotPlay()) {
                MyToast.getInstance().show(getActivity(), getString(R.string.airable_not_available), Toast.LENGTH_LONG);
                return;
            }
        }

        // Saved for the later callbacks. playAllSongsAfterConfirm and onClickDialogOk read
        // mListViewPosition and mConvertView rather than their own parameters.
        mListViewPosition = position;
        mConvertView = view;

        // Playable folders are played as a whole after confirmation, other folders are handed to
        // the callbacks to open the next level, and plain items either play directly on an MCU
        // device or start the whole list from that item.
        if (content.isPlayableFolder()) {
            playAllSongsAfterConfirm(position);
        } else if (content.isFolder()) {
            SearchType searchType = mSearchType;

            // At an artist level with a non-empty content id, the search type passed on becomes
            // ALBUM_AND_ARTIST; at the top artist level it stays ARTIST.
            if (mSearchType.equals(SearchType.ARTIST)) {
                if (mContent.getContentId().length() != 0) {
                    searchType = SearchType.ALBUM_AND_ARTIST;
                }
            }

            mCallbacks.onListItemClick(searchType, content);
        } else {
            // For MCU sources, only items whose canPlay is true react. An invalid preset DAB item
            // opens the guidance dialog with the selected device's name and model instead of
            // playing.
            if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.MCU)) {
                McuContent mcuContent = (McuContent) parent.getItemAtPosition(position);
                if (mcuContent.canPlay()) {
                    if ((mcuContent instanceof McuPresetDabContent) && mcuContent.isInvalid()) {
                        // Show the preset guidance alert.
                        String masterName = PlaybackManager.getInstance().getSelectDevice().getName();
                        PresetGuidanceDialogFragment.newInstance(this, position
                                , masterName
                                , AllPlayMcuDeviceManager.getInstance()
                                .getModelName(PlaybackManager.getInstance().getSelectDevice().getId()))
                                .show(getFragmentManager(), PresetGuidanceDialogFragment.class.getSimpleName());
                    } else {
                        // Plays the item without building a queue. It then animates the browse and
                        // queue heights from getQueueHeight down to 0 and, when the playing
                        // fragment exists, enlarges its jacket.
                        PlaybackManager.getInstance().play(content);

                        /** Open Playing */
                        int height = ((MainActivity)getActivity()).getQueueHeight();
                        PlayingFragment playingFragment = (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
                        ((MainActivity)getActivity()).changeBrowseHeightAnimation(height, 0, false);
                        ((MainActivity)getActivity()).changeQueueHeightAnimation(height, 0, false);
                        if (playingFragment != null) {
                            playingFragment.scaleUpJacket();
                        }
                    }
                }

            } else {
                playAllSongsAfterConfirm(position);
            }
        }
    }

    /**
     * Radio streams skip confirmation: playNow inserts the item after the current queue entry and
     * playback starts. Other items replace the whole queue through playAllSongs. When the queue is
     * non-empty and hasChanged reports edits, an OK/Cancel dialog asks first and onClickDialogOk
     * finishes the job. The radio path reads mListViewPosition, which onItemClick set equal to
     * position.
     */
    private void playAllSongsAfterConfirm(final int position) {
        // !!! AIRABLE feature.
        if (AirableUtil.isRadioStream(getSelectedContent(mListViewPosition).getAirableId())) {
            // Do not show the dialog, play the contents right away.
            playNow(mListViewPosition);
            // Set before moveTarget so that the animation ends by opening the playing view.
            mPlaying = true;
            moveTarget(mConvertView);
        } else {
            if (! QueueManager.getInstance().getContentList().isEmpty() && QueueManager.getInstance().hasChanged()) {
                // There are contents in the queue, show a checking dialog.
                final String message = getString(R.string.edited_content_lost);
                // If there are editing contents on the play queue, the contents in queue will be deleted.
                OkCancelDialogFragment.newInstance(SelectSongContentFragment.this, message, true)
                        .show(getFragmentManager(), TAG_CHECK_QUEUE_CLEAR_DIALOG);
            } else {
                // The queue is empty, so just play the contents without showing the dialog.
                playAllSongs(position, mConvertView);
            }
        }
    }

    /**
     * Cancel on any of these dialogs leaves the queue and playback untouched.
     */
    @Override
    public void onClickDialogCancel(String tag) {
        // not implemented.
    }

    @Override
    public void onClickDialogOk(String tag) {
        // Only TAG_CHECK_QUEUE_CLEAR_DIALOG leads to playback; it reuses the position and row view
        // saved by onItemClick before the dialog opened.
        if (tag.equals(TAG_CHECK_QUEUE_CLEAR_DIALOG)) {
            // When [Play] is pressed, the content in the queue gets discarded...
            // It is confirmed if this is OK of it.
            playAllSongs(mListViewPosition, mConvertView);
        }
    }

    /**
     * Replaces the queue from position, possibly only after browsing finishes, then flags mPlaying
     * so the fly animation ends by opening the playing view.
     */
    private void playAllSongs(final int position, View view) {
        directPlay(position);
        mPlaying = true;
        moveTarget(view);
    }

    /**
     * Direct play : Scheduling
     */
    public void directPlay() {
        // Whole-list clear-and-play, reached from the title dialog. If browsing has not reached
        // the queue maximum, the wait dialog is shown again and the action is parked in
        // mBrowsedRunnable, replacing any action already waiting.
        if (mHasBrowsedQueueMax) {
            mDirectPlay.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = mDirectPlay;
        }
    }

    /**
     * Direct play
     */
    private final Runnable mDirectPlay = new Runnable() {
        @Override
        public void run() {
            // Position 0 makes getSelectedContent return null, so directPlayInnerWithPosition
            // takes the whole-list branch and starts the queue at its first entry.
            directPlayInner();
        }
    };

    /**
     * Direct play from the given position
     *
     * @param position
     *            Position of ListView
     */
    private void directPlay(final int position) {
        // Same deferral as directPlay(), but each call creates a DirectPlayRunnable that remembers
        // position, so the tapped row survives until browsing completes.
        final Runnable directPlayRunnable = new DirectPlayRunnable(position);
        if (mHasBrowsedQueueMax) {
            directPlayRunnable.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = directPlayRunnable;
        }
    }

    /**
     * Wait dialog : Cancel
     *
     * @param dialogTag
     *            tag
     * @see WaitDialogFragment.OnWaitDialogListener#onCancelWaitDialog(String)
     */
    @Override
    public void onCancelWaitDialog(String dialogTag) {
        // Only DMS searches stop the browse on cancel; doBrowse made the dialog cancelable only in
        // that case.
        if ((mSearchType.equals(Browser.SearchType.SEARCH_ALL) || mSearchType.equals(Browser.SearchType.SEARCH_IN_ALBUM)
                || mSearchType.equals(Browser.SearchType.SEARCH_IN_ARTIST) || mSearchType.equals(Browser.SearchType.SEARCH_IN_ALBUM_AND_ARTIST))
                && mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.DMS)) {
            mContentBrowser.cancelBrowse();
        }
    }

    /**
     * Wait dialog : Timeout
     *
     * @param dialogTag
     *            tag
     * @see WaitDialogFragment.OnWaitDialogListener#onTimeoutWaitDialog(String)
     */
    @Override
    public void onTimeoutWaitDialog(String dialogTag) {
        // NONE
    }

    /**
     * SearchView.OnQueryTextListener
     *
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(String)
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clears focus so the keyboard closes before any navigation or re-search.
        mSearchView.clearFocus();

        // getContent returns mContent itself, so setSearchStr below changes this fragment's own
        // content before it is passed to the callbacks or re-searched.
        final Content content = getContent();
        SearchType searchTypeOld = getSearchType();
        SearchType searchTypeNew = SearchType.SEARCH_ALL;
        boolean needsNavigate = false;

        // For content on this device, a submit from a browse level opens a new search level
        // through the callbacks. ALBUM with an id becomes SEARCH_IN_ALBUM, ALBUM_AND_ARTIST
        // becomes SEARCH_IN_ALBUM_AND_ARTIST, and ARTIST with an id becomes SEARCH_IN_ARTIST.
        // Everything else becomes SEARCH_ALL. From a search result level it stays here and
        // re-searches.
        if (content.getSourceDevice().getDeviceType().equals(Device.DeviceType.SELF)) {
            switch (searchTypeOld) {
                case ALBUM:
                    if (content.getContentId().length() != 0) {
                        searchTypeNew = SearchType.SEARCH_IN_ALBUM;
                        needsNavigate = true;
                    } else {
                        searchTypeNew = SearchType.SEARCH_ALL;
                        needsNavigate = true;
                    }
                    break;
                case ALBUM_AND_ARTIST:
                    searchTypeNew = SearchType.SEARCH_IN_ALBUM_AND_ARTIST;
                    needsNavigate = true;
                    break;
                case ARTIST:
                    if (content.getContentId().length() != 0) {
                        searchTypeNew = SearchType.SEARCH_IN_ARTIST;
                        needsNavigate = true;
                    } else {
                        searchTypeNew = SearchType.SEARCH_ALL;
                        needsNavigate = true;
                    }
                    break;
                case TRACK:
                    searchTypeNew = SearchType.SEARCH_ALL;
                    needsNavigate = true;
                    break;

                case SEARCH_ALL:
                case SEARCH_IN_ARTIST:
                case SEARCH_IN_ALBUM:
                case SEARCH_IN_ALBUM_AND_ARTIST:
                    // Already a search result: search again in place.
                    break;
                default:
                    searchTypeNew = SearchType.SEARCH_ALL;
                    needsNavigate = true;
                    break;
            }

            content.setSearchStr(query);

            if (needsNavigate) {
                mCallbacks.onListItemClick(searchTypeNew, content);
            } else {
                onReSearch();
            }
        } else if (content.getSourceDevice().getDeviceType().equals(Device.DeviceType.DMS)) {
            searchTypeNew = SearchType.SEARCH_ALL;

            if (searchTypeOld != SearchType.SEARCH_ALL) {
                needsNavigate = true;
            }

            content.setSearchStr(query);

            if (needsNavigate) {
                mCallbacks.onListItemClick(searchTypeNew, content);
            } else {
                onReSearch();
            }
        }
        // Returns true for every source, so the submit counts as handled even for sources where
        // nothing above ran.
        return true;
    }

    /**
     * SearchView.OnQueryTextListener
     *
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextChange(String)
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; searching only
        // happens on submit.
        return false;
    }

    /**
     * Switching action sheet : Play now
     *
     * @param position
     *            Position of ListView
     */
    public void playNow(final int position) {
        // Inserts the selected item just after the current queue entry and starts playback.
        // Example: with current index 3 the item goes in at 4, and an empty queue uses 0. A full
        // queue or a mixed-subscription conflict returns with the queue unchanged.
        final QueueManager queueManager = QueueManager.getInstance();
        if (queueManager.isMaxQueue()) {
            return;
        }
        if (checkAndToastQueueMixedWithSomeSubscription(getSelectedContent(position))) {
            return;
        }

        int index = 0;
        if (!queueManager.isEmpty()) {
            index = queueManager.getCurrentIndex() + 1;
        }

        queueManager.insert(index, index, getSelectedContent(position));
        PlaybackManager.getInstance().play();
    }

    /**
     * Switching action sheet : Clear the queue and play now
     *
     * @param position
     *            Position of ListView
     */
    private void directPlayOne(final int position) {
        // Clears the queue, puts the single item at index 0 and plays. The wait dialog is
        // dismissed although this path does not show it.
        final QueueManager queueManager = QueueManager.getInstance();
        queueManager.clear();
        queueManager.insert(0, getSelectedContent(position));
        PlaybackManager.getInstance().play();
        mWaitDialogFragment.dismiss();
    }

    /**
     * Switching action sheet : Play next
     *
     * @param position
     *            Position of ListView
     */
    private void playNext(final int position) {
        // Uses the same index as playNow but does not start playback; insertContent also returns
        // without change when the queue is full.
        if (checkAndToastQueueMixedWithSomeSubscription(getSelectedContent(position))) {
            return;
        }

        final QueueManager queueManager = QueueManager.getInstance();

        int index = 0;
        if (!queueManager.isEmpty()) {
            index = queueManager.getCurrentIndex() + 1;
        }

        insertContent(index, getSelectedContent(position));
    }

    /**
     * Switching action sheet : Play now All songs
     */
    public void playNowAll() {
        // Parks mPlayNowAll behind the wait dialog until browsing reaches the queue maximum, or
        // runs it at once.
        if (mHasBrowsedQueueMax) {
            mPlayNowAll.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = mPlayNowAll;
        }
    }

    /**
     * Play now All songs
     */
    private final Runnable mPlayNowAll = new Runnable() {

        @Override
        public void run() {
            // Inserts every playable song after the current entry and moves the current index to
            // the first inserted one, then plays. A full queue inserts nothing, so playback does
            // not start. The wait dialog is dismissed in both cases.
            if (insertContentListCurrentNext(getPlayContentList())) {
                PlaybackManager.getInstance().play();
            }
            mWaitDialogFragment.dismiss();
        }
    };

    /**
     * Switching action sheet : Play last
     *
     * @param position
     *            Position of ListView
     */
    public void playLast(final int position) {
        // Appends at index equal to the current queue size, that is, at the end, without starting
        // playback.
        final QueueManager queueManager = QueueManager.getInstance();
        if (queueManager.isMaxQueue()) {
            return;
        }
        if (checkAndToastQueueMixedWithSomeSubscription(getSelectedContent(position))) {
            return;
        }

        queueManager.insert(queueManager.getContentList().size(), getSelectedContent(position));
    }

    /**
     * Switching action sheet : Play last All songs
     */
    public void playLastAll() {
        // The subscription check runs before any deferral and uses the first subscription item in
        // the list to stand for the whole list.
        if (checkAndToastQueueMixedWithSomeSubscription(getSubscriptionContent())) {
            return;
        }

        if (mHasBrowsedQueueMax) {
            mPlayLastAll.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = mPlayLastAll;
        }
    }

    /**
     * Play last All songs
     */
    private final Runnable mPlayLastAll = new Runnable() {

        @Override
        public void run() {
            // addContentList appends the whole playable list at the current queue size, and only
            // when the queue is not already full.
            addContentList(getPlayContentList());
            mWaitDialogFragment.dismiss();
        }

    };

    /**
     * Queue : For insertContent(int, Content).
     *
     * @param position
     *            Position of insertContent()
     * @param content
     *            Content inserted in Queue
     */
    public void insertContent(int position, Content content) {
        // Single-item insert at an explicit queue index, skipped when the queue is at its maximum.
        final QueueManager queueManager = QueueManager.getInstance();
        if (queueManager.isMaxQueue()) {
            return;
        }
        queueManager.insert(position, content);
    }

    /**
     * Queue : All songs
     *
     * @param position
     *            Position in the queue
     */
    public void insertContentAll(int position) {
        // Same deferral pattern as the other whole-list actions; the queue position is kept in
        // InsertContentAllRunnable until it runs.
        final Runnable insertContentAllRunnable = new InsertContentAllRunnable(position);
        if (mHasBrowsedQueueMax) {
            insertContentAllRunnable.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = insertContentAllRunnable;
        }
    }

    private class InsertContentAllRunnable implements Runnable {

        private final int mmPosition;

        /**
         * @param position
         */
        public InsertContentAllRunnable(int position) {
            mmPosition = position;
        }

        @Override
        public void run() {
            // Inserts all playable songs at the saved queue position, then dismisses the wait
            // dialog whether or not the insert happened.
            insertContentList(mmPosition, getPlayContentList());
            mWaitDialogFragment.dismiss();
        }

    }

    /**
     * playNextAll and playNowAll(int) share InsertNextContentAllRunnable and differ only in its
     * play flag; both check for a subscription mix before deferring.
     */
    private void playNextAll(int position) {
        if (checkAndToastQueueMixedWithSomeSubscription(getSubscriptionContent())) {
            return;
        }

        final Runnable insertNextContentAllRunnable = new InsertNextContentAllRunnable(position, false);
        if (mHasBrowsedQueueMax) {
            insertNextContentAllRunnable.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = insertNextContentAllRunnable;
        }
    }

    private void playNowAll(int position) {
        if (checkAndToastQueueMixedWithSomeSubscription(getSubscriptionContent())) {
            return;
        }

        final Runnable insertNextContentAllRunnable = new InsertNextContentAllRunnable(position, true);
        if (mHasBrowsedQueueMax) {
            insertNextContentAllRunnable.run();
        } else {
            mWaitDialogFragment.show(getFragmentManager(), null);
            mBrowsedRunnable = insertNextContentAllRunnable;
        }
    }

    private class InsertNextContentAllRunnable implements Runnable {

        private final int mPosition;

        private final boolean mPlay;

        /**
         * @param position int
         * @param play boolean
         */
        public InsertNextContentAllRunnable(int position, boolean play) {
            mPosition = position;
            mPlay = play;
        }

        @Override
        public void run() {
            final QueueManager queueManager = QueueManager.getInstance();
            // QueueManager.insertNext receives the item at the saved position plus the whole
            // playable list. Playback starts only when it reports success and the play flag is
            // set, and the wait dialog is dismissed either way.
            if (queueManager.insertNext(getSelectedContent(mPosition), getPlayContentList(), mPlay)) {
                if (mPlay) {
                    PlaybackManager.getInstance().play();
                }
            }
            mWaitDialogFragment.dismiss();
        }

    }

    /**
     * Animates an image of the selected item toward the queue shortcut.
     * @param view View
     */
    private void moveTarget(View view) {
        /** Immediately animation execution */
        if (mImageView.getAnimation() != null || ((MainActivity) getActivity()).getAnimationAlbum()) {
            // An animation still running on the image, or MainActivity reporting an album
            // animation, skips this one entirely. mPlaying then stays set until a later moveTarget
            // consumes it.
            return;
        }
        ((MainActivity) getActivity()).setAnimationContent(true);
        // setAnimationContent(true) above marks the animation as running, and every exit below
        // resets it to false.
        QueueFragment.ViewLayout tabletlayout = null;
        QueueBarFragment.ViewLayout layout = null;
        if (UiUtils.isTablet(getActivity())) {
            tabletlayout = ((MainActivity) getActivity()).getTabletViewLayout();
        }
        else {
            layout = ((MainActivity) getActivity()).getViewLayout();
        }
        // With no source view or no target layout, the flag is reset and nothing animates; this
        // exit also leaves the playing view and queue animation alone.
        if (view == null || (layout == null && tabletlayout == null)) {
            ((MainActivity) getActivity()).setAnimationContent(false);
            return;
        }

        /** Current position */
        final int[] location = new int[2];
        // The start point is the view's screen position shifted up by half its height. Example: a
        // row at y 400 with height 120 gives currentY 340.
        view.getLocationOnScreen(location);
        final int currentX = location[0];
        final int currentY = location[1] - view.getHeight() / 2;

        /** The shortcut position */
        if (UiUtils.isTablet(getActivity())) {
            // Tablet target: x is the layout's left edge plus the view width plus half the layout
            // width, and y is its top plus half of (view height + layout height). Example:
            // location (100,900), layout 200x80 and view 300x120 give (100+300+100, 900+100) =
            // (500,1000).
            mQueueX = tabletlayout.location[0] + view.getWidth() + tabletlayout.width / 2;
            mQueueY = tabletlayout.location[1] + (view.getHeight() + tabletlayout.height) / 2;
        }
        else {
            // Phone target: both coordinates add half of (view size + layout size) to the layout
            // origin. Example: origin (0,1800), layout 1080x160 and view 1080x120 give x = 1080
            // and y = 1800+140 = 1940.
            mQueueX = layout.location[0] + (view.getWidth() + layout.width) / 2;
            mQueueY = layout.location[1] + (view.getHeight() + layout.height) / 2;
        }

        /** Animation */
        final ViewGroup contentView;
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View content = getActivity().findViewById(android.R.id.content);
        // If the activity's content root is not a ViewGroup, no overlay can be added, so it goes
        // straight to the finish: open the playing view when mPlaying is set, otherwise run
        // MainActivity's queue animation.
        if (content instanceof ViewGroup) {
            contentView = (ViewGroup) content;
        } else {
            ((MainActivity) getActivity()).setAnimationContent(false);
            /** Open Playing */
            if (mPlaying) {
                mPlaying = false;
                PlayingFragment playingFragment = (PlayingFragment) getFragmentManager().findFragmentById(
                        R.id.playing_container);
                int height = ((MainActivity)getActivity()).getQueueHeight();
                ((MainActivity)getActivity()).changeBrowseHeightAnimation(height, 0, false);
                ((MainActivity)getActivity()).changeQueueHeightAnimation(height, 0, false);
                playingFragment.scaleUpJacket();
            } else {
                ((MainActivity) getActivity()).addQueueAnimation();
            }
            return;
        }

        /** Animation View */
        mSetView = inflater.inflate(R.layout.set_queue_overlay, contentView, false);
        // The overlay is added to the activity's content root so the image can travel outside this
        // fragment's bounds. Its image view replaces mImageView, which the next moveTarget checks
        // for a running animation.
        contentView.addView(mSetView);
        mImageView = (ImageView) mSetView.findViewById(R.id.source);

        /** Animation Target image */
        final Bitmap viewBitmap = getViewBitmap(view);
        mImageView.setImageBitmap(viewBitmap);

        final AnimationSet animationSet = new AnimationSet(true);
        // The arguments are fromX, toX, fromY, toY in pixels, so the image moves from the computed
        // start to mQueueX and mQueueY.
        TranslateAnimation translate = new TranslateAnimation(currentX, mQueueX, currentY, mQueueY);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end, the image is laid out at the target, the overlay is removed, the bitmap
                // references are cleared and the snapshot is recycled. Then it runs the same
                // play-or-queue finish as the fallback path above.
                mImageView.layout(mQueueX, mQueueY, mQueueX + mImageView.getWidth(), mQueueY + mImageView.getHeight());
                contentView.removeView(mSetView);
                mSetView = null;
                mImageView.setAnimation(null);
                mImageView.setImageBitmap(null);
                mImageView.setImageDrawable(null);
                ((MainActivity) getActivity()).setAnimationContent(false);
                // The bitmap is recycled only after the image view stopped referencing it, so it
                // is no longer drawn.
                if (viewBitmap != null) {
                    viewBitmap.recycle();
                }
                /** Open Playing */
                if (mPlaying) {
                    mPlaying = false;
                    PlayingFragment playingFragment = (PlayingFragment) getFragmentManager().findFragmentById(
                            R.id.playing_container);
                    int height = ((MainActivity)getActivity()).getQueueHeight();
                    ((MainActivity)getActivity()).changeBrowseHeightAnimation(height, 0, false);
                    ((MainActivity)getActivity()).changeQueueHeightAnimation(height, 0, false);
                    playingFragment.scaleUpJacket();
                } else {
                    ((MainActivity) getActivity()).addQueueAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        animationSet.addAnimation(translate);
        // AnimationSet(true) shares one interpolator, and all three parts run together for 500 ms:
        // move to the target, shrink to half size, fade to 30 percent opacity.
        animationSet.addAnimation(new ScaleAnimation(1, 0.5F, 1, 0.5F));
        animationSet.addAnimation(new AlphaAnimation(1, 0.3F));
        animationSet.setDuration(500);
        mImageView.layout(currentX, currentY, currentX + mImageView.getWidth(), currentY + mImageView.getHeight());
        mImageView.startAnimation(animationSet);
    }


    /**
     * Obtain the ViewImage from View.
     * @param view Source view
     * @return Image obtained from view
     */
    private Bitmap getViewBitmap(View view) {
        // Copies the drawing cache with createBitmap so the copy stays usable after the cache is
        // disabled. When the cache is null it returns null and leaves caching enabled.
        view.setDrawingCacheEnabled(true);
        final Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        }
    }

    /**
     * Listener : android.widget.AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For MCU sources, folder info is fetched once the list first reports a last visible
        // position, meaning the previous value was -1 or 0 and the new one is not -1. Example: the
        // first layout with rows 0 to 7 moves -1 to 7 and fetches rows 0 to 7.
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.MCU)) {
            int prevLastVisiblePosition = mLastVisiblePosition;
            mLastVisiblePosition = view.getLastVisiblePosition();
            if (((prevLastVisiblePosition == -1) || (prevLastVisiblePosition == 0))
                    && (mLastVisiblePosition != -1)) {
                getFolderMusicInfo(firstVisibleItem, mLastVisiblePosition);
            }
        }
    }

    /**
     * Listener : android.widget.AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // MCU lists fetch folder info for the visible rows each time scrolling settles into idle.
        // Other lists tell the adapter whether scrolling is under way and redraw all rows once it
        // stops.
        if (mContent.getSourceDevice().getDeviceType().equals(Device.DeviceType.MCU)) {
            int prevScrollState = mScrollState;
            mScrollState = scrollState;
            if ((scrollState != prevScrollState) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                getFolderMusicInfo(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
            }
        } else {
            ListView listView = (ListView) view;
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mAdapter.setIsScroll(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mAdapter.setIsScroll(false);
                    listView.invalidateViews();

                    // Load the next page when the loading footer is fully visible.
                    if (mContent.isSourceAirable() &&
                            mLoadingFooterView != null &&
                            mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                        View lastItem = mListView.getChildAt(mListView.getChildCount() - 1);

                        // Example: list bottom 1600 with bottom padding 0 and footer bottom 1590
                        // requests the next page through nextBrowse; a footer bottom of 1650 means
                        // it is cut off, and nothing is requested.
                        int lastItemBottom = lastItem.getBottom();
                        int listViewBottom = mListView.getBottom() - mListView.getPaddingBottom();
                        if (lastItemBottom <= listViewBottom) {
                            mContentBrowser.nextBrowse();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when no browser exists, so doBrowse and onDestroy can both call it. The
     * listener is cleared before release so this fragment no longer listens to the old browser.
     */
    public void releaseContentBrowser() {
        if (mContentBrowser != null) {
            mContentBrowser.setBrowserListener(null);
            mContentBrowser.release();
            mContentBrowser = null;
        }
    }

    /**
     * Walks list positions first to last inclusive and asks the browser only for MCU items still
     * in NO_DATA state, so rows that already have data are not requested again. Header and dummy
     * rows resolve to null or non-MCU content and are skipped.
     */
    private void getFolderMusicInfo(int first, int last) {
        for (int i = first; i <= last; i++) {
            Content content = getSelectedContent(i);
            if (content instanceof McuContent) {
                if (((McuContent)content).getState() == McuContent.State.NO_DATA) {
                    mContentBrowser.getFolderMusicInfo(content);
                }
            }
        }
    }


    /**
     * Getter
     *
     * @return Content
     */
    public Content getContent() {
        return mContent;
    }

    /**
     * Turns a ListView position, which counts header views, into an adapter index by subtracting
     * getHeaderViewsCount. Position 0 always yields null, whether it is the spacer header or, in
     * indexed lists without a header, the first dummy row. Example: with one header, position 3
     * returns adapter item 2.
     */
    private Content getSelectedContent(final int position) {
        if (position != 0) {
            final int index = position - mListView.getHeaderViewsCount();
            return mAdapter.getItem(index);
        } else {
            return null;
        }
    }

    /**
     * Queue : For insertContentList(int, ArrayList<Content>).
     *
     * @param position
     *            Position of insertContentList()
     * @param contentArrayList
     *            Content list inserted in Queue
     */
    private boolean insertContentList(final int position, final ArrayList<Content> contentArrayList) {
        // Inserts the whole list in one call when the queue is not at its maximum and reports
        // whether it did.
        final QueueManager queueManager = QueueManager.getInstance();
        boolean isInserted = false;
        if (!queueManager.isMaxQueue()) {
            queueManager.insert(position, contentArrayList);
            isInserted = true;
        }
        return isInserted;
    }

    private boolean addContentList(final ArrayList<Content> contentArrayList) {
        // The current queue size as insert index appends the list at the end.
        return insertContentList(QueueManager.getInstance().getContentList().size(), contentArrayList);
    }

    /**
     * @param contentArrayList
     *            contentArrayList
     * @return Successful insert
     */
    private boolean insertContentListCurrentNext(
            final ArrayList<Content> contentArrayList) {
        // The target index is one past the current entry, or 0 for an empty queue, and on success
        // the current index moves to the first inserted song. Example: current 2 and a list of 5
        // insert at 3 to 7 and set current to 3.
        final QueueManager queueManager = QueueManager.getInstance();

        int index = 0;
        if (!queueManager.isEmpty()) {
            index = queueManager.getCurrentIndex() + 1;
        }
        boolean result = insertContentList(index, contentArrayList);
        if (result) {
            queueManager.setCurrentIndex(index);
        }
        return result;
    }

    /**
     * Queue : Delete Queue and for insertContentList(ArrayList<Content>).
     *
     * @param position
     *            Position of insertContentList()
     * @param contentArrayList
     *            Content list inserted in Queue
     */
    private void replaceContentList(final int position, final ArrayList<Content> contentArrayList) {
        // Clears the queue and inserts the list at index 0, passing position through to
        // QueueManager.insert as its second argument.
        final QueueManager queueManager = QueueManager.getInstance();
        queueManager.clear();
        queueManager.insert(0, position, contentArrayList);
    }

    /**
     * Obtain list of contents to be played.
     *
     * @return list of contents
     */
    public ArrayList<Content> getPlayContentList() {
        final ArrayList<Content> contentList = new ArrayList<Content>();
        // Loops over ListView positions from the header count to adapter count plus header count,
        // which covers every adapter item. It keeps only non-null, non-folder items that pass the
        // same block checks as onItemClick. Dummy index rows are null and drop out.
        for (int i = mListView.getHeaderViewsCount(); i < mAdapter.getCount() + mListView.getHeaderViewsCount(); i++) {
            final Content content = getSelectedContent(i);
            if (content != null) {
                if (!(content.isFolder()) &&
                        !(UiUtils.isHighResInSoundJumpLink(getActivity(), content)) &&
                        !(UiUtils.isNotSupportedAirable(getActivity(), content)) &&
                        !((content.isSourceAirable() && content.cannotPlay()))) {
                    contentList.add(content);
                }
            }
        }
        return contentList;
    }

    private void directPlayInner() {
        directPlayInnerWithPosition(0);
    }

    private void directPlayInnerWithPosition(final int position) {
        // A playable folder at position replaces the queue with just that folder. Otherwise the
        // whole playable list replaces the queue, starting at the tapped item's index in that
        // list, or 0 when position is 0.
        final Content content = getSelectedContent(position);
        if (content != null && content.isPlayableFolder()) {
            // Both branches post their queue change and playback 800 ms later on a Handler bound
            // to the calling thread's looper. The wait dialog is dismissed and the analytics event
            // recorded right away, before the queue changes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final QueueManager queueManager = QueueManager.getInstance();

                    queueManager.clear();
                    queueManager.insert(0, content);

                    PlaybackManager.getInstance().play();
                    // resetChanged marks the rebuilt queue as unedited, so the edited_content_lost
                    // confirmation in playAllSongsAfterConfirm is skipped until hasChanged reports
                    // a new edit.
                    QueueManager.getInstance().resetChanged();
                }
            }, 800);

        } else {
            final ArrayList<Content> contentList = getPlayContentList();
            int selectPosition = 0;
            if (position != 0) {
                // indexOf gives -1 when the tapped item was filtered out of the playable list, and
                // that value is passed on as the start position unchanged.
                selectPosition = contentList.indexOf(getSelectedContent(position));
            }
            final int selectPositionInner = selectPosition;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    replaceContentList(selectPositionInner, contentList);

                    PlaybackManager.getInstance().play();
                    QueueManager.getInstance().resetChanged();
                }
            }, 800);
        }

        mWaitDialogFragment.dismiss();

        // Track: Contents Playback start
        AnalyticsManager.getInstance(getActivity()).operation("PlaybackStart");
    }

    /**
     * Sets the visibility of the playlist layout of BrowseFragment.
     *
     * @param enabled
     *            Visibility
     */
    private void setVisibilityPlaylistLayout(final int enabled) {
        // BrowseFragment is found by its "BrowseFragment" tag, and these helpers do nothing when
        // it is not attached.
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment == null) {
            return;
        }
        browseFragment.setVisibilityPlaylistLayout(enabled);
    }

    private void setVisibilityPlaylistEditLayout(final int enabled) {
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment == null) {
            return;
        }
        browseFragment.setVisibilityPlaylistEditLayout(enabled);
    }

    private void setVisibilityRecentlyPlayedLayout(final int enabled) {
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment == null) {
            return;
        }
        browseFragment.setVisibilityRecentlyPlayedLayout(enabled);
    }

    private void backOne() {
        // Goes back one browse level through BrowseFragment; used after saving a playlist that
        // ended up empty.
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment == null) {
            return;
        }

        browseFragment.backOne();
    }

    /**
     * True as soon as one adapter item is non-null, not a folder and playable; dummy null rows are
     * skipped. With no adapter yet it reports false.
     */
    public boolean hasPlayableContent() {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final Content content = mAdapter.getItem(i);
                if (content != null && !content.isFolder() && !content.cannotPlay()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Opens at most one add-queue dialog, keyed by ADD_QUEUE_DIALOG_TAG, and ignores the call
     * while one exists. A negative position means the whole list from the title; any other value
     * is one row. Both save the selection that onClickAddQueueDialog reads later.
     */
    public void openAddQueueDialog(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        final Fragment addQueueDialogFragment = fragmentManager.findFragmentByTag(ADD_QUEUE_DIALOG_TAG);
        if (addQueueDialogFragment == null) {
            if (position < 0) {
                // Favorites are disabled in the whole-list dialog when the browsed content is a
                // radio directory.
                boolean isFavoriteEnabled = !AirableUtil.isAirableRadioDirectory(mContent.getAirableId());
                // The row is looked up by tag, so mConvertView may be null, and moveTarget then
                // skips the animation.
                mConvertView = mListView.findViewWithTag(position);
                // Position 0 makes getSelectedContent return null, so title-mode actions rely on
                // whole-list helpers rather than this index.
                mListViewPosition = 0;
                mTitleClick = true;

                boolean hasValidContent = hasPlayableContent();

                AddQueueDialogFragment.newInstance(this, getContent(), hasValidContent, isFavoriteEnabled).show(
                        fragmentManager, ADD_QUEUE_DIALOG_TAG);
                mAddQueueDialogFragmentDisplayStatus = true;
            } else {
                Content content = getSelectedContent(position);

                // For a single row, favorites are disabled when the item is a radio stream.
                boolean isFavoriteEnabled = !AirableUtil.isRadioStream(content.getAirableId());

                // The tag looked up is the adapter index: position minus the header count, except
                // that position 0 is used unchanged. Example: with one header, position 4 looks up
                // tag 3.
                int conView = position;
                if (position != 0) {
                    conView = position - mListView.getHeaderViewsCount();
                }
                mConvertView = mListView.findViewWithTag(conView);
                mListViewPosition = position;
                mTitleClick = false;

                // The row counts as valid only when it is non-null, not a folder and playable,
                // which the dialog receives as hasValidContent.
                boolean hasValidContent = false;
                Content selectedContent = getSelectedContent(position);
                if (selectedContent != null && !(selectedContent.isFolder()) && !selectedContent.cannotPlay()) {
                    hasValidContent = true;
                }

                AddQueueDialogFragment.newInstance(this, selectedContent, hasValidContent, isFavoriteEnabled).show(
                        fragmentManager, ADD_QUEUE_DIALOG_TAG);
                mAddQueueDialogFragmentDisplayStatus = true;
            }
        }

    }

    /**
     * Listener : {@link AddQueueDialogFragment.OnAddQueueDialogListener#onClickAddQueueDialog(View)}
     */
    @Override
    public void onClickAddQueueDialog(View view) {
        QueueManager queueManager = QueueManager.getInstance();
        List<Content> queueList = queueManager.getContentList();
        // Cleared before any check, so onItemClick accepts taps again even if the action below is
        // refused or does nothing.
        mAddQueueDialogFragmentDisplayStatus = false;

        if (queueList == null) {
            return;
        }

        // The four add and play buttons first check for a subscription mix, using the list's first
        // subscription item in title mode or the selected row otherwise. Clear-and-play and id -1
        // skip this check. With no break, a passed check falls through to the empty default.
        switch (view.getId()) {
            case R.id.play_now_button:
            case R.id.play_next_button:
            case R.id.play_last:
            case R.id.play_all_now:
                if (checkAndToastQueueMixedWithSomeSubscription(mTitleClick ? getSubscriptionContent() : getSelectedContent(mListViewPosition))) {
                    return;
                }
            default:
                break;
        }

        switch (view.getId()) {
            // An id of -1 with a String tag is taken as an answer to a browser dialog: the list is
            // cleared and the tag goes to ContentBrowser.dialogResult while the wait dialog shows.
            case -1:
                if (view.getTag() instanceof String) {
                    mWaitDialogFragment.show(getFragmentManager(), null);
                    mAdapter.clear();
                    mContentBrowser.dialogResult((String)view.getTag());
                }
                break;
            case R.id.play_now_button:
                if (queueManager.isMaxQueue()) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_append_queue), Toast.LENGTH_LONG).show();
                } else if (mTitleClick) {
                    // Title mode passes the first real row. That is 2 when two dummy index rows
                    // come first with no header, and 1 when a single spacer header comes first.
                    int conView = 2;
                    if (!needShowIndex()) {
                        conView = 1;
                    }
                    playNowAll(conView);
                    // In title mode there is no single row view, so the callbacks run the fly
                    // animation instead of moveTarget.
                    mCallbacks.moveTarget();
                } else {
                    playNow(mListViewPosition);
                    moveTarget(mConvertView);
                }
                break;
            case R.id.play_last:
                if (queueManager.isMaxQueue()) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_append_queue), Toast.LENGTH_LONG).show();
                } else if (mTitleClick) {
                    playLastAll();
                    mCallbacks.moveTarget();
                } else {
                    playLast(mListViewPosition);
                    moveTarget(mConvertView);
                }
                break;
            case R.id.play_next_button:
                if (queueManager.isMaxQueue()) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_append_queue), Toast.LENGTH_LONG).show();
                } else if (mTitleClick) {
                    int conView = 2;
                    if (!needShowIndex()) {
                        conView = 1;
                    }
                    playNextAll(conView);
                    mCallbacks.moveTarget();
                } else {
                    playNext(mListViewPosition);
                    moveTarget(mConvertView);
                }
                break;
            case R.id.play_all_now:
                if (queueManager.isMaxQueue()) {
                    Toast.makeText(getActivity(), getString(R.string.cannot_append_queue), Toast.LENGTH_LONG).show();
                } else if (mTitleClick) {
                    int conView = 2;
                    if (!needShowIndex()) {
                        conView = 1;
                    }
                    playNowAll(conView);
                    mCallbacks.moveTarget();
                } else {
                    // With a row position, the whole list is inserted through insertNext together
                    // with that item and then played.
                    playNowAll(mListViewPosition);
                    moveTarget(mConvertView);
                }
                break;
            // Clear-and-play has no full-queue check. Title mode rebuilds the queue from the whole
            // list, while a single row replaces the queue with just that item.
            case R.id.clear_queue_and_play_now_button:
                if (mTitleClick) {
                    directPlay();
                    mCallbacks.moveTarget();
                } else {
                    directPlayOne(mListViewPosition);
                    moveTarget(mConvertView);
                }
                break;
            default:
                break;
        }
    }

    private SearchType getSearchType() {
        return mSearchType;
    }

    private void onReSearch() {
        // Only search result levels re-run; browse levels (album, artist, album-and-artist, track,
        // playlist) return without changes. A re-search clears the list, updates the highlighted
        // search key, unhides the list and calls doBrowse, which reads the content and type from
        // the arguments.
        if (mSearchType.equals(SearchType.ALBUM) || mSearchType.equals(SearchType.ARTIST)
                || mSearchType.equals(SearchType.ALBUM_AND_ARTIST)
                || mSearchType.equals(SearchType.TRACK)
                || mSearchType.equals(SearchType.PLAYLIST)) {
            return;
        }

        mAdapter.clear();
        mAdapter.setSearchKey(mContent.getSearchStr());
        mListView.setVisibility(View.VISIBLE);
        mNoEntryMessage.setVisibility(View.GONE);
        doBrowse();
    }

    public void setListViewDragMode(boolean isDragMode) {
        // Drag mode removes the SelectSongDragController touch listener and installs drop and
        // remove listeners that edit the adapter directly. Normal mode restores the controller and
        // clears both listeners.
        mIsDragSortMode = isDragMode;

        if(isDragMode) {
            mListView.setOnTouchListener(null);
            mListView.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // There is an item pinned at the top.
                    from += 1;

                    // The shifted drag index then goes through getSelectedContent, which subtracts
                    // the header count. Example: with one header, a drag from 2 becomes position
                    // 3, moves adapter item 2, and reinserts it at adapter index to.
                    Content content = getSelectedContent(from);
                    mAdapter.remove(content);
                    mAdapter.insert(content, to);
                }
            });
            mListView.setRemoveListener(new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // There is an item pinned at the top.
                    which += 1;
                    // Same shift as for drops. Example: with one header, removing item 4 becomes
                    // position 5, which is adapter item 4.
                    Content removeContent = getSelectedContent(which);
                    mAdapter.remove(removeContent);
                }
            });
        } else {
            mListView.setOnTouchListener(new SelectSongDragController(mListView, this, false));
            mListView.setDropListener(null);
            mListView.setRemoveListener(null);
        }
    }

    public void doneEditPlaylist(String playlistTitle) {
        // Collects every adapter item in its current order, after any drags and removes, and saves
        // it under the new title. On success it shows a toast, refreshes the playlist list
        // fragment and goes back one level if the playlist is now empty.
        mContent.setTitle(playlistTitle);

        List<Content> saveList = new ArrayList<Content>();
        for (int i = mListView.getHeaderViewsCount(); i < mAdapter.getCount() + mListView.getHeaderViewsCount(); i++) {
            saveList.add(getSelectedContent(i));
        }

        PlaylistUtil.savePlaylist(getActivity(), mContent, saveList, new PlaylistUtil.PlaylistUtilSaveCallback() {
            @Override
            public void onSavePlaylist(boolean isSaved) {
                if (isSaved) {
                    Toast.makeText(getActivity(), getString(R.string.updated_playlist, mContent.getTitle()), Toast.LENGTH_LONG)
                            .show();
                    updatePlaylistFragment();
                    if (mAdapter.isEmpty()) {
                        backOne();
                    }
                }
            }
        });
    }

    public void cancelEditPlaylist() {
        // Discards the edits by clearing the adapter and browsing the saved playlist again.
        mAdapter.clear();
        doBrowse();
    }

    /**
     * Once again redisplay of contents from browsing
     */
    public void reloadContents() {
        // The adapter may not exist yet, for example on a restored instance whose view setup was
        // skipped, so it is only cleared when present.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        doBrowse();
    }

    private void updatePlaylistFragment() {
        // Refreshes the playlist list fragment only when it is attached under its TAG and has the
        // expected type.
        final Fragment playlistFragment = getFragmentManager().findFragmentByTag(SelectSongPlaylistFragment.TAG);
        if (playlistFragment instanceof SelectSongPlaylistFragment) {
            SelectSongPlaylistFragment fragment = (SelectSongPlaylistFragment) playlistFragment;
            fragment.updatePlaylist();
        }
    }

    public boolean isDragSortMode() {
        return mIsDragSortMode;
    }

    /**
     * @return true Display of Index and FastScrollBar
     */
    private boolean needShowIndex() {
        // The index and fast scroll are used only for content on this device in TRACK, ARTIST or
        // top-level ALBUM (empty id). This one answer decides both the header choice in
        // onViewCreated and the dummy rows in onContentBrowsed, so the two stay in step.
        if (mContent.getSourceDevice().getDeviceType().equals(DeviceType.SELF)) {
            switch (mSearchType) {
                case TRACK:
                case ARTIST:
                    return true;
                case ALBUM:
                    if (mContent.getContentId().isEmpty()) {
                        return true;
                    } else {
                        return false;
                    }
            }
        }
        return false;
    }

    private boolean needsSearchViewVisible() {
        // The search bar shows only for DMS and this-device sources, and never for playlists or
        // recently played.
        return (mContent.getSourceDevice().getDeviceType().equals(DeviceType.DMS)
                || mContent.getSourceDevice().getDeviceType().equals(DeviceType.SELF))
                && !mContent.isPlaylist() && !mContent.isRecentlyPlayed();
    }

    private void setSearchViewTextSize(float fontSize) {
        // Reaches the query field through a fixed child path of the SearchView layout (child 0,
        // then 2, then 1, then 0) and sets the size in pixels.
        AutoCompleteTextView textView = (AutoCompleteTextView)(((LinearLayout)((LinearLayout)((LinearLayout)mSearchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Only onContentInfoChanged reacts: it redraws the rows when the selected device is an MCU
     * whose current selector is CD or NETWORK. Every other callback is empty.
     */
    private final PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onPlayStateChanged(PlayState state) {
            // NONE
        }

        @Override
        public void onChangedController(PlaybackError error) {
            // NONE
        }

        @Override
        public void onShowWaitDialog() {
            // NONE
        }

        @Override
        public void onDismissWaitDialog() {
            // NONE
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int errorId) {
            Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
            if (selectDevice != null) {
                if (selectDevice.isMcu()) {
                    McuSelector selector = ((McuDevice)selectDevice).getCurrentMcuSelector();
                    if (selector == McuSelector.CD || selector == McuSelector.NETWORK) {
                        mListView.invalidateViews();
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(PlaybackError error, boolean mute, int value,
                                    int min, int max) {
            // NONE
        }

        @Override
        public void onSelectDevice(PlaybackError error, Device device) {
            // NONE
        }

        @Override
        public void notifySelectDevice(PlaybackError error, Device device) {
            // NONE
        }

        @Override
        public void onSelectMcuDevice(PlaybackError error, Device device) {
            // NONE
        }

        @Override
        public void onRestartPlayer(PlaybackError error, Device device) {
            // NONE
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {
            // NONE
        }

        @Override
        public void onIxdavanIconDialog() {
            // NONE
        }

        @Override
        public void onSpotifyJack(boolean isJack) {
            // NONE
        }

        @Override
        public void onChangedBluetoothState(boolean isChanged, Device device) {
            // NONE
        }

        @Override
        public void onIxdavanAlbumListDialog(Object[] results) {
            // NONE
        }

        @Override
        public void onDismissIxdavanAlbumListDialog() {
            // NONE
        }

        @Override
        public void onShowSkipNotAvailable() {
            // NONE
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
            // NONE
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
            // NONE
        }

        @Override
        public void onAllowForwardSkipAnimation() {
            // NONE
        }

        @Override
        public void onPlayModeChanged() {
            // NONE
        }

        @Override
        public void onBgPlayStateChanged() {
            // NONE
        }

        @Override
        public void onChangingController(McuSelector selector) {
            // NONE
        }
    };

    public void updateListView() {
        // Refreshes folder info for the visible rows only when the selected MCU device is on FM,
        // AM or DAB; other selectors, a null selector and non-MCU devices change nothing.
        Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
        if (selectDevice != null) {
            if (selectDevice.isMcu()) {
                McuSelector selector = ((McuDevice)selectDevice).getCurrentMcuSelector();
                if (selector != null) {
                    switch (selector) {
                        case FM:
                        case AM:
                        case DAB:
                            getFolderMusicInfo(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                            break;
                    }
                }
            }
        }
    }

    public void resetAndUpdateListView(int position) {
        // Position is an adapter index here, not a ListView position, and indexes at or past the
        // count are ignored. Setting NO_DATA makes the following updateListView fetch that item
        // again.
        if (position < mAdapter.getCount()) {
            McuContent content = (McuContent)mAdapter.getItem(position);
            if (content != null) {
                content.setState(McuContent.State.NO_DATA);
                updateListView();
            }
        }
    }

    public void addAndUpdateRecentlyPlayedListView(Content addContent) {
        // Applies only while recently played is shown and the item is non-null. The item goes in
        // at the top, and the list is capped at 50 entries.
        if (addContent == null) {
            return;
        } else if (!mContent.isRecentlyPlayed()) {
            return;
        }

        // The first item into an empty list swaps the empty message for the recently played title
        // bar.
        if (mAdapter.getCount() == 0) {
            // Change NULL Title
            songsYouPlayedRecentlyVisible(false);
        }

        mAdapter.insert(addContent, 0);

        // Example: 51 items after the insert removes the item at index 50, the oldest.
        if (mAdapter.getCount() > 50) {
            // Delete from 50 songs.
            mAdapter.remove(mAdapter.getItem(50));
        }

        // Prevent disturbance when the list is viewed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the visible rows steady after the top insertion by restoring the first visible
            // position plus ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED, at the saved offset plus
            // mListHeaderPadding. Example: position 5, top -20 and padding 150 give
            // setSelectionFromTop(7, 130).
            int position = mListView.getFirstVisiblePosition();
            int top = mListView.getChildAt(0).getTop();

            mAdapter.notifyDataSetChanged();

            mListView.setSelectionFromTop(position + ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED, top + mListHeaderPadding);

            // Prevent internal fluctuation of the list specific to Lollipop
            if (position == 0 && top == 0) {
                // When the list was at the very top, it scrolls smoothly back to position 0
                // instead of staying on the shifted row.
                mListView.smoothScrollToPositionFromTop(position, 0);
            }
        }
    }

    public void clearAndUpdateRecentlyPlayedListView() {
        // Clears the list, shows the empty message and calls
        // RecentlyPlayedPlaylistDB.initLastContent, only while recently played is shown.
        if (mContent.isRecentlyPlayed()) {
            mAdapter.clear();

            // Change NULL Title
            songsYouPlayedRecentlyVisible(true);

            RecentlyPlayedPlaylistDB.initLastContent();
        }
    }

    private void songsYouPlayedRecentlyVisible(final boolean isVisible) {
        // True hides the recently played bar, shows the songs_you_played_recently message and
        // disables the [+] title button; false does the reverse. Without BrowseFragment nothing
        // changes, not even the message.
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment != null) {
            if (isVisible) {
                // Change NULL Title
                setVisibilityRecentlyPlayedLayout(View.GONE);
                mNoEntryMessage.setText(R.string.songs_you_played_recently);
                mNoEntryMessage.setVisibility(View.VISIBLE);
                browseFragment.setEnabledTitleAdd(false);
            } else {
                // Change NULL Title
                setVisibilityRecentlyPlayedLayout(View.VISIBLE);
                mNoEntryMessage.setVisibility(View.GONE);
                browseFragment.setEnabledTitleAdd(true);
            }
        }
    }

    /*****************************************************************************************
     * PermissionGranted Broadcast filter and receiver.
     ****************************************************************************************/
    private final IntentFilter mPermissionGrantedFilter = new IntentFilter("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.PERMISSION_GRANTED");
    /**
     * Browses again after the PERMISSION_GRANTED broadcast, but only for content on this device,
     * the only case in which doBrowse stops to ask for the permission.
     */
    private final BroadcastReceiver mPermissionGrantedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.PERMISSION_GRANTED")) {
                        Device device = mContent.getSourceDevice();
                        if (device != null && device.isSelf()) { // this device content.
                            doBrowse();
                        }
                    }
                }
            }
        }
    };

    private void setListHeaderPadding(final int bottomPadding) {
        // Base spacer height, to which onViewCreated adds the title heights it needs.
        mListHeaderPadding = bottomPadding;
    }

    /*****************************************************************************************
     * Implementation of AirableDialogFragment.AirableDialogCallback
     ****************************************************************************************/
    @Override
    public void onCancel(String tag) {
        // Cancelling an airable dialog goes back one browse level through BrowseFragment.
        final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
        if (browseFragment == null) {
            return;
        }

        browseFragment.backOne();
    }

    @Override
    public void onPositive(String tag) {
        // Passes the dialog tag to the browser as the answer and shows the wait dialog until
        // results arrive.
        mWaitDialogFragment.show(getFragmentManager(), null);
        mContentBrowser.dialogResult(tag);
    }

    @Override
    public void onOAuth(String url) {
        // Opens the URL with ACTION_VIEW as a new task; any exception, including no activity that
        // can handle it, is swallowed.
        try {
            Uri uri  = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Ignored when no activity can open the URL.
        }
    }

    private void visibleLoadingOnFooter() {
        // Attaches the footer at most once; a non-null field means it is already in the list.
        if (mLoadingFooterView == null) {
            mLoadingFooterView = getActivity().getLayoutInflater().inflate(
                    R.layout.listview_airable_footer, null);
            mListView.addFooterView(mLoadingFooterView);
        }
    }

    private void invisibleLoadingOnFooter() {
        // Detaches the footer and clears the field so the next page request in
        // onScrollStateChanged no longer fires.
        if (mLoadingFooterView != null) {
            mListView.removeFooterView(mLoadingFooterView);
            mLoadingFooterView = null;
        }
    }

    /**
     * Shows a toast when the content would mix Deezer and TIDAL tracks in the queue.
     *
     * @param content Content to be added
     * @return true if the content must not be added
     */
    private boolean checkAndToastQueueMixedWithSomeSubscription(final Content content) {
        // Null content never conflicts. It returns true and shows a centred long toast when the
        // content and the items already queued come from the two different subscription services
        // checked through AirableUtil and QueueManager.
        if (content == null) {
            return false;
        }

        final QueueManager queueManager = QueueManager.getInstance();
        if ((AirableUtil.isDeezerContent(content.getAirableId()) && queueManager.hasTidalContent())
                || (AirableUtil.isTidalContent(content.getAirableId()) && queueManager.hasDeezerContent())) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.airable_waring_mix_subscription_tracks), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return true;
        }
        return false;
    }

    /**
     * Returns the first subscription content in the list.
     *
     * @return subscription content, or null
     */
    private Content getSubscriptionContent() {
        // Returns the first list item that AirableUtil marks as subscription content, or null.
        // Whole-list actions check only this item for a subscription mix.
        for (int i = mListView.getHeaderViewsCount(); i < mAdapter.getCount() + mListView.getHeaderViewsCount(); i++) {
            final Content content = getSelectedContent(i);
            if (content != null && AirableUtil.isSubscriptionContent(content.getAirableId())) {
                return content;
            }
        }
        return null;
    }

    /**
     * Receives all browser results for this fragment; the two flags make each alert appear at most
     * once per listener.
     */
    private final BrowserListener mBrowserListener = new BrowserListener() {
        private boolean mmShowedHighResAlert = false;
        private boolean mmShowedNotSupportedTuneInAlert = false;

        @Override
        public void onContentBrowsed(final int currentCount, final int maxCount,
                                     final List<Content> contentList) {
            // For indexed lists the null dummy rows are added ahead of the batch, so the first
            // real item lands at position ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED, which title-mode
            // actions rely on.
            if (needShowIndex()) {
                // Dummy lines at the top of the indexed list.
                for (int i = 0; i < ADDED_DUMMY_LINE_WHEN_INDEX_ENABLED; i++)
                    mAdapter.add(null);
            }

            // makeIndex below runs only after the batch is added, so the index covers the new
            // rows.
            mAdapter.addAll(contentList);

            if (needShowIndex()) {
                mAdapter.makeIndex();
            }

            setEnabledTitleAdd(contentList);

            showHighResAlert(contentList);
            showNotSupportedAlert(contentList);

            // Run the pending action once all contents up to the queue maximum are browsed.
            int maxQueue = maxCount > QueueManager.getInstance().getMaxQueue() ? QueueManager
                    .getInstance().getMaxQueue() : maxCount;
            // The threshold is the smaller of maxCount and the queue maximum. Example: with 300
            // items in total and a queue maximum of 200, reaching 200 sets the flag and runs the
            // parked action once before clearing it. With 40 in total, the flag is set at 40.
            if (currentCount >= maxQueue
                    && !mHasBrowsedQueueMax) {
                mHasBrowsedQueueMax = true;
                if (mBrowsedRunnable != null) {
                    mBrowsedRunnable.run();
                    mBrowsedRunnable = null;
                }
            }
            // The wait dialog stays up only while an action is still parked; otherwise each batch
            // dismisses it.
            if (mBrowsedRunnable == null) {
                mWaitDialogFragment.dismiss();
            }

            // Chooses the empty message: no results for a search with a total of 0, no songs for
            // DMS with an empty adapter (which also hides search), and the airable message for
            // airable content with no entries. Otherwise the list is shown and the message hidden;
            // a non-empty DMS list changes neither.
            if (maxCount == 0
                    && (mSearchType.equals(SearchType.SEARCH_ALL)
                    || mSearchType.equals(SearchType.SEARCH_IN_ARTIST)
                    || mSearchType.equals(SearchType.SEARCH_IN_ALBUM_AND_ARTIST)
                    || mSearchType.equals(SearchType.SEARCH_IN_ALBUM)))
            {
                mNoEntryMessage.setText(R.string.no_results_found);
                mNoEntryMessage.setVisibility(View.VISIBLE);
            } else if (mContent.isSourceDMS()) {
                if (mAdapter.getCount() == 0) {
                    mNoEntryMessage.setText(R.string.no_song);
                    mNoEntryMessage.setVisibility(View.VISIBLE);
                    mSearchView.setVisibility(View.GONE);
                }
            } else if (maxCount == 0 && mContent.isSourceAirable()) {
                mNoEntryMessage.setText(R.string.airable_empty);
                mNoEntryMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mNoEntryMessage.setVisibility(View.GONE);
            }

            /*
             * Show the "Songs You Played Recently" message when nothing was browsed.
             */
            if (mContent.isRecentlyPlayed()) {
                // An empty batch shows the recently played message, and a non-empty one shows the
                // title bar.
                songsYouPlayedRecentlyVisible((contentList.size() == 0));
            }

            /*
             * When AIRABLE content is acquired
             */
            if ( mContent.isSourceAirable() ) {
                // Airable lists are paged, so the flag is forced on and later actions run at once
                // instead of being parked. The footer stays while currentCount is below maxCount,
                // and goes once everything is loaded.
                mHasBrowsedQueueMax = true;

                /*
                 * Show the loading footer while more entries remain
                 */
                if (currentCount < maxCount) {
                    visibleLoadingOnFooter();
                }
                else {
                    invisibleLoadingOnFooter();
                }
            }
        }

        @Override
        public void searchStopContentBrowsed(final int maxCount) {
            // A stopped search counts as fully browsed, so later actions run at once on whatever
            // was found. With nothing found the message shows in place of the list; otherwise a
            // short toast reports the stop.
            mHasBrowsedQueueMax = true;
            if (maxCount == 0) {
                mNoEntryMessage.setText(R.string.search_aborted);
                mNoEntryMessage.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mNoEntryMessage.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.search_aborted), Toast.LENGTH_SHORT).show();
            }
        }

        private void setEnabledTitleAdd(final List<Content> contentList) {
            // Only ever turns BrowseFragment's [+] title button on, and never for MCU sources or
            // when it is already on. The button is enabled when the browsed content has actions,
            // or else when the batch holds any non-folder item.
            final BrowseFragment browseFragment = (BrowseFragment) getFragmentManager()
                    .findFragmentByTag("BrowseFragment");
            if (browseFragment == null) {
                return;
            } else if (mContent.getSourceDevice().getDeviceType().equals(DeviceType.MCU)) {
                return;
            } else if (browseFragment.isEnabledTitleAdd()) {
                return;
            } else if (mContent != null && !(mContent.getActions().isEmpty())) {
                // The [+] button is active when the content has actions.
                browseFragment.setEnabledTitleAdd(true);
                return;
            }

            // The [+] button is active when the list has a non-folder item.
            for (Content content : contentList) {
                if (!(content.isFolder())) {
                    browseFragment.setEnabledTitleAdd(true);
                    return;
                }
            }
        }

        /**
         * Shows an alert once if a track is high-res in Sound Jump Link.
         *
         * @param contentList track list.
         */
        private void showHighResAlert(final List<Content> contentList) {
            // Shows the OK-only alert for the first matching item in the batch, then never again
            // for this listener.
            if (mmShowedHighResAlert) {
                return;
            }

            for (Content content : contentList) {
                if (UiUtils.isHighResInSoundJumpLink(getActivity(), content)) {
                    final String message =
                            getString(R.string.sjl_not_able_to_play);
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this, message, false)
                            .show(getFragmentManager(), null);
                    mmShowedHighResAlert = true;
                    return;
                }
            }
        }

        /**
         * Alert the user if there is at least one not supported item in the contentList.
         *
         * @param contentList track list
         */
        private void showNotSupportedAlert(final List<Content> contentList) {
            // Same once-only pattern as showHighResAlert, for items that UiUtils reports as
            // unsupported airable content.
            if (mmShowedNotSupportedTuneInAlert) {
                return;
            }

            for (Content content : contentList) {
                if (UiUtils.isNotSupportedAirable(getActivity(), content)) {
                    final String message =
                            getString(R.string.airable_not_supported_alert);
                    OkCancelDialogFragment.newInstance(SelectSongContentFragment.this, message, false)
                            .show(getFragmentManager(), null);
                    mmShowedNotSupportedTuneInAlert = true;
                    return;
                }
            }
        }

        @Override
        public void onError(int errorId) {
            // Drops any parked action and dismisses the wait dialog. Airable sources show the
            // error in place of an empty list, or as a toast when rows are already shown; other
            // sources show nothing.
            mBrowsedRunnable = null;
            mWaitDialogFragment.dismiss();

            if ( mContent.isSourceAirable() ) {
                /*
                 * If there are no contents to display,
                 * display the error message in place of the empty message.
                 */
                if ( mAdapter.getCount() == 0 ) {
                    mAdapter.clear();
                    mNoEntryMessage.setText(R.string.airable_no_internet_access);
                    mNoEntryMessage.setVisibility(View.VISIBLE);
                }
                else {
                    MyToast.getInstance().show(getActivity(), R.string.airable_no_internet_access, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo error, McuContent content) {
            // Redraws all rows after each folder info fetch, whatever the error value.
            mListView.invalidateViews();
        }

        @Override
        public void progressContentBrowsed(int position, int maxCount, List<Content> contentList) {
            // Partial results are appended without dummy rows or an index rebuild, and the wait
            // dialog's timeoutUpdate is called for each batch.
            mAdapter.addAll(contentList);

            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.timeoutUpdate();
            }
        }


        @Override
        public void onRequestDialog(Entry entry) {

            // Replaces the wait dialog and any earlier airable dialog with a new one for the
            // entry. This fragment is set as its target fragment, and it implements the onCancel,
            // onPositive and onOAuth callbacks.
            if (mWaitDialogFragment != null) {
                mWaitDialogFragment.dismiss();
            }

            if( mAirableDialogFragment != null) {
                mAirableDialogFragment.dismiss();
            }

            mAirableDialogFragment = AirableDialogFragment.newInstance(entry);
            mAirableDialogFragment.setTargetFragment(SelectSongContentFragment.this, 0);
            mAirableDialogFragment.show(getFragmentManager(), null);
        }
    };

    /**
     * Holds the list position for a deferred directPlay(int), which stores it in mBrowsedRunnable
     * until browsing reaches the queue maximum.
     */
    private class DirectPlayRunnable implements Runnable {

        private final int mmPosition;

        public DirectPlayRunnable(int position) {
            mmPosition = position;
        }

        @Override
        public void run() {
            directPlayInnerWithPosition(mmPosition);
        }
    }

}
