/*
 * Drives playback on a UPnP/DLNA media renderer through the ControlPoint singleton. initialize
 * binds the renderer, subscribes to its RenderingControl and AVTransport events, and routes those
 * events to a main-looper handler. setDataSource, playDataSource and their background twins turn a
 * Content into a renderer URL: a local file is published through the embedded media server, and a
 * server item is browsed and its resources ranked against the renderer's protocolInfo. The URL is
 * then sent with SetAVTransportURI and followed by Play. While playing, a 500 ms polling thread, a
 * 4 s TransportInfo timer and the event handler share mMpStatus, mTransport, mJack and
 * mContentDuration to track state, detect another controller taking the renderer, run fast search,
 * queue the next track for gapless play and fire a completion timer. When this player is not the
 * selected one, the background methods move QueueManager themselves instead of notifying.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmcPositionInfoRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.controlpoint.TransportInfoData;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSetSpeakerStatus;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields are read and written from several threads at once: the main-looper event handler, the
 * polling thread, the TransportInfo and completion Timer threads, the background handler and
 * short-lived worker threads. Only some of these fields are volatile, and no lock guards the
 * status fields.
 */
public class DmrPlayer extends Playback {
    private static final String TAG = "DmrPlayer";

    // 1 extern methods
    public DmrPlayer(Context context, Handler bgHandler) {
        super();
        // Status 0 is rejected by play, stop and seekTo, so nothing reaches the renderer until
        // setDataSource or playDataSource moves the status to 3.
        this.mMpStatus = 0;
        setContext(context);
        this.mBgHandler = bgHandler;
        // The notifier gets the same background handler that playBgDataSource, nextBgDataSource
        // and prevBgDataSource post their queue work to.
        mNotifyPlayback.setHandler(bgHandler);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * initialize
     *
     * @param device renderer device to connect to
     * @return SD_STATE.SUCCESS -> success
     * SD_STATE.FAILURE -> failure
     */
    @Override
    public SD_STATE initialize(Device device) {
        // The NONE default never reaches the caller, because each branch below replaces it with
        // SUCCESS or FAILURE.
        SD_STATE ret = SD_STATE.NONE;

        // Connection state is reset before the bind is attempted, so a failed bind leaves
        // mIsConnected false and isConnected reports the failure.
        mDevice = device;
        mPlayerId = "";
        mIsConnected = false;
        // The device must be a UpnpDevice or the cast throws. A false result from setMediaRenderer
        // skips all subscription work and yields FAILURE. On success, the playing handler is
        // installed before the subscriptions, so any event they raise already finds
        // mHandlerControlPoint.
        if (ControlPoint.getInstance().setMediaRenderer(((UpnpDevice) device).getUuid())) {
            /*Initialize Volume*/
            mDmrSoundController = new DmrSoundController();
            /*set Handler*/
            ControlPoint.getInstance().setHandlerPlaying(mHandlerControlPoint);
            /*Subscribe RenderingControl*/
            ControlPoint.getInstance().subscribeRenderingControl();
            /*Subscribe AVTransport*/
            ControlPoint.getInstance().subscribeAVTransport();
            // The renderer's protocolInfo is cached here; getUrl later matches every content
            // resource against it in setDataSrc, setBgDataSrc and setNextDataSource.
            protocolInfo = ((UpnpDevice) device).getProtocolInfo();
            mIsConnected = true;
            ret = SD_STATE.SUCCESS;
            // Registers the speaker key listener. Key presses stay ignored until mPlayerId is
            // filled in on the first transition to status 4.
            procMcuWrapperNotifyListener();

            // This speaker-status helper must exist before a PLAYING event arrives, because both
            // the handler and the TransportInfo timer call its start() to obtain mPlayerId.
            mMcuSetSpealerStatus = new McuSetSpeakerStatus(mContext);
        } else {
            ret = SD_STATE.FAILURE;
        }
        // -9999 is the "unknown duration" sentinel. The poller's mContentDuration > 0 test rejects
        // it, so no completion timer is scheduled until a real duration is known.
        mContentDuration = -9999L;
        // Status 6 is announced whether the bind succeeded or failed; mMpStatus itself is left
        // unchanged.
        mNotifyPlayback.sendStateChanged(6);

        return ret;
    }

    @Override
    public SD_STATE initializeForRestartPlayer(Device device) {
        // This follows initialize step by step but reports the outcome through sendRestartPlayer
        // rather than the return value, which stays NONE on both branches. The connection error
        // and the state change are sent only when this player is the selected one.
        SD_STATE ret = SD_STATE.NONE;

        mDevice = device;
        mPlayerId = "";
        mIsConnected = false;
        if (ControlPoint.getInstance().setMediaRenderer(((UpnpDevice) device).getUuid())) {
            /*Initialize Volume*/
            mDmrSoundController = new DmrSoundController();
            /*set Handler*/
            ControlPoint.getInstance().setHandlerPlaying(mHandlerControlPoint);
            /*Subscribe RenderingControl*/
            ControlPoint.getInstance().subscribeRenderingControl();
            /*Subscribe AVTransport*/
            ControlPoint.getInstance().subscribeAVTransport();
            protocolInfo = ((UpnpDevice) device).getProtocolInfo();
            mIsConnected = true;
            procMcuWrapperNotifyListener();

            mMcuSetSpealerStatus = new McuSetSpeakerStatus(mContext);
            mNotifyPlayback.sendRestartPlayer(true, device);
        } else {
            mNotifyPlayback.sendRestartPlayer(false, device);
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
            }
        }
        mContentDuration = -9999L;
        if (isSelectCurrentPlayer()) {
            mNotifyPlayback.sendStateChanged(6);
        }
        return ret;
    }

    @Override
    public void release() {
        // Teardown runs in reverse order of setup. The polling thread, TransportInfo timer and
        // completion timer are stopped first so none of them calls ControlPoint after the renderer
        // has been cleared at the end.
        MyLog.i(false, TAG, "release start");
        /*Timer cancel*/
        stopCheckEndOfMusic();
        cancelTimerSendComplete();
        mContentDuration = -9999L;
        // The listener is removed before mPlayerId is emptied; even a late key event would then
        // find an empty mPlayerId and be dropped by onNotifyKeyPressed.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        mPlayerId = "";

        if (mMcuSetSpealerStatus != null) {
            mMcuSetSpealerStatus.release();
            mMcuSetSpealerStatus = null;
        }


        /*clear Handler*/
        ControlPoint.getInstance().setHandlerPlaying(null);
        /*Unsubscribe RenderingControl*/
        ControlPoint.getInstance().unRegSubscribeRenderingControl();
        /*Unsubscribe AVTransport*/
        ControlPoint.getInstance().unRegSubscribeAVTransport();
        // Clearing the renderer UUID comes last, after the handler is detached and both
        // subscriptions are cancelled.
        ControlPoint.getInstance().clearMediaRendererUUID();
        MyLog.i(false, TAG, "release end");
    }

    /**
     * Codec priority used to order the resources of a content
     */
    private static final String[] sDmrCodecPriority = {
            "audio/dsd",
            "audio/x-dsd",
            "audio/alac",
            "audio/x-alac",
            "audio/flac",
            "audio/x-flac",
            "audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM",
            "audio/L16;rate=48000;channels=2:DLNA.ORG_PN=LPCM",
            "audio/L16;rate=44100;channels=1:DLNA.ORG_PN=LPCM",
            "audio/L16;rate=48000;channels=1:DLNA.ORG_PN=LPCM",
            "audio/L16",
            "audio/wav",
            "audio/x-wav",
            "audio/aac",
            "audio/x-aac",
            "audio/vnd.dlna.adts:DLNA.ORG_PN=AAC_ADTS_320",
            "audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",
            "audio/mp4:DLNA.ORG_PN=AAC_ISO_320",
            "audio/mp4",
            "audio/x-ms-wma:DLNA.ORG_PN=WMAFULL",
            "audio/x-ms-wma:DLNA.ORG_PN=WMABASE",
            "audio/x-ms-wma",
            "audio/mpeg"
    };

    /**
     * Orders the resources of a content by the priority of the player.
     *
     * @param content Contents information list obtained by Browse
     * @return <br>Index numbers of the list ordered by the priority of player.<br>
     * Unconverted contents are placed after the prioritized ones.<br>
     */
    private int[] checkContentProtocol(BrowseResData[] content) {
        // Returns a permutation of the indices of content, built in three passes. First, the first
        // resource whose protocolInfo has DLNA.ORG_CI=0 or no DLNA.ORG_CI at all goes to the
        // front; only one resource, because of the break. Second, for each entry of
        // sDmrCodecPriority in order, every unplaced resource containing that entry as a substring
        // is appended. Third, the remaining resources follow in their original order. Example:
        // [mpeg with CI=1, flac with no CI, x-ms-wma with CI=1] gives [1, 2, 0]. An empty array
        // yields an empty result.
        int i, j;
        int[] tempList = new int[content.length];

        // A single resource needs no ranking, so the scan and its logging are skipped.
        if (content.length == 1) {
            tempList[0] = 0;
            return tempList;
        }
        for (i = 0; i < content.length; i++) {
            tempList[i] = -1;
        }
        // set1Bit is the next free slot in tempList. It always equals the number of true entries
        // in cntKeyAry, so the last pass fills the array exactly to its length.
        int set1Bit = 0;
        // cntKeyAry marks resources already placed. Because matching is by substring, a broad
        // entry such as "audio/L16" or "audio/mp4" would otherwise place a resource a second time
        // after a narrower entry had placed it.
        boolean[] cntKeyAry = new boolean[content.length];
        for (i = 0; i < content.length; i++) {
            cntKeyAry[i] = false;
        }
        for (i = 0; i < content.length; i++) {
            // A resource with DLNA.ORG_CI=1 (a converted resource) fails this test; one with
            // DLNA.ORG_CI=0, or with no CI flag at all, passes it.
            if (content[i].getProtocolInfo().indexOf("DLNA.ORG_CI=0") != -1 ||
                    content[i].getProtocolInfo().indexOf("DLNA.ORG_CI") == -1) {
                MyLog.d(false, TAG, "$$$$$ <<checkContentProtocol>> DLNA_ORG/num:" + i + " /url:" + content[i].getProtocolInfo());
                tempList[set1Bit] = i;
                set1Bit++;
                cntKeyAry[i] = true;
                break;
            }
        }
        int len = sDmrCodecPriority.length;
        for (i = 0; i < len; i++) {
            for (j = 0; j < content.length; j++) {
                if (content[j].getProtocolInfo().indexOf(sDmrCodecPriority[i]) != -1) {
                    if (cntKeyAry[j] == false) {
                        tempList[set1Bit] = j;
                        set1Bit++;
                        cntKeyAry[j] = true;
                    }
                }
            }
        }

        MyLog.d(false, TAG, "prioNum:" + set1Bit + " conLeng:" + content.length);
        for (j = 0; j < content.length; j++) {
            if (cntKeyAry[j] == false) {
                tempList[set1Bit] = j;
                set1Bit++;
            }
        }

        // Logs each resource in ranked order. Every index in tempList is valid by this point,
        // because the final pass has placed every unmarked resource.
        for (i = 0; i < tempList.length; i++) {
            MyLog.d(false, TAG, "[" + content[tempList[i]].getProtocolInfo() + "]");
            MyLog.d(false, TAG, "[" + content[tempList[i]].getUrl() + "]");
        }
        return tempList;
    }

