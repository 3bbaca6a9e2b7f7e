/*
 * Keeps a DAB source's list of preset channels in step with the device's reported status. The
 * device is reached through the McuWrapperManager singleton. initContentList builds one inner list
 * of preset items numbered from 1, and initController asks for the latest status. That reply, and
 * later status notifications from the listener registered in procMcuWrapperNotifyListener, find
 * the preset that matches the reported channel, refresh its text and pass it to onChangedContent.
 * Browsing a preset fetches its details asynchronously, and selecting one sends a play command.
 * The reply callbacks share mContentList, mCurrentContent and the processing, recording and
 * deleting flags.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuPresetDabContent;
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

public class DabController extends McuController {

  private static final String TAG = DabController.class.getSimpleName();

  /**
   * Last preset channel read from a status reply or notification. It is stored before the range
   * checks, so it can hold -1, 255 or a channel beyond the list.
   */
  private int mPresetNumber;

  /**
   * Held so the same listener object can be removed later, both when it is re-registered and in
   * release.
   */
  private IMcuWrapperNotifyListener mIMcuWrapperNotifyListener;

  public DabController(String playerId, McuSelector selector, McuMedia media) {
    super(playerId, selector, media);
  }

  /**
   * 位置決めされたプリセットの数だけMcuContentを生成します。
   */
  @Override
  protected void initContentList(int musicCount, int folderCount, int seekCode, ArrayList<Integer> presetNumberList) {
	// Every handler reads only mContentList.get(0), so all presets live in this single inner list.
	// With a null presetNumberList, that inner list is still added, but empty.
	mContentList = new ArrayList<ArrayList<McuContent>>();
	ArrayList<McuContent> list = new ArrayList<McuContent>();
	if(presetNumberList != null) {
		MyLog.i(false, TAG, "preset:" + presetNumberList.size());
		for (int i = 0; i < presetNumberList.size(); i++) {
			McuPresetDabContent content = new McuPresetDabContent(mSelector, mMedia);
			content.setSourceDevice(mDevice);
			// Channels come from the position, not from the list values, which are only compared
			// with zero. For example, [0, 1, 0] gives channels 1, 2 and 3. Channels 1 and 3 are
			// stored (asterisk text, state GOT) and channel 2 stays NO_DATA and without memory.
			content.setPresetChannel(i + 1);
			content.setIsFolder(false);
			content.setWithoutMemory(true);
			content.setChannelInfo("");
			content.setExtraInfo("");
			content.setState(McuContent.State.NO_DATA);
			content.setParentId("0");
			if(presetNumberList.get(i) == 0) {
				content.setChannelInfo("* * * * * * * * * *");
				content.setWithoutMemory(false);
				content.setState(McuContent.State.GOT);
			}
			// The title is built after the state and text are final, because getBrowseLine reads
			// them.
			content.setTitle(content.getBrowseLine(mContext.getResources()));
			list.add(content);
		}
	}
	mContentList.add(list);
  }

  /**
   * IMcuWrapperNotifyListenerのリスナ登録処理を行います。
   *
   */
  @Override
  protected void procMcuWrapperNotifyListener() {
    // IMcuWrapperNotifyListenerの登録

    // 一応登録済みのListenerは解除しておく。
    if (mIMcuWrapperNotifyListener != null) {
      // Removing the old listener first keeps repeated calls from leaving more than one listener
      // registered with the manager.
      McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
      mIMcuWrapperNotifyListener = null;
    }

    mIMcuWrapperNotifyListener = new IMcuWrapperNotifyListener() {

      @Override
      public void onNotifyLatestStatus(String playerId, LatestStatus status) {

        // The listener is registered on the shared manager, so notifications for other player IDs
        // reach it and are dropped here.
        if (!(playerId.equals(getPlayerId()))) {
          MyLog.i(false, TAG, "onNotifyLatestStatus[!playerId.equals(getPlayerId())]");
          return;
        }

        if(status == null || mContentList == null) {
          return;
        }

        if(mContentList.size() == 0) {
          return;
        }

        // A status of 9 is ignored completely: the flags, mPresetNumber and the current content
        // all keep their previous values.
        if (status.getStatus() == 9) {
          return;
        }

        // Both flags are cleared before the selector check, so they follow every accepted status
        // even for another selector. For example, status 10 gives recording true and deleting
        // false, and any value other than 10 or 11 leaves both false.
        mIsDeleting = false;
        mIsRecording = false;
        if( status.getStatus() == 10) {
          mIsRecording = true;
        } else if( status.getStatus() == 11 ) {
          mIsDeleting = true;
        }

        // 自分のselector以外は処理しない
        if (!isSameSelector(status.getSelector())) {
          return;
        }

        mPresetNumber = status.getPresetChannel();
        McuPresetDabContent content = null;
        // With no preset selected or a channel beyond the list, the current content is reset and
        // handling ends here.
        if (mPresetNumber == -1 || mPresetNumber == 255) {
          // 更新
          mCurrentContent = null;
          onChangedContent(mCurrentContent);
          return;
        }
        else if (mPresetNumber > mContentList.get(0).size()) {
          // 更新
          mCurrentContent = null;
          onChangedContent(mCurrentContent);
          return;
        }

        // Only a preset whose channel equals mPresetNumber is updated. With five presets, channel
        // 3 refreshes the third item and makes it current. Channel 6 was already turned away
        // above. Channel 0, or a negative value other than -1, matches nothing and falls through
        // to the fallback.
        String channelInfo = status.getPresetChannelInfo();
        String extraInfo = status.getPresetExtraInfo();
        McuPresetDabContent item;
        for (McuContent l : mContentList.get(0)) {
          item = (McuPresetDabContent)l;
          if (item.getPresetChannel() == mPresetNumber) {
            item.setChannelInfo(channelInfo);
            item.setExtraInfo(extraInfo);
            // The title is rebuilt because getBrowseLine depends on the channel and extra text
            // just set.
            l.setTitle(l.getBrowseLine(mContext.getResources()));
            content = item;
            break;
          }
        }

        if(content != null) {
          mCurrentContent = content;
        } else {
          // The fallback item is never added to mContentList. It only carries the reported text
          // under channel 1 so that onChangedContent still receives a non-null item.
          content = new McuPresetDabContent(mSelector, mMedia);
          content.setSourceDevice(mDevice);
          content.setPresetChannel(1);
          content.setIsFolder(false);
          content.setWithoutMemory(false);
          content.setChannelInfo(channelInfo);
          content.setExtraInfo(extraInfo);
          content.setTitle(content.getBrowseLine(mContext.getResources()));
          mCurrentContent = content;
        }
        // 更新
        onChangedContent(mCurrentContent);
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

    // Registration happens after the anonymous listener is fully built, so no notification can
    // reach a half-set field.
    McuWrapperManager.getInstance().addMcuControlNotifyListener(mIMcuWrapperNotifyListener);
  }

  /**
   * 初期化を行います。
   *
   */
  @Override
  protected void initController() {
    // データ取得
    McuWrapperManager.getInstance().sendCommand(new GetLatestStatusCommand(getPlayerId(), mResLatestStatus));
  }

  /**
   * プレイヤーの終了処理を行います。
   *
   */
  @Override
  public void release() {
    // The listener is removed first, so no notification can repopulate the lists while they are
    // being cleared.
    if (mIMcuWrapperNotifyListener != null) {

      // IMcuWrapperNotifyListener登録解除
      McuWrapperManager.getInstance().removeMcuControlNotifyListener(mIMcuWrapperNotifyListener);
      mIMcuWrapperNotifyListener = null;
    }

    // Each inner list is emptied before the outer one, and the current content is dropped. A later
    // status then finds an empty list and returns early.
    for(ArrayList<McuContent> list : mContentList) {
      list.clear();
    }
    mContentList.clear();
    mCurrentContent = null;
  }

  // Listener
  private Command.CommandListener<Integer> mResSetControlStatus = new Command.CommandListener<Integer>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, Integer result) {
      // The busy flag set by skipForward or skipReverse is cleared before the result is reported,
      // whatever the outcome.
      mIsProcessing = false;
      // The call counts as a success only when the transport reports no error and the device
      // result is 0. Anything else is reported as FAIL.
      if(error == McuWrapperManager.McuControlError.NONE && result == 0) {
        onSetControl(McuError.SUCCESS);
      } else {
        onSetControl(McuError.FAIL);
      }
    }

  };

  /**
   * Receives the reply to the GetLatestStatusCommand sent by initController. The status fields are
   * read only when the error is NONE, and any other error ends the call with no callback.
   */
  private Command.CommandListener<LatestStatus> mResLatestStatus = new Command.CommandListener<LatestStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, LatestStatus status) {
      MyLog.i(false, TAG, "onGetLatestState error:" + error);

      // With no content list built yet, the reply is dropped. The later notification path can
      // still set the current content once initContentList has run.
      if(mContentList == null) {
        return;
      }

      if(mContentList.size() == 0) {
        return;
      }

      MyLog.logMscStatus(false, TAG, status);

      if (error == McuWrapperManager.McuControlError.NONE) {
        // Same flag handling as the notification path: 10 sets recording and 11 sets deleting,
        // both before the selector check.
        mIsDeleting = false;
        mIsRecording = false;
        if( status.getStatus() == 10) {
          mIsRecording = true;
        } else if( status.getStatus() == 11 ) {
          mIsDeleting = true;
        }

        // 自分のselector以外は処理しない
        if (!isSameSelector(status.getSelector())) {
          return;
        }

        mPresetNumber = status.getPresetChannel();
        McuPresetDabContent content = null;
        // Same flow as onNotifyLatestStatus: no preset or an out-of-range channel reports null and
        // ends here, otherwise the channel-1 fallback is used when nothing matches.
        if (mPresetNumber == -1 || mPresetNumber == 255) {
          // 更新
          mCurrentContent = null;
          onChangedContent(mCurrentContent);
          return;
        }
        else if (mPresetNumber > mContentList.get(0).size()) {
          // 更新
          mCurrentContent = null;
          onChangedContent(mCurrentContent);
          return;
        }

        String channelInfo = status.getPresetChannelInfo();
        String extraInfo = status.getPresetExtraInfo();
        McuPresetDabContent item;
        for (McuContent l : mContentList.get(0)) {
          item = (McuPresetDabContent)l;
          if (item.getPresetChannel() == mPresetNumber) {
            item.setChannelInfo(channelInfo);
            item.setExtraInfo(extraInfo);
            l.setTitle(l.getBrowseLine(mContext.getResources()));
            content = item;
            break;
          }
        }

        if(content != null) {
          mCurrentContent = content;
        } else {
          content = new McuPresetDabContent(mSelector, mMedia);
          content.setSourceDevice(mDevice);
          content.setPresetChannel(1);
          content.setIsFolder(false);
          content.setWithoutMemory(false);
          content.setChannelInfo(channelInfo);
          content.setExtraInfo(extraInfo);
          content.setTitle(content.getBrowseLine(mContext.getResources()));
          mCurrentContent = content;
        }
        // 更新
        onChangedContent(mCurrentContent);
      }
    }

  };

  /**
   * Receives the reply to GetFolderMusicInfoCommand from getFolderMusicInfo. The device result
   * code is mapped to McuErrorGetFolderMusicInfo: 1 maps to FAIL, and 2 to 5 map to
   * INVALID_SELECTOR, INVALID_CONTENT, NO_MEMORY and CANNOT_PLAY in that order.
   */
  private Command.CommandListener<FolderMusicInfoStatus> mResFolderMusicInfoStatus = new Command.CommandListener<FolderMusicInfoStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicInfoStatus status) {
      MyLog.logMscStatus(false, TAG, status);

      if(mContentList == null) {
        return;
      }

      if(mContentList.size() == 0) {
        return;
      }

      // If the error is not NONE, or the result is not 0 to 5, FAIL is reported. The requested
      // item stays in GETTING, because only the success path below resets its state.
      if (error == McuWrapperManager.McuControlError.NONE) {
        int result = status.getResult();
        switch (result) {
        case 0:
          // 現在のselectorかどうか確認
          if (!isSameSelector(status.getSelector())) {
            onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
            return;
          }

          // The item is found by the channel in the reply, not by the item passed to
          // getFolderMusicInfo. When found, it gets the new text, is marked as having data, moves
          // from GETTING to GOT and is returned to the caller.
          for (McuContent l : mContentList.get(0)) {
            McuPresetDabContent item = (McuPresetDabContent)l;
            if (item.getPresetChannel() == status.getPresetChannel()) {
              item.setChannelInfo(status.getPresetInfo());
              item.setExtraInfo(status.getPresetExtraInfo());
              l.setTitle(l.getBrowseLine(mContext.getResources()));
              l.setHasData(true);
              l.setState(McuContent.State.GOT);
              onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.SUCCESS, l);
              return;
            }
          }
          // A success whose channel matches no preset in the list is reported as FAIL.
          onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
          break;
        case 1:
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
      } else {
        onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
      }
    }

  };

  @Override
  public void pause() {
    // DAB非対応
  }

  @Override
  public void play() {
    // DAB非対応
  }

  @Override
  public void stop() {
    // DAB非対応
  }

  /**
   * Sets the busy flag and sends control value 2. skipReverse sends 3 instead. The flag is cleared
   * in mResSetControlStatus.
   */
  @Override
  public void skipForward() {
    MyLog.i(false, TAG, "skipForward start");

    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetControlCommand(getPlayerId(), mResSetControlStatus,
        mSelector.getValue(), mMedia.getValue(), 2));

    MyLog.i(false, TAG, "skipForward end");
  }

  @Override
  public void skipReverse() {
    MyLog.i(false, TAG, "skipReverse start");

    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetControlCommand(getPlayerId(), mResSetControlStatus,
        mSelector.getValue(), mMedia.getValue(), 3));

    MyLog.i(false, TAG, "skipReverse end");
  }

  @Override
  public void getFolderMusicInfo(McuContent content) {
    // Without a content list, FAIL is reported at once and no command is sent.
    if(mContentList == null || mContentList.isEmpty()) {
      onGetFolderMusicInfo(McuErrorGetFolderMusicInfo.FAIL, null);
      return;
    }
    // The argument must be a McuPresetDabContent, because the cast fails on any other McuContent.
    McuPresetDabContent item = (McuPresetDabContent)content;
    int presetNumber = item.getPresetChannel();
    // The item is marked GETTING before the request is sent. Only a matching success in
    // mResFolderMusicInfoStatus moves it to GOT.
    item.setState(McuContent.State.GETTING);
    McuWrapperManager.getInstance().sendCommand(new GetFolderMusicInfoCommand(getPlayerId(), mResFolderMusicInfoStatus,
        mSelector.getValue(), mMedia.getValue(), presetNumber));
  }

  /**
   * Receives the reply to SetFolderMusicPlayCommand. Every branch, including the default one,
   * clears the busy flag set by setFolderMusicPlay. Results 1 to 7 map to FAIL, INVALID_SELECTOR,
   * INVALID_CONTENT, NO_MEMORY, CANNOT_PLAY, CANNOT_PLAY_IN_RANDOM and CANNOT_PLAY_IN_PROGRAM.
   */
  private Command.CommandListener<FolderMusicPlayStatus> mResFolderMusicPlayStatus = new Command.CommandListener<FolderMusicPlayStatus>() {

    @Override
    public void onCommandListener(String playerId, McuWrapperManager.McuControlError error, FolderMusicPlayStatus status) {
      MyLog.logMscStatus(false, TAG, status);

      if (error == McuWrapperManager.McuControlError.NONE) {

        int result = status.getResult();
        switch (result) {
        case 0:
          // 現在のselectorかどうか確認
          if (!isSameSelector(status.getSelector())) {
            mIsProcessing = false;
            onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
            return;
          }
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.SUCCESS);
          break;
        case 1:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
          break;
        case 2:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_SELECTOR);
          break;
        case 3:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.INVALID_CONTENT);
          break;
        case 4:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.NO_MEMORY);
          break;
        case 5:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY);
          break;
        case 6:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_RANDOM);
          break;
        case 7:
          mIsProcessing = false;
          onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.CANNOT_PLAY_IN_PROGRAM);
          break;
        default:
          mIsProcessing = false;
          break;
        }
      } else {
        mIsProcessing = false;
        onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
      }
    }

  };

  @Override
  public void setFolderMusicPlay(McuContent content) {
    // Without a content list, FAIL is reported at once and neither mCurrentContent nor the busy
    // flag changes.
    if(mContentList == null || mContentList.isEmpty()) {
      onSetFolderMusicPlay(McuErrorSetFolderMusicPlay.FAIL);
      return;
    }
    McuPresetDabContent item = (McuPresetDabContent)content;
    // The chosen item becomes current before the device answers, without a call to
    // onChangedContent. A later status reply or notification replaces it with the item that
    // matches the reported channel.
    mCurrentContent = item;
    int presetNumber = item.getPresetChannel();

    // Set before sending, so the flag is already up when the reply callback clears it.
    mIsProcessing = true;
    McuWrapperManager.getInstance().sendCommand(new SetFolderMusicPlayCommand(getPlayerId(), mResFolderMusicPlayStatus,
        mSelector.getValue(), mMedia.getValue(), presetNumber));
  }

  /**
   * Play and stop report no control, which matches the empty play, pause and stop methods. Both
   * skips and retransmit report that they are available.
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
   * Reflects the flag set from status 11 in the last accepted status reply or notification.
   */
  @Override
  public boolean isDeleting() {
    return mIsDeleting;
  }

  /**
   * Reflects the flag set from status 10 in the last accepted status reply or notification.
   */
  @Override
  public boolean isRecording() {
    return mIsRecording;
  }

  @Override
  public boolean canSelectContent() {
    return true;
  }

  /**
   * No event listener is registered for this source, so this override does nothing.
   */
  @Override
  protected void procMcuWrapperEventListener() {
  }
}
