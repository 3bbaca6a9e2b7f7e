/*
 * Builds the list of playback sources the user can pick from and keeps it current. The rows come
 * from DeviceManager device lists, PlaybackManager's selected speaker, the launcher app data, and
 * a root list that AirableRootLoader browses asynchronously. updateSourceList rebuilds every row
 * from getSourceList on resume, on DMS or MCU device-list updates, on a successful device
 * selection and whenever a load ends. onLoadFinished retries a failed or empty load until a shared
 * counter runs out. Clicks on valid rows go to an IBrowseCallbacks host: the target fragment if
 * one is set, otherwise the activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.BrowserListener;
import com.zennolor.avc.diga.musicstreaming.content.BrowserParameter;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentBrowser;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.device.AirableDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager.Model;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SourceAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SourceAdapter.SourceType;
import com.zennolor.avc.diga.musicstreaming.ui.data.SourceItem;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One loader, identified by AIRABLE_LOADER_ID, feeds the airable section. The adapter is rebuilt
 * from scratch on each update rather than patched.
 */
public class SourceFragment extends Fragment implements OnItemClickListener, OnScrollListener, LoaderCallbacks<List<SourceItem>> {
	public static final String TAG = "SourceFragment";

    /**
     * Caps the total load attempts per round. With 5, the first try plus four restarts are made
     * before giving up.
     */
    public static final int AIRABLE_LOADING_RETRY_MAX_COUNT = 5;
	private static final int AIRABLE_LOADER_ID = 0;

    /**
     * Null until onAttach succeeds, and again after onDetach. onItemClick ignores clicks while it
     * is null.
     */
    private IBrowseCallbacks mCallbacks;
    private SourceAdapter mAdapter;

    /**
     * False means the airable section shows a LOADING row. True means it shows either the loaded
     * items or a RELOAD_GUIDE row, depending on mAirableLoadError.
     */
    private boolean mAirableLoaded = false;
    private boolean mAirableLoadError = false;
    /**
     * Holds the latest loader result. getSourceList sets each item's valid flag again on every
     * rebuild, so validity follows the currently selected speaker.
     */
    private final List<SourceItem> mAirableItems = new ArrayList<SourceItem>();
    /**
     * Counts down once per failed or empty load. It is reset to the maximum only when the user
     * taps the reload row.
     */
    private int mAirableRetryCounter = AIRABLE_LOADING_RETRY_MAX_COUNT;

    ListView mListView;
    private int mListHeaderPadding;

	/**
	 * The target fragment becomes the callback host in onAttach. The list header keeps height 0
	 * because mListHeaderPadding is never set here.
	 */
	public static SourceFragment newInstance(Fragment targetFragment) {
        SourceFragment f = new SourceFragment();
        f.setTargetFragment(targetFragment, 0);
        return f;
	}