    /**
     * Checking whether the source is analyzable and playable in renderer.
     *
     * @param content  content information list obtained using Browse
     * @param protocol protocol information of renderer
     * @return streaing url of analyzable<br>
     * the top url when no resource matches the renderer.<br>
     */
    private String getUrl(BrowseResData[] content, String protocol) {
        // An empty renderer protocol gives null, and each caller treats null as
        // ERR_UNSUPPORTED_SONG or as a reason to clear the next URI.
        if (TextUtils.isEmpty(protocol)) {
            MyLog.d(false, TAG, "<<getUrl>> get renderer proto err");
            return null;
        }

        int arrLeng = content.length;
        // Resources are tried in the ranked order from checkContentProtocol, so the first one that
        // Util.checkProtocolInfo accepts for the renderer wins, even if a later one would also
        // match.
        int[] priorityList = checkContentProtocol(content);
        int i = 0;

        for (i = 0; i < arrLeng; i++) {
            // The loop leaves i at the first accepted rank, or at arrLeng when none was accepted;
            // the branches below tell these two cases apart.
            if (Util.checkProtocolInfo(content[priorityList[i]].getProtocolInfo(), protocol)) {
                break;
            }
        }

        // When nothing matches, the top-priority URL is still returned so the renderer can try it.
        // null is returned when the renderer protocol is empty or the content has no resource.
        if ((arrLeng > 0) && (i < arrLeng)) {
            return (content[priorityList[i]].getUrl());
        } else {// DMC mode
            MyLog.d(false, TAG, "<<getUrl>> DMC mode, checkProto no match");
            // Reached only when resources exist but none matched. In that case priorityList[0],
            // the top-ranked resource, is returned rather than null.
            if ((arrLeng > 0) && (i >= arrLeng)) {
                return (content[priorityList[0]].getUrl());// send the Top url in case of DMC
            }
        }
        return null;
    }

    /**
     * Set Content
     *
     * @param content content set as the play/preload target
     * @return PlaybackError ordinal
     */
    private int setDataSrc(Content content) {
        // Resolves content into a renderer URI and sends it, returning a PlaybackError ordinal. It
        // notifies only when this player is selected, and it marks content as playable or not. The
        // caller sets status 3 only when OK comes back.
        MyLog.i(false, TAG, "setDataSrc start");
        int ret = PlaybackError.OK.ordinal();

        // A self-sourced file cannot be read without READ_EXTERNAL_STORAGE. A local broadcast then
        // requests the permission, and ERROR is returned before the renderer is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (content.getSourceDevice().isSelf()
                    && (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                Intent i = new Intent("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                return PlaybackError.ERROR.ordinal();
            }
        }

        // Cancels any pending completion timer first, so a timer armed near the end of the
        // previous track cannot send completion for the content being set now.
        cancelTimerSendComplete();
        ControlPoint controlPoint = ControlPoint.getInstance();
        /*stop*/
        if (mTransport != TRANSPORT.STOPPED) {
            controlPoint.actionStop();
            mMpStatus = 6;
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendStateChanged(mMpStatus);
            }
        }

