/*
 * Placeholder entry for a selector and media pair with no track data. It has no fields of its own
 * and takes all its text from the selector name or the media value name. It is playable only for
 * the USB selector with I_POD media.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuNoneDataContent extends McuContent {

	private static final long	serialVersionUID	= 8908478067114313888L;

	public McuNoneDataContent(McuSelector selector, McuMedia media) {
		super(selector, media);
	}

	@Override
	public boolean canPlay() {
		if (mSelector == McuSelector.USB
				&& mMedia == McuMedia.I_POD) {
			return true;
		}
		return false;
	}

	@Override
	public String getBrowseLine(Resources resources) {
		String browseLine = "";
		// CD, USB and MEMORY show the media value name, DUMMY shows nothing, and any other
		// selector shows its own name.
		if (mSelector == McuSelector.CD
				|| mSelector == McuSelector.USB
				|| mSelector == McuSelector.MEMORY) {
			browseLine = mMedia.getValueName(resources);
		} else if (mSelector != McuSelector.DUMMY) {
			browseLine = mSelector.getName(resources);
		}
		return browseLine;
	}

	@Override
	public IconType getIconType() {
		return IconType.NONE;
	}

	@Override
	public String getPlayingLine1(Resources resources) {
		String title = "";
		if (mSelector == McuSelector.CD
				|| mSelector == McuSelector.MEMORY) {
			title = mMedia.getValueName(resources);
		} else if (mSelector == McuSelector.USB) {
			if (mMedia != McuMedia.I_POD) {
				title = mMedia.getValueName(resources);
			}
		}
		return title;
	}

	@Override
	public String getPlayingLine2(Resources resources) {
		return "";
	}

	@Override
	public String getPlayingLine3(Resources resources) {
		return "";
	}

	@Override
	public String getPlayingTitle(Resources resources) {
		String selectorName = "";
		// DUMMY gets an empty title; every other selector shows its name.
		if (mSelector != McuSelector.DUMMY) {
			selectorName = mSelector.getName(resources);
		}

		return selectorName;
	}

	@Override
	public boolean isInvalid() {
		return false;
	}

	@Override
	public void setEmptyData() {
	}
}
