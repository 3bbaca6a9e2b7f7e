/*
 * Declares the callbacks a controller's observer receives: content list results, content and
 * play-state changes, dialog show and dismiss requests, control and folder-music results,
 * latest-status notifications and errors. Extending EventListener marks it as an event listener
 * type. Most methods carry an error value, some with the result data beside it.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.mcu.McuError;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorSetFolderMusicPlay;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public interface McuControllerListener extends EventListener {
	public void onGetContentList(McuError error, ArrayList<McuContent> contentList);

	public void onChangedContent(McuContent content);

	public void onSendIxdavanIconDialog();

	/**
	 * The message is typed as Object, so an implementer must check its runtime type before using
	 * it.
	 */
	public void onSendIxdavanAlbumListDialog(Object message, List<Content> list);

	public void onDismissIxdavanAlbumListDialog();

	public void onChangedPlayState(McuRetransPlayerState state);

	public void onSetControl(McuError error);

	public void onSetFolderMusicPlay(McuErrorSetFolderMusicPlay error);

	public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo error, McuContent content);

	public void onNotifyLatestStatus(int status, int tocIndex, int tocCount);

	public void onError(McuControllerError error);
}
