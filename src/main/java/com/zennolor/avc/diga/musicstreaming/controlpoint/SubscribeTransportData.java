/*
 * Snapshot of a renderer's transport: state, status, current URI, allowed actions, file name and
 * MIME type, all fixed by the constructor. The constants below define codes for the int state and
 * status. equals compares every field, so two snapshots can be checked for a change.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import java.util.ArrayList;

public class SubscribeTransportData {

    private int mState;
    private int mStatus;
    private String mCurrentUri;
    private ArrayList<String> mCurrentTransportActions;
    private String mFileName;
    private String mMimeType;

    /**
     * The actions list is copied, so later changes to the caller's list do not alter this
     * snapshot; a null list stays null.
     */
    public SubscribeTransportData(int state, int status, String currentUri, ArrayList<String> actions, String fileName,
            String mimeType) {
        mState = state;
        mStatus = status;
        mCurrentUri = currentUri;
        mFileName = fileName;
        if (actions != null) {
            mCurrentTransportActions = new ArrayList<String>(actions);
        }
        mMimeType = mimeType;
    }

    public int getState() {
        return mState;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getCurrentUri() {
        return mCurrentUri;
    }

    /**
     * Returns the stored copy itself, which may be null.
     */
    public ArrayList<String> getCurrentTransportActions() {
        return mCurrentTransportActions;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Fields are compared in turn with null-aware string checks. Two null action lists match, and
     * non-null lists match when ArrayList.equals finds the same strings in the same order.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof SubscribeTransportData)) {
            return false;
        }

        if (mState != ((SubscribeTransportData) object).mState) {
            return false;
        }

        if (mStatus != ((SubscribeTransportData) object).mStatus) {
            return false;
        }

        if (mCurrentUri == null ? ((SubscribeTransportData) object).mCurrentUri != null
                : !mCurrentUri.equals(((SubscribeTransportData) object).mCurrentUri)) {
            return false;
        }

        if (mFileName == null ? ((SubscribeTransportData) object).mFileName != null
                : !mFileName.equals(((SubscribeTransportData) object).mFileName)) {
            return false;
        }

        if (mMimeType == null ? ((SubscribeTransportData) object).mMimeType != null
                : !mMimeType.equals(((SubscribeTransportData) object).mMimeType)) {
            return false;
        }

        if (mCurrentTransportActions != null) {
            if (!mCurrentTransportActions.equals(((SubscribeTransportData) object).mCurrentTransportActions)) {
                return false;
            }
        } else {
            if (((SubscribeTransportData) object).mCurrentTransportActions != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * A constant 0 still gives equal objects equal hashes, but every instance lands in the same
     * hash bucket.
     */
    @Override
    public int hashCode() {
        // 未実装
        return 0;
    }

    /**
     * NO_CHANGE is -1, outside the 0..4 range of the other states.
     */
    public static final int TRANSPORT_STATE_NO_CHANGE = -1;
    public static final int TRANSPORT_STATE_PLAY = 0;
    public static final int TRANSPORT_STATE_PAUSE = 1;
    public static final int TRANSPORT_STATE_STOP = 2;
    public static final int TRANSPORT_STATE_NO_MEDIA = 3;
    public static final int TRANSPORT_STATE_TRANSITIONING = 4;

    /**
     * Marker string for an unchanged current URI, compared like any other URI by equals.
     */
    public static final String TRANSPORT_CURRENT_URI_NO_CHANGE = "----";

    // SUBSCRIBE TRANSPORT_STATUS
    public static final int TRANSPORT_STATUS_NONE = 0;
    public static final int TRANSPORT_STATUS_OK = 1;
    public static final int TRANSPORT_STATUS_ERROR = 2;
}
