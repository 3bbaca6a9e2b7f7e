/*
 * Holds one browse entry's metadata and its list of resources as a serializable value, built
 * either from individual fields or as a deep copy of another instance.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import java.io.Serializable;
import java.util.ArrayList;

public class BrowseData implements Serializable {

    private static final long serialVersionUID = 7359786503140606784L;

    private String name;                   // フォルダ名
    private String id;                     // フォルダのID情報
    private String parentId;               // フォルダの親ID情報
    /**
     * As a boxed Boolean this may be null, so unboxing it without a check can throw
     * NullPointerException.
     */
    private Boolean itemFlag;
    private String artist;
    private String album;
    private String art;                    // アルバムアートのURI
    private String artUriForList;          // リストに表示するアルバムアートのURI
    private String date;
    private String path;
    private ArrayList<BrowseResData> resData;

    /**
     * Deep copy: the String fields are shared because they are immutable, but the resource list
     * and each BrowseResData in it are new objects, so changing the copy's list leaves src
     * untouched. src.resData must not be null, or the loop throws NullPointerException.
     */
    public BrowseData(BrowseData src) {
        this.name = src.name;
        this.id = src.id;
        this.parentId = src.parentId;
        this.itemFlag = src.itemFlag;
        this.artist = src.artist;
        this.album = src.album;
        this.art = src.art;
        this.artUriForList = src.artUriForList;
        this.date = src.date;
        this.path = src.path;

        this.resData = new ArrayList<>();
        for (BrowseResData res : src.resData) {
            this.resData.add(new BrowseResData(res));
        }
    }

    /**
     * Keeps resData by reference, so later changes the caller makes to that list show through
     * getResData.
     */
    public BrowseData(String name,
                      String id,
                      String parentId,
                      Boolean itemFlag,
                      String artist,
                      String album,
                      String art,
                      String artUriForList,
                      String date,
                      String path,
                      ArrayList<BrowseResData> resData) {
        this.name = name;
        this.id = id;
        this.parentId = parentId;
        this.itemFlag = itemFlag;
        this.artist = artist;
        this.album = album;
        this.art = art;
        this.artUriForList = artUriForList;
        this.date = date;
        this.path = path;
        this.resData = resData;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public Boolean getItemFlag() {
        return itemFlag;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getArt() {
        return art;
    }

    public String getArtUriForList() {
        return artUriForList;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<BrowseResData> getResData() {
        return resData;
    }

    /**
     * Replaces the list reference without copying it.
     */
    public void setResData(ArrayList<BrowseResData> resData) {
        this.resData = resData;
    }
}
