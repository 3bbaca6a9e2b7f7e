/*
 * Keeps one device list per DeviceType and tells registered DeviceListener objects when a list or
 * a monitored device changes. UPnP search results reach mHandlerSearchDevice from ControlPoint and
 * replace the DMS or DMR list. AllPlayMcuDeviceManager callbacks refill the MCU and ALLPLAY lists,
 * Bluetooth devices are read from the bonded adapter set whenever they are requested, and SELF
 * holds a single fixed entry. Lists live in mDeviceMap and are rebuilt or read under
 * lockDeviceList, while listener calls are posted to mHandler. initialize must run first: it
 * resets the lists, hooks the Wi-Fi listener and starts searches, and release undoes the hooks.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DeviceUpnp;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DeviceUpnpList;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager.McuPlayerManagerListener;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.ProcessBlock;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateListener;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton: the constructor is private and getInstance returns the eagerly built
 * instance, but nothing is wired until initialize(Context) runs.
 */
public class DeviceManager {	//Device追加時はここ

	private static final String TAG = "DeviceManager";
	private Context mContext;
	
	/**
	 * Built when the class loads, so mHandler's no-argument constructor binds to the Looper of
	 * whichever thread first touches DeviceManager; every listener notification runs there.
	 */
	private static DeviceManager sDeviceManager = new DeviceManager();
	private ArrayList<DeviceListener> mListenerList = new ArrayList<DeviceListener>();

	/**
	 * Each entry pairs a monitored device with its last known alive state; iterations hold the
	 * list's own monitor, which the synchronized wrapper needs for iteration.
	 */
	private List<DeviceAndStatusSet> mMonitorList = Collections.synchronizedList( new ArrayList<DeviceAndStatusSet>() );
	private Handler mHandler = new Handler();
	/**
	 * After initialize, the clear methods guarantee non-null entries for SELF, DMS, DMR,
	 * BLUETOOTH, MCU and ALLPLAY; TUNEIN and AIRABLE types are never stored here.
	 */
	private EnumMap<DeviceType, ArrayList<Device>> mDeviceMap = new EnumMap<DeviceType, ArrayList<Device>>(DeviceType.class);
	private Object lockDeviceList = new Object();
	/**
	 * True means no root-device M-SEARCH is running; startSearch and stopSearch test and flip it
	 * on their own threads, hence volatile.
	 */
	private volatile boolean mIsUpnpNotSearch = true;
	
	private WifiStateListener mWifiStateListener = null;

	private final String mSelfId = "ThisDevice";
	
	/**
	 * Holds UUIDs from DMS results whose arg2 is 1; isDiga looks udn values up here.
	 */
	private Set<String> mSetDigaDms = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * DMR ids matched to an AllPlay player by IP; getDeviceList(DMR) skips them without another
	 * lookup, and only release empties the set.
	 */
	Set<String> mAllplayDmr = new HashSet<String>();
	
	/**
	 * Maps a Bluetooth MAC to its player id; loaded in initialize and written back by
	 * saveBluetoothAllPlayIDs.
	 */
	private HashMap<String, String> mBluetoothAllPlayIDsMap = new HashMap<String, String>();
	
	private McuPlayerManagerListener mMcuPlayerManagerListener = null;
	
	public static DeviceManager getInstance() {
		return sDeviceManager;
	}

	/**
	 * Shared static instances returned as they are by getDeviceList and getAirableDevice, so every
	 * caller sees the same objects and any change made to them.
	 */
	private static TuneInDevice mTuneInDevice = new TuneInDevice("TuneIn");
	private static AirableDevice mAirableOtherDevice = new AirableDevice("Airable", DeviceType.AIRABLE_OTHERS);
	private static AirableDevice mAirableTidalDevice = new AirableDevice("Airable", DeviceType.AIRABLE_TIDAL);

	private DeviceManager() {
		
	}
	
	/**
	 * Used only as a monitor, so that search-result rebuilds run one at a time.
	 */
	private ProcessBlock pblockUpdateDevice = new ProcessBlock();

