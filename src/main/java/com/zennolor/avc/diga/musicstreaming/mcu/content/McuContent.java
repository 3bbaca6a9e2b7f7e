/*
 * Abstract base for one entry tied to a selector and media pair. It stores the selector and media
 * given at construction, plus a folder flag, a has-data flag, a fetch state and a VFolder number.
 * Each subclass supplies the browse line, the now-playing title and three playing lines, and
 * decides playability, icon, clearing and invalidity. Subclasses read mSelector and mMedia
 * directly to choose which text to return.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public abstract class McuContent extends Content {

	public enum IconType {
		NONE,
		MUSIC,
		FOLDER
	}

	public enum State {
		NO_DATA,
		GETTING,
		GOT
	}

	private static final long	serialVersionUID	= 8930137482507774048L;

	/**
	 * Protected so subclasses can branch on it in their text methods; it is set only in the
	 * constructor and has no setter.
	 */
	protected McuSelector		mSelector;
	protected McuMedia			mMedia;

	private boolean				mIsFolder;
	private boolean				mHasData;
	private State				mState;
	private int					mVFolderNumber;

	public McuContent(McuSelector selector, McuMedia media) {
		super();
		mSelector = selector;
		mMedia = media;
		// A new entry always starts as NO_DATA. Nothing here moves it to GETTING or GOT, so
		// callers advance it through setState.
		mState = State.NO_DATA;
	}

	public void setIsFolder(boolean isFolder) {
		mIsFolder = isFolder;
	}

	public boolean isFolder() {
		return mIsFolder;
	}

	public void setHasData(boolean hasData) {
		mHasData = hasData;
	}

	public boolean hasData() {
		return mHasData;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
	}

	public void setVFolderNumber(int folderNumber) {
		mVFolderNumber = folderNumber;
	}

	public int getVFolderNumber() {
		return mVFolderNumber;
	}

	public McuSelector getSelector() {
		return mSelector;
	}

	public McuMedia getMedia() {
		return mMedia;
	}

	/**
	 * Subclasses build this text from mSelector, mMedia and their own fields, passing the
	 * resources on to the selector and media name lookups.
	 */
	public abstract String getBrowseLine(Resources resources);

	public abstract String getPlayingTitle(Resources resources);

	public abstract String getPlayingLine1(Resources resources);

	public abstract String getPlayingLine2(Resources resources);

	public abstract String getPlayingLine3(Resources resources);

	public abstract boolean canPlay();

	public abstract IconType getIconType();

	public abstract void setEmptyData();

	public abstract boolean isInvalid();
}
