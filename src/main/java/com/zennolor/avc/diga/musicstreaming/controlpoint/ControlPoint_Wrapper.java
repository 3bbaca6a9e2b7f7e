package com.zennolor.avc.diga.musicstreaming.controlpoint;

import android.os.Handler;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Static-only bridge to the native UPnP libraries: control point, renderer and server actions,
 * plus callbacks that pass device and event data into Java. The private constructor prevents
 * instances.
 */
public class ControlPoint_Wrapper {
    private static Handler mHandlerServer;
    private static Handler mHandlerRenderer;
    private static Handler mHandlerPlaying;
    private static DeviceUpnpList mDevlist;
    /**
     * Time in ms of the last forwarded SSDP notification. It starts at 0, so the first callback
     * always passes the throttle.
     */
    private static long ssdpTime;
    /**
     * Device type of the last forwarded notification. A change of type bypasses the 5-second
     * throttle.
     */
    private static int lastDeviceType = 999;

    static {
        // Runs at class initialization, before any native method here can be called. A missing
        // library throws UnsatisfiedLinkError and leaves the class unusable.
        System.loadLibrary("mainUpnpd");
        System.loadLibrary("wrapper-main");
    }

    /**
     * コンストラクタは、インスタンスの生成を禁止するため、privateとする
     */
    private ControlPoint_Wrapper() {
    }
    //--------------------------------------------------
    // コントロールポイント専用
    //--------------------------------------------------
    
    /**
     * UPnP Init
     * 
     * @param appPath
     * @param config
     * @return
     */
    public static native int startUpnpd(String appPath, byte[] config);

    /**
     * UPnP UnInit
     * 
     * @return unsigned char
     */
    public static native int stopUpnpd();

    /**
     * コントロールポイント準備完了チェック
     * 
     * @return true:準備完了(UPnPdが動作中)、false:未準備(UPnPdが未起動)
     */
    public static native boolean isReadyUpnpd();

    /**
     * Root Device 検索開始
     * 
     * @param tmo タイムアウト(秒)
     * @return unsigned char
     */
    public static native int startMsrchRootDevice(int tmo);

    /**
     * Root Device 検索停止
     * 
     */
    public static native void stopMsrchRootDevice();
    
    /**
     * MediaServer 検索開始
     * 
     * @param tmo タイムアウト(秒)
     * @return unsigned char
     */
    public static native int startMsrchMediaServer(int tmo);

    /**
     * MediaServer 検索停止
     * 
     */
    public static native void stopMsrchMediaServer();
    
    /**
     * MediaRenderer 検索開始
     * 
     * @param tmo タイムアウト(秒)
     * @return unsigned char
     */
    public static native int startMsrchMediaRenderer(int tmo);

    /**
     * MediaRenderer 検索停止
     * 
     */
    public static native void stopMsrchMediaRenderer();
    
    //--------------------------------------------------
    // Server選択　
    //--------------------------------------------------
    /**
     * サーバー選択(UDNから)
     * 
     * @param udn サーバーのUDN
     * @return unsigned char
     */
	// コントロールポイント専用 
    public static native int setMediaServer(String udn);
    
    //--------------------------------------------------
    // Renderer選択　
    //--------------------------------------------------
    /**
     * レンダラー選択(UDNから)
     * 
     * @param udn udn
     * @return unsigned char
     */
	// コントロールポイント専用 
    public static native int setMediaRenderer(String udn);

    //--------------------------------------------------
    // DMC操作
    //--------------------------------------------------
	/**
	 * 非同期MSearch送信
	 * @param searchTarget ST
	 * @return unsigned char
	 */
	public static native int msearch(String searchTarget);

	/**
	 * 非同期MSearch開始
	 * 
	 * @return unsigned char
	 */
	public static native boolean msearchAllWithTargetStart(byte returnAll);

	/**
	 * 非同期MSearch終了
	 * 
	 * @return unsigned char
	 */
	public static native void msearchAllWithTargetStop();

