package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * Output holder passed to actionBrowse and actionBrowseFromUUID. Result is the DIDL-Lite text of
 * the Browse response, unescaped; the fields stay null or 0 until filled, so check the call result
 * before reading them.
 */
public class DmcBrowseRes {

    private String mResult;
    private int mNumberReturned;
    private int mTotalMatches;

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public void setNumberReturned(int mNumberReturned) {
        this.mNumberReturned = mNumberReturned;
    }

    public void setTotalMatches(int mTotalMatches) {
        this.mTotalMatches = mTotalMatches;
    }

    public String getResult() {
        return mResult;
    }

    public int getNumberReturned() {
        return mNumberReturned;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }
}
