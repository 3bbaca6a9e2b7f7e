/*
 * Models one browse entry, either a container or an item, with its title, date, IDs, album
 * metadata, bitmaps and an ordered list of ContentsItemResData resources. The container/item type
 * is fixed by the public constructor. Class and every other field are filled afterwards through
 * setters and start as null or 0. Resources are appended with addResData and picked by position
 * through getOneResData, so the order of adding decides which index a caller gets.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContentsData {

    /** コンテンツタイプ コンテナ */
    public static final int CONTENTS_TYPE_CONTAINER = 0;
    /** コンテンツタイプ アイテム */
    public static final int CONTENTS_TYPE_ITEM = 1;
    /** コンテンツクラス video*/
    public static final int CONTENTS_CLASS_VIDEO = 0;
    /** コンテンツクラス audio*/
    public static final int CONTENTS_CLASS_AUDIO = 1;
    /** コンテンツクラス image*/
    public static final int CONTENTS_CLASS_IMAGE = 2;
    /** コンテンツクラス album*/
    public static final int CONTENTS_CLASS_ALBUM = 3;
    /** メディアタイプ NONE*/
    public static final int MEDIA_TYPE_NONE = -1;
    /** メディアタイプ 動画*/
    public static final int MEDIA_TYPE_VIDEO = 0;
    /** メディアタイプ 音楽*/
    public static final int MEDIA_TYPE_AUDIO = 1;
    /** メディアタイプ 画像*/
    public static final int MEDIA_TYPE_IMAGE = 2;
    /** シークタイプ シーク不可*/
    public static final int SEEK_TYPE_NOT_SEEK = 0;
    /** シークタイプ バイトシーク*/
    public static final int SEEK_TYPE_BYTE_RANGE_SEEK = 1;
    /** シークタイプ 時間シーク*/
    public static final int SEEK_TYPE_TIME_BASE_SEEK = 2;
    /** シークタイプ 時間バイトシーク*/
    public static final int SEEK_TYPE_BYTE_AND_TIME_SEEK = 3;

    /**
     * Set only by the constructor; isContainer compares it with CONTENTS_TYPE_CONTAINER.
     */
    private int mContentsType;
    /**
     * Defaults to 0, which equals CONTENTS_CLASS_VIDEO, so isObjectClassAudio and
     * isObjectClassAlbum stay false until setContentsClass is called.
     */
    private int mContentsClass;

    private String mId;
    private String mUpdateId;
    private String mTitle;
    private String mDate;
    private String mParentId;

    private Bitmap mThumbnail;
    private Bitmap mSubIcon;

    private String mAlbum;
    private String mArtist;
    private String mAlbumArtURI;
    // 一覧用
    private String mAlbumArtUriForList;

    /**
     * Ordered resource entries; non-null for any object made by the public constructor, since only
     * that constructor creates the list.
     */
    private ArrayList<ContentsItemResData> mResData;

    /**
     * Leaves the type 0 and the resource list null; callable only from inside this class.
     */
    private ContentsData() {
    }

    public ContentsData(int type) {
        this.mContentsType = type;
        // The list starts empty, so getOneResData returns null until addResData is called.
        mResData = new ArrayList<ContentsItemResData>();
    }

    public int getContentsType() {
        return mContentsType;
    }

    public boolean isContainer() {
        return (mContentsType == CONTENTS_TYPE_CONTAINER);
    }

    public boolean isObjectClassAudio() {
        return (mContentsClass == CONTENTS_CLASS_AUDIO);
    }

    public boolean isObjectClassAlbum() {
        return (mContentsClass == CONTENTS_CLASS_ALBUM);
    }

    public int getContentsClass() {
        return mContentsClass;
    }

    public void setContentsClass(int type) {
        mContentsClass = type;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String id) {
        mParentId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getUpdateId() {
        return mUpdateId;
    }

    public void setUpdateId(String updateId) {
        mUpdateId = updateId;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap bm) {
        mThumbnail = bm;
    }

    public Bitmap getSubIcon() {
        return mSubIcon;
    }

    public void setSubIcon(Bitmap icon) {
        mSubIcon = icon;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setAlbumArtURI(String uri) {
        mAlbumArtURI = uri;
    }

    public String getAlbumArtURI() {
        return mAlbumArtURI;
    }

    public void setAlbumArtUriForList(String uri) {
        mAlbumArtUriForList = uri;
    }

    public String getAlbumArtUriForList() {
        return mAlbumArtUriForList;
    }

    public void addResData(ContentsItemResData res) {
        mResData.add(res);
    }

    /**
     * Removes by position, so later entries shift down one index; an index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public void removeResData(int index) {
        mResData.remove(index);
    }

    /**
     * Returns the live list itself, so adding or removing through it changes this object's
     * resources.
     */
    public ArrayList<ContentsItemResData> getResData() {
        return mResData;
    }

    /**
     * Returns null for an empty list; otherwise the index must be in 0..size-1 or ArrayList
     * throws. With two entries, index 1 gives the second one added.
     */
    public ContentsItemResData getOneResData(int rendererIndex) {
        if (mResData.isEmpty()) {
            return null;
        } else {
            return mResData.get(rendererIndex);
        }
    }
}
