/*
 * Radio preset entry holding a preset number, a frequency string and a service name, each set by
 * its setter. It formats these for the browse list and the now-playing lines. A null or empty
 * string is replaced by "" when it is read, so the browse and playing-line methods never return
 * null.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuFmAmContent extends McuContent {

	private static final long	serialVersionUID	= -6395339088933228990L;
	private int					mPresetNumber;
	private String				mFrequency;
	private String				mServiceName;

	public McuFmAmContent(McuSelector selector, McuMedia media) {
		super(selector, media);
	}

	@Override
	public boolean canPlay() {
		return true;
	}

	@Override
	public String getBrowseLine(Resources resources) {
		// Example: preset 3 with frequency "87.50" gives "3  87.50". With no frequency set it
		// gives "3  ", because the two spaces are always kept.
		String f = mFrequency;
		if (TextUtils.isEmpty(f)) {
			f = "";
		}
		return String.valueOf(mPresetNumber) + "  " + f;
	}

	@Override
	public IconType getIconType() {
		return IconType.NONE;
	}

	@Override
	public String getPlayingLine1(Resources resources) {
		String line = mFrequency;
		if (TextUtils.isEmpty(line)) {
			line = "";
		}
		return line;
	}

	@Override
	public String getPlayingLine2(Resources resources) {
		// The service name appears only for the FM selector; any other selector gets an empty
		// second line even if a service name was stored.
		if (mSelector == McuSelector.FM) {
			String line = mServiceName;
			if (TextUtils.isEmpty(line)) {
				line = "";
			}
			return line;
		}
		return "";
	}

	@Override
	public String getPlayingLine3(Resources resources) {
		return "";
	}

	/**
	 * The title comes from the selector alone, so every preset of the same selector shares it.
	 */
	public String getPlayingTitle(Resources resources) {
		return mSelector.getName(resources);
	}

	@Override
	public void setEmptyData() {
	}

	@Override
	public boolean isInvalid() {
		return false;
	}

	public void setPresetNumber(int number) {
		mPresetNumber = number;
	}

	public int getPresetNumber() {
		return mPresetNumber;
	}

	public void setFrequency(String frequency) {
		mFrequency = frequency;
	}

	public String getFrequency() {
		return mFrequency;
	}

	public void setServiceName(String serviceName) {
		mServiceName = serviceName;
	}

	public String getServiceName() {
		return mServiceName;
	}
}
