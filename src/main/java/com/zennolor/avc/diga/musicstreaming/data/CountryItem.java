/*
 * Serializable country entry: a string resource id for its name, a numeric country id, the service
 * app ids offered there, and a mutable selection flag that a selection screen flips.
 */
package com.zennolor.avc.diga.musicstreaming.data;

import java.io.Serializable;
import java.util.List;

public class CountryItem implements Serializable {
    
    private static final long serialVersionUID = 1043673139272615100L;
    
    private boolean mIsSelected;
    
    private int mNameId;
    
    private int mCountryId;
    
    /**
     * Holds the caller's list itself, so entries built from one shared list all see the same
     * object.
     */
    private List<Integer> mServiceAppIdList;
    
    public CountryItem(boolean isSelected, int nameId, int id, List<Integer> serviceAppIdList) {
        
        mIsSelected = isSelected;
        mNameId = nameId;
        mCountryId = id;
        mServiceAppIdList = serviceAppIdList;
    }
    
    public int getNameId() {
        return mNameId;
    }
    
    public int getId() {
        return mCountryId;
    }
    
    public List<Integer> getServiceAppIds() {
        return mServiceAppIdList;
    }
    
    public boolean isChecked() {
        return mIsSelected;
    }
    
    /**
     * The only mutable field; the selection list builder sets it on every entry each time it runs.
     */
    public void setChecked(boolean isChecked) {
        mIsSelected = isChecked;
    }
}
