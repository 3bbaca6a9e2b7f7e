/*
 * Runs a UPnP/DLNA control point through the native ControlPoint_Wrapper as one shared instance:
 * it finds media servers and renderers, browses server content, drives renderer playback, volume
 * and mute, and can host a local media server (DMS). init starts the native daemon with a
 * persisted 6-byte id, and release takes down DMS, searches, subscriptions and the daemon, in that
 * order. The selected server and renderer UUIDs are kept under their own locks and feed the UUID
 * searches, the subscriptions and the actions that take no UUID. Renderer events enter through
 * notify_subscriber_callback and are parsed from escaped XML into SubscribeTransportData or
 * SubscribeVolumeData. They reach the UI as Handler messages only when they differ from the last
 * event forwarded.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every caller shares one instance, so the handlers, UUIDs, subscription flags and browse counters
 * below are process-wide state. Two kinds of locking are mixed: the synchronized methods use the
 * instance monitor, and the finer blocks use the dedicated lock objects.
 */
public class ControlPoint {
	// ==============================================================
	// static
	// ==============================================================
	private static final String TAG = "ControlPoint";
	/**
	 * Service types passed to regSubscribe. CM1 is subscribed on the media server, and RC1 and AT1
	 * on the renderer. The short names "CM1", "RC1" and "AT1" given alongside come back as
	 * serviceName in notify_subscriber_callback.
	 */
	private static final String SERVER_SERVICE_CM1 = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final String RENDERER_SERVICE_RC1 = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String RENDERER_SERVICE_AT1 = "urn:schemas-upnp-org:service:AVTransport:1";
	/**
	 * Created eagerly when the class loads. The private constructor means this is the only
	 * instance.
	 */
	private static ControlPoint ctrlPoint = new ControlPoint();
	/**
	 * Returns the shared instance. Callers cannot create another one.
	 */
	public static ControlPoint getInstance() {
		return ctrlPoint;
	}
	// ==============================================================
	// dev
	// ==============================================================
	DeviceUpnp dev = null;
	// ==============================================================
	// handler
	// ==============================================================
	private Handler mHandlerPlaying = null;
	/**
	 * Receives the discovery and monitor messages sent by the UUID search threads. Replaced or
	 * cleared only through setHandlerSearchDevice.
	 */
	private Handler mHandlerSearchDevice = null;
	/**
	 * Only stored and returned here. Nothing in this class sends to it.
	 */
	private Handler mHandlerResBrowseData = null;
	/**
	 * Passing null stops delivery: later sendMessageSearchDevice calls drop their messages
	 * silently.
	 */
	public void setHandlerSearchDevice(Handler handler) {
		synchronized(LOCK) {
			mHandlerSearchDevice = handler;
		}
	}
	/**
	 * Holds LOCK across the null check and the send, so a concurrent setHandlerSearchDevice(null)
	 * cannot clear the handler between the two. With no handler set, the message is discarded. The
	 * search threads call this from their own threads, and Handler delivers the message on the
	 * handler's looper.
	 */
	public void sendMessageSearchDevice(int type, int msg1, int msg2, Object obj) {
		synchronized(LOCK) {
			if(mHandlerSearchDevice != null) {
				Message msg = mHandlerSearchDevice.obtainMessage(type, msg1, msg2, obj);
				mHandlerSearchDevice.sendMessage(msg);
			}
		}
	}
	/**
	 * release clears this handler with null, so status and volume events after release are
	 * dropped.
	 */
	public void setHandlerPlaying(Handler handler) {
		synchronized(LOCK) {
			mHandlerPlaying = handler;
		}
	}
	/**
	 * notify_subscriber_callback uses this to forward transport status and volume changes. It uses
	 * the same LOCK pattern as sendMessageSearchDevice, so a message is either delivered to the
	 * current handler or dropped.
	 */
	public void sendMessageHandlerPlaying(int type, int msg1, int msg2, Object obj) {
		synchronized (LOCK) {
			if(mHandlerPlaying != null) {
				Message msg = mHandlerPlaying.obtainMessage(type, msg1, msg2, obj);
				mHandlerPlaying.sendMessage(msg);
			}
		}
	}
	/**
	 * Takes LOCK and then delegates. The plain setter and getter below take no lock themselves.
	 */
	public void setHandlerResBrowseData(Handler handler) {
		synchronized (LOCK) {
			setmHandlerResBrowseData(handler);
		}
	}
	public void setmHandlerResBrowseData(Handler mHandlerResBrowseData) {
		this.mHandlerResBrowseData = mHandlerResBrowseData;
	}
	public Handler getmHandlerResBrowseData() {
		return mHandlerResBrowseData;
	}
	/**
	 * what codes for Handler messages. Of these, this class itself sends only
	 * MESSAGE_UPDATE_VOLUME and MESSAGE_UPDATE_STATUS, both to the playing handler.
	 */
	public static final int MESSAGE_UPDATE_DEVICE = 1;
	public static final int MESSAGE_UPDATE_VOLUME = 2;
	public static final int MESSAGE_UPDATE_STATUS = 3;
	public static final int MESSAGE_NOT_FOUND_MEDIA_SERVER = 4;
	public static final int MESSAGE_NOT_FOUND_MEDIA_RENDERER = 5;
	public static final int MESSAGE_MONITOR_SERVER_LOST = 6;
	public static final int MESSAGE_MONITOR_SERVER_ALIVE = 7;
	public static final int MESSAGE_FOUND_MEDIA_SERVER = 8;
	public static final int MESSAGE_FOUND_MEDIA_RENDERER = 9;
	/**
	 * The search threads send MESSAGE_DEVICE_MONITOR as what and MESSAGE_DEVICE_ALIVE or
	 * MESSAGE_DEVICE_DEAD as arg1. These share the numbers 2, 4 and 5 with codes above, so a
	 * receiver tells them apart by which handler received them, not by value.
	 */
	public static final int MESSAGE_DEVICE_MONITOR = 2;
	public static final int MESSAGE_DEVICE_ALIVE = 4;
	public static final int MESSAGE_DEVICE_DEAD = 5;
	// ==============================================================
	// MSearch
	// ==============================================================
	private volatile Thread threadMSearchMediaServer = null;
	private volatile Thread threadMSearchMediaRenderer = null;
	/**
	 * Set only after native setMediaServer accepts the UUID, and cleared at the start of every
	 * setMediaServer call. Guarded by lockUuidMediaServer.
	 */
	private String uuidMediaServer;
	private String uuidMediaRenderer;
	public String getMediaServerUUID() {
		synchronized(lockUuidMediaServer) {
			return uuidMediaServer;
		}
	}
	private void setMediaServerUUID(String uuid) {
		synchronized(lockUuidMediaServer) {
			uuidMediaServer = uuid;
		}
	}
	public String getMediaRendererUUID() {
		synchronized(lockUuidMediaRenderer) {
			return uuidMediaRenderer;
		}
	}
	private void setMediaRendererUUID(String uuid) {
		synchronized(lockUuidMediaRenderer) {
			uuidMediaRenderer = uuid;
		}
	}
	/**
	 * Also used by setMediaServer before validation, so a rejected UUID leaves no server selected
	 * rather than the previous one.
	 */
	public void clearMediaServerUUID() {
		synchronized(lockUuidMediaServer) {
			uuidMediaServer = null;
		}
	}
	public void clearMediaRendererUUID() {
		synchronized(lockUuidMediaRenderer) {
			uuidMediaRenderer = null;
		}
	}
	// ==============================================================
	//
	// ==============================================================
	private SubscribeTransportData mTransportData;
	private SubscribeVolumeData mVolumeData;
	/**
	 * True once subscribe was attempted for that service, even if regSubscribe failed. The
	 * matching unRegSubscribe clears it before calling native code, so one subscribe leads to at
	 * most one native unregister.
	 */
	private boolean mSubscrRegRC1;
	private boolean mSubscrRegCM1;
	private boolean mSubscrRegAT1;
	// ==============================================================
	// parse
	// ==============================================================
	ArrayList<ContentsData> contentsDatas;
	/**
	 * Counts from the most recent actionBrowse. A failed browse resets both to 0. The getters read
	 * them without a lock.
	 */
	private int browseNumberReturned;
	private int browseTotalMatches;
	// ==============================================================
	// lock
	// ==============================================================
	final Object LOCK = new Object();
	final Object lockDeviceList = new Object();
	final Object lockBrowse = new Object();
	final Object lockMediaRendererProtocolInfo = new Object();
	final Object lockUuidMediaServer = new Object();
	final Object lockUuidMediaRenderer = new Object();
	// ==============================================================
	// Map
	// ==============================================================
	Map<String, String> rendererProtocolInfoMap = Collections.synchronizedMap(new HashMap<String, String>());
	// ==============================================================
	//
	// ==============================================================
	private boolean mIsInit = false;
	/**
	 * When true, initDMS, startServerDMS and stopServerDMS return -999 without calling native
	 * code. It starts false.
	 */
	private boolean isDisabledDMS = false;
	private boolean isInitDMS = false;
	private boolean isStartServerDMS = false;
	// ==============================================================
	// define
	// ==============================================================
	public static final int DEVICE_TYPE_DMR = 0;
	public static final int DEVICE_TYPE_DMS = 1;
	public static final int DEVICE_TYPE_UNKNOWN = 9;
	// ==============================================================
	//
	// ==============================================================
	private static final String TAG_NAME_VOLUME = "Volume";
	private static final String TAG_NAME_MUTE = "Mute";
	private static final String TAG_NAME_TRANSPORT_STATE = "TransportState";
	private static final String TAG_NAME_TRANSPORT_STATUS = "TransportStatus";
	private static final String TAG_NAME_CURRENT_TRACK_URI = "CurrentTrackURI";
	private static final String TAG_NAME_CURRENT_TRANSPORT_ACTIONS = "CurrentTransportActions";
	private static final String TAG_NAME_TRANSPORT_URI_METADATA  = "AVTransportURIMetaData";
	private static final String ATTRIBUTE_NAME_VALUE = "val";
	/**
	 * The full strings end in the "*" wildcard and are appended to renderer protocol info. The CHK
	 * forms omit the fourth field, so they match an entry whatever that field holds.
	 */
	private static final String DMC_PROTOCOL_WAV = "http-get:*:audio/wav:*";
	private static final String DMC_PROTOCOL_XWAV = "http-get:*:audio/x-wav:*";
	private static final String DMC_PROTOCOL_CHK_WAV = "http-get:*:audio/wav:";
	private static final String DMC_PROTOCOL_CHK_XWAV = "http-get:*:audio/x-wav:";
	private static final String DMC_PROTOCOL_FLAC = "http-get:*:audio/flac:*";
	private static final String DMC_PROTOCOL_XFLAC = "http-get:*:audio/x-flac:*";
	private static final String DMC_PROTOCOL_CHK_FLAC = "http-get:*:audio/flac:";
	private static final String DMC_PROTOCOL_CHK_XFLAC = "http-get:*:audio/x-flac:";
	/**
	 * Located inside escaped AVTransportURIMetaData. Its length, 30, is the offset used to reach
	 * the MIME type.
	 */
	private static final String META_DATA_MIME_TYPE_HEADER = "protocolInfo=&quot;http-get:*:";
	final boolean emulatorTEST = true;
	// ==============================================================
	//
	// ==============================================================
	private ControlPoint() {
		mIsInit = false;
	}
	// ==============================================================
	// Wi-Fi state is queried, but always treated as enabled
	// ==============================================================
	private boolean getWifiState(WifiManager wifiMgr) {
		wifiMgr.getWifiState();
		return true;
	}
	// ==============================================================
	// data state is queried, but always treated as not connected
	// ==============================================================
	private boolean getDataState(TelephonyManager telephony) {
		telephony.getDataState();
		return false;
	}
	// ==============================================================
	//
	// ==============================================================
	private int browseDirectChildren(String uuid, String filter, String objectID, int startingIndex, int requestedCount, DmcBrowseRes res) {
		// Native code fills res. A negative return means failure, and res is logged only on
		// success.
		int ret = ControlPoint_Wrapper.actionBrowse(uuid, "BrowseDirectChildren", filter, startingIndex, requestedCount, objectID, res);
		if(ret < 0) {
			MyLog.d(true, TAG, "result:" + ret);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			if(res != null) {
				MyLog.d(true, TAG, "resBrw " + res.getResult());
			}
		}
		return ret;
	}
	// ==============================================================
	//
	// ==============================================================
	private int browseMetadata(String uuid, String filter, String objectID, int startingIndex, int requestedCount, DmcBrowseRes res) {
		// Same native call with the "BrowseMetadata" flag, which describes the object itself
		// rather than its children. actionBrowseMetadata asks for one result.
		int ret = ControlPoint_Wrapper.actionBrowse(uuid, "BrowseMetadata", filter, startingIndex, requestedCount, objectID, res);
		if(ret < 0) {
			MyLog.d(true, TAG, "result:" + ret);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			if(res != null) {
				MyLog.d(true, TAG, "resBrw " + res.getResult());
			}
		}
		return ret;
	}
	// ==============================================================
	//
	// ==============================================================
	public SubscribeVolumeData getVolumeData() {
		// Returns the last volume event forwarded to the UI, or null if none has been forwarded
		// yet.
		return mVolumeData;
	}
	// ==============================================================
	//
	// ==============================================================
	public SubscribeTransportData getTransportData() {
		// Returns the last transport event forwarded to the UI, or null if none has been forwarded
		// yet.
		return mTransportData;
	}
	// ==============================================================
	//
	// ==============================================================
	public static SubscribeTransportData parseEventMessageForDmrAVTransport(String inputMessage) {
		// The event body arrives with its inner XML escaped. Decoding first turns it into real
		// tags that the pull parser walks.
		String input = replace(inputMessage);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(input));
		} catch (XmlPullParserException e1) {
			MyLog.d(true, TAG, "Parse Error:" + input);
			return null;
		}
		int eventType;
		// These defaults reach SubscribeTransportData unchanged when the event carries no such
		// tag, as is usual for partial LastChange updates.
		int state = -1;
		int status = 0;
		// "----" marks that no CurrentTrackURI tag was seen, and notify_subscriber_callback turns
		// it into "". A tag without a val attribute sets "" instead.
		String currentTrackURI = "----";
		String contentTitle = "";
		String protocolType = "";
		// Stays null unless a CurrentTransportActions value contains X_DLNA_PS=.
		ArrayList<String> supportedActions = null;
		try {
			eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if(tag.equalsIgnoreCase(TAG_NAME_TRANSPORT_STATE)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(value != null) {
							if(value.equalsIgnoreCase("PLAYING")) {
								state = 0;
							}
							else if(value.equalsIgnoreCase("STOPPED")) {
								state = 2;
							}
							else if(value.equalsIgnoreCase("PAUSED_PLAYBACK")) {
								state = 1;
							}
							else if(value.equalsIgnoreCase("NO_MEDIA_PRESENT")) {
								state = 3;
							}
							else if(value.equalsIgnoreCase("TRANSITIONING")) {
								state = 4;
							}
							MyLog.d(true, TAG, "TRANSPORT STATE : " + value);
						}
					} else if(tag.equalsIgnoreCase(TAG_NAME_TRANSPORT_STATUS)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(value != null) {
							if(value.equalsIgnoreCase("OK")) {
								status = 1;
							}
							else if(value.equalsIgnoreCase("ERROR_OCCURRED")) {
								status = 2;
							}
							MyLog.d(true, TAG, "TRANSPORT STATUS : " + value);
						}
					} else if(tag.equalsIgnoreCase(TAG_NAME_CURRENT_TRACK_URI)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						currentTrackURI = (value != null) ? value : "";
						MyLog.d(true, TAG, "CURRENT TRACK URI : " + currentTrackURI);
					} else if(tag.equalsIgnoreCase(TAG_NAME_CURRENT_TRANSPORT_ACTIONS)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(value != null) {
							// 10 is the length of "X_DLNA_PS=", and everything before the marker
							// is dropped. For example, "Play,X_DLNA_PS=Seek\,Pause" becomes
							// "Seek\,Pause", then "Seek,Pause" once backslashes are removed, and
							// then the list [Seek, Pause].
							int startIndexPsFromValue = value.indexOf("X_DLNA_PS=");
							if(startIndexPsFromValue != -1) {
								int startIndexPs = startIndexPsFromValue + 10;
								value = value.substring(startIndexPs);
								value = value.replace("\\", "");
								String[] actions = value.split(",");
								supportedActions = new ArrayList<>(Arrays.asList(actions));
							}
						}
					} else if(tag.equalsIgnoreCase(TAG_NAME_TRANSPORT_URI_METADATA)) {
						String metaData = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(metaData != null) {
							// The metadata is escaped one level deeper than the event itself, so
							// after parsing it still holds "&lt;" and "&gt;" as text. The searches
							// below work on that escaped form.
							int startIndexTitleFromMetaData = metaData.indexOf("dc:title&gt;");
							int endIndexTitleFromMetaData = metaData.indexOf("&lt;/dc:title");
							// 12 is the length of "dc:title&gt;". For
							// "&lt;dc:title&gt;Song&lt;/dc:title&gt;" the title is "Song". When
							// either marker is missing, contentTitle stays "".
							int startIndexTitle = startIndexTitleFromMetaData + 12;
							int endIndexTitle = endIndexTitleFromMetaData;
							if(startIndexTitleFromMetaData != -1 && endIndexTitle > startIndexTitleFromMetaData) {
								contentTitle = metaData.substring(startIndexTitle, endIndexTitle);
							}
							int startIndexFormatFromMetaData = metaData.indexOf(META_DATA_MIME_TYPE_HEADER);
							// 30 is the length of META_DATA_MIME_TYPE_HEADER. For
							// "protocolInfo=&quot;http-get:*:audio/flac:*" the text up to the next
							// ':' is "audio/flac".
							int startIndexFormat = startIndexFormatFromMetaData + 30;
							int endIndexFormat = metaData.indexOf(":", startIndexFormat);
							// endIndexFormat is -1 when no ':' follows the MIME type, and the
							// comparison then rejects it, leaving protocolType as "".
							if(startIndexFormatFromMetaData != -1 && endIndexFormat > startIndexFormatFromMetaData) {
								protocolType = metaData.substring(startIndexFormat, endIndexFormat);
							}
						}						
					}
				}
				eventType = parser.next();
			}
			// Fields whose tags were absent keep their defaults. notify_subscriber_callback
			// compares this object with the previous one through equals.
			SubscribeTransportData data = new SubscribeTransportData(state, status, currentTrackURI, supportedActions, contentTitle, protocolType);
			return data;

		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "XmlPullParserException empty?" + e);
			return null;
		} catch (IOException e) {
			MyLog.d(true, TAG, "IOException");
			return null;
		} catch (IndexOutOfBoundsException e) {
			MyLog.d(true, TAG, "IndexOutOfBoundsException");
			return null;
		}
	}
	// ==============================================================
	//
	// ==============================================================
	public static SubscribeVolumeData parseEventMessageForDmrVolume(String inputMessage) {
		String input = replace(inputMessage);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(input));
		} catch (XmlPullParserException e1) {
			MyLog.d(true, TAG, "Parse Error:" + input);
			return null;
		}
		int eventType;
		boolean isMute = false;
		int volume = -1;
		try {
			eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if(tag.equalsIgnoreCase(TAG_NAME_VOLUME)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(value != null) {
							try {
								// A value such as "abc" yields volume 0. The rest of the event is
								// still parsed.
								volume = Integer.parseInt(value);
							} catch (Exception e) {
								volume = 0;
							}
						}
					} else if(tag.equalsIgnoreCase(TAG_NAME_MUTE)) {
						String value = parser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if(value != null) {
							// Numeric text is compared with 1. Non-numeric text is compared with
							// "true".
							if(TextUtils.isDigitsOnly(value)) {
								if(Integer.parseInt(value) == 1)
									isMute = true;
							} else {
								if(value.equalsIgnoreCase("true"))
									isMute = true;
							}
						}
					}
				}
				eventType = parser.next();
			}
			SubscribeVolumeData data = new SubscribeVolumeData(volume, isMute);
			return data;

		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "XmlPullParserException empty?" + e);
			return null;
		} catch (IOException e) {
			MyLog.d(true, TAG, "IOException");
			return null;
		}
	}
	// ==============================================================
	//
	// ==============================================================
	private static String replace(String input) {
		// Only &lt;, &gt; and &quot; are decoded. &amp; stays, so doubly escaped metadata keeps
		// one level for the pull parser to decode. None of the patterns holds a regex
		// metacharacter, so replaceAll acts literally here.
		String output = input.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"");
		return output;
	}
	// ==============================================================
	//
	// ==============================================================
	public void notify_subscriber_callback(String serviceName, int sid, String msg, int len) {
		if(serviceName == null) {
			return;
		}
		MyLog.d(true, TAG, "notify_callback:" + serviceName + ":" + sid + ":" + msg + ":" + len);
		if(serviceName.equals("AT1")) {
			SubscribeTransportData data = parseEventMessageForDmrAVTransport(msg);
			if(data == null) {
				return;
			}
			// mTransportData is null before the first forwarded event.
			if(data.equals(mTransportData)) {
				return;
			}
			int state = data.getState();
			int status = data.getStatus();
			String currentTrackURI = data.getCurrentUri();
			// "----" is the parser's marker for an event without a CurrentTrackURI, so the UI
			// receives "" then. The message carries state in arg1, status in arg2 and the URI as
			// obj. For example, a PLAYING and OK event arrives as arg1 0, arg2 1.
			int checkEmpty = currentTrackURI.indexOf("----");
			if(checkEmpty >= 0) {
				currentTrackURI = "";
			}
			sendMessageHandlerPlaying(MESSAGE_UPDATE_STATUS, state, status, currentTrackURI);
			// Stored only after sending, so the next event is compared with what the UI last saw.
			mTransportData = data;
		}
		if(serviceName.equals("RC1")) {
			SubscribeVolumeData data = parseEventMessageForDmrVolume(msg);
			if(data == null) {
				return;
			}
			if(data.equals(mVolumeData)) {
				return;
			}
			int volume = data.getVolume();
			// The volume message puts mute in arg1 and volume in arg2, with no obj. For example,
			// volume 30, unmuted, arrives as arg1 0, arg2 30. An event without a Volume tag sends
			// volume -1.
			int mute = data.isMute() ? 1 : 0;
			sendMessageHandlerPlaying(MESSAGE_UPDATE_VOLUME, mute, volume, null);			
			mVolumeData = data;
		}
	}
	// ==============================================================
	//
	// ==============================================================
	public boolean isInit() {
		return mIsInit;
	}	
	// ==============================================================
	//
	// ==============================================================
	public void init(Context context) {
		if(ControlPoint.getInstance().isInit()) {
			return;
		}
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		File path = context.getFilesDir();
		if(!path.mkdir()) {
			MyLog.i(true, TAG, "path.mkdir() error !!");
		}
		byte[] uuid = null;
		try {
			uuid = new FileIO(context).loadUuid();
		} catch (FileNotFoundException e) {
			MyLog.i(true, TAG, "loadUuid() error1 !!");
		} catch (Exception e) {
			MyLog.i(true, TAG, "loadUuid() error2 !!");
		}
		// uuid is null when loading threw or returned nothing. Random bytes are then saved, so
		// later starts present the same id.
		if(uuid == null) {
			uuid = new byte[6];
			Random random = new Random();
			random.nextBytes(uuid);
			new FileIO(context).saveUuid(uuid);
		}
		// Assumes the id has at least six bytes. Each byte is masked with 0xFF so that, for
		// example, -1 logs as "ff" rather than "ffffffff".
		for(int i = 0; i < 6; i++) {
			MyLog.i(true, TAG, "uuid:" + Integer.toHexString(0xFF & uuid[i]));
		}
		// The files path is given with a trailing "/", as the daemon's database directory.
		init(wifiMgr, telephony, path.getPath() + "/", uuid);
	}
	/**
	 * The Wi-Fi and data checks have fixed results, so the outcome depends only on startUpnpd. A
	 * negative native result leaves mIsInit false.
	 */
	private boolean init(WifiManager wifiMgr, TelephonyManager telephony, String path, byte[] uuid) {//internal
		MyLog.i(true, TAG, "init start dbPath:[" + path + "]");
		if(!getWifiState(wifiMgr)) {
			MyLog.i(true, TAG, " init error - 1");
			return false;
		}
		if(getDataState(telephony)) {
			MyLog.i(true, TAG, " init error - 2");
			return false;
		}
		int ret = ControlPoint_Wrapper.startUpnpd(path, uuid);
		if(ret < 0) {
			MyLog.i(true, TAG, " init error - 3");
			return false;
		}
		mIsInit = true;
		MyLog.i(true, TAG, "init end");
		return true;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void release() {
		MyLog.i(true, TAG, " release start");
		if(!isInit()) {
			MyLog.i(true, TAG, " release end[not init]");
			return;
		}
		if(isInitDMS()) {
			endDMS();
		}
		stopMSearchMediaServer();
		stopMSearchMediaRenderer();// need ?
		stopMSearchRootDevice();// need ?
		stopMSearchMediaServerUUID();// need ?
		stopMSearchMediaRendererUUID();// need ?
		// Each unsubscribe acts only if its subscribe was attempted and its UUID is still set.
		unRegSubscribeRenderingControl();
		unRegSubscribeConnectionManager();
		unRegSubscribeAVTransport();
		ControlPoint_Wrapper.stopUpnpd();
		setHandlerPlaying(null);
		mIsInit = false;
		MyLog.i(true, TAG, " release end");
	}
	// ==============================================================
	//
	// ==============================================================
	public String getFriendlyName(String uuid) {
		if(TextUtils.isEmpty(uuid)) {
			return null;
		}
		String ret = ControlPoint_Wrapper.getFriendlyName(uuid);
		return ret;
	}
	// ==============================================================
	//
	// ==============================================================
	public DeviceUpnpList getDeviceList(int type) {
		MyLog.i(false, TAG, " getDeviceList start[" + type + "]");
		DeviceUpnpList deviceList = null;
		// ==========================================================
		synchronized(lockDeviceList) {
			deviceList = new DeviceUpnpList();
			// ======================================================
			// *IMPORTANT* You need to setDeviceListInstance() and getDeviceList().
			// ======================================================
			DeviceUpnpList jniDeviceList = deviceList;
			ControlPoint_Wrapper.setDeviceListInstance(jniDeviceList);
			ControlPoint_Wrapper.getDeviceList(type);
		}
		MyLog.i(false, TAG, " getDeviceList end[" + deviceList.size() + "]");
		return deviceList;
	}
	// ==============================================================
	// @param MX : M-SEARCH MX value
	// ==============================================================
	public void startMSearchRootDevice() {
		// MX 0 is passed. The no-argument starters below do the same.
		ControlPoint_Wrapper.startMsrchRootDevice(0);
	}
	public void stopMSearchRootDevice() {
		ControlPoint_Wrapper.stopMsrchRootDevice();
	}
	public void startMSearchMediaServer() {
		ControlPoint_Wrapper.startMsrchMediaServer(0);
	}
	/**
	 * MX is passed to native code unchanged.
	 */
	public void startMSearchMediaServer(int MX) {
		ControlPoint_Wrapper.startMsrchMediaServer(MX);
	}
	public void stopMSearchMediaServer() {
		ControlPoint_Wrapper.stopMsrchMediaServer();
	}
	// ==============================================================
	//
	// ==============================================================
	public void startMSearchMediaRenderer() {
		ControlPoint_Wrapper.startMsrchMediaRenderer(0);
	}
	public void startMSearchMediaRenderer(int MX) {
		ControlPoint_Wrapper.startMsrchMediaRenderer(MX);
	}
	public void stopMSearchMediaRenderer() {
		ControlPoint_Wrapper.stopMsrchMediaRenderer();
	}
	// ==============================================================
	// M-SEARCH by UUID, repeated every 15 seconds
	// ==============================================================
	public void startMSearchMediaServerUUID(String msearchUUID) {
		final String msearchUUIDPar = msearchUUID;
		if(threadMSearchMediaServer != null) {
			Thread t;
			{
				t = threadMSearchMediaServer;
				// Clearing the field before interrupting makes the old loop's condition false. The
				// interrupt wakes it from its sleep, so it exits without waiting out the 15
				// seconds. A search already in progress still finishes and may send one last
				// message.
				threadMSearchMediaServer = null;
			}
			t.interrupt();// need ?
		}
		// An empty UUID only stops monitoring.
		if(TextUtils.isEmpty(msearchUUID)) {
			return;
		}
		// ==========================================================
		if(threadMSearchMediaServer == null) {
			threadMSearchMediaServer = new Thread(new Runnable() {
				public void run() {
					Thread t = Thread.currentThread();
					// Comparing the field with this thread, rather than using a boolean flag,
					// means a restart ends the old loop even if the new thread was created in the
					// meantime. Interrupts are swallowed, and this check decides whether to
					// continue.
					while(threadMSearchMediaServer == t) {
						String searchTarget;
						if(msearchUUIDPar.startsWith("uuid:")) {
							searchTarget = msearchUUIDPar;
						} else {
							searchTarget = "uuid:" + msearchUUIDPar;
						}
						int ret = ControlPoint_Wrapper.msearch(searchTarget);
						// Only a positive result counts as found. Both 0 and negative results
						// report the device as dead.
						if(ret > 0) {
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_ALIVE, 0, msearchUUIDPar);
						} else {
							MyLog.e(false, TAG, "MSEARCH Media Server not found [" + searchTarget + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_DEAD, 0, msearchUUIDPar);
						}
						try {
							Thread.sleep(1000 * 15);//15 seconds
						} catch (InterruptedException e) { ; }
					}
				}
			});
			threadMSearchMediaServer.start();
		}
	}
	/**
	 * Uses the selected server UUID. If none is selected, this only stops monitoring.
	 */
	public void startMSearchMediaServerUUID() {
		String msearchUUID = getMediaServerUUID();
		startMSearchMediaServerUUID(msearchUUID);
	}
	/**
	 * Does not wait for the thread to end. A search already in progress may still deliver one
	 * message afterwards.
	 */
	public void stopMSearchMediaServerUUID() {
		if(threadMSearchMediaServer != null) {
			Thread t;
			{
				t = threadMSearchMediaServer;
				threadMSearchMediaServer = null;
			}
			t.interrupt();
		}
	}
	/**
	 * Renderer counterpart of startMSearchMediaServerUUID, with the same stop-then-restart
	 * behaviour, 15-second period and message format.
	 */
	public void startMSearchMediaRendererUUID(String msearchUUID) {
		final String msearchUUIDPar = msearchUUID;
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID start[" + msearchUUID + "]");
		if(threadMSearchMediaRenderer != null) {
			Thread t;
			{
				t = threadMSearchMediaRenderer;
				threadMSearchMediaRenderer = null;
			}
			t.interrupt();// need?
		}
		if(TextUtils.isEmpty(msearchUUID)) {
			return;
		}
		// ==========================================================
		if(threadMSearchMediaRenderer == null) {
			threadMSearchMediaRenderer = new Thread(new Runnable() {
				public void run() {
					Thread t = Thread.currentThread();
					while(threadMSearchMediaRenderer == t) {
						String searchTarget;
						if(msearchUUIDPar.startsWith("uuid:")) {
							searchTarget = msearchUUIDPar;
						} else {
							searchTarget = "uuid:" + msearchUUIDPar;
						}
						int ret = ControlPoint_Wrapper.msearch(searchTarget);
						if(ret > 0) {
							MyLog.e(false, TAG, "MSEARCH Media Renderer found [" + searchTarget + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_ALIVE, 0, msearchUUIDPar);
						} else {
							MyLog.e(false, TAG, "MSEARCH Media Renderer not found [" + searchTarget + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_DEAD, 0, msearchUUIDPar);
						}
						try {
							Thread.sleep(1000 * 15);//15 seconds
						} catch (InterruptedException e) { ; }
					}
				}
			});
			threadMSearchMediaRenderer.start();
		}
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID end");
	}
	/**
	 * Uses the selected renderer UUID. If none is selected, this only stops monitoring.
	 */
	public void startMSearchMediaRendererUUID() {
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID start");
		String msearchUUID = getMediaRendererUUID();
		startMSearchMediaRendererUUID(msearchUUID);
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID end");
	}
	/**
	 * Same stop pattern as the server monitor: the field is cleared, then the thread is
	 * interrupted, without waiting for it.
	 */
	public void stopMSearchMediaRendererUUID() {
		final String tag = "stopMSearchMediaRendererUUID";
		MyLog.i(true, TAG, tag + " start");
		if(threadMSearchMediaRenderer != null) {
			MyLog.i(true, TAG, tag + " .....");
			Thread t;
			{
				t = threadMSearchMediaRenderer;
				threadMSearchMediaRenderer = null;
			}
			t.interrupt();
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized boolean setMediaServer(String uuid) {
		MyLog.i(true, TAG, "setMediaServer start[" + uuid + "]");
		clearMediaServerUUID();
		if(TextUtils.isEmpty(uuid)) {
			MyLog.i(true, TAG, "setMediaServer error - 1");/* empty */
			return false;
		}
		int ret = ControlPoint_Wrapper.setMediaServer(uuid);
		if(ret < 0) {
			MyLog.i(true, TAG, "setMediaServer error - 2 - [" + ret + "]");/* invalid uuid */
			return false;
		}
		setMediaServerUUID(uuid);
		MyLog.i(true, TAG, "setMediaServer end");
		return true;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized boolean setMediaRenderer(String uuid) {
		MyLog.i(true, TAG, "setMediaRenderer start[" + uuid + "]");
		clearMediaRendererUUID();
		if(TextUtils.isEmpty(uuid)) {
			MyLog.i(true, TAG, "setMediaRenderer error - 1");/* empty */
			return false;
		}
		int ret = ControlPoint_Wrapper.setMediaRenderer(uuid);
		if(ret < 0) {
			MyLog.i(true, TAG, "setMediaRenderer error - 2 - [" + ret + "]");/* invalid uuid */
			return false;
		}
		setMediaRendererUUID(uuid);
		MyLog.i(true, TAG, "setMediaRenderer end");
		return true;
	}
	// ==============================================================
	//
	// ==============================================================
	public ArrayList<BrowseData> actionBrowse(String objectId) {
		return actionBrowse(objectId, 0);
	}
	// ==============================================================
	//
	// ==============================================================
	public ArrayList<BrowseData> actionBrowse(String objectId, int index) {
		MyLog.i(true, TAG, "actionBrowse start idx[" + index + "]");
		MyLog.d(true, TAG, "objId[" + objectId + "]");
		ArrayList<BrowseData> list = null;
		// ===========================================================
		synchronized(lockBrowse) {
			DmcBrowseRes resBrw = new DmcBrowseRes();
			// Filter "*" requests all properties, and 20 is the page size.
			int result = browseDirectChildren(objectId, "*", "", index, 20, resBrw);
			if(result < 0) {
				browseNumberReturned = 0;
				browseTotalMatches = 0;
				MyLog.i(true, TAG, "actionBrowse end[null]");
				return null;
			}
			contentsDatas = BrowseResultsXmlParser.parse(resBrw.getResult());
			list = new ArrayList<BrowseData>();
			for(int i = 0; i < contentsDatas.size(); i++) {
				String title = contentsDatas.get(i).getTitle();
				String id = contentsDatas.get(i).getId();
				String parentId = contentsDatas.get(i).getParentId();
				MyLog.d(true, TAG, "id:[" + id + "][" + parentId + "]");
				String album = contentsDatas.get(i).getAlbum();
				String artist = contentsDatas.get(i).getArtist();
				String albumArtURI = contentsDatas.get(i).getAlbumArtURI();
				String albumArtUriForList = contentsDatas.get(i).getAlbumArtUriForList();
				String date = contentsDatas.get(i).getDate();
				
				ArrayList<BrowseResData> contentUriList = new ArrayList<BrowseResData>();
				// An item without res entries still gets one BrowseResData of empty strings, so
				// contentUriList always has at least one entry. Null res entries are skipped.
				if(contentsDatas.get(i).getResData().size() > 0) {
					for(int j = 0; j < (contentsDatas.get(i).getResData().size()); j++) {
						if(contentsDatas.get(i).getOneResData(j) != null) {
							String contentUri =  contentsDatas.get(i).getOneResData(j).getContentUri();
							String duration =  contentsDatas.get(i).getOneResData(j).getDuration();
							String protocolInfo =  contentsDatas.get(i).getOneResData(j).getProtocolInfo();
							String bitRate =  contentsDatas.get(i).getOneResData(j).getBitrate();
							String sampleFrequency =  contentsDatas.get(i).getOneResData(j).getSampleFrequency();
							String bitsPerSample =  contentsDatas.get(i).getOneResData(j).getBitsPerSample();
							
							MyLog.d(true, TAG, "url:" + contentUri);
							MyLog.d(true, TAG, "duration:" + duration);
							MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);
							
							BrowseResData oneContentUri = new BrowseResData(duration, protocolInfo, bitRate, sampleFrequency, bitsPerSample,contentUri);
							contentUriList.add(oneContentUri);
						}
					}
				}else {
					BrowseResData oneContentUri = new BrowseResData("", "", "", "", "","");
					contentUriList.add(oneContentUri);
				}
				
				// Containers are checked first and get false in the fourth argument. Audio items
				// get true.
				if(contentsDatas.get(i).isContainer()) {
					BrowseData data = new BrowseData(title, id, parentId, false, artist, album, albumArtURI, albumArtUriForList, date, null, contentUriList);
					list.add(data);
				} else if(contentsDatas.get(i).isObjectClassAudio()) {
					BrowseData data = new BrowseData(title, id, parentId, true, artist, album, albumArtURI, albumArtUriForList, date, null, contentUriList);
					list.add(data);
				}
			}
			// Both counts come from the server and include objects skipped above.
			browseNumberReturned = resBrw.getNumberReturned();
			browseTotalMatches = resBrw.getTotalMatches();
			MyLog.i(true, TAG, "actionBrowse end[ok]");
		}
		return list;
	}
	/**
	 * Values from the latest actionBrowse. They are 0 before any browse or after a failed one.
	 */
	public int getBrowseNumberReturned() {
		return browseNumberReturned;
	}
	public int getBrowseTotalMatches() {
		return browseTotalMatches;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized ContentMetaData actionBrowseMetadata(String contentId) {
		String tag = "actionBrowseMetadata";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");

		DmcBrowseRes resBrw = new DmcBrowseRes();
		int result = browseMetadata(contentId, "*", "", 0, 1, resBrw);
		MyLog.d(true, TAG, "result:" + result);
		if(result < 0) {
			MyLog.d(true, TAG, "error !!");
			{
				MyLog.i(true, TAG, tag + " end");
				return null;
			}
		}
		MyLog.d(true, TAG, "no error !!!");
		MyLog.i(true, TAG, tag + " end");
		ContentMetaData metaData = new ContentMetaData(resBrw.getResult());
		return metaData;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized ContentMetaData actionBrowseMetadataOfOne(String uuid, String contentId) {
		String tag = "actionBrowseMetadataOfOne";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "uuid:[" + uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		
		DmcBrowseRes resBrw = new DmcBrowseRes();
		int result = ControlPoint_Wrapper.actionBrowseFromUUID(uuid, contentId, "BrowseMetadata", "*", 0, 1, "", resBrw);
		MyLog.d(true, TAG, "result:" + result);
		if(result < 0) {
			MyLog.d(true, TAG, "error !!");
			{
				MyLog.i(true, TAG, tag + " end");
				return null;
			}
		}
		MyLog.d(true, TAG, "no error !!!");
		MyLog.i(true, TAG, tag + " end");
		ContentMetaData metaData = new ContentMetaData(resBrw.getResult());
		return metaData;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized TransportInfoData actionGetTransportInfo() {
		MyLog.i(true, TAG, "actionGetTransportInfo() start");
		String uuid = getMediaRendererUUID();
		TransportInfoData ret_transportInfoData = null;
		if(!TextUtils.isEmpty(uuid)) {
			DmcTransportInfoRes res = new DmcTransportInfoRes();
			int ret = ControlPoint_Wrapper.actionGetTransportInfo(1, 0L, res);
			if(ret >=0) {
				MyLog.d(true, TAG, "CurrentTransportState:" + res.getCurrentTransportState());//String
				MyLog.d(true, TAG, "CurrentTransportStatus:" + res.getCurrentTransportStatus());//String
				MyLog.d(true, TAG, "CurrentSpeed:" + res.getCurrentSpeed());//String
				ret_transportInfoData = new TransportInfoData(res.getCurrentTransportState(), res.getCurrentTransportStatus());
			}
		}
		MyLog.i(true, TAG, "actionGetTransportInfo() end" + ((ret_transportInfoData == null) ? "[null]" : ""));
		return ret_transportInfoData;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionGetVolume() {
		int result;
		result = ControlPoint_Wrapper.actionGetVolume(0, "Master");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionSetVolume(int volume) {
		MyLog.d(true, TAG, "volume:" + volume);
		int result;
		result = ControlPoint_Wrapper.actionSetVolume(0, "Master", volume);
		MyLog.d(true, TAG, "result:" + result);
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionGetMute() {
		return ControlPoint_Wrapper.actionGetMute(0, "Master");
	}	
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionSetMute(int mute) {
		if(mute != 0 && mute != 1) {
			return -99;
		}
		return ControlPoint_Wrapper.actionSetMute(0, "Master", mute);
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized DmcPositionInfoRes actionGetPositionInfo() {
		MyLog.i(true, TAG, "actionGetPositionInfo() start");
		String uuid = getMediaRendererUUID();
		if(!TextUtils.isEmpty(uuid)) {
			DmcPositionInfoRes res = new DmcPositionInfoRes();
			int ret = ControlPoint_Wrapper.actionGetPositionInfo(1, 0L, res);
			if(ret >= 0) {
				MyLog.d(true, TAG, "TrackDuration : " + res.getTrackDuration());
				MyLog.d(true, TAG, "RelTime : " + res.getRelTime());
				MyLog.d(true, TAG, "AbsTime : " + res.getAbsTime());
				MyLog.i(true, TAG, "actionGetPositionInfo() end");
				return res;
			} else {
				MyLog.i(true, TAG, "actionGetPositionInfo() end[" + ret + "]");
				return null;
			}
		}
		MyLog.i(true, TAG, "actionGetPositionInfo() end[null]");
		return null;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized DmcMediaInfoRes actionGetMediaInfo() {
		MyLog.i(true, TAG, "actionGetMediaInfo start");
		DmcMediaInfoRes res = new DmcMediaInfoRes();
		int ret = ControlPoint_Wrapper.actionGetMediaInfo(1, 0L, res);
		if(ret >= 0) {
			MyLog.d(true, TAG, "CurrentTransportState:" + res.getCurrentUri());//String
			MyLog.d(true, TAG, "CurrentSpeed:" + res.getCurrentUriMetaData());//String
			MyLog.d(true, TAG, "CurrentTransportStatus:" + res.getDuration());//String
			MyLog.i(true, TAG, "actionGetMediaInfo end");
			return res;
		} else {
			MyLog.i(true, TAG, "actionGetMediaInfo end[null]");
			return null;
		}
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionSetAVTransportURI(String uuid, String contentId, String contentUri) {
		String tag = "actionSetAVTransportURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "uuid:[" + uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result = -1;
		{
			DmcBrowseRes resBrw = new DmcBrowseRes();
			result = ControlPoint_Wrapper.actionBrowseFromUUID(uuid, contentId, "BrowseMetadata", "*", 0, 1, "", resBrw);
			if(result < 0) {
				MyLog.d(true, TAG, "result:" + result);
			} else {
				MyLog.d(true, TAG, "Step - 1");
				String metadata = resBrw.getResult();
				MyLog.d(true, TAG, "metadaya:" + metadata);
				result = ControlPoint_Wrapper.actionSetAVTransportURI(1, 0, contentUri, metadata);
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public int actionSetAVTransportURI(String contentId, String contentUri) {
		String tag = "actionSetAVTransportURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result;
		String uuid = getMediaServerUUID();
		result = actionSetAVTransportURI(uuid, contentId, contentUri);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public int actionSetAVTransportURI2(String contentUri, String metadata) {
		String tag = "actionSetAVTransportURI2";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		MyLog.d(true, TAG, "metaData:[" + metadata + "]");
		int result = ControlPoint_Wrapper.actionSetAVTransportURI(1, 0, contentUri, metadata);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionSetNextAVTransportURI(String uuid, String contentId, String contentUri) {
		String tag = "actionSetNextAVTransportURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "uuid:[" + uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result = -1;
		{
			DmcBrowseRes resBrw = new DmcBrowseRes();
			result = ControlPoint_Wrapper.actionBrowseFromUUID(uuid, contentId, "BrowseMetadata", "*", 0, 1, "", resBrw);
			if(result < 0) {
				MyLog.d(true, TAG, "result:" + result);
			} else {
				MyLog.d(true, TAG, "Step - 1");
				String metadata = resBrw.getResult();
				MyLog.d(true, TAG, "metadaya:" + metadata);
				result = ControlPoint_Wrapper.actionSetNextAVTransportURI(1, 0, contentUri, metadata);
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public int actionSetNextAVTransportURI(String contentId, String contentUri) {
		String tag = "actionSetNextAVTransportURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result;
		String uuid = getMediaServerUUID();
		result = actionSetNextAVTransportURI(uuid, contentId, contentUri);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public int actionSetNextAVTransportURI2(String contentUri, String metadata) {
		String tag = "actionSetNextAVTransportURI2";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		MyLog.d(true, TAG, "metaData:[" + metadata + "]");
		int result = ControlPoint_Wrapper.actionSetNextAVTransportURI(1, 0, contentUri, metadata);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionPlay() {
		String tag = "actionPlay";
		MyLog.i(true, TAG, tag + " start");
		// "1" is the normal playback speed defined by AVTransport.
		int result = ControlPoint_Wrapper.actionPlay(1, 0, "1");
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionSeek(String relTime) {
		String tag = "actionSeek";
		MyLog.i(true, TAG, tag + " start[" + relTime + "]");
		// Seeks by relative time, so relTime takes the track-time form "H:MM:SS", for example
		// "0:01:30" for ninety seconds.
		int result = ControlPoint_Wrapper.actionSeek(1, 0,"REL_TIME", relTime);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionPause() {
		String tag = "actionPause";
		MyLog.i(true, TAG, tag + " start");
		int result = ControlPoint_Wrapper.actionPause(1, 0);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int actionStop() {
		String tag = "actionStop";
		MyLog.i(true, TAG, tag + " start");
		int result = ControlPoint_Wrapper.actionStop(1, 0);
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	// Protocol Info
	//	http-get:*:audio/x-wav:*
	//	http-get:*:audio/x-flac:*
	// ==============================================================
	public synchronized DmcProtocolInfoRes actionGetProtocolInfo() {
		DmcProtocolInfoRes res = new DmcProtocolInfoRes();
		int ret = ControlPoint_Wrapper.actionGetProtocolInfo(1, res);
		if(ret >= 0) {
			MyLog.d(true, TAG, "prococolInfo sink : " + res.getSink());
			MyLog.d(true, TAG, "prococolInfo source : " + res.getSource());
			return res;
		} else {
			return null;
		}
	}
	// ==============================================================
	//  add "http-get:*:audio/flac:*" or "http-get:*:audio/x-flac:*"
	// ==============================================================
	private String checkSpecificProtocolInfoFlac(String in) {
		String out;
		String tag = "<<checkSpecificProtocolInfoFlac>>";
		MyLog.i(true, TAG, tag + " before:" + in);
		// Each CHK pattern matches only its own spelling, because "http-get:*:audio/flac:" is not
		// a substring of "http-get:*:audio/x-flac:".
		if(in.indexOf(DMC_PROTOCOL_CHK_FLAC) != -1 && in.indexOf(DMC_PROTOCOL_CHK_XFLAC) != -1) {
			out = in;
			MyLog.d(true, TAG, tag + " 両方対応済、不要");
		}else if(in.indexOf(DMC_PROTOCOL_CHK_FLAC) == -1 && in.indexOf(DMC_PROTOCOL_CHK_XFLAC) == -1) {
			out = in;
			MyLog.d(true, TAG, tag + " 両方未対応、不要");			
		} else {
			if(in.indexOf(DMC_PROTOCOL_CHK_FLAC) != -1) {
				out = in + "," + DMC_PROTOCOL_XFLAC;
			}else {
				out = in + "," + DMC_PROTOCOL_FLAC;
			}
		}
		MyLog.i(true, TAG, tag + " after:" + out);
		return out;
	}
	// ==============================================================
	// add "http-get:*:audio/wav:*" or "http-get:*:audio/x-wav:*"
	// ==============================================================
	private String checkSpecificProtocolInfoWav(String in) {
		String out;
		String tag = "<<checkSpecificProtocolInfoWav>>";
		MyLog.i(true, TAG, tag + " before:" + in);
		if(in.indexOf(DMC_PROTOCOL_CHK_WAV) != -1 && in.indexOf(DMC_PROTOCOL_CHK_XWAV) != -1) {
			out = in;
			MyLog.d(true, TAG, tag + " 両方対応済、不要");
		} else if(in.indexOf(DMC_PROTOCOL_CHK_WAV) == -1 && in.indexOf(DMC_PROTOCOL_CHK_XWAV) == -1) {
			out = in;
			MyLog.d(true, TAG, tag + " 両方未対応、不要");
		} else {
			if(in.indexOf(DMC_PROTOCOL_CHK_WAV) != -1) {
				out = in + "," + DMC_PROTOCOL_XWAV;
			}else {
				out = in + "," + DMC_PROTOCOL_WAV;
			} 
		}
		MyLog.i(true, TAG, tag + " after:" + out);
		return out;
	}
	// ==============================================================
	// Map<String, String> : key<DMR:UUID> / value<protocol info sink>
	// ==============================================================
	public String getMediaRendererProtocolInfo(String uuid) {
		String tag = "getMediaRendererProtocolInfo";
		MyLog.i(true, TAG, tag + " start uuid:[" + uuid + "]");
		if(TextUtils.isEmpty(uuid)) {
			return null;
		}
		String info = null;
		synchronized (lockMediaRendererProtocolInfo) {
			if(rendererProtocolInfoMap.containsKey(uuid)) {
				MyLog.i(true, TAG, "rendererProtocolInfoMap get");
				info = rendererProtocolInfoMap.get(uuid);
			} else {
				DmcProtocolInfoRes res = new DmcProtocolInfoRes();
				int ret = ControlPoint_Wrapper.getMediaRendererProtocolInfo(uuid, res);
				if(ret >= 0) {
					info = res.getSink();
					if(!TextUtils.isEmpty(info)) {
						info = checkSpecificProtocolInfoFlac(info);
						info = checkSpecificProtocolInfoWav(info);
						rendererProtocolInfoMap.put(uuid, info);
					}
				}
			}
			if(!TextUtils.isEmpty(info)) {
				MyLog.i(true, TAG, "protocolInfo:[OK]");
			} else {
				MyLog.i(true, TAG, "protocolInfo:[null]");
			}
		}
		MyLog.i(true, TAG, tag + " end");
		return info;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized long actionGetSystemUpdateID() {
		String tag = "actionGetSystemUpdateID";
		MyLog.i(true, TAG, tag + " start");
		long result = ControlPoint_Wrapper.actionGetSystemUpdateID();
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void subscribeRenderingControl() {
		final String tag = "subscribeRenderingControl";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaRendererUUID();
		if(!TextUtils.isEmpty(uuid)) {
			mSubscrRegRC1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(uuid, RENDERER_SERVICE_RC1, "RC1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void subscribeAVTransport() {
		final String tag = "subscribeAVTransport";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaRendererUUID();
		if(!TextUtils.isEmpty(uuid)) {
			mSubscrRegAT1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(uuid, RENDERER_SERVICE_AT1, "AT1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void subscribeConnectionManager() {
		final String tag = "subscribeConnectionManager";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaServerUUID();
		if(!TextUtils.isEmpty(uuid)) {
			mSubscrRegCM1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(uuid, SERVER_SERVICE_CM1, "CM1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void unRegSubscribeRenderingControl() {
		final String tag = "unRegSubscribeRenderingControl";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaRendererUUID();
		if(!TextUtils.isEmpty(uuid) && mSubscrRegRC1) {
			mSubscrRegRC1 = false;
			int result = ControlPoint_Wrapper.unRegSubscribe(uuid, "RC1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe unregist ok");
			} else {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe unregist ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void unRegSubscribeAVTransport() {
		final String tag = "unRegSubscribeAVTransport";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaRendererUUID();
		if(!TextUtils.isEmpty(uuid) && mSubscrRegAT1) {
			mSubscrRegAT1 = false;
			int result = ControlPoint_Wrapper.unRegSubscribe(uuid, "AT1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe unregist ok");
			} else {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe unregist ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized void unRegSubscribeConnectionManager() {
		final String tag = "unRegSubscribeConnectionManager";
		MyLog.i(true, TAG, tag + " start");
		String uuid = getMediaServerUUID();
		if(!TextUtils.isEmpty(uuid) && mSubscrRegCM1) {
			mSubscrRegCM1 = false;
			int result = ControlPoint_Wrapper.unRegSubscribe(uuid, "CM1");
			if(result >= 0) {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe unregist ok");
			} else {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe unregist ng");
			}
		}
		MyLog.i(true, TAG, tag + " end");
	}
	// ==============================================================
	// isDisabledDMS() / isInitDMS() / isStartServerDMS()
	// ==============================================================
	public synchronized boolean isDisabledDMS() {
		return isDisabledDMS;
	}
	public synchronized boolean isInitDMS() {
		return isInitDMS;
	}
	public synchronized boolean isStartServerDMS() {
		return isStartServerDMS;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int initDMS(String friendlyName, String dbPath, String iconPath) {
		final String tag = "initDMS";
		MyLog.i(true, TAG, tag + " start[" + friendlyName + "][" + dbPath + "][" + iconPath + "]");
		int result = -1;
		if(isDisabledDMS) {
			result = -999;
			isInitDMS = false;
			isStartServerDMS = false;
		} else {
			result = ControlPoint_Wrapper.initDMS(friendlyName, dbPath, iconPath);
			if(result >= 0) {
				isInitDMS = true;
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int startServerDMS(String ip, String port, String wwwDir, String wwwServer, String useNotifyServer) {
		String tag = "startServerDMS";
		MyLog.i(true, TAG, tag + " start[" + ip + "]");
		int result = -1;
		if(isDisabledDMS) {
			result = -999;
		} else {
			result = ControlPoint_Wrapper.startServerDMS(ip, port, wwwDir, wwwServer, useNotifyServer);
			if(result >= 0) {
				isStartServerDMS = true;
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int stopServerDMS() {
		final String tag = "stopServerDMS";
		MyLog.i(true, TAG, tag + " start");
		int result = -1;
		if(isDisabledDMS) {
			result = -999;
		} else {
			result = ControlPoint_Wrapper.stopServerDMS();
			if(result >= 0) {
				isStartServerDMS = false;
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int addContentDMS(String join, String objectId, String contentUri, DmsContentDetail detail, ArrayList<BrowseResData> list_contentUri) {
		final String tag = "addContentDMS";
		MyLog.i(true, TAG, tag + " start");
		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		int result = ControlPoint_Wrapper.addContentDMS("0", join, objectId, contentUri, detail, res);
		if(result >= 0) {
			ArrayList<ContentsData> contentsData = BrowseResultsXmlParser.parse(res.getContentMetaData());
			MyLog.i(true, TAG, "ContentMetaData size : " + contentsData.size());
			for(int i = 0; i < contentsData.size(); i++) {
				if(contentsData.get(i).getResData().size() > 0) {
					for(int j = 0; j < (contentsData.get(i).getResData().size()); j++) {
						if(contentsData.get(i).getOneResData(j) != null) {
							String contentUri2 =  contentsData.get(i).getOneResData(j).getContentUri();
							String duration =  contentsData.get(i).getOneResData(j).getDuration();
							String protocolInfo =  contentsData.get(i).getOneResData(j).getProtocolInfo();
							String bitRate =  contentsData.get(i).getOneResData(j).getBitrate();
							String sampleFrequency =  contentsData.get(i).getOneResData(j).getSampleFrequency();
							String bitsPerSample =  contentsData.get(i).getOneResData(j).getBitsPerSample();
							
							MyLog.d(true, TAG, "url:" + contentUri2);
							MyLog.d(true, TAG, "duration:" + duration);
							MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);
							
							BrowseResData oneContentUri = new BrowseResData(duration, protocolInfo, bitRate, sampleFrequency, bitsPerSample,contentUri2);
							list_contentUri.add(oneContentUri);
						}
					}
				}else {
					BrowseResData oneContentUri = new BrowseResData("", "", "", "", "","");
					list_contentUri.add(oneContentUri);
				}
			}
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int deleteContentDMS() {
		final String tag = "deleteContentDMS";
		MyLog.i(true, TAG, tag + " start");
		int result = ControlPoint_Wrapper.deleteContentDMS();
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int setContentURI(String contentUri) {
		final String tag = "setContentURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result = -1;
		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		result = ControlPoint_Wrapper.getContentMetaDataDMS(contentUri, res);
		if(result >= 0) {
			MyLog.d(true, TAG, "metadata:" + res.getContentMetaData());
			result = ControlPoint_Wrapper.actionSetAVTransportURI(1, 0, contentUri, res.getContentMetaData().replace("<?xml version=\"1.0\"?>", ""));
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;		
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int setNextContentURI(String contentUri) {
		final String tag = "setNextContentURI";
		MyLog.i(true, TAG, tag + " start");
		MyLog.d(true, TAG, "contentUri:[" + contentUri + "]");
		int result = -1;
		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		result = ControlPoint_Wrapper.getContentMetaDataDMS(contentUri, res);
		if(result >= 0) {
			MyLog.d(true, TAG, "metadata:" + res.getContentMetaData());
			result = ControlPoint_Wrapper.actionSetNextAVTransportURI(1, 0, contentUri, res.getContentMetaData().replace("<?xml version=\"1.0\"?>", ""));
		}
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public synchronized int endDMS() {
		final String tag = "endDMS";
		MyLog.i(true, TAG, tag + " start");
		int result = ControlPoint_Wrapper.endDMS();
		isStartServerDMS = false;
		isInitDMS = false;
		MyLog.i(true, TAG, tag + " end[" + result + "]");
		return result;
	}
	// ==============================================================
	//
	// ==============================================================
	public void actionGetCurrentConnectionInfo() {
	}
	// ==============================================================
	//
	// ==============================================================
	public static class ContentMetaData {
		private String mMetaData = null;// original data
		private BrowseData mBrowseData = null;// parsed
		private boolean mParsed = false;
		// ==========================================================
		//
		// ==========================================================
		public ContentMetaData(String metaData) {
			mMetaData = metaData;
			mBrowseData = null;
			mParsed = false;
		}
		// ==========================================================
		//
		// ==========================================================
		public String getMetaData() {
			return mMetaData;
		}
		// ==========================================================
		//
		// ==========================================================
		public BrowseData getBrowseData() {
			// Without raw text, there is nothing to parse.
			if(mMetaData == null) {
				return null;
			}
			// ======================================================
			//
			// ======================================================
			if(mParsed || mBrowseData != null) {
				return mBrowseData;
			}
			// ======================================================
			//
			// ======================================================
			mParsed = true;
			ArrayList<ContentsData> parseDatas;
			parseDatas = BrowseResultsXmlParser.parse(mMetaData);
			if(parseDatas == null || parseDatas.isEmpty()) {
				return null;
			}
			// Only the first parsed object is used. Others in the result are ignored.
			ContentsData data = parseDatas.get(0);
			String title = data.getTitle();
			String id = data.getId();
			String parentId = data.getParentId();
			MyLog.d(true, TAG, "id:[" + id + "][" + parentId + "]");
			String album = data.getAlbum();
			String artist = data.getArtist();
			String albumArtURI = data.getAlbumArtURI();
			String albumArtUriForList = data.getAlbumArtUriForList();
			String date = data.getDate();
			
			ArrayList<BrowseResData> contentUriList = new ArrayList<BrowseResData>();
			if(data.getResData().size() > 0) {
				for(int i = 0; i < (data.getResData().size()); i++) {
					if(data.getOneResData(i) != null) {
						String contentUri =  data.getOneResData(i).getContentUri();
						String duration =  data.getOneResData(i).getDuration();
						String protocolInfo =  data.getOneResData(i).getProtocolInfo();
						String bitRate =  data.getOneResData(i).getBitrate();
						String sampleFrequency =  data.getOneResData(i).getSampleFrequency();
						String bitsPerSample =  data.getOneResData(i).getBitsPerSample();
						
						MyLog.d(true, TAG, "url:" + contentUri);
						MyLog.d(true, TAG, "duration:" + duration);
						MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);
						
						BrowseResData oneContentUri = new BrowseResData(duration, protocolInfo, bitRate, sampleFrequency, bitsPerSample,contentUri);
						contentUriList.add(oneContentUri);
					}
				}
			}else {
				BrowseResData oneContentUri = new BrowseResData("", "", "", "", "","");
				contentUriList.add(oneContentUri);
			}
			// Same mapping as actionBrowse: containers get false, audio items get true, and any
			// other class leaves mBrowseData null.
			if(data.isContainer()) {
				mBrowseData = new BrowseData(title, id, parentId, false, artist, album, albumArtURI,  albumArtUriForList, date, null, contentUriList);
			} else if(data.isObjectClassAudio()) {
				mBrowseData = new BrowseData(title, id, parentId, true, artist, album, albumArtURI, albumArtUriForList, date, null, contentUriList);
			}
			return mBrowseData;
		}
	}
}
