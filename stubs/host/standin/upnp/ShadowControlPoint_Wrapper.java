/*
 * Host stand-in: a Robolectric shadow of ControlPoint_Wrapper in place of its native libraries (libmainUpnpd,
 * libwrapper-main). The static initializer loads no library; each native is answered by the simulated UPnP stack
 * (UpnpNetwork) and its devices, and the stack calls the wrapper's Java callbacks as the native side did:
 * device_list_callback inside getDeviceList, ssdp_callback when a device answers a search or says alive or byebye,
 * notify_subscriber_callback with the raw NOTIFY body when a subscribed service's state changes.
 * AVTransport calls use the renderer that setMediaRenderer selected, Browse the server that setMediaServer selected.
 */
package standin.upnp;

import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint_Wrapper;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcBrowseRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcMediaInfoRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcPositionInfoRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcProtocolInfoRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcTransportInfoRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentMetaDataRes;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ControlPoint_Wrapper.class)
public class ShadowControlPoint_Wrapper {
    private static final String XML_DECL = "<?xml version=\"1.0\"?>";

    private static UpnpNetwork net() {
        return UpnpNetwork.get();
    }

    static void ssdpCallback(int mode, String udn, int deviceType, int ip) {
        ReflectionHelpers.callStaticMethod(ControlPoint_Wrapper.class, "ssdp_callback", ClassParameter.from(int.class, mode),
                ClassParameter.from(String.class, udn), ClassParameter.from(int.class, deviceType),
                ClassParameter.from(int.class, ip));
    }

    static void deviceListCallback(String udn, String name, String iconInfo, int ip) {
        ReflectionHelpers.callStaticMethod(ControlPoint_Wrapper.class, "device_list_callback",
                ClassParameter.from(String.class, udn), ClassParameter.from(String.class, name),
                ClassParameter.from(String.class, iconInfo), ClassParameter.from(int.class, ip));
    }

    static void notifyCallback(String tag, int seq, String body, int ip) {
        ReflectionHelpers.callStaticMethod(ControlPoint_Wrapper.class, "notify_subscriber_callback",
                ClassParameter.from(String.class, tag), ClassParameter.from(int.class, seq),
                ClassParameter.from(String.class, body), ClassParameter.from(int.class, ip));
    }