	/**
	 * 非同期MSearch検索実行
	 * 
	 * @param searchTarget ST
	 * @return unsigned char
	 */
	public static native boolean msearchAllWithTargetSearch(String searchTarget);

	/**
	 * 非同期MSearch結果クリア
	 */
	public static native void clearMSearchData();

	/**
	 * デバイスリスト取得処理
	 * 
	 * @param deviceType
	 * 
	 * @return unsigned char
	 */
	public static native int getDeviceList(int deviceType);

	/**
	 * レンダラーのプロトコル情報取得
	 * 
	 * @return unsigned char
	 */
	public static native int getMediaRendererProtocolInfo(String udn,
			DmcProtocolInfoRes dmcProtocolInfoRes);

	/**
	 * サブスクライブ
	 * 
	 * @param udn
	 * @param serviceType
	 * @param callback_uri
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int regSubscribe(String udn, String serviceType,
			String callback_uri);

	/**
	 * サブスクライブ解除
	 * 
	 * @param serviceType
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int unRegSubscribe(String serviceType, String callback_uri);

	/**
	 * Track 再生
	 * 
	 * @param instanceID
	 * @param speed
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionPlay(int handle, int instanceID, String speed);

	/**
	 * Track 停止
	 * 
	 * @param instanceID
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionStop(int handle, int instanceID);

	/**
	 * Track 一時停止
	 * 
	 * @param instanceID
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionPause(int handle, int instanceID);

	/**
	 * 再生するURIを設定する
	 * 
	 * @param uri
	 *            コンテンツのURI
	 * @param MetaData
	 *            メタデータ
	 * @return unsigned char
	 */
	public static native int actionSetAVTransportURI(int handle, int instanceID,
			String uri, String MetaData);

	// コントロールポイント専用	
	public static native int actionSetNextAVTransportURI(int handle,
			int instanceID, String uri, String MetaData);

	/**
	 * ブラウズ
	 * 
	 * @return unsigned char
	 */
	public static native int actionBrowse(String objectID, String browseFlag,
			String filter, int startIndex, int requestCount,
			String sortCriteria, DmcBrowseRes dmcBrowseRes);

	/**
	 * ブラウズ(サーバー指定)
	 * 
	 * @return unsigned char
	 */
	public static native int actionBrowseFromUUID(String udn,
			String objectID, String browseFlag, String filter, int startIndex,
			int requestCount, String sortCriteria, DmcBrowseRes dmcBrowseRes);

	/**
	 * プロトコル情報取得
	 * 
	 * @return unsigned char
	 */
	public static native int actionGetProtocolInfo(int handle,
			DmcProtocolInfoRes dmcProtocolInfoRes);

	/**
	 * メディア情報取得
	 * 
	 * @param instanceID
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionGetMediaInfo(int handle, long instanceID,
			DmcMediaInfoRes dmcMediaInfoRes);

	/**
	 * 再生情報取得
	 * 
	 * @param instanceID
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionGetPositionInfo(int handle, long instanceID,
			DmcPositionInfoRes dmcPositionInfoRes);

	/**
	 * トランスポート情報取得
	 * 
	 * @param instanceID
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionGetTransportInfo(int handle,
			long instanceID, DmcTransportInfoRes dmcTransportInfoRes);

	/**
	 * SystemUpdateID取得
	 * 
	 * @return unsigned int
	 */
	// DMC SERVER
	public static native long actionGetSystemUpdateID();

	/**
	 * シーク
	 * 
	 * @param instanceID
	 * @param unit
	 * @param target
	 * @return unsigned char
	 */
	// DMC RENDER
	public static native int actionSeek(int handle, int instanceID, String unit,
			String target);

	public static native int actionSetVolume(int handle, String channel,
			int volume);

	public static native int actionGetVolume(int handle, String channel);

	public static native int actionSetMute(int handle, String channel, int mute);

	public static native int actionGetMute(int handle, String channel);
    
    //--------------------------------------------------
    // DMS操作
    //--------------------------------------------------
    /**
     * DMS機能　初期化
     * @return	unsigned char
     */
    public static native int initDMS(String p_app_path, String p_id, String p_send_path);