    /**
     * listHeaderPadding becomes the height in pixels of the blank header row added in
     * onViewCreated.
     */
    public static SourceFragment newInstance(Fragment targetFragment, int listHeaderPadding) {
        SourceFragment f = new SourceFragment();
        f.setTargetFragment(targetFragment, 0);
        f.setListHeaderPadding(listHeaderPadding);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initLoader reuses an existing loader with this id if there is one. Otherwise it calls
        // onCreateLoader, so loading starts as soon as the fragment attaches.
        getLoaderManager().initLoader(AIRABLE_LOADER_ID, Bundle.EMPTY, this);
        Fragment targetFragment = this.getTargetFragment();
        // If the host does not implement IBrowseCallbacks, the exception is only printed and
        // mCallbacks stays null, so list clicks do nothing.
        try {
            if (targetFragment != null) {
                mCallbacks = (IBrowseCallbacks) targetFragment;
            } else {
                mCallbacks = (IBrowseCallbacks) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When restored from saved state the device listener is not registered here. onDestroy
        // still removes it, which covers both cases.
        if (savedInstanceState != null) {
            return;
        }
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restore no view is inflated, so onViewCreated does not run and the list and adapter
        // are not built by this instance.
        if (savedInstanceState != null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_source, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
		// A blank TextView is used as a spacer at the top of the list. Because it occupies
		// position 0, the clicked position must go through getItemAtPosition rather than straight
		// to the adapter.
		TextView header = new TextView(getActivity());
		header.setHeight(mListHeaderPadding);
		ListView listView = (ListView) view.findViewById(R.id.source_list);
		listView.addHeaderView(header);
		mAdapter = new SourceAdapter(getActivity());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		mListView = listView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		this.updateSourceList();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getLoaderManager().destroyLoader(AIRABLE_LOADER_ID);
        mCallbacks = null;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early whenever UiUtils.isEnabledClick(500) refuses the click, before any row is
        // inspected.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }
		if (mCallbacks != null) {
			SourceItem item = (SourceItem) parent.getItemAtPosition(position);
			// The header row has no item.
			if (item == null) {
				return;
			}
            if (item.type == SourceType.RELOAD_GUIDE) {
                // reload airable's root array
                mAirableRetryCounter = AIRABLE_LOADING_RETRY_MAX_COUNT;
                // Clearing the loaded flag makes the rebuilt list show a LOADING row instead of
                // the reload row. restartLoader then discards the old loader and builds a fresh
                // AirableRootLoader, whose cache starts empty.
                mAirableLoaded = false;
                getLoaderManager().restartLoader(AIRABLE_LOADER_ID, Bundle.EMPTY, this);
                updateSourceList();
            } else if (item.valid) {
				// Only valid rows reach the host. The item's type, device, selector, service and
				// content are passed along, so the host decides what to open.
				mCallbacks.onListItemClick(item.type, item.device, item.selector, item.service, item.getContent());
			} else {
                // Invalid Bluetooth-app and other-app rows share one message, and airable rows get
                // another. Any other invalid type is ignored silently.
                switch (item.type) {
                    case BLUETOOTH_APP:
                    case OTHER_MUSIC_APP:
                        MyToast.getInstance().show(getActivity(), getString(R.string.bluetooth_select_invalid), Toast.LENGTH_LONG);
                        break;
                    case AIRABLE:
                        MyToast.getInstance().show(getActivity(), getString(R.string.airable_not_supported_source_select), Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The cast holds because this listener is only installed on the ListView in onViewCreated.
		ListView listView = (ListView)view;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// When scrolling stops, the adapter's scroll flag is cleared and invalidateViews
			// redraws the visible rows, so they are rendered with the flag off.
			mAdapter.setIsScroll(false);
			listView.invalidateViews();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.setIsScroll(true);
			break;
		}
	}
	
	/**
	 * Needs mAdapter, which onViewCreated creates, and an attached activity, which getSourceList
	 * uses for strings and launcher data.
	 */
	public void updateSourceList() {
		mAdapter.clear();
		mAdapter.addAll(getSourceList());
		// analytics
		AnalyticsManager.getInstance(this.getActivity()).dms();
	}

    @Override
    public Loader<List<SourceItem>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case AIRABLE_LOADER_ID:
                // Any other id returns null, so only AIRABLE_LOADER_ID may be passed to the loader
                // manager.
                return new AirableRootLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<SourceItem>> loader, List<SourceItem> data) {
        // The result is copied before the error check, so a failed load still replaces the cached
        // items with whatever partial list was delivered.
        mAirableItems.clear();
        mAirableItems.addAll(data);
        switch (loader.getId()) {
            case AIRABLE_LOADER_ID:
                if (loader instanceof AirableRootLoader) {
                    AirableRootLoader airableLoader = (AirableRootLoader) loader;
                    mAirableLoadError = airableLoader.hasError();
                }
                // retry if error or root's count 0
				if (mAirableLoadError) {
                    // Pre-decrement: starting from 5, failures leave 4, 3, 2, 1 and restart each
                    // time. The fifth failure reaches 0 and marks the load done with the error
                    // set, which shows the reload row.
                    if (--mAirableRetryCounter > 0) {
                        getLoaderManager().restartLoader(AIRABLE_LOADER_ID, Bundle.EMPTY, this);
                    } else {
                        mAirableLoaded = true;
                        updateSourceList();
                    }
				} else {
					// A successful but empty root is retried like an error. If it is still empty
					// when the counter reaches 0, the load counts as done without error and the
					// section shows no items.
					if (mAirableItems.size() == 0) {
                        if (--mAirableRetryCounter > 0) {
                            getLoaderManager().restartLoader(AIRABLE_LOADER_ID, Bundle.EMPTY, this);
                        } else {
                            mAirableLoaded = true;
                            updateSourceList();
                        }
					} else {
						mAirableLoaded = true;
						updateSourceList();
					}
				}
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SourceItem>> loader) {

    }

	/**
	 * Plain Loader rather than AsyncTaskLoader: the work runs in ContentBrowser, and results come
	 * back through the BrowserListener callbacks, which call deliverResult.
	 */
	private static class AirableRootLoader extends Loader<List<SourceItem>> implements BrowserListener {

		/**
		 * Accumulates across successive onContentBrowsed calls and is never cleared. A restarted
		 * load therefore uses a new loader instead of reusing this one.
		 */
		private final List<SourceItem> mSourceItems = new ArrayList<SourceItem>();
		private final ContentBrowser mContentBrowser = new ContentBrowser();
		/**
		 * Once set, a later start delivers the cached list instead of browsing again.
		 */
		private boolean mLoaded;
		private boolean mHasError;
        private int mErrorNo;

		public AirableRootLoader(Context context) {
			super(context);
			mContentBrowser.setBrowserListener(this);
			mLoaded = false;
			mHasError = false;
            mErrorNo = 0;
		}
		
		@Override
		protected void onStartLoading() {
			// Before the first load has finished, every start issues another firstBrowse.
			if (mLoaded) {
				deliverResult(mSourceItems);
			} else {
				// Browsing starts from content id "0" on the device DeviceManager returns for
				// AIRABLE_OTHERS, with a TRACK search type.
				AirableDevice airableDevice = DeviceManager.getInstance().getAirableDevice(DeviceType.AIRABLE_OTHERS);
				Content content = new Content();
				content.setSourceDevice(airableDevice);
				content.setContentId("0");
				BrowserParameter param = new BrowserParameter(Browser.SearchType.TRACK, content.getContentId());
				mContentBrowser.firstBrowse(getContext(), airableDevice, param, content);
			}
		}
		
		@Override
		public void onContentBrowsed(int index, int total, List<Content> contents) {
			// Only entries that one of the four AirableUtil checks accepts become source rows. All
			// other root entries are dropped.
			for (Content content : contents) {
				if (AirableUtil.isRadio(content.getAirableId())
						|| AirableUtil.isPodCast(content.getAirableId())
						|| AirableUtil.isTidal(content.getAirableId())
						|| AirableUtil.isDeezer(content.getAirableId())) {
					mSourceItems.add(new SourceItem(content));
				}
			}
			// Results may arrive in pages. Nothing is delivered until index reaches total, so with
			// total 3 the calls at index 1 and 2 only accumulate items.
			if (index >= total) {
				mLoaded = true;
				deliverResult(mSourceItems);
			}
		}

		@Override
		public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo result, McuContent folder) {
		}

		@Override
		public void searchStopContentBrowsed(int index) {
		}

		@Override
		public void progressContentBrowsed(int index, int total, List<Content> contents) {
		}

		@Override
		public void onError(int errorNo) {
			// Delivers the items gathered so far along with the error flag. onLoadFinished reads
			// the flag through hasError, and the error number is only kept for getErrorNo.
			mHasError = true;
            mErrorNo = errorNo;
			deliverResult(mSourceItems);
		}
		
		public boolean hasError() {
			return mHasError;
		}

        public int getErrorNo() {
            return mErrorNo;
        }

		@Override
		public void onRequestDialog(Entry dialog) {
		}
	}

    /**
     * Registered in onCreate and removed in onDestroy. Only DMS and MCU list changes trigger a
     * rebuild; other device types are ignored.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onMonitorUpdated(Device device, boolean isSet) {
        }

        @Override
        public void onDeviceListUpdated(Device.DeviceType deviceType) {
            if (deviceType == DeviceType.DMS || deviceType == DeviceType.MCU) {
                updateSourceList();
            }
        }
    };

    /**
     * Registered in onActivityCreated and removed in onDestroyView. Of all its callbacks, only a
     * successful onSelectDevice acts, because the Bluetooth, airable-validity and re-streaming
     * rows depend on the selected speaker.
     */
    private PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onPlaybackError(PlaybackError error) {
        }

        @Override
        public void onShowWaitDialog() {
        }

        @Override
        public void onDismissWaitDialog() {
        }

        @Override
        public void onPlayStateChanged(PlayState state) {
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int position) {
        }

        @Override
        public void onChangedController(PlaybackError error) {
        }

        @Override
        public void onChangingController(McuSelector selector) {
        }

        @Override
        public void onPlayModeChanged() {
        }

        @Override
        public void onVolumeChanged(PlaybackError result, boolean isFixed, int maxVolume, int minVolume, int volume) {
        }

        @Override
        public void onSelectDevice(PlaybackError result, Device device) {
            if (result == PlaybackError.OK) {
                updateSourceList();
            }
        }

        @Override
        public void notifySelectDevice(PlaybackError result, Device device) {
        }

        @Override
        public void onRestartPlayer(PlaybackError result, Device device) {
        }

        @Override
        public void onIxdavanIconDialog() {
        }

        @Override
        public void onShowSkipNotAvailable() {
        }

        @Override
        public void onAllowForwardSkipAnimation() {
        }

        @Override
        public void onIxdavanAlbumListDialog(Object[] gnTrackList) {
        }

        @Override
        public void onDismissIxdavanAlbumListDialog() {
        }

        @Override
        public void hasEQ(PlaybackError result, boolean hasEQ) {
        }

        @Override
        public void onSelectMcuDevice(PlaybackError result, Device device) {
        }

        @Override
        public void onChangedBluetoothState(boolean enable,	Device selectDevice) {
        }

        @Override
        public void onGetPositionComplete(PlaybackError result,	long min) {
        }

        @Override
        public void onSpotifyJack(boolean isSpotifyJackInvalid) {
        }

        @Override
        public void onBgPlayStateChanged() {
        }
    };

	/**
	 * Rows follow a fixed order: SELF devices, recently played, playlist, DMS devices, the airable
	 * section, online services, the other-app row with Bluetooth apps, add-service, and finally
	 * the re-streaming section.
	 */
	private List<SourceItem> getSourceList() {
		List<SourceItem> items = new ArrayList<SourceItem>();
		
		// playback device
		List<Device> selfDevices = DeviceManager.getInstance().getDeviceList(DeviceType.SELF);
		// A null device list simply contributes no rows.
		if (selfDevices != null) {
			for (Device device : selfDevices) {
				items.add(new SourceItem(SourceType.SELF, device));
			}
		}

        items.add(new SourceItem(SourceType.RECENTLY_PLAYED));
		items.add(new SourceItem(SourceType.PLAYLIST));

		// dms
		List<Device> dmsDevices = DeviceManager.getInstance().getDeviceList(DeviceType.DMS);
		if (dmsDevices != null) {
			for (Device device : dmsDevices) {
				items.add(new SourceItem(SourceType.DMS, device));
			}
		}

        // music service via airable
		items.add(new SourceItem(SourceType.SECTION, getString(R.string.music_services_via_airable)));
        // Three states drive this section: still loading shows LOADING, finished with an error
        // shows RELOAD_GUIDE, and finished without an error shows the cached items.
        if (mAirableLoaded) {
			if (!mAirableLoadError) {
				for (SourceItem item : mAirableItems) {
					// The same SourceItem objects are reused on every rebuild, so their valid
					// flags are overwritten each time.
					item.valid = isValidAirableItem(item.getContent());
				}
				items.addAll(mAirableItems);
			} else {
                items.add(new SourceItem(SourceType.RELOAD_GUIDE));
            }
		} else {
            items.add(new SourceItem(SourceType.LOADING));
		}

        // online music services
		items.add(new SourceItem(SourceType.SECTION, getString(R.string.online_music_services)));

        ServiceApplicationLaunchData launcherData = ServiceApplicationLaunchData.getInstance((PmsApplication) getActivity().getApplication());
        // Service rows are added in the order getAllPlayAppListForSourceFragment returns them.
        for (LauncherItem launcherItem : launcherData.getAllPlayAppListForSourceFragment()) {
            items.add(new SourceItem(SourceType.SERVICE, launcherItem));
        }

        // other music applications
        boolean hasBluetoothSource = hasBluetoothSelectorForSelectedSpeaker();
        // The Bluetooth flag is computed once and passed to the other-app row and to every
        // Bluetooth app row. onItemClick shows the Bluetooth message for those types when the row
        // is not valid.
        items.add(new SourceItem(SourceType.OTHER_MUSIC_APP, hasBluetoothSource));
        for (LauncherItem launcherItem : launcherData.getBluetoothAppListForSourceFragment()) {
            items.add(new SourceItem(SourceType.BLUETOOTH_APP, launcherItem, hasBluetoothSource));
        }

        items.add(new SourceItem(SourceType.ADD_SERVICE));

        // re-streaming sources
		DeviceType deviceType = PlaybackManager.getInstance().getSelectDevice().getDeviceType();
		// Re-streaming sources appear only when the selected speaker's type is ALLPLAY or MCU.
		// getSelectDevice must therefore return a non-null device here.
		if (deviceType == DeviceType.ALLPLAY || deviceType == DeviceType.MCU) {
			List<Device> mcuDevices = DeviceManager.getInstance().getDeviceList(DeviceType.MCU);
			// With MCU devices present, the section lists their merged selectors and adds a
			// LOADING row while any model is still undetected. With none present but detection
			// pending, only the header and LOADING are shown.
			if (mcuDevices != null && mcuDevices.size() > 0) {
				items.add(new SourceItem(SourceType.SECTION, getString(R.string.re_streaming_sources)));
				List<McuSelector> selectorList = getMcuSelectorList(mcuDevices);
				for (McuSelector selector : selectorList) {
					items.add(new SourceItem(SourceType.MCU, selector));
				}
				if (isModelNameDetecting()) {
					items.add(new SourceItem(SourceType.LOADING));
				}
            } else if (isModelNameDetecting()) {
                items.add(new SourceItem(SourceType.SECTION, getString(R.string.re_streaming_sources)));
                items.add(new SourceItem(SourceType.LOADING));
			}
		}
		
		return items;
	}

	/**
	 * Merges selectors from all devices, dropping duplicates by equals, then sorts. For example,
	 * [A, B] and [B, C] merge to [A, B, C] before McuSelector.sort orders them.
	 */
	private List<McuSelector> getMcuSelectorList(List<Device> mcuDevices) {
		List<McuSelector> outList = new ArrayList<McuSelector>();
        for (Device device : mcuDevices) {
            // The cast assumes every device in the MCU list is an McuDevice.
            McuDevice mcuDevice = (McuDevice) device;
            List<McuSelector> mcuSelectors = mcuDevice.getMcuSelectorList();
            for (McuSelector selector : mcuSelectors) {
                if (!outList.contains(selector)) {
                    outList.add(selector);
                }
            }
        }
		McuSelector.sort(outList);
		return outList;
	}
	
	/**
	 * True as soon as any AllPlay device still reports Model.None. An empty device list gives
	 * false.
	 */
	private boolean isModelNameDetecting() {
		List<AllPlayDevice> devices = AllPlayMcuDeviceManager.getInstance().getAllPlayDevice();
		for (AllPlayDevice device : devices) {
			if (AllPlayMcuDeviceManager.getInstance().getModel(device.getId()) == Model.None) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the selected speaker is ALLPLAY or MCU, an MCU device with the same
	 * id exists, and that device lists a selector whose value equals McuSelector.BLUETOOTH's
	 * value.
	 */
	private boolean hasBluetoothSelectorForSelectedSpeaker() {
		Device selectedSpeaker = PlaybackManager.getInstance().getSelectDevice();
		DeviceType deviceType = selectedSpeaker.getDeviceType();
		if (deviceType == DeviceType.ALLPLAY || deviceType == DeviceType.MCU) {
			List<McuDevice> mcuDevices = AllPlayMcuDeviceManager.getInstance().getMcuDevices();
			for (McuDevice mcuDevice : mcuDevices) {
				if (selectedSpeaker.getId().equals(mcuDevice.getId())) {
					List<McuSelector> mcuSelectors = mcuDevice.getMcuSelectorList();
					for (McuSelector selector : mcuSelectors) {
						if (selector.getValue() == McuSelector.BLUETOOTH.getValue()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public void setListHeaderPadding(int padding) {
		mListHeaderPadding = padding;
	}
	
	/**
	 * Starts as valid and switches on the ordinal of the selected speaker's DeviceType, so the
	 * cases depend on the enum's declaration order. Ordinals not listed leave every item valid.
	 */
	private boolean isValidAirableItem(Content content) {
		boolean valid = true;
		Device selectedSpeaker = PlaybackManager.getInstance().getSelectDevice();
		// ordinal of the selected speaker's device type
		int deviceTypeIndex = selectedSpeaker.getDeviceType().ordinal();

		switch (deviceTypeIndex) {
		// For these two ordinals, only items that AirableUtil classes as radio or podcast stay
		// valid.
		case 0:
		case 4:
			if (!AirableUtil.isRadio(content.getAirableId())
					&& !AirableUtil.isPodCast(content.getAirableId())) {
				valid = false;
			}
			break;
		// This ordinal marks every airable item invalid.
		case 2:
			valid = false;
			break;
		// Valid only if AllPlayMcuDeviceManager has a zone for the speaker's id and
		// AllPlayUtil.containsPanasonicSpeaker accepts that id. Both checks run, and either one
		// can clear the flag.
		case 5:
			if (selectedSpeaker == null
					|| AllPlayMcuDeviceManager.getInstance().getZone(selectedSpeaker.getId()) == null) {
				valid = false;
			}
			if (!AllPlayUtil.containsPanasonicSpeaker(getActivity(), selectedSpeaker.getId())) {
				valid = false;
			}
			break;
		default:
			break;
		}
		return valid;
	}

}