    /** The real initializer loads the libraries and sets lastDeviceType; only the latter is kept. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(ControlPoint_Wrapper.class, "lastDeviceType", 999);
    }

    @Implementation
    protected static int startUpnpd(String appPath, byte[] config) {
        return net().start(config);
    }

    @Implementation
    protected static int stopUpnpd() {
        return net().stop();
    }

    @Implementation
    protected static boolean isReadyUpnpd() {
        return net().isStarted();
    }

    @Implementation
    protected static int startMsrchRootDevice(int tmo) {
        return net().search(UpnpNetwork.SEARCH_SERVERS | UpnpNetwork.SEARCH_RENDERERS, true);
    }

    @Implementation
    protected static void stopMsrchRootDevice() {
        net().search(UpnpNetwork.SEARCH_SERVERS | UpnpNetwork.SEARCH_RENDERERS, false);
    }

    @Implementation
    protected static int startMsrchMediaServer(int tmo) {
        return net().search(UpnpNetwork.SEARCH_SERVERS, true);
    }

    @Implementation
    protected static void stopMsrchMediaServer() {
        net().search(UpnpNetwork.SEARCH_SERVERS, false);
    }

    @Implementation
    protected static int startMsrchMediaRenderer(int tmo) {
        return net().search(UpnpNetwork.SEARCH_RENDERERS, true);
    }

    @Implementation
    protected static void stopMsrchMediaRenderer() {
        net().search(UpnpNetwork.SEARCH_RENDERERS, false);
    }

    @Implementation
    protected static int setMediaServer(String udn) {
        StandInDevice d = net().find(udn, StandInDevice.TYPE_SERVER);
        if (d == null) {
            return -1;
        }
        net().server = (MediaServer) d;
        return 0;
    }

    @Implementation
    protected static int setMediaRenderer(String udn) {
        StandInDevice d = net().find(udn, StandInDevice.TYPE_RENDERER);
        if (d == null) {
            return -1;
        }
        net().renderer = (MediaRenderer) d;
        return 0;
    }

    @Implementation
    protected static int msearch(String searchTarget) {
        return net().isStarted() ? net().msearch(searchTarget) : -1;
    }

    @Implementation
    protected static boolean msearchAllWithTargetStart(byte returnAll) {
        return net().isStarted();
    }

    @Implementation
    protected static void msearchAllWithTargetStop() {
    }

    @Implementation
    protected static boolean msearchAllWithTargetSearch(String searchTarget) {
        return net().isStarted() && net().msearch(searchTarget) > 0;
    }

    @Implementation
    protected static void clearMSearchData() {
    }

    @Implementation
    protected static int getDeviceList(int deviceType) {
        return net().deviceList(deviceType);
    }

    @Implementation
    protected static int getMediaRendererProtocolInfo(String udn, DmcProtocolInfoRes res) {
        StandInDevice d = net().find(udn, StandInDevice.TYPE_RENDERER);
        if (d == null) {
            return -1;
        }
        res.setSink(((MediaRenderer) d).sink);
        res.setSource("");
        return 0;
    }

    @Implementation
    protected static int regSubscribe(String udn, String serviceType, String callbackUri) {
        return net().subscribe(udn, serviceType, callbackUri);
    }

    @Implementation
    protected static int unRegSubscribe(String udn, String callbackUri) {
        return net().unsubscribe(udn, callbackUri);
    }

    @Implementation
    protected static int actionPlay(int handle, int instanceID, String speed) {
        MediaRenderer r = net().renderer();
        return r == null || !"1".equals(speed) ? -1 : r.play();
    }

    @Implementation
    protected static int actionStop(int handle, int instanceID) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : r.stop();
    }

    @Implementation
    protected static int actionPause(int handle, int instanceID) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : r.pause();
    }

    @Implementation
    protected static int actionSetAVTransportURI(int handle, int instanceID, String uri, String metaData) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : r.setUri(uri, metaData);
    }

    @Implementation
    protected static int actionSetNextAVTransportURI(int handle, int instanceID, String uri, String metaData) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : r.setNextUri(uri, metaData);
    }

    @Implementation
    protected static int actionBrowse(String objectID, String browseFlag, String filter, int startIndex,
            int requestCount, String sortCriteria, DmcBrowseRes res) {
        // This shadow drops the filter and sortCriteria arguments, as the UUID variant below also
        // does. Results always carry every property didl writes, in the order the folder scan
        // produced. A ContentDirectory Browse would instead pass both to the server, which can
        // trim the properties and sort the results.
        return browse(net().server(), objectID, browseFlag, startIndex, requestCount, res);
    }

    @Implementation
    protected static int actionBrowseFromUUID(String udn, String objectID, String browseFlag, String filter,
            int startIndex, int requestCount, String sortCriteria, DmcBrowseRes res) {
        return browse((MediaServer) net().find(udn, StandInDevice.TYPE_SERVER), objectID, browseFlag, startIndex,
                requestCount, res);
    }

    private static int browse(MediaServer s, String objectID, String flag, int start, int count, DmcBrowseRes res) {
        Object[] r = s == null ? null : s.browse(objectID, flag, start, count);
        if (r == null) {
            return -1;
        }
        res.setResult((String) r[0]);
        res.setNumberReturned((Integer) r[1]);
        res.setTotalMatches((Integer) r[2]);
        return 0;
    }

    @Implementation
    protected static int actionGetProtocolInfo(int handle, DmcProtocolInfoRes res) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : getMediaRendererProtocolInfo(r.udn, res);
    }

    @Implementation
    protected static int actionGetMediaInfo(int handle, long instanceID, DmcMediaInfoRes res) {
        MediaRenderer r = net().renderer();
        if (r == null) {
            return -1;
        }
        String[] v = r.mediaInfo();
        res.setCurrentUri(v[0]);
        res.setCurrentUriMetaData(v[1]);
        res.setDuration(v[2]);
        return 0;
    }

    @Implementation
    protected static int actionGetPositionInfo(int handle, long instanceID, DmcPositionInfoRes res) {
        MediaRenderer r = net().renderer();
        if (r == null) {
            return -1;
        }
        String[] v = r.positionInfo();
        res.setTrackURI(v[0]);
        res.setTrackDuration(v[1]);
        res.setRelTime(v[2]);
        res.setAbsTime(v[3]);
        return 0;
    }

    @Implementation
    protected static int actionGetTransportInfo(int handle, long instanceID, DmcTransportInfoRes res) {
        MediaRenderer r = net().renderer();
        if (r == null) {
            return -1;
        }
        String[] v = r.transportInfo();
        res.setCurrentTransportState(v[0]);
        res.setCurrentTransportStatus(v[1]);
        res.setCurrentSpeed(v[2]);
        return 0;
    }

    @Implementation
    protected static long actionGetSystemUpdateID() {
        MediaServer s = net().server();
        return s == null ? -1 : s.updateId();
    }

    @Implementation
    protected static int actionSeek(int handle, int instanceID, String unit, String target) {
        MediaRenderer r = net().renderer();
        return r == null ? -1 : r.seek(unit, target);
    }

    @Implementation
    protected static int actionSetVolume(int handle, String channel, int volume) {
        MediaRenderer r = net().renderer();
        return r == null || !"Master".equals(channel) ? -1 : r.setVolume(volume);
    }

    @Implementation
    protected static int actionGetVolume(int handle, String channel) {
        MediaRenderer r = net().renderer();
        return r == null || !"Master".equals(channel) ? -1 : r.getVolume();
    }

    @Implementation
    protected static int actionSetMute(int handle, String channel, int mute) {
        MediaRenderer r = net().renderer();
        return r == null || !"Master".equals(channel) ? -1 : r.setMute(mute);
    }

    @Implementation
    protected static int actionGetMute(int handle, String channel) {
        MediaRenderer r = net().renderer();
        return r == null || !"Master".equals(channel) ? -1 : r.getMute();
    }

    @Implementation
    protected static int initDMS(String appPath, String id, String sendPath) {
        if (!net().isStarted()) {
            return -1;
        }
        net().selfInit = true;
        return 0;
    }

    @Implementation
    protected static int startServerDMS(String name, String id, String sendPath, String type, String ver) {
        try {
            return net().startSelf(name);
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int stopServerDMS() {
        return net().stopSelf(false);
    }

    @Implementation
    protected static int endDMS() {
        return net().stopSelf(true);
    }

    @Implementation
    protected static int deleteContentDMS() {
        MediaServer self = net().self;
        if (self == null) {
            return -1;
        }
        self.clear();
        return 0;
    }

    @Implementation
    protected static int addContentDMS(String pid, String fullPath, String mimeType, String contentSize,
            DmsContentDetail detail, DmsContentMetaDataRes res) {
        MediaServer self = net().self;
        MediaServer.Node n = self == null || fullPath == null || detail == null ? null : self.add(new File(fullPath),
                detail.getTitle(), detail.getArtist(), detail.getAlbum(), detail.getDuration());
        if (n == null) {
            return -1;
        }
        res.setContentMetaData(XML_DECL + self.didl(List.of(n)));
        return Integer.parseInt(n.id);
    }

    @Implementation
    protected static int getContentMetaDataDMS(String contentUri, DmsContentMetaDataRes res) {
        MediaServer self = net().self;
        MediaServer.Node n = self == null || contentUri == null ? null : self.byUrl(contentUri);
        if (n == null) {
            return -1;
        }
        res.setContentMetaData(XML_DECL + self.didl(List.of(n)));
        return 0;
    }

    @Implementation
    protected static String getFriendlyName(String udn) {
        StandInDevice d = net().find(udn, -1);
        return d == null ? null : d.name;
    }

    @Implementation
    protected static int checkSupportProtocol(String protocolInfo, String mimeType) {
        return protocolInfo != null && mimeType != null && protocolInfo.contains(":" + mimeType + ":") ? 1 : 0;
    }
}
