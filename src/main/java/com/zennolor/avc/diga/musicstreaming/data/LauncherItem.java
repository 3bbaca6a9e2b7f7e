/*
 * Serializable description of a launchable app: display name, app id, package name, checked flag,
 * and an icon. The icon comes either from a drawable resource chosen by app id or from a Drawable
 * set at runtime. The runtime Drawable is transient, so Java serialization skips it and it must be
 * set again after loading.
 */
package com.zennolor.avc.diga.musicstreaming.data;

import android.graphics.drawable.Drawable;

import com.zennolor.avc.diga.musicstreaming.R;

import java.io.Serializable;

public class LauncherItem implements Serializable {

    private static final long serialVersionUID = 3902401666344292762L;

    /**
     * Drawable resources indexed by app id. Ids 0 to 6 each pick the entry at that position; any
     * larger id gets no entry here.
     */
    private static final int MUSIC_SERVICE_DRAWABLE_ID[] = {
            R.drawable.pms_m018_02_002_006_rhapsody_h,
            R.drawable.pms_m018_02_002_001_napster_h, R.drawable.pms_m018_02_002_002_soma_h,
            R.drawable.pms_m018_02_002_004_rekochoku_h, R.drawable.pms_m018_02_002_003_aupeo_h,
            R.drawable.pms_m018_02_002_005_allplayradio_h,
            R.drawable.pms_m018_02_002_007_spotify_h,
    };

    private boolean mIsChecked;

    private String mName;

    private int mIconId;

    private int mAppId;

    private String mPackageName;

    /**
     * Transient because a Drawable is not serializable; it is null after deserialization until
     * setIcon is called.
     */
    private transient Drawable mIcon;

    public LauncherItem(boolean isChecked, String name, int appId, String packageName) {
        mIsChecked = isChecked;
        mName = name;
        mAppId = appId;
        mPackageName = packageName;
        // Ids at or beyond the table length, such as 10, leave mIconId at 0, so those items rely
        // on setIcon instead. A negative id would throw here.
        if (appId < MUSIC_SERVICE_DRAWABLE_ID.length) {
            mIconId = MUSIC_SERVICE_DRAWABLE_ID[appId];
        }
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mAppId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getIconId() {
        return mIconId;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