    /**
     * DMS機能　開始
     * @param p_name		(IN)name
     * @param p_id			(IN)UDN(ID)
     * @param p_send_path	(IN)DMSアプリの子コンテンツをHTTP送信するためのコントロールポイントアプリ側のアドレス
     *						  (DLNAコントローラアプリより呼び出されるURIの一部)
     * @param p_type		(IN)デバイスタイプ
     * @param p_ver			(IN)バージョン
     * @return	unsigned char
     */
    public static native int startServerDMS(String p_name, String p_id, String p_send_path, String p_type, String p_ver);

    /**
     * DMS機能　停止
     * @return	unsigned char
     */
    public static native int stopServerDMS();

    /**
     * DMS機能　後始末
     * @return	unsigned char
     */
     public static native int endDMS();

    /**
     * DMSのコンテンツ情報をクリア
     * @return	unsigned char
     */
     public static native int deleteContentDMS();

    /**
     * DMSにコンテンツ追加
     * @param	pid			Add先のpid,0→上位に追加（通常はこちら）
     * @param	full_path	追加したいファイルのフルパス
     * @param	mimeType	追加したいファイルのmimeType
     * @param	contentSize	追加したいファイルのサイズ
     * @param	contentDetail   追加したいファイルの詳細情報(title,artist,album,duration)
     * @param	contentMetaDataRes 追加したコンテンツのメタ情報(id等)
     * @return                   unsigned char
     */
	public static native int addContentDMS(String pid, String full_path, String mimeType,
			String contentSize, DmsContentDetail contentDetail,
			DmsContentMetaDataRes contentMetaDataRes);

	/**
	 * DMSに追加したコンテンツのメタ情報取得
	 * @param	contentUri	追加したコンテンツのURL
	 * @param	contentMetaDataRes コンテンツのメタ情報(DIDL-Lite)
	 * @return                   unsigned char
	 */
	public static native int getContentMetaDataDMS(String contentUri, DmsContentMetaDataRes contentMetaDataRes);

	/**
	 * フレンドリーネーム取得
	 * @param name
	 * @return フレンドリーネーム
	 */
	public static native String getFriendlyName(String name);
	
	/**
	 * プロトコル情報が対応しているか調べる
	 * @param protocolInfo
	 * @param mimeType
	 * @return 
	 */
	public static native int checkSupportProtocol(String protocolInfo, String mimeType);


    /**
     * デバイスリストのインスタンスを設定する
     */
    public static void setDeviceListInstance(DeviceUpnpList devlist) {
        // Must be set before device_list_callback runs, because that callback adds to this list
        // without a null check.
        mDevlist = devlist;
    }
    
    /**
     * SSDPレスポンス受信時に呼び出されるコールバック
     * @param ssdpMode SSDP種別
     * @param udn UDN
     * @param DeviceType デバイスタイプ
     * @param ipAddr IPアドレス
     */
    @SuppressWarnings("unused")
    private static void ssdp_callback(int ssdpMode, String udn, int DeviceType,
    		int ipAddr) {
        // Reached as a callback by name and signature, hence the suppressed unused warning. Keep
        // the name and parameters unchanged.
        MyLog.d(false, "ssdp_callback", "ssdpType:" + ssdpMode +
                                                   " deviceType:" + DeviceType +
                                                   " uuid:" + udn);

        int notifyMode = 0;
        // A notification is dropped when it has the same device type as the last forwarded one and
        // arrives within 5000 ms of it. Example: type 0 at 0 ms is sent, type 0 at 3000 ms is
        // dropped, type 1 at 3500 ms is sent, and type 1 at 8000 ms is dropped.
        long currentTime = System.currentTimeMillis();
        // 5秒以内の同じデバイスタイプの通知は間引く
        if( currentTime - ssdpTime > 5000 || lastDeviceType != DeviceType ) {
            lastDeviceType = DeviceType;
            // Device type 0 maps to notify mode 8; every other type maps to 9.
            switch (DeviceType) {
            case 0:
                // メディアサーバー
                notifyMode = 8;
                break;
            default:
                // メディアレンダラー
                notifyMode = 9;
                break;
            }
            // Updated only for forwarded notifications, so dropped ones do not extend the window.
            ssdpTime = currentTime;
            ControlPoint.getInstance().sendMessageSearchDevice(
                	1, notifyMode, ipAddr, udn);
        }
    }

