/*
 * Tracks the speaker's FM/AM presets and the current station by sending MCU commands through
 * McuWrapperManager and handling their replies in listener fields. initContentList builds the
 * preset items, and initController asks for the latest status. That reply and pushed latest-status
 * notifications both go through updateCurrentContent, which refreshes and publishes the current
 * preset. getFolderMusicInfo and setFolderMusicPlay query or tune one preset by number, and their
 * replies map the speaker's result codes to McuError values. A null or empty mContentList stops
 * each reply handler, so answers that arrive before setup or after release are dropped.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuFmAmContent;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFolderMusicInfoCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetLatestStatusCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetControlCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetFolderMusicPlayCommand;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;

/**
 * Controller for the FM and AM tuner sources. mContentList holds a single inner list with one
 * McuFmAmContent per preset of the TOC; frequency and service name come from GetFolderMusicInfo
 * and from the latest status. Like DAB, play, pause and stop do nothing, skip is preset up/down and
 * selecting a preset tunes to it.
 */
public class FmAmController extends McuController {

  private static final String TAG = FmAmController.class.getSimpleName();

  private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

  public FmAmController(String playerId, McuSelector selector, McuMedia media) {
    super(playerId, selector, media);
  }

  /**
   * TOCのプリセット数だけMcuContentを生成します。For FM and AM the TOC gives only the count
   * (presetCount); the list argument is null.
   */
  @Override
  protected void initContentList(int musicCount, int folderCount, int presetCount, ArrayList<Integer> presetNumberList) {
    // The list is rebuilt from scratch, so items from an earlier TOC are replaced, not merged.
    // With presetCount 0 the outer list still holds one empty inner list, so get(0) in the
    // handlers stays valid.
    mContentList = new ArrayList<ArrayList<McuContent>>();
    ArrayList<McuContent> list = new ArrayList<McuContent>();
    MyLog.i(false, TAG, "preset:" + presetCount);
    for (int i = 0; i < presetCount; i++) {
      McuFmAmContent content = new McuFmAmContent(mSelector, mMedia);
      content.setSourceDevice(mDevice);
      // Presets are 1-based, as in the status data.
      content.setPresetNumber(i + 1);
      content.setIsFolder(false);
      // Items start as NO_DATA; only a successful GetFolderMusicInfo reply marks one GOT and sets
      // hasData.
      content.setState(McuContent.State.NO_DATA);
      content.setParentId("0");
      // The title is derived from the item's own fields by getBrowseLine, so every handler that
      // changes the frequency or service name recomputes it.
      content.setTitle(content.getBrowseLine(mContext.getResources()));
      list.add(content);
    }
    mContentList.add(list);
  }

  /**
   * Makes the preset of the status current, updating its frequency and service name in place.
   */
  private void updateCurrentContent(LatestStatus status) {
    // The flags are derived from every status, even one for another selector, and reset first so
    // they clear once the status moves away from 10 or 11.
    mIsDeleting = false;
    mIsRecording = false;
    if (status.getStatus() == 10) {
      mIsRecording = true;
    } else if (status.getStatus() == 11) {
      mIsDeleting = true;
    }

    // 自分のselector以外は処理しない
    if (!isSameSelector(status.getSelector())) {
      return;
    }

    int presetNumber = status.getPresetNumber();
    McuFmAmContent content = null;
    // Linear search of the single inner list by preset number; status preset 3 matches the item
    // created at index 2.
    for (McuContent l : mContentList.get(0)) {
      McuFmAmContent item = (McuFmAmContent) l;
      if (item.getPresetNumber() == presetNumber) {
        content = item;
        break;
      }
    }
    if (content == null) {
      // Tuned to a frequency that is no preset: a detached item shows it.
      content = new McuFmAmContent(mSelector, mMedia);
      content.setSourceDevice(mDevice);
      content.setPresetNumber(presetNumber);
      content.setIsFolder(false);
    }
    // A matching preset item is updated in place, so the list entry shows the tuned frequency and
    // name too; null strings become empty.
    content.setFrequency(trim(status.getFrequency()));
    content.setServiceName(trim(status.getRdsPs()));
    content.setTitle(content.getBrowseLine(mContext.getResources()));
    // A detached item for a non-preset frequency is never added to mContentList, so it exists only
    // as mCurrentContent.
    mCurrentContent = content;
    // 更新
    onChangedContent(mCurrentContent);
  }

  /**
   * Null-safe trim, so titles never hold null or padding from the status fields.
   */
  private static String trim(String s) {
    return s == null ? "" : s.trim();
  }