        // A self-sourced file is served from the phone's own media server. Initialisation and
        // server start are guarded, so repeated calls reuse a server that is already running.
        if (content.isSourceSELF()) {
            /*renderer initialize*/
            if (!controlPoint.isInitDMS()) {
                controlPoint.initDMS(null, null, null);
            }

			/* Start DMS Server */
            if (!controlPoint.isStartServerDMS()) {
                // The server is named after the handset model, as given by Build.MODEL.
                controlPoint.startServerDMS(Build.MODEL + " MusicStreaming Server", null, null, null, null);
            }

			/* Set Content URL */
            DmsContentDetail dmsContentDetail = new DmsContentDetail();
            dmsContentDetail.setTitle(content.getTitle());
            dmsContentDetail.setAlbum(content.getAlbum());
            dmsContentDetail.setArtist(content.getArtist());
            // The content's first resource duration is in milliseconds and is divided down for the
            // server entry. The content must therefore carry at least one resource, or get(0)
            // throws.
            dmsContentDetail.setDuration(content.getResList().get(0).getDuration() / 1000);
            ArrayList<BrowseResData> addedCont = new ArrayList<BrowseResData>();
            // addContentDMS fills addedCont, and a result >= 0 means success. Only the first added
            // resource's URL is sent to the renderer, although all of them are stored below.
            if (controlPoint.addContentDMS(content.getPath(), null, null, dmsContentDetail, addedCont) >= 0) {
                if (controlPoint.setContentURI(addedCont.get(0).getUrl()) >= 0) {
                    // generate List<ContentRes>
                    List<ContentRes> contentResList = new ArrayList<>();
                    ContentRes res = null;
                    for (BrowseResData addedRes : addedCont) {
                        // The duration string from the server is converted and multiplied by 1000,
                        // which puts every ContentRes duration in milliseconds, as the poller
                        // compares them.
                        long duration = Util.changeDurationToLong(addedRes.getDuration()) * 1000;

                        res = new ContentRes(duration, addedRes.getProtocolInfo(), addedRes.getBitrate(),
                                addedRes.getSampleFrequency(), addedRes.getBitsPerSample(), addedRes.getUrl());
                        contentResList.add(res);
                    }
                    // For self content the resources are stored in the separate self-DMS list.
                    // getCurrentPosition reads this list, not getResList, when matching the
                    // renderer's TrackURI.
                    content.setResListWithSelfDMS(contentResList);
                    mContentDuration = -9999L;
                    content.setCannotPlay(false);
                    if (isSelectCurrentPlayer()) {
                        mNotifyPlayback.sendContentInfoChanged(0, 1);
                    }
                } else {
                    // The server entry was created, but the renderer refused the URI.
                    ret = PlaybackError.ERR_PLAYED.ordinal();
                }
            } else {
                MyLog.e(false, TAG, "ERROR ------------");
                ret = PlaybackError.ERROR.ordinal();
            }
        } else if (content.isSourceTuneIn() || content.isSourceAirable()) {
            /*cancel*/
            if (mMpStatus != 6) {
                mMpStatus = 6;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendStateChanged(mMpStatus);
                }
            }
            mContentDuration = -9999L;
            // The content-info notification is sent only when the flag actually flips from
            // playable to unplayable, so repeated attempts on the same item do not re-notify.
            boolean lastStatePlayble = content.getCannotPlay() == false;
            content.setCannotPlay(true);
            if (lastStatePlayble && isSelectCurrentPlayer()) {
                mNotifyPlayback.sendContentInfoChanged(0, 2);
            }
            ret = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
        } else {

            MyLog.i(false, TAG, "[" + content.getCodecInformaton() + "]");
            // The source device must be a UpnpDevice. Selecting it as media server fails when the
            // server can no longer be reached, which is reported as ERR_SERVER_DISCONNECTED.
            String mediaServerUuid = ((UpnpDevice) content.getSourceDevice()).getUuid();
            if (!controlPoint.setMediaServer(mediaServerUuid)) {
                boolean lastStatePlayble = content.getCannotPlay() == false;
                content.setCannotPlay(true);
                if (lastStatePlayble && isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendContentInfoChanged(0, 2);
                }
                ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
            } else {
                // ContentMetaData includes BrowseResData in the previous one
                ControlPoint.ContentMetaData contentMetaData = controlPoint.actionBrowseMetadataOfOne(mediaServerUuid, content.getContentId());
                if (contentMetaData != null && contentMetaData.getBrowseData() != null) {
                    BrowseResData[] resDataArr = (BrowseResData[]) contentMetaData.getBrowseData().getResData().toArray(new BrowseResData[0]);

                    // get url which can be played
                    String url = getUrl(resDataArr, protocolInfo);
                    if (url != null) {
                        // A refused URI sets status 6 and ERR_PLAYED, but the resource list below
                        // is still rebuilt and the content still marked playable.
                        if (controlPoint.actionSetAVTransportURI2(url, contentMetaData.getMetaData()) < 0) {
                            if (mMpStatus != 6) {
                                mMpStatus = 6;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendStateChanged(mMpStatus);
                                }
                            }
                            ret = PlaybackError.ERR_PLAYED.ordinal();
                        }

                        // generate List<ContentRes>
                        List<ContentRes> contentResList = new ArrayList<>();
                        ContentRes res = null;
                        for (BrowseResData resData : resDataArr) {
                            long duration = Util.changeDurationToLong(resData.getDuration()) * 1000;

                            res = new ContentRes(duration, resData.getProtocolInfo(), resData.getBitrate(),
                                    resData.getSampleFrequency(), resData.getBitsPerSample(), resData.getUrl());
                            contentResList.add(res);
                        }
                        // The browse result replaces the content's resource list.
                        // getCurrentPosition can then recognise whichever resource URL the
                        // renderer reports back as TrackURI.
                        content.setResList(contentResList);
                        mContentDuration = -9999L;
                        // Here the notification fires only on the opposite flip, from unplayable
                        // back to playable.
                        boolean lastStateNotPlayble = content.getCannotPlay() == true;
                        content.setCannotPlay(false);
                        if (lastStateNotPlayble && isSelectCurrentPlayer()) {
                            mNotifyPlayback.sendContentInfoChanged(0, 2);
                        }
                    } else {
                        if (mMpStatus != 6) {
                            mMpStatus = 6;
                            if (isSelectCurrentPlayer()) {
                                mNotifyPlayback.sendStateChanged(mMpStatus);
                            }
                        }
                        mContentDuration = -9999L;
                        boolean lastStatePlayble = content.getCannotPlay() == false;
                        content.setCannotPlay(true);
                        if (lastStatePlayble && isSelectCurrentPlayer()) {
                            mNotifyPlayback.sendContentInfoChanged(0, 2);
                        }
                        ret = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                    }

                } else {
                    // A missing browse result or missing metadata is treated as loss of the
                    // server.
                    mContentDuration = -9999L;
                    boolean lastStatePlayble = content.getCannotPlay() == false;
                    content.setCannotPlay(true);
                    if (lastStatePlayble && isSelectCurrentPlayer()) {
                        mNotifyPlayback.sendContentInfoChanged(0, 2);
                    }
                    ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
                }
            }
        }
        MyLog.i(false, TAG, "setDataSrc end[" + PlaybackError.toEnum(ret) + "]");
        return ret;
    }

    // 4 inner methods
    /*timer*/
    private volatile Timer mTimerSendComplete = null;
    /**
     * Identity of the live polling loop. The loop runs only while this field still points at its
     * own thread, so setting it to null, or to a newer thread, ends the old loop after its current
     * iteration.
     */
    private volatile Thread threadCheckEndOfMusic = null;
    /**
     * Drives startMonitorTransportInfo. It is only ever replaced after cancel and purge, so at
     * most one TransportInfo poll schedule is active.
     */
    private Timer timerGetTransportInfo = null;

    // 5 status
    private volatile Content mSetDataSrcContent = null;
    /**
     * The content whose URI was last sent with SetNextAVTransportURI. playDataSource and
     * playBgDataSource promote it to current without sending a new URI, and getCurrentPosition
     * treats its URLs as still ours.
     */
    private volatile Content mSetNextDataSrcContent = null;
    /**
     * Caches the TrackURI last matched against the current content. While the renderer keeps
     * reporting it, that URI counts as ours; it is cleared the first time the renderer reports a
     * different one.
     */
    private volatile String mSetPrevDataSrcUri = null;
    /**
     * Set when the renderer reports a TrackURI that belongs to neither the current nor the next
     * content, and also by setJack and setStopStatus. While it is true, transport events and
     * TransportInfo polls are ignored and key presses are dropped. Only setDataSource and the play
     * paths clear it.
     */
    private volatile boolean mJack;
    /**
     * mSearchF and mSearchB hold the active fast-search direction. The _Player flags record that
     * starting a search had to call play() from a non-playing state, so the poller pauses again
     * once the search ends.
     */
    private boolean mSearchF;
    private boolean mSearchB;
    private boolean mSearchF_Player;
    private boolean mSearchB_Player;
    /**
     * Guards setBgNextDataSource so that only one setNextDataSource worker runs at a time;
     * requests that arrive meanwhile are dropped.
     */
    private volatile boolean mIsSetNextThread;
    /**
     * Target of the last search seek, in milliseconds. The poller issues the next seek only when
     * it is 0 or the renderer position has reached it.
     */
    private long mPosition;
    /**
     * Caps next-content requests per track. The poller asks once per 500 ms tick after the first
     * second, so at most 7 requests go out, about 3.5 s. Setting the counter to this limit stops
     * further requests.
     */
    private static final int SEND_NEXT_COUNT_LIMIT = 7;
    private int mSendNextCounter = 0;
    /**
     * Counts consecutive setMediaServer failures in setNextDataSource; it is reset on any success.
     */
    private int mSendNextUuidCounter = 0;
    /**
     * True while a wait dialog shown by this player is up. The first PLAYING, PAUSED or STOPPED
     * report clears it and dismisses the dialog.
     */
    private volatile boolean mShowWaitDialog = false;
    /**
     * Duration of the current track in milliseconds, or -9999 when unknown. It is seeded from the
     * content's first resource and refined from the renderer's TrackDuration in
     * getCurrentPosition.
     */
    private volatile long mContentDuration = -9999L;
    /**
     * Last renderer transport state, written by the event handler and the TransportInfo poll. The
     * poller ignores positions while it is TRANSITIONING or NO_MEDIA_PRESENT.
     */
    private volatile TRANSPORT mTransport = TRANSPORT.NO_MEDIA_PRESENT;
    private Context mContext;
    private Handler mBgHandler = null;
    /**
     * Identification returned by McuSetSpeakerStatus.start on the transition to status 4. Key
     * events are acted on only when their identification equals it.
     */
    private String mPlayerId = "";
    private McuSetSpeakerStatus mMcuSetSpealerStatus;
    private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;
    private String protocolInfo;
    private DmrSoundController mDmrSoundController;

    /**
     * Mirrors the AVTransport TransportState values that the handler's arg1 codes and the TPS_
     * strings map onto.
     */
    private enum TRANSPORT {
        TRANSITIONING,
        NO_MEDIA_PRESENT,
        PLAYING,
        STOPPED,
        PAUSED_PLAYBACK
    }

    /**
     * Runs on the main looper. what == 3 carries a transport event; what == 2 carries a volume
     * event with arg1 as kind and arg2 as level.
     */
    private final Handler mHandlerControlPoint = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    /*Renewal screen*//*
                     *msg.arg1:0 -> TRANSPORT.PLAYING
					 *          1 -> TRANSPORT.PAUSE
					 *          2 -> TRANSPORT.STOP
					 *          4 -> TRANSPORT.TRANSITIONING
					 *         -1 -> no change
					 *default -> TRANSPORT.NO_MEDIA_PRESENT
					 */
                    String TPS = (String) msg.obj;
                    // The URI carried in obj is only logged; ownership is decided by
                    // getCurrentPosition, not here.
                    if (TextUtils.isEmpty(TPS)) {
                        MyLog.i(false, TAG, "Subscr Content URI = [null]");
                    } else {
                        MyLog.i(false, TAG, "Subscr Content URI = " + "[" + TPS + "]");
                    }
                    // While another controller holds the renderer, its transport events must not
                    // change this player's status, so the whole block is skipped.
                    if (!mJack) {
                        // When arg2 is 2, the content currently set is marked unplayable and
                        // ERR_UNSUPPORTED_SONG is reported before the transport state itself is
                        // applied.
                        if (msg.arg2 == 2) {
                            if (mSetDataSrcContent != null) {
                                if (!mSetDataSrcContent.cannotPlay()) {
                                    mSetDataSrcContent.setCannotPlay(true);
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendContentInfoChanged(0, 2);
                                    }
                                }
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
                                }
                            }
                        }

                        switch (msg.arg1) {
                            case -1:
                                break;
                            case 0: // PLAYING
                                // Status moves to 4 only from a status other than 0 and 4. A
                                // PLAYING event before any content was set (status 0) therefore
                                // changes nothing, and repeated PLAYING events do not re-notify.
                                mTransport = TRANSPORT.PLAYING;
                                MyLog.i(false, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PLAY" + " [" + mMpStatus + "]");
                                /*--------------*/
                                /*WaitDialog End*/
                                /*--------------*/
                                if (mShowWaitDialog) {
                                    mShowWaitDialog = false;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendDismissWaitDialog();
                                    }
                                }

                                if ((mMpStatus != 0) && (mMpStatus != 4)) {
                                    mMpStatus = 4;
                                    // mPlayerId is refreshed on each transition into 4, which is
                                    // what enables speaker key handling for this device.
                                    mPlayerId = mMcuSetSpealerStatus.start(mDevice.getId());
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendStateChanged(mMpStatus);
                                    }
                                    getTechnicsCodecs();
                                }
                                break;
                            case 1: // PAUSED_PLAYBACK
                                mTransport = TRANSPORT.PAUSED_PLAYBACK;
                                MyLog.i(false, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PAUSE" + " [" + mMpStatus + "]");
                                /*--------------*/
                                /*WaitDialog End*/
                                /*--------------*/
                                if (mShowWaitDialog) {
                                    mShowWaitDialog = false;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendDismissWaitDialog();
                                    }
                                }

                                // Pause is applied with the same rule: from 0 or from 5 itself,
                                // nothing changes.
                                if (mMpStatus != 0 && mMpStatus != 5) {
                                    mMpStatus = 5;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendStateChanged(mMpStatus);
                                    }
                                }
                                break;
                            case 2: // STOPPED
                                mTransport = TRANSPORT.STOPPED;
                                MyLog.i(false, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_STOP" + " [" + mMpStatus + "]");
                                /*--------------*/
                                /*WaitDialog End*/
                                /*--------------*/
                                if (mShowWaitDialog) {
                                    mShowWaitDialog = false;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendDismissWaitDialog();
                                    }
                                }

                                // STOPPED and unknown states both collapse to status 6, notified
                                // only on change.
                                if (mMpStatus != 6) {
                                    mMpStatus = 6;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendStateChanged(mMpStatus);
                                    }
                                }
                                break;
                            case 4: // TRANSITIONING
                                // Only the transport is recorded here; the status keeps its
                                // previous value until the renderer settles.
                                mTransport = TRANSPORT.TRANSITIONING;
                                MyLog.i(false, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_TRANSITIONING [" + mMpStatus + "]");
                                break;
                            default:
                                mTransport = TRANSPORT.NO_MEDIA_PRESENT;
                                MyLog.i(false, TAG, "MESSAGE_UPDATE_STATUS:default");
                                if (mMpStatus != 6) {
                                    mMpStatus = 6;
                                    if (isSelectCurrentPlayer()) {
                                        mNotifyPlayback.sendStateChanged(mMpStatus);
                                    }
                                }
                                break;
                        }
                        // A background player gets a bg-state notification after every transport
                        // event it processed, whether or not its status changed.
                        if (isSelectCurrentPlayer()) {
                            // do nothing
                        } else {
                            mNotifyPlayback.sendBgStateChanged();
                        }
                    }
                    break;
                /*Renewal Volume*/
                case 2:
                    // msg.arg1 0:Volume, 1:Mute  msg.arg2 Volume
                    int max = mDmrSoundController.getVolumeMax();
                    // The volume level arrives in arg2. It is reported only for the selected
                    // player, along with the controller's maximum.
                    int volume = msg.arg2;
                    if (isSelectCurrentPlayer()) {
                        // arg1 0 is a plain volume change, and any other value is reported as
                        // muted.
                        if (msg.arg1 == 0) {//Volume
                            mNotifyPlayback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, volume, max, 1);
                        } else {//Mute
                            mNotifyPlayback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), true, volume, max, 1);
                        }
                    }
                default:
                    break;
            }
        }
    };

    private boolean isSetTimerSendComplete() {
        // A non-null timer means the end-of-track completion is pending. seek uses this to ignore
        // a seek to 0 during that window.
        boolean ret = (mTimerSendComplete != null);
        return ret;
    }

    /**
     * Cancelling, purging and nulling the timer lets the poller arm a new one, since it schedules
     * only when mTimerSendComplete is null.
     */
    private void cancelTimerSendComplete() {
        MyLog.i(false, TAG, "cancelTimerSendComplete start");
        if (mTimerSendComplete != null) {
            MyLog.i(false, TAG, "cancelTimerSendComplete .....");
            mTimerSendComplete.cancel();
            mTimerSendComplete.purge();
            mTimerSendComplete = null;
        }
        MyLog.i(false, TAG, "cancelTimerSendComplete end");
    }

    /*Renewal obtaining position*/
    private volatile long mPositionAtPause = 0;
    /**
     * Set by clearContentDuration. The polling loop exits at its next check, and
     * getCurrentPosition returns -1 right after its position request.
     */
    private volatile boolean mCancelThread = false;

    /**
     * The duration argument is not read; the loop uses mContentDuration. Any previous loop is
     * retired by clearing the field before interrupting it, so that loop's identity check fails
     * even if the interrupt is not noticed.
     */
    private void startCheckEndOfMusic(long duration) {
        if (threadCheckEndOfMusic != null) {// stop previous thread
            Thread th = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            th.interrupt();
        }
        mCancelThread = false;
        // Each start also restarts TransportInfo polling, so the 4 s poll and this loop run as a
        // pair until stopCheckEndOfMusic.
        startMonitorTransportInfo();
        if (threadCheckEndOfMusic == null) {
            threadCheckEndOfMusic = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The loop compares the shared field with its own thread on every pass. That
                    // way a newer loop started by play() takes over without both acting at once.
                    Thread thisThread = Thread.currentThread();

                    while (threadCheckEndOfMusic == thisThread) {
                        /*cancel*/
                        if (mCancelThread) {
                            mCancelThread = false;
                            threadCheckEndOfMusic = null;
                            break;
                        }

						/* Not playing: only report the position */
                        if ((mMpStatus == 5) || (mMpStatus == 6)
                                || (mMpStatus == 0) || (mMpStatus == 3)) {
                            if (mMpStatus == 5) {
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
                                }
                            } else if (mMpStatus == 3) {
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendGetPositionComplete(0, 0);
                                }
                            }
                        } else {

                            MyLog.i(false, TAG, "timeer check!!!" + "[" + mMpStatus + "]");
                            // This call can set mJack, update mContentDuration and clear the
                            // duration as side effects, so it must come before the jack and
                            // end-of-track checks below.
                            long pos = getCurrentPosition();

                            // Re-checked because the position request blocks, and stop or a new
                            // play may have retired this loop meanwhile.
                            if (threadCheckEndOfMusic != null) {
                                /*ignore transport*/
                                if ((mTransport != TRANSPORT.TRANSITIONING) && (mTransport != TRANSPORT.NO_MEDIA_PRESENT)) {
                                    /*renderer was taken over by another controller*/
                                    if (mJack == true) {
                                        /*timer cancel*/
                                        cancelTimerSendComplete();
                                        /*FF,RW*/
                                        mSearchF = false;
                                        mSearchF_Player = false;
                                        mSearchB = false;
                                        mSearchB_Player = false;

                                        // send Stop to the last player
                                        if (mMpStatus != 6) {
                                            mMpStatus = 6;
                                            if (isSelectCurrentPlayer()) {
                                                mNotifyPlayback.sendStateChanged(mMpStatus);
                                            } else {
                                                mNotifyPlayback.sendBgStateChanged();
                                            }
                                        }

                                        /*clear position*/
                                        if (isSelectCurrentPlayer()) {
                                            mNotifyPlayback.sendGetPositionComplete(0, 0);
                                        }
                                        mPositionAtPause = 0;
                                    } else {
                                        // pos is -1 when the position request failed or was
                                        // cancelled, and such ticks are skipped entirely.
                                        if (pos >= 0) {
                                            if (mSearchF) {
                                                // Fast-forward steps 4 s past each reading once the
                                                // renderer has caught up. Example: pos 10000 with
                                                // mPosition 0 seeks to 14000; a reading of 12000
                                                // waits; 14500 seeks to 18500. The position is sent
                                                // even when this player is not selected.
                                                if ((mPosition == 0) || (mPosition <= pos)) {
                                                    /*seekTo*/
                                                    mNotifyPlayback.sendGetPositionComplete(0, pos);
                                                    mPositionAtPause = pos;
                                                    /*seek 4000 ms ahead*/
                                                    mPosition = pos + 4000;
                                                    seekTo(mPosition);
                                                }
                                            } else if (mSearchB) {
                                                /*timer cancel*/
                                                cancelTimerSendComplete();
                                                // Reaching 0 ends the rewind and stops playback
                                                // rather than going back to the previous track.
                                                if (pos == 0) {
                                                    mSearchB = false;
                                                    mSearchB_Player = false;
													
                                                    /*clear position*/
                                                    mNotifyPlayback.sendGetPositionComplete(0, 0);

                                                    mPositionAtPause = 0;
                                                    stop();
                                                } else {
                                                    if ((mPosition == 0) || (mPosition <= pos)) {
                                                        /*seekTo*/
                                                        mNotifyPlayback.sendGetPositionComplete(0, pos);
                                                        mPositionAtPause = pos;
                                                        /*seek 4000 ms back*/
                                                        mPosition = pos - 4000;
                                                        if (mPosition < 0) {
                                                            mPosition = 0;
                                                        }
                                                        seekTo(mPosition);
                                                    }
                                                }
                                            } else {
                                                // With both search flags off, a search that had to
                                                // start playback returns the renderer to pause once
                                                // the search is released.
                                                if (mSearchF_Player) {
                                                    mSearchF_Player = false;
                                                    pause();
                                                }
                                                if (mSearchB_Player) {
                                                    mSearchB_Player = false;
                                                    pause();
                                                }
                                                if (threadCheckEndOfMusic != null) {
                                                    // position & duration
                                                    if (isSelectCurrentPlayer()) {
                                                        mNotifyPlayback.sendGetPositionComplete(0, pos);
                                                    }
                                                    mPositionAtPause = pos;
                                                }
                                            }

                                            // The end-of-track and next-content checks are skipped
                                            // while rewinding.
                                            if (mSearchB == false) {
                                                /*get technics*/
                                                if (mMpStatus == 4) {
                                                    getTechnicsCodecs();
                                                }

                                                if (mContentDuration > 0) {
                                                    // The last 4 s count as the end. Example: duration
                                                    // 240000 and pos 236500 is at least 236000, so
                                                    // completion is armed 3500 ms later.
                                                    if (pos >= (mContentDuration - 4000)) {
                                                        /*->end of Music Complete*/
                                                        mSearchF = false;
                                                        // Fast-forward is ended at the track end, and if it
                                                        // was started from a non-playing state the pause is
                                                        // restored.
                                                        if (mSearchF_Player && !isPlaying()) {
                                                            mSearchF_Player = false;
                                                            pause();
                                                        }

                                                        // Only one completion timer exists at a time; later
                                                        // ticks in the window leave it alone.
                                                        if (mTimerSendComplete == null) {
                                                            // Set timer to send complete
                                                            long AfterTime = (mContentDuration - pos);
                                                            // A position at or past the duration gives zero or a
                                                            // negative delay, which is replaced by 1000 ms.
                                                            if (AfterTime <= 0) {
                                                                AfterTime = 1000;
                                                            }
                                                            mTimerSendComplete = new Timer(false);
                                                            mTimerSendComplete.schedule(new TimerTask() {
                                                                @Override
                                                                public void run() {

                                                                    // Clearing mTimerSendComplete and
                                                                    // threadCheckEndOfMusic first ends the polling loop,
                                                                    // so it cannot arm a second completion while this
                                                                    // task sleeps. After 300 ms the position is cleared,
                                                                    // and after 1400 ms more the stop status is
                                                                    // reported. The selected player then signals
                                                                    // completion; a background one advances the queue
                                                                    // itself.
                                                                    mSendNextCounter = 0;
                                                                    mTimerSendComplete = null;
                                                                    threadCheckEndOfMusic = null;

                                                                    Util.sleep(300);


                                                                /*clear position*/
                                                                    if (isSelectCurrentPlayer()) {
                                                                        mNotifyPlayback.sendGetPositionComplete(0, 0);
                                                                    }
                                                                    mPositionAtPause = 0;
                                                                    Util.sleep(1400);

                                                                    // send Stop to the last player
                                                                    if (mMpStatus != 6) {
                                                                        mMpStatus = 6;
                                                                        if (isSelectCurrentPlayer()) {
                                                                            mNotifyPlayback.sendStateChanged(mMpStatus);
                                                                        } else {
                                                                            mNotifyPlayback.sendBgStateChanged();
                                                                        }
                                                                    }
                                                                    if (isSelectCurrentPlayer()) {
                                                                        mNotifyPlayback.sendComplete();
                                                                    } else {
                                                                        nextBgDataSource();
                                                                    }
                                                                }
                                                            }, AfterTime);
                                                        }
                                                    } else {
                                                        // Outside the last 4 s, any reading other than 0
                                                        // cancels a pending completion, for example after a
                                                        // seek back. A reading of 0 keeps it, which matches
                                                        // seek ignoring seek-to-0 while the timer is
                                                        // pending.
                                                        if (pos != 0) {
                                                            cancelTimerSendComplete();
                                                        }
                                                        /*request next*/
                                                        if ((pos >= 1000) && (mSendNextCounter < SEND_NEXT_COUNT_LIMIT)) {
                                                            mSendNextCounter++;
                                                            if (isSelectCurrentPlayer()) {
                                                                mNotifyPlayback.sendGetNextContent();
                                                            } else {
                                                                setBgNextDataSource();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    /*invisible Next*/
                                                    if ((pos >= 1000) && (mSendNextCounter < SEND_NEXT_COUNT_LIMIT)) {
                                                        mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
                                                        ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        /*
                         *wait
						 */
                        Util.sleep(500);
                    }
                }
            });
            threadCheckEndOfMusic.start();
        }
    }

    private void stopCheckEndOfMusic() {
        // Same retire-by-clearing pattern as startCheckEndOfMusic, and TransportInfo polling is
        // stopped along with it.
        if (threadCheckEndOfMusic != null) {
            Thread th = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            th.interrupt();
        }
        cancelMonitorTransportInfo();
    }

    // Poll TransportInfo every 4 seconds
    public void startMonitorTransportInfo() {
        // cancel
        if (timerGetTransportInfo != null) {
            // Any earlier schedule is cancelled first, so repeated starts from play() never stack
            // several 4 s pollers.
            timerGetTransportInfo.cancel();
            timerGetTransportInfo.purge();
            timerGetTransportInfo = null;
        }
        // A non-daemon timer whose first poll runs at once and then every 4000 ms. It repeats the
        // state logic of handler case 3 for renderers whose events are missed.
        timerGetTransportInfo = new Timer(false);
        timerGetTransportInfo.schedule(new TimerTask() {
            @Override
            public void run() {
                MyLog.i(false, TAG, "TransportInfoData start");
                // While jacked the renderer is not queried, and no bg-state notification is sent
                // either.
                if (mJack) {
                    MyLog.i(false, TAG, "mJack[" + mJack + "]");
                } else {
                    // A synchronous request on the timer thread. A null result changes nothing but
                    // still reaches the bg-state notification below.
                    TransportInfoData transportInfo = ControlPoint.getInstance().actionGetTransportInfo();
                    if (transportInfo != null) {
                        MyLog.i(false, TAG, "TransportInfoData : " + transportInfo.getState());
                        MyLog.i(false, TAG, "TransportInfoData : " + transportInfo.getStatus());
                        String TPS = transportInfo.getState();
                        if (TPS.equals(TPS_PLAYING)) {
                            mTransport = TRANSPORT.PLAYING;
                            /*--------------*/
                            /*WaitDialog End*/
                            /*--------------*/
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendDismissWaitDialog();
                                }
                            }

                            // Same transition rule as the handler: status 4 is entered only from a
                            // status other than 0 and 4, and that transition refreshes mPlayerId.
                            if ((mMpStatus != 0) && (mMpStatus != 4)) {
                                mMpStatus = 4;
                                mPlayerId = mMcuSetSpealerStatus.start(mDevice.getId());
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendStateChanged(mMpStatus);
                                }
                                getTechnicsCodecs();
                            }
                        } else if (TPS.equals(TPS_PAUSED_PLAYBACK)) {
                            mTransport = TRANSPORT.PAUSED_PLAYBACK;
                            /*--------------*/
                            /*WaitDialog End*/
                            /*--------------*/
                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendDismissWaitDialog();
                                }
                            }

                            if (mMpStatus != 0 && mMpStatus != 5) {
                                mMpStatus = 5;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendStateChanged(mMpStatus);
                                }
                            }
                        } else if (TPS.equals(TPS_STOPPED)) {
                            mTransport = TRANSPORT.STOPPED;
                            if (mMpStatus != 6) {
                                mMpStatus = 6;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendStateChanged(mMpStatus);
                                }
                            }
                        } else if (TPS.equals(TPS_NO_MEDIA_PRESENT)) {
                            mTransport = TRANSPORT.NO_MEDIA_PRESENT;
                            if (mMpStatus != 6) {
                                mMpStatus = 6;
                                if (isSelectCurrentPlayer()) {
                                    mNotifyPlayback.sendStateChanged(mMpStatus);
                                }
                            }
                        } else {
                            mTransport = TRANSPORT.TRANSITIONING;
                        }
                    }
                    if (isSelectCurrentPlayer()) {
                        // do nothing
                    } else {
                        mNotifyPlayback.sendBgStateChanged();
                    }
                }
                MyLog.i(false, TAG, "TransportInfoData end");
            }
        }, 0, 4000);
    }


    // Stop polling TransportInfo
    public void cancelMonitorTransportInfo() {
        // Cancel and purge drop the scheduled poll; a poll already running finishes its current
        // pass.
        if (timerGetTransportInfo != null) {
            timerGetTransportInfo.cancel();
            timerGetTransportInfo.purge();
            timerGetTransportInfo = null;
        }
    }


    //TransportState
    private static final String TPS_PLAYING = "PLAYING";
    /**
     * Exact AVTransport TransportState strings, compared case-sensitively with equals against
     * getState().
     */
    private static final String TPS_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    private static final String TPS_STOPPED = "STOPPED";
    private static final String TPS_NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";

    /**
     * Returns the renderer position in milliseconds, or -1 on failure or cancel. Along the way it
     * decides whether the renderer's TrackURI is ours: the cached URI, then the current content's
     * URLs, then the next content's URLs. If none match, mJack is set and is not cleared here. It
     * refreshes mContentDuration from TrackDuration when the track is the current one and the
     * transport is settled.
     */
    private long getCurrentPosition() {

        MyLog.i(false, TAG, "getCurrentPosition start");

        DmcPositionInfoRes positionInfo = ControlPoint.getInstance().actionGetPositionInfo();
        // Checked after the blocking request, so a cancel issued during it prevents both the
        // duration update and any notification.
        if (mCancelThread) {
            return -1;
        }
        long ret = -1;
        boolean jack = false;
        boolean nextTrack = false;
        // true until the track is found in the current content
        boolean durationUnknown = true;
        if (positionInfo != null) {
            String tempTrackURI = positionInfo.getTrackURI();
            /*determine*/

            if (mSetPrevDataSrcUri != null) {
                if (mSetPrevDataSrcUri.equals(tempTrackURI)) {
                    MyLog.d(false, TAG, "getCurrentPosition Not jack 1");
                    jack = true;
                } else {
                    mSetPrevDataSrcUri = null;
                }
            }
            // Self content is matched against its self-DMS list, the URLs the local server
            // published, not the original resource list.
            if (jack == false && mSetDataSrcContent != null) {
                List<ContentRes> reslist = null;
                if (mSetDataSrcContent.isSourceSELF())
                    reslist = mSetDataSrcContent.getResListWithSelfDMS();
                else
                    reslist = mSetDataSrcContent.getResList();
                if (reslist != null) {
                    for (ContentRes res : reslist) {
                        if (!TextUtils.isEmpty(res.getUrl())) {
                            // determine the Url is the same.
                            if (res.getUrl().equals(tempTrackURI)) {
                                mSetPrevDataSrcUri = tempTrackURI;
                                MyLog.d(false, TAG, "getCurrentPosition Not jack 2");
                                jack = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Self content is never queued as next, so only the plain resource list of the next
            // content is searched. A match sets nextTrack, meaning the renderer has already moved
            // on gaplessly.
            if (jack == false && mSetNextDataSrcContent != null) {
                List<ContentRes> reslist = null;
                if (!mSetNextDataSrcContent.isSourceSELF())
                    reslist = mSetNextDataSrcContent.getResList();
                if (reslist != null) {
                    for (ContentRes res : reslist) {
                        if (!TextUtils.isEmpty(res.getUrl())) {
                            // determine the Url is the same.
                            if (res.getUrl().equals(tempTrackURI)) {
                                MyLog.d(false, TAG, "getCurrentPosition Not jack 3");
                                jack = true;
                                nextTrack = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (jack == false) {
                mJack = true;
                MyLog.d(false, TAG, "getCurrentPosition : JACK !!");
            }
            MyLog.i(false, TAG, "getCurrentPosition TrackURI : " + tempTrackURI);

            if (mSetDataSrcContent != null) {
                List<ContentRes> reslist = null;
                if (mSetDataSrcContent.isSourceSELF()) {
                    reslist = mSetDataSrcContent.getResListWithSelfDMS();
                } else {
                    reslist = mSetDataSrcContent.getResList();
                }
                if (reslist != null) {
                    for (ContentRes res : reslist) {
                        if (!TextUtils.isEmpty(res.getUrl())) {
                            // determine the Url is the same.
                            if (res.getUrl().equals(tempTrackURI)) {
                                // The duration is refreshed only in PLAYING, PAUSED_PLAYBACK or
                                // STOPPED, and notified only when it differs and no cancel is
                                // pending.
                                if ((mTransport == TRANSPORT.PLAYING)
                                        || (mTransport == TRANSPORT.PAUSED_PLAYBACK)
                                        || (mTransport == TRANSPORT.STOPPED)) {
                                /*reacquisition of duration*/
                                    String tempTrackDuration = positionInfo.getTrackDuration();
                                    MyLog.d(false, TAG, "TrackDuration:" + positionInfo.getTrackDuration());
                                    long duration = Util.changeDurationToLong(tempTrackDuration) * 1000;
                                    if ((duration != mContentDuration)) {
                                        if (!mCancelThread) {
                                            mContentDuration = duration;
                                            if (isSelectCurrentPlayer()) {
                                                mNotifyPlayback.sendContentInfoChanged(0, 2);
                                            }
                                        }
                                    }
                                }
                                // durationUnknown stays true when the TrackURI is not among the
                                // current content's URLs, even if it was accepted above through
                                // the cache or the next content.
                                durationUnknown = false;
                                break;
                            }
                        }
                    }
                }
            }

            String trackDuration = positionInfo.getTrackDuration();
            String relTime = positionInfo.getRelTime();
            // RelTime converted and scaled by 1000 into milliseconds, the unit of mContentDuration
            // and every reported position.
            ret = Util.changeDurationToLong(relTime) * 1000;
            MyLog.i(false, TAG, "getCurrentPosition end"
                    + "[" + ret + "]"
                    + "[" + trackDuration + "]"
                    + "[" + mTransport + "]"
                    + "[" + mMpStatus + "]"
            );
            // The renderer went on to the queued next content before the end was seen: the
            // current content has ended, so the completion timer moves the queue on.
            if (nextTrack && mContentDuration > 0) {
                // Example: duration 240000 and the renderer already on the next URI, so 240000 is
                // returned. The poller then sees pos >= 236000 and arms completion with a delay of
                // 0, which is replaced by 1000 ms.
                return mContentDuration;
            }
            // When the renderer's track is not one of the current content's URLs, the position is
            // reported as 0 and the duration as unknown.
            if (durationUnknown) {
                ret = 0;
                mContentDuration = -9999L;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendContentInfoChanged(0, 2);
                }
            }
            return ret;
        }
        return ret;
    }

    @Override
    public long getPositionAndStop() {

        // Reads the position first and then stops. If the position request fails, 0 is returned
        // and no stop is sent. The completion timer is cancelled only when the stop succeeded.
        long ret = 0;
        DmcPositionInfoRes positionInfo = ControlPoint.getInstance().actionGetPositionInfo();
        if (positionInfo != null) {
            String relTime = positionInfo.getRelTime();
            ret = Util.changeDurationToLong(relTime) * 1000;

            int con = ControlPoint.getInstance().actionStop();
            if (con >= 0) {
                cancelTimerSendComplete();
            }
        }
        return ret;
    }


    /**
     * Set Contents for background playback
     *
     * @param content content set as the play/preload target
     * @return PlaybackError ordinal
     */
    private int setBgDataSrc(Content content) {
        // Background twin of setDataSrc, with the same resolution steps but no permission check
        // and no notifications. A refused URI is reported here as ERR_SPEAKER_CANNOT_CONNECT
        // rather than ERR_PLAYED, and cannotPlay is written without checking its previous value.
        MyLog.i(false, TAG, "setBgDataSrc start");
        int ret = PlaybackError.OK.ordinal();
        cancelTimerSendComplete();
        ControlPoint controlPoint = ControlPoint.getInstance();
        /*stop*/
        if (mTransport != TRANSPORT.STOPPED) {
            controlPoint.actionStop();
            // Status 6 is set without a state notification, because a background player reports
            // through bg-state changes instead.
            mMpStatus = 6;
        }

        if (content.isSourceSELF()) {
            /*renderer initialize*/
            if (!controlPoint.isInitDMS()) {
                controlPoint.initDMS(null, null, null);
            }

			/* Start DMS Server */
            if (!controlPoint.isStartServerDMS()) {
                controlPoint.startServerDMS(Build.MODEL + " MusicStreaming Server", null, null, null, null);
            }

			/* Set Content URL */
            DmsContentDetail dmsContentDetail = new DmsContentDetail();
            dmsContentDetail.setTitle(content.getTitle());
            dmsContentDetail.setAlbum(content.getAlbum());
            dmsContentDetail.setArtist(content.getArtist());
            // As in setDataSrc, the first resource must exist and its millisecond duration is
            // divided down for the server entry.
            dmsContentDetail.setDuration(content.getResList().get(0).getDuration() / 1000);
            ArrayList<BrowseResData> addedCont = new ArrayList<BrowseResData>();
            if (controlPoint.addContentDMS(content.getPath(), null, null, dmsContentDetail, addedCont) >= 0) {
                if (controlPoint.setContentURI(addedCont.get(0).getUrl()) >= 0) {
                    // generate List<ContentRes>
                    List<ContentRes> contentResList = new ArrayList<>();
                    ContentRes res = null;
                    for (BrowseResData addedRes : addedCont) {
                        long duration = Util.changeDurationToLong(addedRes.getDuration()) * 1000;

                        res = new ContentRes(duration, addedRes.getProtocolInfo(), addedRes.getBitrate(),
                                addedRes.getSampleFrequency(), addedRes.getBitsPerSample(), addedRes.getUrl());
                        contentResList.add(res);
                    }
                    content.setResListWithSelfDMS(contentResList);
                    mContentDuration = -9999L;
                    content.setCannotPlay(false);
                } else {
                    MyLog.e(false, TAG, "1:ERR_SPEAKER_CANNOT_CONNECT");
                    ret = PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal();
                }
            } else {
                MyLog.e(false, TAG, "ERROR ------------");
                ret = PlaybackError.ERROR.ordinal();
            }
        } else if (content.isSourceTuneIn() || content.isSourceAirable()) {
            /*cancel*/
            if (mMpStatus != 6) {
                mMpStatus = 6;
            }
            mContentDuration = -9999L;
            content.setCannotPlay(true);
            ret = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
        } else {

            MyLog.i(false, TAG, "[" + content.getCodecInformaton() + "]");
            // The source device must be a UpnpDevice; failing to select it as media server makes
            // the item unplayable and returns ERR_SERVER_DISCONNECTED.
            String mediaServerUuid = ((UpnpDevice) content.getSourceDevice()).getUuid();
            if (!controlPoint.setMediaServer(mediaServerUuid)) {
                content.setCannotPlay(true);
                ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
            } else {
                // ContentMetaData includes BrowseResData in the previous one
                ControlPoint.ContentMetaData contentMetaData = controlPoint.actionBrowseMetadataOfOne(mediaServerUuid, content.getContentId());
                if (contentMetaData != null && contentMetaData.getBrowseData() != null) {
                    BrowseResData[] resDataArr = (BrowseResData[]) contentMetaData.getBrowseData().getResData().toArray(new BrowseResData[0]);

                    // get url which can be played
                    String url = getUrl(resDataArr, protocolInfo);
                    if (url != null) {
                        // Even after a refused URI the resource list is stored and the content
                        // marked playable, as in setDataSrc.
                        if (controlPoint.actionSetAVTransportURI2(url, contentMetaData.getMetaData()) < 0) {
                            if (mMpStatus != 6) {
                                mMpStatus = 6;
                            }
                            MyLog.e(false, TAG, "2:ERR_SPEAKER_CANNOT_CONNECT");
                            ret = PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal();
                        }

                        // generate List<ContentRes>
                        List<ContentRes> contentResList = new ArrayList<>();
                        ContentRes res = null;
                        for (BrowseResData resData : resDataArr) {
                            long duration = Util.changeDurationToLong(resData.getDuration()) * 1000;

                            res = new ContentRes(duration, resData.getProtocolInfo(), resData.getBitrate(),
                                    resData.getSampleFrequency(), resData.getBitsPerSample(), resData.getUrl());
                            contentResList.add(res);
                        }
                        content.setResList(contentResList);
                        mContentDuration = -9999L;
                        content.setCannotPlay(false);
                    } else {
                        if (mMpStatus != 6) {
                            mMpStatus = 6;
                        }
                        mContentDuration = -9999L;
                        // No renderer-usable URL exists here, so the content is marked unplayable
                        // and playBgDataSource will skip ahead.
                        content.setCannotPlay(true);
                        ret = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                    }

                } else {
                    mContentDuration = -9999L;
                    content.setCannotPlay(true);
                    ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
                }
            }
        }
        MyLog.i(false, TAG, "setBgDataSrc end[" + PlaybackError.toEnum(ret) + "]");

        return ret;
    }


    /**
     * Plays the current queue content in the background
     */
    @Override
    public void playBgDataSource() {
        MyLog.i(false, TAG, "playBgDataSource start");

        // Without a background handler nothing happens. The queue is read on that handler, and the
        // blocking renderer work runs on a fresh thread rather than on the handler's thread.
        if (mBgHandler != null) {
            mBgHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Assumes initialize has set mDevice; the queue is addressed by this device's
                    // type and id.
                    Device.DeviceType deviceType = mDevice.getDeviceType();
                    String deviceId = mDevice.getId();
                    Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playBgDataSource(content);
                        }
                    });
                    th.start();
                }
            });
        }
        MyLog.i(false, TAG, "playBgDataSource end");
    }

    /**
     * Play play contents
     *
     * @param content content set as the playbakc target
     */
    private void playBgDataSource(Content content) {
        // Background counterpart of playDataSource. If setDataSource already prepared this exact
        // object (reference equality), it only plays from status 3 or 5. Otherwise it retires the
        // poller, promotes the queued next content or resolves a new one, and on a server or
        // unsupported-song failure moves to the next queue item unless isOptUI() is true.
        MyLog.i(false, TAG, "playBgDataSource start");

        if ((mSetDataSrcContent == content) && mIsSetDataSource) {
            if ((mMpStatus == 3) || (mMpStatus == 5)) {
                MyLog.i(false, TAG, "playBgDataSource mMpStatus[MP_STATUS_PREPARED || MP_STATUS_PAUSED]");
                play();
            } else {
                MyLog.i(false, TAG, "playBgDataSource mMpStatus[" + mMpStatus + "]");
            }
            mIsSetDataSource = false;
        } else {
            mPlayTo = true;
            mSendNextCounter = 0;
            // When isOptUI() is true, any queued next URI is withdrawn first, so the renderer
            // cannot switch to a stale gapless track.
            if (isOptUI()) {
                clearNextAVTransportURI();
                mSendNextCounter = 0;
            }

            // The old loop is retired and then joined, so it cannot act on the new content. The
            // join waits for its current iteration to end, including any position request in
            // progress.
            if (threadCheckEndOfMusic != null) {
                Thread th = threadCheckEndOfMusic;
                threadCheckEndOfMusic = null;
                th.interrupt();
                try {
                    th.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mContentDuration = -9999L;
            }

            /*playBgDataSource*/
            int error = PlaybackError.OK.ordinal();

            // The renderer is already playing this content through SetNextAVTransportURI, so no
            // URI or Play is sent; only the duration and the poller are restarted for it.
            if (mSetNextDataSrcContent == content) {
                mSetDataSrcContent = mSetNextDataSrcContent;
                mSetNextDataSrcContent = null;
                mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();

                // In this path mJack is cleared only on promotion or on success below, unlike
                // playDataSource, which clears it before trying.
                mJack = false;
                startCheckEndOfMusic(mSetDataSrcContent.getResList().get(0).getDuration());
            } else {

                mSetNextDataSrcContent = null;

                error = setBgDataSrc(content);

                // On error the 500 ms pause comes before the skip, and the skip is itself posted
                // to the background handler.
                if (error != PlaybackError.OK.ordinal()) {
                    mPlayTo = false;
                    mIsSetDataSource = false;
                    if (isOptUI()) {
                        // do nothing
                    } else {
                        if ((error == PlaybackError.ERR_SERVER_DISCONNECTED.ordinal()) ||
                                (error == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal())) {
                            Util.sleep(500);
                            nextBgDataSource();
                        } else {
                            // do nothing
                        }
                    }
                } else {
                    // Status 3 is set before play() because play() accepts only 3, 5 or 7.
                    mMpStatus = 3;
                    mSetDataSrcContent = content;
                    MyLog.i(false, TAG, "playBgDataSource ....");
                    mJack = false;
                    play();
                    mIsSetDataSource = false;
                }
            }
            optUIOff();
            MyLog.i(false, TAG, "playBgDataSource end[" + PlaybackError.toEnum(error) + "]");
        }
    }

    /**
     * Set the next content for gapless playback in the background
     */
    private void setBgNextDataSource() {
        MyLog.i(false, TAG, "setBgNextDataSource start");
        // The next item is read on the calling thread, normally the polling loop. The renderer
        // work then moves to a worker thread, and a request is dropped if a worker is still
        // running; the poller asks again on a later tick while under the limit.
        Device.DeviceType deviceType = mDevice.getDeviceType();
        String deviceId = mDevice.getId();
        Content content = QueueManager.getInstance().getNextContent(deviceType, deviceId);

        if (!mIsSetNextThread) {
            mIsSetNextThread = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setNextDataSource(content);
                    mIsSetNextThread = false;
                }
            }).start();
        }
        MyLog.i(false, TAG, "setBgNextDataSource end");
    }

    /**
     * Play move to the next contents
     */
    private void nextBgDataSource() {
        // moveNext is asked not to wrap (false). If it moves, the new current item is played on a
        // worker thread. Otherwise playback is stopped on a worker and the queue is rewound to its
        // head.
        if (mBgHandler != null) {
            mBgHandler.post(new Runnable() {
                @Override
                public void run() {
                    Device.DeviceType deviceType = mDevice.getDeviceType();
                    String deviceId = mDevice.getId();
                    if (QueueManager.getInstance().moveNext(deviceType, deviceId, false)) {
                        Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);

                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playBgDataSource(content);
                            }
                        });
                        th.start();
                    } else {
                        //stop
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                        th.start();
                        QueueManager.getInstance().moveHead(deviceType, deviceId); // set Head, stop() runs async
                    }
                }
            });
        }
    }

    /**
     * move to the previous contents
     */
    private void prevBgDataSource() {
        // Moves the queue back one item and plays it. When movePrev refuses, nothing happens and
        // the current track keeps playing.
        MyLog.i(true, TAG, "skipPrev start");

        if (mBgHandler != null) {
            mBgHandler.post(new Runnable() {
                @Override
                public void run() {
                    Device.DeviceType deviceType = mDevice.getDeviceType();
                    String deviceId = mDevice.getId();
                    if (QueueManager.getInstance().movePrev(deviceType, deviceId)) {
                        Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);

                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playBgDataSource(content);
                            }
                        });
                        th.start();
                    }
                }
            });
        }
        MyLog.i(true, TAG, "skipPrev end");
    }


    /**
     * Set the next content for gapless playback
     *
     * @param content content set as the next target, or null to clear
     */
    @Override
    public void setNextDataSource(Content content) {
        // Queues content on the renderer for gapless play and records it in mSetNextDataSrcContent
        // only when the renderer accepted the URI. Every failure path sends an empty next URI
        // instead. If even that empty request fails, the counter is pinned at the limit so the
        // poller stops asking for this track.
        MyLog.i(false, TAG, "SetNextDataSource start");

        if (content == null) {
            // send Error --> invisible nextContent
            int suc = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
            if (suc < 0) {
                MyLog.i(false, TAG, "SetNextDataSource: content==null, sendEmpty Error.");
                mSendNextCounter = SEND_NEXT_COUNT_LIMIT; //invisible nextContent
            }
            mSetNextDataSrcContent = null;
            return;
        }
        int ret = PlaybackError.OK.ordinal();
        boolean sendError = false;
        ControlPoint controlPoint = ControlPoint.getInstance();
        // Self, TuneIn and Airable items cannot be queued as the renderer's next track, so they
        // take the empty-URI path.
        if (content.isSourceSELF() || content.isSourceTuneIn() || content.isSourceAirable()) {
            sendError = true;
        } else {

            String mediaServerUuid = ((UpnpDevice) content.getSourceDevice()).getUuid();
            MyLog.i(false, TAG, "[" + content.getCodecInformaton() + "]");
            if (!controlPoint.setMediaServer(mediaServerUuid)) {
                sendError = true;
                ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
                // server unreachable: stop requesting the next content after repeated failures
                mSendNextCounter--;
                mSendNextUuidCounter++;
                if (mSendNextUuidCounter >= SEND_NEXT_COUNT_LIMIT) {
                    mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
                    mSendNextUuidCounter = 0;
                }
            } else {
                mSendNextUuidCounter = 0;
                // ContentMetaData includes BrowseResData in the previous one
                ControlPoint.ContentMetaData contentMetaData = controlPoint.actionBrowseMetadataOfOne(mediaServerUuid, content.getContentId());
                if (contentMetaData != null && contentMetaData.getBrowseData() != null) {
                    BrowseResData[] resDataArr = (BrowseResData[]) contentMetaData.getBrowseData().getResData().toArray(new BrowseResData[0]);

                    // get url which can be played
                    String url = getUrl(resDataArr, protocolInfo);
                    if (url != null) {
                        // When the renderer refuses the next URI, the poller is stopped from
                        // asking again for this track.
                        if (controlPoint.actionSetNextAVTransportURI2(url, contentMetaData.getMetaData()) < 0) {
                            MyLog.i(false, TAG, "SetNextDataSource: actionSetNextAVTransportURI2 Error");
                            mSetNextDataSrcContent = null;
                            mSendNextCounter = SEND_NEXT_COUNT_LIMIT; //invisible nextContent
                            ret = PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal();
                        } else {
                            // Recorded only after the renderer accepted it; playDataSource and
                            // getCurrentPosition compare against this exact object.
                            mSetNextDataSrcContent = content;
                        }
                        // generate List<ContentRes>
                        List<ContentRes> contentResList = new ArrayList<>();
                        ContentRes res = null;
                        for (BrowseResData resData : resDataArr) {
                            long duration = Util.changeDurationToLong(resData.getDuration()) * 1000;

                            res = new ContentRes(duration, resData.getProtocolInfo(), resData.getBitrate(),
                                    resData.getSampleFrequency(), resData.getBitsPerSample(), resData.getUrl());
                            contentResList.add(res);
                        }
                        // Storing the browse resources lets getCurrentPosition recognise the next
                        // track's URL once the renderer switches to it.
                        content.setResList(contentResList);
                    } else {
                        sendError = true;
                    }

                } else {
                    // set invisible Error --> invisible the nextContent
                    sendError = true;
                    ret = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
                }
            }
        }

        if (sendError) {
            int suc = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
            MyLog.i(false, TAG, "SetNextDataSource: sendEmpty Error=`" + suc + "`");
            if (suc < 0) {
                mSendNextCounter = SEND_NEXT_COUNT_LIMIT; //invisible nextContent
            }
            mSetNextDataSrcContent = null;
        }
        MyLog.i(false, TAG, "SetNextDataSource end[" + PlaybackError.toEnum(ret) + "]");
    }


    /**
     * Clears the next URI set for gapless playback.
     */
    private void clearNextAVTransportURI() {
        // Does nothing unless a next content is recorded. The empty-URI result is only logged, and
        // the record is dropped even if the renderer refused the clear.
        MyLog.i(false, TAG, "clearNextAVTransportURI start");

        if (mSetNextDataSrcContent == null) {
            return;
        }

        int con = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
        MyLog.i(false, TAG, "clearNextAVTransportURI: actionSetNextAVTransportURI2 Error=`" + con + "`");
        mSetNextDataSrcContent = null;

        MyLog.i(false, TAG, "clearNextAVTransportURI end");
    }

    /**
     * Play play contents
     *
     * @param content content set as the playbakc target
     */
    @Override
    public void playDataSource(Content content) {
        // Plays content as the selected player, with a wait dialog and error reporting. If
        // setDataSource already prepared this exact object it only plays from status 3 or 5.
        // Otherwise it retires the poller and either promotes the queued next content or resolves
        // and sends a new URI. Example: null content skips setDataSrc, sets status 3 with no
        // content, and play() then reports ERROR.
        MyLog.i(false, TAG, "playDataSource start");

        if ((mSetDataSrcContent == content) && mIsSetDataSource) {
            if ((mMpStatus == 3) || (mMpStatus == 5)) {
                MyLog.i(false, TAG, "playDataSource mMpStatus[MP_STATUS_PREPARED || MP_STATUS_PAUSED]");
                if (isSelectCurrentPlayer()) {
                    mShowWaitDialog = true;
                    mNotifyPlayback.sendShowWaitDialog();
                }
                play();
            } else {
                MyLog.i(false, TAG, "playDataSource mMpStatus[" + mMpStatus + "]");
            }
            mIsSetDataSource = false;
        } else {
            mPlayTo = true;
            // mJack is cleared before anything is sent, so the first poll for the new content
            // starts from a clean ownership state.
            mJack = false;
            mSendNextCounter = 0;
            if (isOptUI()) {
                clearNextAVTransportURI();
                mSendNextCounter = 0;
            }

            // The previous loop is retired and joined before the new content is recorded, so it
            // cannot report positions or arm completion for the wrong track.
            if (threadCheckEndOfMusic != null) {
                Thread th = threadCheckEndOfMusic;
                threadCheckEndOfMusic = null;
                th.interrupt();
                try {
                    th.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mContentDuration = -9999L;
            }

            int error = PlaybackError.OK.ordinal();

            // Promotion path: the renderer already moved to this track gaplessly, so the duration
            // and poller are restarted without a URI or Play, and no wait dialog is shown.
            if ((content != null) && (mSetNextDataSrcContent == content)) {
                mSetDataSrcContent = mSetNextDataSrcContent;
                mSetNextDataSrcContent = null;
                mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendContentInfoChanged(0, 2);
                }
                startCheckEndOfMusic(mSetDataSrcContent.getResList().get(0).getDuration());
            } else {

                mSetNextDataSrcContent = null;
                if (isSelectCurrentPlayer()) {
                    mShowWaitDialog = true;
                    mNotifyPlayback.sendShowWaitDialog();
                }

                if (content != null) {
                    error = setDataSrc(content);
                }

                if (error != PlaybackError.OK.ordinal()) {
                    mPlayTo = false;
                    mIsSetDataSource = false;
                    // When isOptUI() is true every failure is reported as an error. Otherwise a
                    // server or unsupported-song failure is reported as completion after 500 ms,
                    // and any other failure as an error. Item errors are converted first by
                    // convertDigaError when the content isDiga.
                    if (isOptUI()) {
                        if (content != null && content.isDiga()) {
                            error = PlaybackError.convertDigaError(error);
                        }
                        mNotifyPlayback.sendError(error);
                    } else {
                        if ((error == PlaybackError.ERR_SERVER_DISCONNECTED.ordinal()) ||
                                (error == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal())) {
                            Util.sleep(500);
                            mNotifyPlayback.sendComplete();
                        } else {
                            if (content != null && content.isDiga()) {
                                error = PlaybackError.convertDigaError(error);
                            }
                            mNotifyPlayback.sendError(error);
                        }
                    }
                    mNotifyPlayback.sendDismissWaitDialog();
                } else {
                    // Status 3 is set before play(), which accepts only 3, 5 or 7.
                    // mIsSetDataSource is cleared only after play() returns.
                    mMpStatus = 3;
                    mSetDataSrcContent = content;
                    MyLog.i(false, TAG, "playDataSource ....");
                    play();
                    mIsSetDataSource = false;
                }
            }
            optUIOff();
            MyLog.i(false, TAG, "playDataSource end[" + PlaybackError.toEnum(error) + "]");
        }
    }


    @Override
    public void clearContentDuration() {
        MyLog.i(false, TAG, "+++ clearContentDuration +++");
        // Besides forgetting the duration, this sets mCancelThread, which ends the polling loop at
        // its next check and makes getCurrentPosition return -1 at once.
        mContentDuration = -9999L;

        /*cancel*/
        mCancelThread = true;
    }

    @Override
    public long getContentDuration() {
        MyLog.i(false, TAG, "+++ getContentDuration[" + mContentDuration + "]");

        return mContentDuration;
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    /**
     * Plays the current content.
     *
     * @return always false
     */
    @Override
    public boolean play() {
        // Sends Play from status 3, 5 or 7 and restarts the poller on success. On failure, or with
        // no content set, the selected player gets status 6 and an error, and a background player
        // a bg-state change. The status is not set to 4 here; the transport event or poll does
        // that. It returns false in every path.
        MyLog.i(false, TAG, "play start");

        if ((mMpStatus == 3) ||
                (mMpStatus == 5) ||
                (mMpStatus == 7)) {
            int ret = 0;
            int error = 0;
            if (mSetDataSrcContent != null) {
                /*--------------*/
                /*WaitDialog Start*/
                /*--------------*/
                if (mMpStatus == 5) {
                    if (isSelectCurrentPlayer()) {
                        mShowWaitDialog = true;
                        mNotifyPlayback.sendShowWaitDialog();
                    }
                }
                ret = ControlPoint.getInstance().actionPlay();
                if (ret >= 0) {
                    // On resume the duration is kept, because getCurrentPosition may already have
                    // refined it from the renderer. A fresh start reseeds it from the first
                    // resource.
                    if (mMpStatus != 5) {
                        mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();
                    }
                    // A new loop replaces any running one, because startCheckEndOfMusic retires
                    // the old thread first.
                    startCheckEndOfMusic(mContentDuration);
                } else {
                    if (isSelectCurrentPlayer()) {
                        /*--------------*/
                        /*WaitDialog End*/
                        /*--------------*/
                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPlayback.sendDismissWaitDialog();
                        }

                        if (mMpStatus != 6) {
                            mMpStatus = 6;
                            mNotifyPlayback.sendStateChanged(mMpStatus);
                        }
                        error = PlaybackError.ERR_PLAYED.ordinal();
                        if (mSetDataSrcContent != null && mSetDataSrcContent.isDiga()) {
                            error = PlaybackError.convertDigaError(error);
                        }
                        mNotifyPlayback.sendError(error);
                    } else {
                        if (mMpStatus != 6) {
                            mMpStatus = 6;
                            mNotifyPlayback.sendBgStateChanged();
                        }
                    }
                }
            } else {
                if (isSelectCurrentPlayer()) {
                    if (mMpStatus != 6) {
                        mMpStatus = 6;
                        mNotifyPlayback.sendStateChanged(mMpStatus);
                    }

                    error = PlaybackError.ERROR.ordinal();
                    if (mSetDataSrcContent != null && mSetDataSrcContent.isDiga()) {
                        error = PlaybackError.convertDigaError(error);
                    }
                    mNotifyPlayback.sendError(error);
                } else {
                    if (mMpStatus != 6) {
                        mMpStatus = 6;
                        mNotifyPlayback.sendBgStateChanged();
                    }
                }
            }
        }
        // The next-content request budget resets on every call, even when the status rejected the
        // play.
        mSendNextCounter = 0;
        MyLog.i(false, TAG, "play end");
        return false;
    }

    @Override
    public boolean isDeleting() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isJacked() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Pause play
     *
     * @return always false
     */
    @Override
    public boolean pause() {
        // Acts as a toggle: status 4 sends Pause and status 5 calls play(); any other status does
        // nothing. The status is left for the transport event to update. The wait dialog stays up
        // on success until that event dismisses it, and is dismissed here on failure.
        MyLog.i(false, TAG, "pause start");
        if (mMpStatus == 4) {
            /*--------------*/
            /*WaitDialog Start*/
            /*--------------*/
            if (isSelectCurrentPlayer()) {
                mShowWaitDialog = true;
                mNotifyPlayback.sendShowWaitDialog();
            }
            /*pause*/
            int ret = ControlPoint.getInstance().actionPause();
            if (ret >= 0) {
                // A paused track cannot complete, so the pending end-of-track timer is cancelled.
                cancelTimerSendComplete();
            } else {
                mShowWaitDialog = false;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendDismissWaitDialog();
                }
            }
        } else if (mMpStatus == 5) {
            /*play*/
            play();
        }
        MyLog.i(false, TAG, "pause end");

        return false;
    }

    /**
     * Stop play
     *
     * @return always false
     */
    @Override
    public boolean stop() {
        // Stop is sent from status 3 through 7, but not from 0 or 1, and the status waits for the
        // renderer's STOPPED report. Any queued next URI is withdrawn and the request budget reset
        // even when no stop was sent.
        MyLog.i(false, TAG, "stop start");
        if ((mMpStatus == 4) ||
                (mMpStatus == 3) ||
                (mMpStatus == 6) ||
                (mMpStatus == 5) ||
                (mMpStatus == 7)) {
            /*cancel*/
            int ret = ControlPoint.getInstance().actionStop();
            if (ret >= 0) {
                cancelTimerSendComplete();
            }

        }

        /*clear next*/
        clearNextAVTransportURI();
        mSendNextCounter = 0;
        MyLog.i(false, TAG, "stop end");
        return false;
    }

    /**
     * Seek used by fast search. It returns the renderer's result, or -99999 when the status
     * forbids seeking, and unlike seek it touches neither the completion timer nor the next URI.
     */
    private int seekTo(long position) {
        int error = 0;
        if ((mMpStatus == 4) ||
                (mMpStatus == 3) ||
                (mMpStatus == 5) ||
                (mMpStatus == 7)) {
            // The millisecond position is formatted by Util into the target string that actionSeek
            // expects.
            String seekString = Util.changeMSecToSeekString(position);
			/*Seek*/
            error = ControlPoint.getInstance().actionSeek(seekString);
        } else {
            error = -99999;
        }
        return error;
    }


    /**
     * Seek
     *
     * @param position Position
     * @return always false
     */
    @Override
    public boolean seek(long position) {
        MyLog.i(false, TAG, "seek start[" + position + "]");
        if ((mMpStatus == 4) ||
                (mMpStatus == 3) ||
                (mMpStatus == 5) ||
                (mMpStatus == 7)) {

            // a seek to 0 is ignored while the completion timer is pending
            if (!isSetTimerSendComplete() || (position != 0)) {
                // The cached position is updated to the requested one whether or not the renderer
                // accepted the seek.
                MyLog.i(false, TAG, "seek .....[" + mPositionAtPause + "]");
                String seekString = Util.changeMSecToSeekString(position);
                int ret = ControlPoint.getInstance().actionSeek(seekString);
                if (ret >= 0) {
                    // A successful seek while completion is pending withdraws the queued next URI
                    // and resets the budget, so the next track is requested again after the seek.
                    // The timer itself is cancelled later by the poller once it reads a position
                    // other than 0.
                    if (mTimerSendComplete != null) {
                        clearNextAVTransportURI();
                        mSendNextCounter = 0;
                    }
                }
                mPositionAtPause = position;
            }
        } else if (mMpStatus == 6) {
            // When stopped because another controller took over, only the cached position is reset
            // to 0 and reported.
            if (mJack) {
                mPositionAtPause = 0;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendGetPositionComplete(0, 0L);
                }
            }
        }
        MyLog.i(false, TAG, "seek end");

        return false;
    }

    /**
     * Fast forward within the current content
     *
     * @param isForword
     */
    @Override
    public boolean searchF(boolean isForword) {
        // Starting a search from a non-playing state calls play() and remembers it, so releasing
        // the search later pauses again. mPosition resets to 0, which lets the poller seek on its
        // very first tick. The search seeks themselves run from the polling loop.
        MyLog.i(false, TAG, "searchF : " + isForword);
        if (isForword) {
            mSearchF_Player = false;
            if (!isPlaying()) {
                mSearchF_Player = true;
                play();
            }

        }
        mSearchF = isForword;
        mPosition = 0;

        return false;
    }

    /**
     * Rewind within the current content
     *
     * @param isBackword
     */
    @Override
    public boolean searchB(boolean isBackword) {
        // Mirror of searchF for rewind; the poller steps back 4 s each tick and stops playback
        // once the renderer reaches 0.
        MyLog.i(false, TAG, "searchB : " + isBackword);
        if (isBackword) {
            mSearchB_Player = false;
            if (!isPlaying()) {
                mSearchB_Player = true;
                play();
            }
        }
        mSearchB = isBackword;
        mPosition = 0;
        return false;
    }

    @Override
    public void asycHaveEQ() {

    }

    @Override
    public void setEq(boolean isEq) {

    }

    @Override
    public void getEq() {

    }

    @Override
    public void setBass(int value) {

    }

    @Override
    public void setMiddle(int value) {

    }

    @Override
    public void setTreble(int value) {

    }

    private void getTechnicsCodecs() {

    }

    /**
     * Notifies that the current-playing song has reached its end, and the next song is playing.
     */
    @Override
    public void onNextContentChanged() {
        /*clear next*/
        clearNextAVTransportURI();
        mSendNextCounter = 0;
    }


    /**
     * Get Position
     */
    @Override
    public void getPosition() {
        // Statuses 1, 4, 5 and 7 query the renderer and cache the result in mPositionAtPause.
        // Statuses 6, 0 and 3 report 0. Any other status sends nothing.
        if ((mMpStatus == 1) ||
                (mMpStatus == 4) ||
                (mMpStatus == 5) ||
                (mMpStatus == 7)) {
            DmcPositionInfoRes positionInfo = ControlPoint.getInstance().actionGetPositionInfo();
            if (positionInfo != null) {
                String relTime = positionInfo.getRelTime();
                long position = mPositionAtPause = Util.changeDurationToLong(relTime) * 1000;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendGetPositionComplete(0, position);
                }
            }
        } else if ((mMpStatus == 6) || (mMpStatus == 0) || (mMpStatus == 3)) {
            mPositionAtPause = 0;
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendGetPositionComplete(0, 0);
            }
        }
    }

    /**
     * Get position info (PlayPosition, not seek)
     */
    @Override
    public long getPositionPlaybackTime() {
        // Returns the cached position, which the poller, seek, getPosition and reset keep up to
        // date.
        return mPositionAtPause;
    }

    @Override
    public boolean isPlaying() {
        if (mMpStatus == 4) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (mMpStatus == 5) {
            return true;
        }
        return false;
    }

    /**
     * getVolume
     */
    @Override
    public void getVolume() {
        // Needs two successful requests; a negative volume or mute result is reported as
        // ERR_SPEAKER_CANNOT_CONNECT. A mute result of 0 is reported as unmuted and any other
        // value as muted. It assumes initialize has created mDmrSoundController.
        int volume = ControlPoint.getInstance().actionGetVolume();
        if (volume < 0) {
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
            }
        } else {
            int result = ControlPoint.getInstance().actionGetMute();
            if (result < 0) {
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
                }
            } else {
                int max = mDmrSoundController.getVolumeMax();
                if (result == 0) {//Volume
                    if (isSelectCurrentPlayer()) {
                        mNotifyPlayback.sendVolumeChanged(0, false, volume, max, 1);
                    }
                } else {//Mute
                    if (isSelectCurrentPlayer()) {
                        mNotifyPlayback.sendVolumeChanged(0, true, volume, max, 1);
                    }
                }
            }
        }
    }

    @Override
    public void setVolume(String vol1, int vol2) {
    }

    /**
     * SetVolume
     *
     * @param volume Volume
     */
    @Override
    public void setVolume(int volume) {
        //get the max of volume
        int max = mDmrSoundController.getVolumeMax();
        // The value is clamped to 0..max before sending. Example: with max 100, 120 becomes 100
        // and -5 becomes 0, and the clamped value is what gets notified. Only a result of exactly
        // 0 counts as success here.
        if (volume < 0) {
            volume = 0;
        } else if (volume > max) {
            volume = max;
        }
        int result = ControlPoint.getInstance().actionSetVolume(volume);
        if (result != 0) {
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
            }
        } else {
            if (isSelectCurrentPlayer()) {
                mNotifyPlayback.sendVolumeChanged(0, false, volume, max, 1);
            }
        }

    }

    /**
     * Get maximum value of volume
     */
    @Override
    public int getVolumeMax() {
        // 100 is returned until initialize has created the sound controller.
        int max = 100;
        if (mDmrSoundController != null) {
            max = mDmrSoundController.getVolumeMax();
        }
        return max;
    }

    /**
     * VolumeUp (One)
     */
    @Override
    public void volumeUp() {
        // Reads the renderer's level and raises it by one only when the result stays within max.
        // Example: 100 with max 100 gives 101, so nothing is sent. A failed read, which is
        // negative, is ignored.
        int volume = ControlPoint.getInstance().actionGetVolume();
        int max = mDmrSoundController.getVolumeMax();
        if (volume >= 0) {
            if (++volume <= max) {
                setVolume(volume);
            }
        }
    }

    /**
     * VolumeDown (One)
     */
    @Override
    public void volumeDown() {
        int volume = ControlPoint.getInstance().actionGetVolume();
        // Lowers only from 2 or more, so this path never goes below 1. Example: 2 becomes 1, and 1
        // stays 1.
        if (volume > 1) {
            --volume;
            setVolume(volume);
        }
    }

    /*listen for speaker notifications (key presses)*/
    private void procMcuWrapperNotifyListener() {
        // Any previous listener is removed first, so initialize called again does not register a
        // second one.
        if (mIMcuWrapperNotifyListener != null) {
            McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
            mIMcuWrapperNotifyListener = null;
        }
        mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

            @Override
            public void onNotifySoundStatus(String identification, SoundStatus status) { }

            @Override
            public void onNotifySurroundSetting(String identification,
                                                SurroundSettingStatus status) {
                MyLog.i(false, TAG, "onNotifySurroundSetting");
            }

            @Override
            public void onSetWirelessSpeaker(String identification, int reason) {
                MyLog.i(false, TAG, "onSetWirelessSpeaker");
            }

            @Override
            public void onLrModeChanged(String identification,
                                        McuControlInterface.SpeakerChannelMode speckerChannelMode) { }

            @Override
            public void onPairingStatus(String identification, int pairlingStatus) {
                MyLog.i(false, TAG, "onPairingStatus");
            }

            @Override
            public void onNotifyIndividualAlarm(String identification,
                                                AlarmInfoItem item) {
                MyLog.i(false, TAG, "onNotifyIndividualAlarm");
            }

            @Override
            public void onNotifyLatestStatus(String identification, LatestStatus status) {
                MyLog.i(false, TAG, "onNotifyLatestStatus");
                // A mismatch is only logged; the latest status is not applied.
                if (!identification.equals(mPlayerId)) {
                    MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
                }
            }

            @Override
            public void onNotifyTocInfoChange(String identification, int itemId,
                                              int itemValue) {
                MyLog.i(false, TAG, "onNotifyKeyPressed");
            }

            @Override
            public void onNotifyKeyPressed(String identification, int keyCode, int downUp) {
                MyLog.i(false, TAG, "onNotifyKeyPressed:" + identification + "[" + downUp + "]");
                // Key presses are ignored until mPlayerId is set by the first move to status 4.
                // They are also ignored with no content set, with DLNA key control off, while
                // jacked, or when meant for another identification. downUp 0 goes to the next
                // track and 1 to the previous.
                if (!TextUtils.isEmpty(mPlayerId) && !TextUtils.isEmpty(identification)) {

                    if (mSetDataSrcContent == null) {
                        return;
                    }
                    if (!mMcuSetSpealerStatus.isFunctionDlnaKeyControl()) {
                        return;
                    }
                    if (mJack) {
                        return;
                    }
                    if (mPlayerId.equals(identification)) {
                        MyLog.i(false, TAG, "onNotifyKeyPressed:" + identification + "[" + downUp + "]");
                        if (downUp == 0) {//Next
                            if (isSelectCurrentPlayer()) {
                                mNotifyPlayback.sendComplete();
                            } else {
                                nextBgDataSource();
                            }
                        } else if (downUp == 1) {//Prev
                            // Previous runs on a worker thread because it issues blocking renderer
                            // requests.
                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DmcPositionInfoRes positionInfo = ControlPoint.getInstance().actionGetPositionInfo();

                                    if (positionInfo != null) {
                                        String relTime = positionInfo.getRelTime();
                                        MyLog.i(false, TAG, "onNotifyKeyPressed:" + relTime);
                                        // The elapsed time is compared before the times-1000
                                        // scaling used elsewhere. Above 3 the current track
                                        // restarts through stop and playDataSource; otherwise the
                                        // queue moves to the previous item.
                                        if (Util.changeDurationToLong(relTime) > 3) {
                                            ControlPoint.getInstance().actionStop();
                                            playDataSource(mSetDataSrcContent);
                                        } else {
                                            prevBgDataSource();
                                        }
                                    }
                                }

                            });
                            th.start();
                        }
                    }
                }
            }
        };
        McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
    }

    public void setJack() {
        // Marks the renderer as taken over and the status as stopped without notifying;
        // setStopStatus does the same but also notifies the selected player.
        mMpStatus = 6;
        mJack = true;
    }

    @Override
    public void checkSpotifyJack() {
    }

    @Override
    public boolean isSpotifyJack() {
        return false;
    }

    @Override
    public void setStopStatus() {
        MyLog.i(false, TAG, "setStopStatus start");
        mJack = true;
        mMpStatus = 6;
        if (isSelectCurrentPlayer()) {
            mNotifyPlayback.sendStateChanged(mMpStatus);
        }
        MyLog.i(false, TAG, "setStopStatus end");
    }

    /**
     * Set Content
     *
     * @param content content set as the play/preload target
     */
    @Override
    public void setDataSource(Content content) {
        // Prepares content without playing it. mIsSetDataSource marks it prepared, so a later
        // playDataSource or playBgDataSource with the same object only sends Play. The jack flag,
        // queued next content and request budget are reset first.
        MyLog.i(false, TAG, "setDataSource start");
        mIsSetDataSource = true;
        mPlayTo = false;
        mJack = false;
        mSetNextDataSrcContent = null;
        mSendNextCounter = 0;
        int error = PlaybackError.OK.ordinal();
        if (content != null) {
            error = setDataSrc(content);
        }

        // On failure the prepared content and its mark are dropped. The selected player gets the
        // error, converted for isDiga items, and its wait dialog is dismissed.
        if (error != PlaybackError.OK.ordinal()) {
            mSetDataSrcContent = null;
            mIsSetDataSource = false;
            if (isSelectCurrentPlayer()) {
                if (content != null && content.isDiga()) {
                    error = PlaybackError.convertDigaError(error);
                }
                mNotifyPlayback.sendError(error);

                /*--------------*/
                /*WaitDialog End*/
                /*--------------*/
                if (mShowWaitDialog) {
                    mShowWaitDialog = false;
                    mNotifyPlayback.sendDismissWaitDialog();
                }
            } else {
                mShowWaitDialog = false;
            }
        } else {
            // Status 3 lets play() send Play for this content.
            mMpStatus = 3;
            mSetDataSrcContent = content;
        }
        MyLog.i(false, TAG, "setDataSource end[" + PlaybackError.toEnum(error) + "]");
    }

    @Override
    public void reset() {
        MyLog.i(false, TAG, "reset start");

        // Only the cached position is cleared and reported; the renderer and the status are not
        // touched.
        mPositionAtPause = 0;
        if (isSelectCurrentPlayer()) {
            mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
        }
        MyLog.i(false, TAG, "reset end");
    }
}
