package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuPresetDabContent extends McuContent {

	private static final long	serialVersionUID	= 4344256248400719843L;
	private int					mPresetChannel;
	private String				mChannelInfo;
	private String				mExtraInfo;
	private boolean				mWithoutMemory;

	public McuPresetDabContent(McuSelector selector, McuMedia media) {
		super(selector, media);
	}

	@Override
	public boolean canPlay() {
		return true;
	}

	@Override
	public String getBrowseLine(Resources resources) {
		String dabName = "";
		if (mSelector == McuSelector.DAB) {
			String channelName = mChannelInfo;
			if (TextUtils.isEmpty(channelName)) {
				channelName = "";
			}
			// Example: channel 5 with info "Radio" gives "5  Radio"; if the info was never set it
			// is null, which becomes "" and gives "5  ".
			dabName = String.valueOf(mPresetChannel) + "  " + channelName;
		} else if (mSelector == McuSelector.NETWORK) {
			// NETWORK shows the bare number, for example "5".
			dabName = "" + mPresetChannel;
		}
		return dabName;
	}

	@Override
	public IconType getIconType() {
		return IconType.NONE;
	}

	@Override
	public String getPlayingLine1(Resources resources) {
		String title = "";
		if (mSelector == McuSelector.DAB) {
			// Returns mChannelInfo as stored, which is null if setChannelInfo was never called.
			// The playing lines do not apply the null guard that the browse line uses.
			title = mChannelInfo;
		} else if (mSelector == McuSelector.NETWORK) {
			title = "" + mPresetChannel;
		}
		return title;
	}

	@Override
	public String getPlayingLine2(Resources resources) {
		String artist = "";
		if (mSelector == McuSelector.DAB) {
			artist = mExtraInfo;
		}
		return artist;
	}

	@Override
	public String getPlayingLine3(Resources resources) {
		return "";
	}

	@Override
	public String getPlayingTitle(Resources resources) {
		String dabName = "";
		if (mSelector == McuSelector.DAB) {
			dabName = mSelector.getName(resources);
		} else if (mSelector == McuSelector.NETWORK) {
			dabName = mSelector.getName(resources);
		}
		return dabName;
	}

	@Override
	public void setEmptyData() {
	}

	@Override
	public boolean isInvalid() {
		// True unless setWithoutMemory(true) was called, since the flag defaults to false.
		return !mWithoutMemory;
	}

	public void setPresetChannel(int presetChannel) {
		this.mPresetChannel = presetChannel;
	}

	public int getPresetChannel() {
		return mPresetChannel;
	}

	public void setChannelInfo(String channelInfo) {
		// TextUtils.isEmpty covers both null and "", so once this setter is called the stored
		// value is never null. Other values are trimmed, so "  " is stored as "".
		this.mChannelInfo = TextUtils.isEmpty(channelInfo) ? "" : channelInfo.trim();
	}

	public String getChannelInfo() {
		return mChannelInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.mExtraInfo = TextUtils.isEmpty(extraInfo) ? "" : extraInfo.trim();
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	public void setWithoutMemory(boolean withoutMemory) {
		this.mWithoutMemory = withoutMemory;
	}

	public boolean isWithoutMemory() {
		return mWithoutMemory;
	}
}