	/**
	 * Runs on the main Looper but handles each message on a new thread, so ControlPoint queries
	 * and list rebuilds never block the main thread; the Message fields are copied to finals first
	 * because the Message is recycled once handleMessage returns.
	 */
	private final Handler mHandlerSearchDevice = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){

			final int what = msg.what;
			final int arg1 = msg.arg1;
			final int arg2 = msg.arg2;
			final Object obj = msg.obj;
			new Thread(new Runnable(){
				@Override
				public void run(){
					if (what == 1) {
						// search result notification: one list rebuild at a time; a notification
						// that comes meanwhile waits for it, so the change it reports is not lost
						synchronized (pblockUpdateDevice) {
							
							DeviceType deviceType = DeviceType.DMS;
							int deviceId = mDefaultDmsIconId; 
							int searchType = 1;
							// arg1 8 rebuilds the DMS list from ControlPoint search type 1, arg1 9
							// rebuilds DMR from type 0. For example arg1=8, arg2=1, obj="abc" adds
							// "abc" to mSetDigaDms and then refreshes DMS.
							if( arg1 == 8 ){
								searchType = 1;
								deviceType = DeviceType.DMS;
								deviceId = mDefaultDmsIconId;
								if( arg2 == 1 ){
									String uuid = (String)obj;
									mSetDigaDms.add(uuid);
								}
							}else if( arg1 == 9 ){
								searchType = 0;
								deviceType = DeviceType.DMR;
								deviceId = mDefaultDmrIconId;
							}else{
								// neither DMS nor DMR: nothing to update
								searchType = 9;
							}
							// searchType 9 marks "no list to rebuild".
							if(searchType != 9) {
								// The snapshot is fetched before lockDeviceList is taken, so
								// readers are not held up by the ControlPoint call; the stored
								// list is then replaced wholesale, not merged.
								DeviceUpnpList deviceList = ControlPoint.getInstance().getDeviceList(searchType); 
								synchronized (lockDeviceList) {
									ArrayList<Device> list = mDeviceMap.get(deviceType); 
									if (list == null) {
										list = new ArrayList<Device>();
										mDeviceMap.put(deviceType, list);
									}
									// Cleared in place so the map keeps the same list object.
									list.clear(); 
									
									for (DeviceUpnp deviceUpnp: deviceList){
										// Id and uuid are both the UDN, so search, isAlive and
										// monitor matching all work by UDN; the per-type default
										// icon is kept unless the device reports at least one
										// icon, whose first URL is used.
										UpnpDevice device = new UpnpDevice(deviceUpnp.getFriendlyName(), deviceType);
										device.setId(deviceUpnp.getUDN());
										device.setUuid(deviceUpnp.getUDN());
										device.setIp(deviceUpnp.getIpAddr());
										device.setIconId(deviceId);
										if(deviceUpnp.getIconListSize() > 0){
											device.setIconUri(deviceUpnp.getIcon(0).getUrl());
										}
										list.add(device);
									}
									// Only posts a notification, so holding the lock here does not
									// run listener code under it.
									sDeviceManager.onDeviceListUpdated(deviceType);
								}
							}
						}
					} else if (what == 2){
						// alive / byebye notification of a monitored device
						Device targetDevice = null;
						DeviceAndStatusSet targetDeviceStatus = null;
						String strUuid = (String)obj;
						// Finds the first monitored DMS or DMR whose uuid equals obj; a clone is
						// taken so listeners get a snapshot that later changes cannot alter.
						synchronized (mMonitorList) {
							for( DeviceAndStatusSet deviceStatus : mMonitorList ) {
								if( deviceStatus.getDevice().isDms() || deviceStatus.getDevice().isDmr() ) {
									UpnpDevice dmcDevice = (UpnpDevice)deviceStatus.getDevice();
									
									DeviceType deviceType = dmcDevice.getDeviceType();
									if( deviceType == DeviceType.DMS || deviceType == DeviceType.DMR ){
										if(strUuid.equals(dmcDevice.getUuid())) {
											targetDevice = dmcDevice.clone();
											targetDeviceStatus = deviceStatus;
											break;
										}
									}
								}
							}
						}
						if (targetDevice != null) {
							// arg1 4 marks the device alive and 5 marks it gone, and a listener
							// hears only of a real change: an entry starting as connected ignores
							// a 4, then a 5 sets it false and notifies once.
							if (arg1 == 4) {
								if (!targetDeviceStatus.isConnected()) {
									targetDeviceStatus.setConnected(true);
									sDeviceManager.onMonitorUpdated(targetDevice, true);
								}
							} else if (arg1 == 5) {
								if (targetDeviceStatus.isConnected()) {
									targetDeviceStatus.setConnected(false);
									sDeviceManager.onMonitorUpdated(targetDevice, false);
								}
							}	
						}
					}
				}
			}).start();			
		}
	};

	private int mDefaultDmsIconId;
	private int mDefaultSelfIconId = R.drawable.pms_m001_01_001_011_spk_self_h;
	private int mDefaultDmrIconId = R.drawable.pms_m001_01_001_013_spk_dlna_h;
	private int mDefaultBlueIconId = R.drawable.pms_m001_01_001_012_spk_bt_h;
	private int mDefaultAllPlayIconId = R.drawable.pms_m001_01_001_001_spk1_h;

	public void initialize(Context appContext) {

		mContext = appContext;
		// Emptying the monitor list first means late alive or byebye messages find no match.
		mMonitorList.clear();

		// Rebuilding every list here creates each map entry, which the BLUETOOTH path of
		// getDeviceList iterates without a null check.
		clearSelfDeviceList();
		clearDmsDeviceList();
		clearDmrDeviceList();
		clearBluetoothDeviceList();
		clearMcuDeviceList();
		clearAllPlayDeviceList();

		mSetDigaDms.clear();

		// ControlPoint sends its search messages to this handler from now on.
		ControlPoint.getInstance().setHandlerSearchDevice(mHandlerSearchDevice);

		mWifiStateListener = new WifiStateListener(){
			@Override
			public void onChangeWifiState(final boolean bWifi, final boolean bAp, final String connectedSsid) {
				MyLog.i(false, TAG, "onChangeWifiState start["+bWifi+","+bAp+"]");
				// With neither Wi-Fi nor AP, UPnP search stops, the network lists are emptied and
				// the MCU wrapper finishes. Otherwise the lists are also emptied, mIsUpnpNotSearch
				// is forced true so startSearch always sends a fresh root M-SEARCH, and each
				// monitored device gets a new UUID search.
				if( !bWifi && !bAp ){
					sDeviceManager.stopSearch(DeviceType.DMS);
					synchronized (lockDeviceList) {
						clearDmsDeviceList();
						clearDmrDeviceList();
						clearMcuDeviceList();
						clearAllPlayDeviceList();
					}
					McuWrapperManager.getInstance().finish();
				}else{
					if( bAp ){
						ControlPoint.getInstance().setHandlerSearchDevice(mHandlerSearchDevice);
					}
					synchronized (lockDeviceList) {
						clearDmsDeviceList();
						clearDmrDeviceList();
						clearMcuDeviceList();
						clearAllPlayDeviceList();
					}
					mIsUpnpNotSearch = true;
					sDeviceManager.startSearch(DeviceType.DMS);
					sDeviceManager.restartMonitor();
					McuWrapperManager.getInstance().initiate(mContext);
				}
				// Both branches report DMS, DMR, MCU and ALLPLAY; SELF and BLUETOOTH are left
				// alone.
				synchronized (lockDeviceList) {
					onDeviceListUpdated(DeviceType.DMS);
					onDeviceListUpdated(DeviceType.DMR);
					onDeviceListUpdated(DeviceType.MCU);
					onDeviceListUpdated(DeviceType.ALLPLAY);
				}
				MyLog.i(false, TAG, "onChangeWifiState end");
			}
			
		};
		WifiStateManager.getInstance().addWifiStateHighListener(mWifiStateListener);
		
		FileIO fileIO;
		
		// The AllPlay manager is initialized before the listener is attached and before
		// startSearch(ALLPLAY) asks it to search.
		AllPlayMcuDeviceManager.getInstance().initialize(mContext);
		setMcuPlayerManagerListener();

		mIsUpnpNotSearch = true;//Searchプロセスブロックを抜けるようにtrueにする
		sDeviceManager.startSearch(DeviceType.DMS);
		// startSearch has no MCU branch and only logs; the MCU list is filled by
		// onMcuDeviceListChanged instead.
		sDeviceManager.startSearch(DeviceType.MCU);
		sDeviceManager.startSearch(DeviceType.ALLPLAY);
		// If loading fails the exception is swallowed and the previous map stays, an empty HashMap
		// on first use.
		try {
			fileIO = new FileIO(mContext);
			mBluetoothAllPlayIDsMap = fileIO.loadBluetoothAllPlayIDsMap();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unhooks what initialize set up; device lists are kept until the next initialize, and the
	 * stopSearch calls run on their own threads, so they may finish after release returns.
	 */
	public void release() {
		
		mMonitorList.clear();

		sDeviceManager.stopSearch(DeviceType.DMS);
		sDeviceManager.stopSearch(DeviceType.MCU);
		sDeviceManager.stopSearch(DeviceType.ALLPLAY);
		
		mSetDigaDms.clear();
		mAllplayDmr.clear();

		WifiStateManager.getInstance().removeWifiStateHighListener(mWifiStateListener);
		ControlPoint.getInstance().setHandlerSearchDevice(null);
		ControlPoint.getInstance().stopMSearchMediaServerUUID();
		ControlPoint.getInstance().stopMSearchMediaRendererUUID();
		
		AllPlayMcuDeviceManager.getInstance().stopSearch();

		if(mMcuPlayerManagerListener != null) {
			AllPlayMcuDeviceManager.getInstance().removeListener(mMcuPlayerManagerListener);
			mMcuPlayerManagerListener = null;
		}

		AllPlayMcuDeviceManager.getInstance().release();

		mWifiStateListener = null;
	}
	
	/**
	 * A listener already registered is not added twice; registration order is the order of
	 * notification.
	 */
	public void addDeviceListener(DeviceListener listener) {
		if( !mListenerList.contains(listener) ) {
			mListenerList.add(listener);
		}
	}
	
	public void removeDeviceListener(DeviceListener listener) {
		if( mListenerList.contains(listener) ) {
			mListenerList.remove(listener);
		}
	}

	/**
	 * Builds a standalone device that is not stored in any list. For BLUETOOTH the id doubles as
	 * MAC, for DMR as uuid; any other type, including DMS and MCU, yields a bare SelfDevice with
	 * no id or icon set.
	 */
	public Device makeDevice(DeviceType type, String id, String name){
		Device device;
		if (type == DeviceType.SELF) {
			SelfDevice selfDevice = new SelfDevice();
			selfDevice.setId(id);
			selfDevice.setIconId(mDefaultSelfIconId);
			device = selfDevice;
		}else if (type == DeviceType.BLUETOOTH) {
			BluetoothDevice btDevice = new BluetoothDevice(name);
			btDevice.setId(id);
			btDevice.setMac(id);
			btDevice.setIconId(mDefaultBlueIconId);
			device = btDevice;
		}else if (type == DeviceType.DMR) {
			UpnpDevice upnpDevice = new UpnpDevice(name,type); 
			upnpDevice.setId(id);
			upnpDevice.setUuid(id);
			upnpDevice.setIconId(mDefaultDmrIconId);
			device = upnpDevice;
		}else if (type == DeviceType.ALLPLAY) {
			AllPlayDevice allPlayDevice = new AllPlayDevice(name);
			allPlayDevice.setId(id);
			allPlayDevice.setIconId(mDefaultAllPlayIconId);
			device = allPlayDevice;
		}else {
			device = new SelfDevice();
		}
		
		return device;
	}
	
	/**
	 * Holds lockDeviceList throughout; returns null when the map has no entry for type, otherwise
	 * a new list whose contents depend on the type branch below.
	 */
	public List<Device> getDeviceList(DeviceType type)
	{
		MyLog.i(false, TAG, "getDeviceList start");
		
		synchronized (lockDeviceList) {
			if (type == DeviceType.DMR)
			{
				List<Device> listOriginal = mDeviceMap.get(type);
				if (listOriginal != null) {
					List<Device> listResult = new ArrayList<Device>();
					for (Iterator<Device> iterator = listOriginal.iterator(); iterator.hasNext();) {
						Device device = (Device) iterator.next();
						String devId = device.getId();
						if( mAllplayDmr.contains(devId) ) {
							MyLog.i(false, TAG, "do nothing.....");
							continue;
						}
						
						// The int IP becomes dotted text for the player lookup. An empty player id
						// means a plain renderer, returned as a clone; otherwise the id goes into
						// mAllplayDmr and the device is dropped now and on later calls.
						int ip = ((UpnpDevice) device).getIp();
						String strIp = Util.convertIpAddressIntToString(ip);
						String playerID = AllPlayUtil.getPlayerIdFromIPAddress(mContext, strIp);
						if( TextUtils.isEmpty(playerID) ) {
							listResult.add( device.clone() );
						}else {
							mAllplayDmr.add(devId);
						}
					}
					MyLog.i(false, TAG, "getDeviceList end[??????]");
					return listResult;
				}
			} else if (type == DeviceType.TUNEIN)
			{
				List<Device> listTuneIn = new ArrayList<Device>();
				// TUNEIN and AIRABLE types get one-element lists holding the shared static
				// instance, not a clone.
				listTuneIn.add(getInstance().getTuneInDevice());
				MyLog.i(false, TAG, "getDeviceList end[TuneIn]");
				return listTuneIn;//TuneIn
			}else if(type == DeviceType.AIRABLE_OTHERS || type == DeviceType.AIRABLE_TIDAL) {
				List<Device> list = new ArrayList<Device>();
				list.add(getInstance().getAirableDevice(type));
				return list;
			}
			else if (type == DeviceType.BLUETOOTH)
			{
				Device btDevice;
				// Rebuilt from the bonded set on each call, matched by MAC: a known device keeps
				// its object and player id but takes the current name, a new one gets its player
				// id from the saved map, and devices no longer bonded drop out. A null adapter
				// yields an empty list.
				ArrayList<Device> listBlue = mDeviceMap.get(DeviceType.BLUETOOTH);
				ArrayList<Device> listBlueResult = new ArrayList<Device>();
				if( BluetoothAdapter.getDefaultAdapter() != null ) {
					Set<android.bluetooth.BluetoothDevice> setBtDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
					for (android.bluetooth.BluetoothDevice setBtDevice : setBtDevices){
						boolean bFind = false;
						for (Iterator<Device> iterator = listBlue.iterator(); iterator.hasNext();) {
							btDevice = (Device) iterator.next();
							String devId = btDevice.getId();
							String btDeviceName = setBtDevice.getName();
							String btDeviceId = setBtDevice.getAddress();
							if (devId.equals(btDeviceId))
							{
								btDevice.setName(btDeviceName);
								listBlueResult.add(btDevice);
								bFind = true;
								break;
							}
						}
						if (!bFind) {
							BluetoothDevice newBtDevice = new BluetoothDevice(setBtDevice.getName());
							newBtDevice.setId(setBtDevice.getAddress());
							newBtDevice.setMac(setBtDevice.getAddress());
							newBtDevice.setIconId(mDefaultBlueIconId);
							newBtDevice.setPlayerID(mBluetoothAllPlayIDsMap.get(setBtDevice.getAddress()));
							listBlueResult.add(newBtDevice);
						}
					}
				}
				// The result list itself is stored and returned, so the caller holds the live
				// BLUETOOTH list and its objects rather than copies.
				mDeviceMap.put(DeviceType.BLUETOOTH, listBlueResult);
				
				MyLog.i(false, TAG, "getDeviceList end[bluetooth]");
				return listBlueResult;
			}else { 
				// SELF, DMS, MCU, ALLPLAY and any other stored type come back as clones of every
				// entry.
				List<Device> listOriginal = mDeviceMap.get(type);
				if (listOriginal != null) {
					List<Device> listResult = new ArrayList<Device>();
					for (Iterator<Device> iterator = listOriginal.iterator(); iterator.hasNext();) {
						Device device = (Device) iterator.next();
						listResult.add( device.clone() );
					}
					MyLog.i(false, TAG, "getDeviceList end[??????]");
					return listResult;
				}
			}
			MyLog.i(false, TAG, "getDeviceList end[null]");
			return null;
		}

	}
	/**
	 * Unlike getDeviceList(DMR), this keeps AllPlay-backed renderers.
	 */
	public List<Device> getDmrDeviceList()
	{
		MyLog.i(false, TAG, "getDmrDeviceList start");
		synchronized (lockDeviceList) {
			// Returns clones of every stored DMR entry, including those hidden through
			// mAllplayDmr, or null if DMR has no entry.
			List<Device> listOriginal = mDeviceMap.get(DeviceType.DMR);
			if (listOriginal != null) {
				List<Device> listResult = new ArrayList<Device>();
				for (Iterator<Device> iterator = listOriginal.iterator(); iterator.hasNext();) {
					Device device = (Device) iterator.next();
					listResult.add( device.clone() );
				}
				MyLog.i(false, TAG, "getDmrDeviceList end[??????]");
				return listResult;
			}
		}
		return null;
	}
	
	/**
	 * type is captured for the posted Runnable; each listener runs on mHandler's thread, in
	 * registration order.
	 */
	private void onDeviceListUpdated(final DeviceType type) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (DeviceListener l : mListenerList) {
					MyLog.i(false, TAG, "onDeviceListUpdated start");
					l.onDeviceListUpdated(type);
					MyLog.i(false, TAG, "onDeviceListUpdated end");
				}
			}
		});
	}

	/**
	 * Posted like onDeviceListUpdated; the search handler passes a clone, so listeners may keep
	 * the device.
	 */
	private void onMonitorUpdated(final Device device, final boolean isAlive) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MyLog.i(false, TAG, "onMonitorUpdated start");
				for (DeviceListener l : mListenerList) {
					l.onMonitorUpdated(device, isAlive);
				}
				MyLog.i(false, TAG, "onMonitorUpdated end");
			}
		});
	}

	/**
	 * Re-issues the per-UUID M-SEARCH for every monitored DMS or DMR, each on its own thread;
	 * connected flags are left as they are.
	 */
	private void restartMonitor() {
		MyLog.i(false, TAG, "restartMonitor start");
		
		synchronized (mMonitorList) {
			for( DeviceAndStatusSet deviceStatus : mMonitorList ) {
				final Device device = deviceStatus.getDevice();
				MyLog.i(false, TAG, "restartMonitor [" + device.getName() + "]");
				if( device.isDms() || device.isDmr() ) {
					MyLog.i(false, TAG, "["+ ((UpnpDevice)device).getUuid() + "]");
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if ( device.getDeviceType() == DeviceType.DMS )
							ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
						else if ( device.getDeviceType() == DeviceType.DMR )
							ControlPoint.getInstance().startMSearchMediaRendererUUID(((UpnpDevice)device).getUuid());
						else {
							MyLog.i(false, TAG, "restartMonitor do nothing.....");
						}
					}
				}).start();
			};
		}
		
		MyLog.i(false, TAG, "restartMonitor end");
	}
	
	/**
	 * The list is new but holds the monitored device objects themselves, not clones.
	 */
	public List<Device> getMonitoringDeviceList()
	{
		List<Device> list = new ArrayList<Device>();
		synchronized (mMonitorList) {
			for( DeviceAndStatusSet deviceStatus : mMonitorList ) {
				list.add(deviceStatus.getDevice());
			}
		}
		return list;
	}
	
	/**
	 * The entry starts as connected, so a first alive message is silent and only a byebye
	 * notifies. Duplicates are not checked, so monitoring a device twice leaves two entries, and
	 * non-UPnP types are stored but no search is started.
	 */
	public void startMonitor(final Device device)
	{
		MyLog.i(false, TAG, "startMonitor start");
		mMonitorList.add(new DeviceAndStatusSet(device, true));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if ( device.getDeviceType() == DeviceType.DMS )
					ControlPoint.getInstance().startMSearchMediaServerUUID(((UpnpDevice)device).getUuid());
				else if ( device.getDeviceType() == DeviceType.DMR )
					ControlPoint.getInstance().startMSearchMediaRendererUUID(((UpnpDevice)device).getUuid());
				else {
					MyLog.i(false, TAG, "startMonitor do nothing.....");
				}
			}
		}).start();
		MyLog.i(false, TAG, "startMonitor end");
	}

	/**
	 * Removes only the first entry whose device equals the argument; removing inside the loop is
	 * followed at once by break, so iteration never continues over the changed list. The stop
	 * calls take no UUID and are made the same way for any device of that type.
	 */
	public void stopMonitor(final Device device) {
		MyLog.i(false, TAG, "stopMonitor start");

		synchronized (mMonitorList) {
			for( DeviceAndStatusSet deviceStatus : mMonitorList ) {
				if( deviceStatus.getDevice().equals(device) ) {
					mMonitorList.remove(deviceStatus);
					break;
				}
			}
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if ( device.getDeviceType() == DeviceType.DMS)
					ControlPoint.getInstance().stopMSearchMediaServerUUID();
				else if ( device.getDeviceType() == DeviceType.DMR)
					ControlPoint.getInstance().stopMSearchMediaRendererUUID();
				else {
					MyLog.i(false, TAG, "stopMonitor do nothing.....");
				}
			}
		}).start();
		MyLog.i(false, TAG, "stopMonitor end");
	}
	
	/**
	 * DMS and DMR share one root-device search, started only when the flag says none is running;
	 * MCU and other types only log.
	 */
	public void startSearch(final DeviceType deviceType) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (deviceType == DeviceType.DMS || deviceType == DeviceType.DMR ){
					if (mIsUpnpNotSearch) {
						ControlPoint.getInstance().startMSearchRootDevice();
						mIsUpnpNotSearch = false;
					}
				}else if(deviceType == DeviceType.ALLPLAY) {
					AllPlayMcuDeviceManager.getInstance().startSearch();
				}else {
					MyLog.i(false, TAG, "startSearch do nothing.....");
				}
			}
		}).start();
	}
	
	/**
	 * Mirror of startSearch: the root search stops only if the flag says one is running, and the
	 * flag is reset to true.
	 */
	public void stopSearch(final DeviceType deviceType) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (deviceType == DeviceType.DMS || deviceType == DeviceType.DMR ){
					if (!mIsUpnpNotSearch) {
						ControlPoint.getInstance().stopMSearchRootDevice();
						mIsUpnpNotSearch = true;
					}
				}else if(deviceType == DeviceType.ALLPLAY) {
					AllPlayMcuDeviceManager.getInstance().stopSearch();
				}else {
					MyLog.i(false, TAG, "stopSearch do nothing.....");
				}
			}
		}).start();
	}
	
	/**
	 * Empties the stored list in place without notifying listeners; a type with no entry is
	 * ignored.
	 */
	public void clearDeviceList(DeviceType deviceType)
	{
		synchronized (lockDeviceList) {
			List<Device> list = mDeviceMap.get(deviceType);
			if (list != null) {
				list.clear();
			}
		}
	}
	
	/**
	 * True if the stored list for the device's type has an entry that compare matches. Types with
	 * no stored list, such as TUNEIN, give false, and BLUETOOTH reflects the last
	 * getDeviceList(BLUETOOTH) call.
	 */
	public boolean isAlive(Device device) {
		if( device != null ) {
			synchronized (lockDeviceList) {
				List<Device> list = mDeviceMap.get(device.getDeviceType());
				if (list != null) {
					for (Device item : list) {
						if( item.compare(device) ) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets SELF to exactly one SelfDevice with mSelfId and the self icon, so SELF lookups always
	 * find one element.
	 */
	private void clearSelfDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.SELF);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.SELF, list);
		}
		list.clear();
		SelfDevice device = new SelfDevice();
		device.setId(mSelfId);
		device.setIconId(mDefaultSelfIconId);
		list.add( device );
	}
	
	/**
	 * SELF is looked up even with an empty id and yields the first (only) element; other types
	 * need a non-empty devId. DMR goes through getDmrDeviceList so AllPlay-backed renderers can
	 * still be found, e.g. search(DMR, udn) returns a clone whose id equals udn, or null if none
	 * matches.
	 */
	public Device search(DeviceType deviceType, String devId)
	{
		if( deviceType == DeviceType.SELF || !TextUtils.isEmpty(devId) ){
			List<Device> list;
			if (deviceType == DeviceType.DMR){
				list = getDmrDeviceList();
			}else{
				list = getDeviceList(deviceType);
			}
	
			synchronized (lockDeviceList) {
				if (list != null)
				{
					if (deviceType == DeviceType.SELF){
						return list.get(0);
					}
					for (Device item : list) 
					{
						String strDevId = item.getId();
						if( !TextUtils.isEmpty(strDevId) && strDevId.equals(devId)) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each clear method makes sure its map entry exists, then empties it; callers hold
	 * lockDeviceList or run inside initialize.
	 */
	private void clearDmsDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.DMS);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.DMS, list);
		}
		list.clear();
	}
	
	private void clearDmrDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.DMR);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.DMR, list);
		}
		list.clear();
	}
	
	private void clearBluetoothDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.BLUETOOTH);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.BLUETOOTH, list);
		}
		list.clear();
	}
	
	private void clearMcuDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.MCU);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.MCU, list);
		}
		list.clear();
	}
	
	private void clearAllPlayDeviceList(){
		ArrayList<Device> list = mDeviceMap.get(DeviceType.ALLPLAY);
		if (list == null) {
			list = new ArrayList<Device>();
			mDeviceMap.put(DeviceType.ALLPLAY, list);
		}
		list.clear();
	}
	
	/**
	 * A leading "uuid:" is stripped before lookup, so "uuid:abc" and "abc" both match a stored
	 * "abc"; null or empty input gives false.
	 */
	public boolean isDiga(String udn) {
		if( TextUtils.isEmpty(udn) ) {
			return false;
		}
		if( mSetDigaDms != null ) {
			if( udn.startsWith("uuid:") ){
				udn = udn.substring(5);
			}
			if( mSetDigaDms.contains(udn) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any earlier listener is removed first, so calling initialize again does not register two.
	 */
	private void setMcuPlayerManagerListener() {
		if(mMcuPlayerManagerListener != null) {
			AllPlayMcuDeviceManager.getInstance().removeListener(mMcuPlayerManagerListener);
			mMcuPlayerManagerListener = null;
		}
		mMcuPlayerManagerListener = new McuPlayerManagerListener(){

			@Override
			public void onMcuDeviceListChanged() {
				// MCU is refilled with the very McuDevice objects AllPlayMcuDeviceManager returns,
				// not copies; the icon set here changes those shared objects too.
				synchronized (lockDeviceList) {
					ArrayList<Device> list = mDeviceMap.get(DeviceType.MCU);
					if (list == null) {
						list = new ArrayList<Device>();
						mDeviceMap.put(DeviceType.MCU, list);
					}
					list.clear();
					List<McuDevice> mcuList = AllPlayMcuDeviceManager.getInstance().getMcuDevices();
					McuDevice device;
					for (McuDevice mcuDevice : mcuList) {
						device = mcuDevice;
						device.setIconId(mDefaultAllPlayIconId);
						list.add(device);
					}
					sDeviceManager.onDeviceListUpdated(DeviceType.MCU);
				}
			}

			@Override
			public void onFunctionListChanged() {
				//何もしない
			}

			@Override
			public void onPlayerLost(String playerId, boolean isAbort) {
				//何もしない
			}

			@Override
			public void onGetFunctionFinished(String playerId, GetFunctionStatus status) {
				//何もしない
			}

			@Override
			public void onAllPlayListChanged() {
				// Same pattern as the MCU callback: ALLPLAY is refilled with the returned
				// AllPlayDevice objects, which get the AllPlay icon, then listeners are notified.
				synchronized (lockDeviceList) {
					ArrayList<Device> list = mDeviceMap.get(DeviceType.ALLPLAY);
					if (list == null) {
						list = new ArrayList<Device>();
						mDeviceMap.put(DeviceType.ALLPLAY, list);
					}
					list.clear();
					List<AllPlayDevice> allplayList = AllPlayMcuDeviceManager.getInstance().getAllPlayDevice(); 
					AllPlayDevice device;
					for (AllPlayDevice allplayDevice : allplayList) {
						device = allplayDevice;
						device.setIconId(mDefaultAllPlayIconId);
						list.add(device);
					}
					sDeviceManager.onDeviceListUpdated(DeviceType.ALLPLAY);
				}
			}
		};
		AllPlayMcuDeviceManager.getInstance().addListener(mMcuPlayerManagerListener);
	} 
	
	/**
	 * Merges the player id of each device in the last stored BLUETOOTH list into the map,
	 * overwriting by MAC and keeping entries for devices no longer bonded, then writes the whole
	 * map. Every entry is cast to BluetoothDevice.
	 */
	public void saveBluetoothAllPlayIDs() {
		ArrayList<Device> listBlue = mDeviceMap.get(DeviceType.BLUETOOTH);
		if(listBlue != null) {
			for (Device btDevice : listBlue) {
				mBluetoothAllPlayIDsMap.put(btDevice.getId(),((BluetoothDevice)btDevice).getPlayerID());
			}
		}
		FileIO fileIO = new FileIO(mContext);
		fileIO.saveBluetoothAllPlayIDsMap(mBluetoothAllPlayIDsMap);
	}
	
	/**
	 * Monitor entry: holds the device as given and a connected flag that only the search handler
	 * changes, through setConnected.
	 */
	private static class DeviceAndStatusSet {
		private Device		mDevice;
		private boolean		mIsConnected;
		
		public DeviceAndStatusSet(Device device, boolean isConnected) {
			mDevice = device;
			mIsConnected = isConnected;
		}

		public Device getDevice() {
			return mDevice;
		}

		public boolean isConnected() {
			return mIsConnected;
		}

		public void setConnected(boolean isConnected) {
			mIsConnected = isConnected;
		}
		
	}

	public TuneInDevice getTuneInDevice() {
		return mTuneInDevice;
	}

	/**
	 * AIRABLE_TIDAL gets the Tidal instance; AIRABLE_OTHERS and every other type fall back to the
	 * Others instance.
	 */
	public AirableDevice getAirableDevice(DeviceType type){//Airable
		AirableDevice mAirableDevice = mAirableOtherDevice;
		switch(type) {
		
		case AIRABLE_OTHERS:
			mAirableDevice = mAirableOtherDevice;
			break;
		case AIRABLE_TIDAL:
			mAirableDevice = mAirableTidalDevice;
			break;
		default:
			break;
		}
		return mAirableDevice;
	}

	/**
	 * Returns the id given to the single SELF entry.
	 */
	public String getSelfId() {
		return mSelfId;
	}

}