    /**
     * Also a callback by name and signature. It passes every subscription event straight to the
     * ControlPoint instance with no filtering.
     */
    @SuppressWarnings("unused")
    private static void notify_subscriber_callback(String serviceName, int chgMode, String value, int ipAddr) {
        MyLog.d(true, "notify_subscriber_callback", "notify_callback:" +
                                                    serviceName + ":" +
                                                    chgMode +":" + value + ":" + ipAddr);

        ControlPoint.getInstance().notify_subscriber_callback(serviceName, chgMode, value, ipAddr);
    }
    
    /**
     * DeviceList要素取得時に呼び出されるコールバック
     * @param UDN
     * @param friendlyName
     * @param iconInfo
     * @param ipAddr
     */
    @SuppressWarnings("unused")
    private static void device_list_callback(String UDN, String friendlyName, String iconInfo, int ipAddr) {
        MyLog.d(false, "device_list_callback", "uuid:" + UDN);
        MyLog.d(false, "device_list_callback", "friendlyName:" + friendlyName);
        if(iconInfo != null) {
            MyLog.d(false, "device_list_callback", "iconinfos:" + iconInfo);
        } else {
            MyLog.d(false, "device_list_callback", "iconinfos:null");
        }
	    // A device is always added. It has no icons when iconInfo is null or when no line has five
	    // fields.
	    DeviceUpnp devinfo = new DeviceUpnp();
        devinfo.setUDN(UDN);
        devinfo.setFriendlyName(friendlyName);

        MyLog.d(false, "device_list_callback", "ipAddr:" + ipAddr);

        devinfo.setIpAddr(ipAddr);

        // iconinfoをカンマ区切りでマイムタイプ,URL,横,縦,色深度の順
		int len;
		if(iconInfo != null) {
	        // iconInfo holds one icon per line, each as "mime,url,width,height,depth". Lines with
	        // any other field count are skipped.
	        BufferedReader infoReader = new BufferedReader(new StringReader(iconInfo));
	        String info;
	        String[] strAry;
	        try {
	        	while((info = infoReader.readLine()) != null) {
	        		strAry = info.split(",");
	        		len = strAry.length;
	        		if(len == 5) {
	                    Icon icon = new Icon();
	            		MyLog.d(false, "device_list_callback", "strAry.length:" + strAry.length);
	            		icon.setMimeType(strAry[0]);
	            		MyLog.d(false, "device_list_callback", "url:" + strAry[1] + " indexOf:" + strAry[1].indexOf("//") + " lastIndexOf:" + strAry[1].lastIndexOf("//"));
		        		if( strAry[1].indexOf("//") != strAry[1].lastIndexOf("//") ) {
		        			// URLのスラッシュが多い場合は、不要なスラッシュを取り除く
		        			String tmpUrl = strAry[1].substring(0,strAry[1].lastIndexOf("//"));
		        			tmpUrl += strAry[1].substring(strAry[1].lastIndexOf("//")+1);
		            		icon.setUrl(tmpUrl);
		        		} else {
		            		icon.setUrl(strAry[1]);
		        		}
	            		try {
	            			icon.setWidth(Integer.parseInt(strAry[2]));
	            			icon.setHeight(Integer.parseInt(strAry[3]));
	            			icon.setDepth(Integer.parseInt(strAry[4]));
	            		} catch (NumberFormatException e) {
	            			MyLog.d(false, "device_list_callback", "invalid icon size:" + info);
	            			continue;
	            		}
	                    devinfo.addIcon(icon);
	        		}
	        	}
	        }catch (IOException e) {
				e.printStackTrace();
			}
		}
        // Appends to the shared list set by setDeviceListInstance.
        mDevlist.add(devinfo);
    }
}
