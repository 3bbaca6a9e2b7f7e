/*
 * Entry for a stored memory track. Its setters null-guard and trim the text tags. The display
 * methods choose between title, file name, album and artist, or fall back to the selector name
 * when the selector is MEMORY and the media is NO_MEMORY.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuMemoryContent extends McuContent {

	private static final long	serialVersionUID	= -7433935874940581537L;
	/**
	 * The preset channel, folder and track numbers, like the genre, are only stored and returned;
	 * no display method here reads them.
	 */
	private int					mPresetChannel;
	private int					mFolderNumber;
	private int					mTrackNumber;
	private String				mTitle;
	private String				mAlbum;
	private String				mGenre;
	private String				mArtist;
	private String				mFileName;
	private boolean				mWithoutMemory;

	public McuMemoryContent(McuSelector selector, McuMedia media) {
		super(selector, media);
	}

	@Override
	public boolean canPlay() {
		return true;
	}

	@Override
	public String getBrowseLine(Resources resources) {
		String presetLine = "";
		// Only the MEMORY selector gets a browse line, taken from the media's value name; any
		// other selector gives "".
		if (mSelector == McuSelector.MEMORY) {
			presetLine = mMedia.getValueName(resources);
		}
		return presetLine;
	}

	@Override
	public IconType getIconType() {
		return IconType.NONE;
	}

	@Override
	public String getPlayingLine1(Resources resources) {
		String title = "";
		if (mSelector == McuSelector.MEMORY
				&& mMedia == McuMedia.NO_MEMORY) {
			title = "";
		} else {
			// mArtist is null only while setArtist has never been called. In that case, or when the
			// title is empty, the file name is shown; otherwise the title is shown, even when the
			// artist was set to "". The result is null if the chosen field was never set.
			if (mArtist == null || TextUtils.isEmpty(mTitle)) {
				title = mFileName;
			} else {
				title = mTitle;
			}
		}
		return title;
	}

	@Override
	public String getPlayingLine2(Resources resources) {
		String album = "";
		if (mSelector == McuSelector.MEMORY
				&& mMedia == McuMedia.NO_MEMORY) {
			album = mSelector.getName(resources);
		} else {
			// Builds "album / artist". Album "A" with artist "B" gives "A / B", album alone gives
			// "A / " with the separator kept, artist alone gives "B", and neither gives "".
			album = "";
			if (!TextUtils.isEmpty(mAlbum)) {
				album += mAlbum;
				album += " / ";
			}
			if (!TextUtils.isEmpty(mArtist)) {
				album += mArtist;
			}
		}
		return album;
	}

	@Override
	public String getPlayingLine3(Resources resources) {
		return "";
	}

	public String getPlayingTitle(Resources resources) {
		String memoryName = "";
		// Any selector other than MEMORY gets an empty title.
		if (mSelector == McuSelector.MEMORY) {
			memoryName = mSelector.getName(resources);
		}
		return memoryName;
	}

	@Override
	public void setEmptyData() {
	}

	@Override
	public boolean isInvalid() {
		// True while mWithoutMemory is false, which is its default, so a new entry reports invalid
		// until setWithoutMemory(true) is called.
		return !mWithoutMemory;
	}

	public void setWithoutMemory(boolean withoutMemory) {
		this.mWithoutMemory = withoutMemory;
	}

	public boolean isWithoutMemory() {
		return mWithoutMemory;
	}

	public void setPresetChannel(int presetChannel) {
		this.mPresetChannel = presetChannel;
	}

	public int getPresetChannel() {
		return mPresetChannel;
	}

	public void setFolderNumber(int folderNumber) {
		this.mFolderNumber = folderNumber;
	}

	public int getFolderNumber() {
		return mFolderNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.mTrackNumber = trackNumber;
	}

	public int getTrackNumber() {
		return mTrackNumber;
	}

	public void setTitle(String title) {
		// Null becomes "" and any other value is trimmed, so after a call the field is never null,
		// although it is null before the first call. The same rule holds for the artist, album,
		// genre and file name setters.
		this.mTitle = title == null ? "" : title.trim();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setArtist(String artist) {
		// Even a null argument stores "", which makes mArtist non-null and so changes how
		// getPlayingLine1 chooses between title and file name.
		this.mArtist = artist == null ? "" : artist.trim();
	}

	public String getArtist() {
		return mArtist;
	}

	public void setAlbum(String album) {
		this.mAlbum = album == null ? "" : album.trim();
	}

	public String getAlbum() {
		return mAlbum;
	}

	public void setGenre(String genre) {
		this.mGenre = genre == null ? "" : genre.trim();
	}

	public String getGenre() {
		return mGenre;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName == null ? "" : fileName.trim();
	}

	public String getFileName() {
		return mFileName;
	}
}