  @Override
  protected void procMcuWrapperNotifyListener() {
    // 一応登録済みのListenerは解除しておく。
    if (mIMcuWrapperNotifyListener != null) {
      // Removing the earlier listener first keeps repeated calls from leaving duplicates that
      // would each update the content.
      McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
      mIMcuWrapperNotifyListener = null;
    }

    mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

      @Override
      public void onNotifyLatestStatus(String playerId, LatestStatus status) {
        // Notifications reach every controller, so only this player's status is handled.
        if (!(playerId.equals(getPlayerId()))) {
          return;
        }
        // mContentList is null before initContentList and empty after release.
        if (status == null || mContentList == null || mContentList.size() == 0) {
          return;
        }
        // Status 9 (power off) is ignored entirely.
        if (status.getStatus() == 9) {
          return;
        }
        updateCurrentContent(status);
      }

      @Override
      public void onNotifyIndividualAlarm(String playerControlId, AlarmInfoItem item) {
      }

      @Override
      public void onNotifySurroundSetting(String playerId, SurroundSettingStatus status) {
      }

      @Override
      public void onNotifyTocInfoChange(String playerId, int tocId, int tocCount) {
      }

      @Override
      public void onPairingStatus(String playerId, int pairingStatus) {
      }

      @Override
      public void onNotifySoundStatus(String playerId, SoundStatus status) {
      }

      @Override
      public void onNotifyKeyPressed(String playerId, int status, int keyCode) {
      }

      @Override
      public void onSetWirelessSpeaker(String playerId, int result) {
      }

      @Override
      public void onLrModeChanged(String playerId, McuControlInterface.SpeakerChannelMode mode) {
      }

    };

    McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
  }

  /**
   * 初期化を行います。
   */
  @Override
  protected void initController() {
    // データ取得
    McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
  }

  /**
   * プレイヤーの終了処理を行います。
   */
  @Override
  public void release() {
    // Unregisters first so no notification reaches the cleared lists; afterwards the empty
    // mContentList makes the reply handlers drop late answers.
    if (mIMcuWrapperNotifyListener != null) {
      // IMcuWrapperNotifyListener登録解除
      McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
      mIMcuWrapperNotifyListener = null;
    }
    for (ArrayList<McuContent> list : mContentList) {
      list.clear();
    }
    mContentList.clear();
    mCurrentContent = null;
  }

  private Command.CommandListener<Integer> mResSetControlStatus = new Command.CommandListener<Integer>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
      // Cleared on every reply, so a failed skip also ends the processing state; success needs
      // both no transport error and result 0.
      mIsProcessing = false;
      if (error == McuWrapperManager.McuControlError.NONE && result == 0) {
        onSetControl(McuError.SUCCESS);
      } else {
        onSetControl(McuError.FAIL);
      }
    }

  };

  private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus status) {
      MyLog.i(false, TAG, "onGetLatestState error:" + error);
      // Responses that arrive before initContentList or after release are dropped.
      if (mContentList == null || mContentList.size() == 0) {
        return;
      }
      // On an error the status is dropped and the current content stays as it was.
      if (error == McuWrapperManager.McuControlError.NONE) {
        MyLog.logMscStatus(false, TAG, status);
        updateCurrentContent(status);
      }
    }

  };

  private Command.CommandListener<FolderMusicInfoStatus> mResFolderMusicInfoStatus = new Command.CommandListener<FolderMusicInfoStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicInfoStatus status) {
      if (mContentList == null || mContentList.size() == 0) {
        return;
      }
      if (error != McuWrapperManager.McuControlError.NONE) {
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
        return;
      }
      MyLog.logMscStatus(false, TAG, status);
      // Result 0 is success, 2 to 5 map to specific error kinds, and any other value maps to FAIL.
      switch (status.getResult()) {
      case 0:
        // 現在のselectorかどうか確認
        if (!isSameSelector(status.getSelector())) {
          onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
          return;
        }
        // The reply names its preset by number, so the matching item is looked up rather than
        // taken from the request; with no match the call fails.
        for (McuContent l : mContentList.get(0)) {
          McuFmAmContent item = (McuFmAmContent) l;
          if (item.getPresetNumber() == status.getPresetNumber()) {
            item.setFrequency(trim(status.getFrequency()));
            item.setServiceName(trim(status.getRdsPs()));
            l.setTitle(l.getBrowseLine(mContext.getResources()));
            l.setHasData(true);
            l.setState(McuContent.State.GOT);
            onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, l);
            return;
          }
        }
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
        break;
      case 2:
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.INVALID_SELECTOR, null);
        break;
      case 3:
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.INVALID_CONTENT, null);
        break;
      case 4:
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.NO_MEMORY, null);
        break;
      case 5:
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.CANNOT_PLAY, null);
        break;
      default:
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
        break;
      }
    }

  };

  private Command.CommandListener<FolderMusicPlayStatus> mResFolderMusicPlayStatus = new Command.CommandListener<FolderMusicPlayStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicPlayStatus status) {
      // Cleared before the result check, so a failed tune also ends the processing state that
      // setFolderMusicPlay set.
      mIsProcessing = false;
      if (error != McuWrapperManager.McuControlError.NONE) {
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
        return;
      }
      MyLog.logMscStatus(false, TAG, status);
      switch (status.getResult()) {
      case 0:
        // 現在のselectorかどうか確認
        onSetFolderMusicPlay(isSameSelector(status.getSelector()) ? McuErrorSetFolderMusicPlay.SUCCESS : McuErrorSetFolderMusicPlay.FAIL);
        break;
      case 2:
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_SELECTOR);
        break;
      case 3:
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_CONTENT);
        break;
      case 4:
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.NO_MEMORY);
        break;
      case 5:
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY);
        break;
      default:
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
        break;
      }
    }

  };

  /**
   * Play, pause and stop do nothing for the tuner, in line with hasPlayControl and hasStopControl
   * returning false.
   */
  @Override
  public void pause() {
    // FM/AM非対応
  }

  @Override
  public void play() {
    // FM/AM非対応
  }

  @Override
  public void stop() {
    // FM/AM非対応
  }

  /** Preset up. */
  @Override
  public void skipForward() {
    // mIsProcessing stays true until mResSetControlStatus gets a reply; the final argument 2 is
    // the preset-up control, and skipReverse sends 3.
    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetControlCommand(getPlayerId(), mResSetControlStatus,
        mSelector.getValue(), mMedia.getValue(), 2));
  }

  /** Preset down. */
  @Override
  public void skipReverse() {
    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetControlCommand(getPlayerId(), mResSetControlStatus,
        mSelector.getValue(), mMedia.getValue(), 3));
  }

  @Override
  public void getFolderMusicInfo(McuContent content) {
    // Without a preset list the request is answered with FAIL at once, and no command is sent.
    if (mContentList == null || mContentList.isEmpty()) {
      onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
      return;
    }
    McuFmAmContent item = (McuFmAmContent) content;
    // Marked GETTING before sending; the reply sets GOT on the item whose preset number matches,
    // which is this one when the speaker answers for the same preset.
    item.setState(McuContent.State.GETTING);
    McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(getPlayerId(), mResFolderMusicInfoStatus,
        mSelector.getValue(), mMedia.getValue(), item.getPresetNumber()));
  }

  @Override
  public void setFolderMusicPlay(McuContent content) {
    if (mContentList == null || mContentList.isEmpty()) {
      onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
      return;
    }
    McuFmAmContent item = (McuFmAmContent) content;
    // Set before the speaker answers. The reply handler leaves it unchanged either way, and the
    // next latest status replaces it with the tuned preset.
    mCurrentContent = item;
    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetFolderMusicPlayCommand(getPlayerId(), mResFolderMusicPlayStatus,
        mSelector.getValue(), mMedia.getValue(), item.getPresetNumber()));
  }

  /**
   * Capability flags for the player controls: no play or stop, but preset skip in both directions.
   */
  @Override
  public boolean hasPlayControl() {
    return false;
  }

  @Override
  public boolean hasStopControl() {
    return false;
  }

  @Override
  public boolean hasFSkipControl() {
    return true;
  }

  @Override
  public boolean hasRSkipControl() {
    return true;
  }

  @Override
  public boolean hasRetransmitControl() {
    return true;
  }

  /**
   * Both flags reflect the last status handled by updateCurrentContent: status 10 sets recording
   * and 11 sets deleting.
   */
  @Override
  public boolean isDeleting() {
    return mIsDeleting;
  }

  @Override
  public boolean isRecording() {
    return mIsRecording;
  }

  @Override
  public boolean canSelectContent() {
    return true;
  }

  /**
   * Tuner sources handle no wrapper events, so no event listener is registered here.
   */
  @Override
  protected void procMcuWrapperEventListener() {
  }
}
