/*
 * Lists the MCU devices that offer one selector and reports the tapped device, together with that
 * selector, to a callback owner. The selector comes from the arguments bundle. The list is rebuilt
 * on every resume and whenever the device manager reports an MCU list change, and the device
 * currently chosen for playback is moved to the front. When the tapped device already has current
 * queue content, a confirm dialog comes first, and the tapped device waits in a field until its OK
 * handler reports it. The callback owner is the target fragment when one is set, otherwise the
 * host activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SelectMcuDeviceAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.listener.OnTouchBrowseBackListener;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMcuDeviceFragment extends Fragment implements AdapterView.OnItemClickListener,
        OkCancelDialogFragment.OnOkCancelDialogListener {
    public final static String TAG = "SelectMcuDeviceFragment";
    
    private final static String ARG_SELECTOR = "selector";

    private final static String TAG_CHECK_QUEUE_CLEAR_DIALOG = "checkQueueClearDialog";

    /**
     * The selector goes into the arguments bundle and the callback receiver becomes the target
     * fragment, but the header padding is only set on this instance's field.
     */
    public static SelectMcuDeviceFragment newInstance(Fragment target, McuSelector selector, int listHeaderPadding) {
        SelectMcuDeviceFragment f = new SelectMcuDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTOR, selector);
        f.setArguments(args);
        f.setTargetFragment(target, 0);
        f.setListHeaderPadding(listHeaderPadding);
        return f;
    }

    private SelectMcuDeviceAdapter mAdapter;
    private IBrowseCallbacks mCallbacks;
    private McuSelector mSelector;

    private int mListHeaderPadding;

    /**
     * Only MCU list changes trigger a rebuild; monitor updates are ignored.
     */
    private final DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceListUpdated(Device.DeviceType type) {
            if (type == Device.DeviceType.MCU) {
                updateMcuDeviceList();
            }
        }
        
        @Override
        public void onMonitorUpdated(Device device, boolean isEnabled) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment set in newInstance takes precedence over the activity. If the chosen
        // owner does not implement IBrowseCallbacks, the cast failure is printed and mCallbacks
        // stays null, which both click paths check before reporting.
        Fragment target = getTargetFragment();
        try {
            if (target != null) {
                mCallbacks = (IBrowseCallbacks)target;
            } else {
                mCallbacks = (IBrowseCallbacks)activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state the selector is not read and the device listener is not
        // registered.
        if (savedInstanceState != null) {
            return;
        }
        if (getArguments().containsKey(ARG_SELECTOR)) {
            mSelector = (McuSelector)getArguments().getSerializable(ARG_SELECTOR);
        }

        // The listener stays registered until onDestroy, so device changes rebuild the list even
        // while the fragment is paused.
        DeviceManager.getInstance().addDeviceListener(mDeviceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_select_mcu_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        // An empty TextView added as the first header row gives the list top spacing of
        // mListHeaderPadding pixels. It also occupies position 0 of the clickable rows.
        TextView listHeader = new TextView(getActivity());
        listHeader.setHeight(mListHeaderPadding);

        ListView listView = (ListView)view.findViewById(R.id.mcu_device_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new OnTouchBrowseBackListener(this));
        listView.addHeaderView(listHeader);
        mAdapter = new SelectMcuDeviceAdapter(getActivity());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling here shows devices that appeared or vanished while the fragment was paused.
        updateMcuDeviceList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private McuDevice mSelectedMcuDevice;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When UiUtils.isEnabledClick(500L) returns false, the tap is dropped, which keeps rapid
        // repeated taps from acting twice.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        // The device is kept in a field because onClickDialogOk, which runs after the dialog is
        // answered, reports this same device.
        mSelectedMcuDevice = (McuDevice)parent.getItemAtPosition(position);
        // The header row was added without data, so tapping it yields null and is ignored here.
        if (mSelectedMcuDevice == null) {
            return;
        }
        // Ask before switching when the device's queue already holds content
        if (QueueManager.getInstance().getCurrentContent(mSelectedMcuDevice) != null) {
            String message = getString(R.string.edited_content_lost);
            // The dialog gets this fragment as its listener, so its answer returns through
            // onClickDialogOk or onClickDialogCancel with TAG_CHECK_QUEUE_CLEAR_DIALOG as the tag.
            OkCancelDialogFragment dialog = OkCancelDialogFragment.newInstance(this, message, true);
            dialog.show(getFragmentManager(), TAG_CHECK_QUEUE_CLEAR_DIALOG);
        } else if (mCallbacks != null) {
            McuDevice device = (McuDevice)parent.getItemAtPosition(position);
            mCallbacks.onListItemClick(device, mSelector);
        }
    }

    @Override
    public void onClickDialogOk(String tag) {
        // Only OK on the queue-clear dialog reports the stored device; cancel does nothing, so no
        // switch happens.
        if (tag.equals(TAG_CHECK_QUEUE_CLEAR_DIALOG)) {
            if (mCallbacks != null) {
                mCallbacks.onListItemClick(mSelectedMcuDevice, mSelector);
            }
        }
    }
    
    @Override
    public void onClickDialogCancel(String tag) {
    }

    public McuSelector getSelector() {
        return mSelector;
    }

    /**
     * Collects every MCU device whose selector list holds this exact selector instance, compared
     * with ==. A null device list gives an empty result. The device whose id matches the playback
     * manager's selected device is inserted at index 0 and the rest are appended in manager order.
     * For example, devices A, B, C with B selected give B, A, C.
     */
    private List<McuDevice> getMcuDeviceList(McuSelector selector) {
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.MCU);
        if (deviceList == null) {
            return new ArrayList<McuDevice>();
        }

        Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
        List<McuDevice> list = new ArrayList<McuDevice>();
        for (Device device : deviceList) {
            McuDevice mcuDevice = (McuDevice)device;
            for (McuSelector mcuSelector : mcuDevice.getMcuSelectorList()) {
                if (mcuSelector == selector) {
                    // The currently selected device goes to the top of the list
                    if (selectDevice.getId().equals(mcuDevice.getId())) {
                        list.add(0, mcuDevice);
                    } else {
                        list.add(mcuDevice);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Clears the adapter and refills it for mSelector. The adapter is created in onViewCreated,
     * which must therefore have run first.
     */
    private void updateMcuDeviceList() {
        mAdapter.clear();
        mAdapter.addAll(getMcuDeviceList(mSelector));
    }

    private void setListHeaderPadding(int padding) {
        mListHeaderPadding = padding;
    }
}
