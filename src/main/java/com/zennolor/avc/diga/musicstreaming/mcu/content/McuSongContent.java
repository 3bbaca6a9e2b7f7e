/*
 * Track or folder entry for the CD, USB and DUMMY selectors. Setters store trimmed tag strings and
 * plain numbers. The display methods pick the file name or the title according to selector and
 * media. With no disc or no USB, they show the media value name and the selector name instead.
 * getIconType uses the inherited folder flag to choose between FOLDER and MUSIC. setEmptyData
 * resets every text field to "" but keeps the track, folder and duration numbers.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.content;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuSongContent extends McuContent {

    private static final long serialVersionUID = 6147805003990094017L;

    private int mTrackNumber;
    private int mFolderNumber;
    private int mDuration;
    private String mFileName;
    private String mTitle;
    private String mAlbum;
    private String mGenre;
    private String mArtist;

    public McuSongContent(McuSelector selector, McuMedia media) {
        super(selector, media);

    }

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public String getBrowseLine(Resources resources) {
        // Starts as null and stays null for any selector other than CD, USB or DUMMY, so callers
        // get null in that case.
        String songLine = null;

        if (mSelector == McuSelector.CD) {
            // With NO_DISC, the media value name is shown in place of a track.
            if (mMedia == McuMedia.NO_DISC) {
                songLine = mMedia.getValueName(resources);
            } else if (mMedia == McuMedia.CD_MP3) {
                if (TextUtils.isEmpty(mFileName)) {
                    songLine = mTitle;
                } else {
                    songLine = mFileName;
                }
            } else {
                songLine = mTitle;
            }
        } else if (mSelector == McuSelector.USB) {
            if (mMedia == McuMedia.NO_USB) {
                songLine = mMedia.getValueName(resources);
            } else {
                // USB media other than NO_USB follow the same rule as CD_MP3: the file name first,
                // and the title when the file name is null or empty.
                if (TextUtils.isEmpty(mFileName)) {
                    songLine = mTitle;
                } else {
                    songLine = mFileName;
                }
            }
        } else if (mSelector == McuSelector.DUMMY) {
            // For DUMMY a null or empty title becomes "", so this branch never returns null.
            if (TextUtils.isEmpty(mTitle)) {
                songLine = "";
            } else {
                songLine = mTitle;
            }
        }
        return songLine;
    }

    @Override
    public IconType getIconType() {
        if (isFolder()) {
            return IconType.FOLDER;
        } else {
            return IconType.MUSIC;
        }
    }

    @Override
    public String getPlayingLine1(Resources resources) {
        String title = "";
        if (mSelector == McuSelector.CD
                && mMedia == McuMedia.NO_DISC) {
            title = mMedia.getValueName(resources);
        } else if (mSelector == McuSelector.USB
                && mMedia == McuMedia.NO_USB) {
            title = mMedia.getValueName(resources);
        } else {
            title = mTitle;
        }
        return title;
    }

    @Override
    public String getPlayingLine2(Resources resources) {
        String album = "";
        if (mSelector == McuSelector.CD
                && mMedia == McuMedia.NO_DISC) {
            album = mSelector.getName(resources);
        } else if (mSelector == McuSelector.USB
                && mMedia == McuMedia.NO_USB) {
            album = mSelector.getName(resources);
        } else {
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
        // Always the selector name, whatever the media or folder flag.
        return mSelector.getName(resources);
    }

    @Override
    public void setEmptyData() {
        // Only the strings are reset, so the file name and title choices above see empty values
        // and fall through to "".
        this.mFileName = "";
        this.mTitle = "";
        this.mAlbum = "";
        this.mGenre = "";
        this.mArtist = "";
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    public void setFolderNumber(int trackNumber) {
        this.mFolderNumber = trackNumber;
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

    public void setFileName(String fileName) {
        // Null becomes "" and any other value is trimmed. After any setter call the field is
        // non-null; the same holds for the title, artist, album and genre setters.
        this.mFileName = fileName == null ? "" : fileName.trim();
    }

    public String getFileName() {
        return mFileName;
    }

    public void setTitle(String title) {
        this.mTitle = title == null ? "" : title.trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setArtist(String artist) {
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

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        // Stored as given with no range check; no display method here reads it.
        mDuration = duration;
    }
}
