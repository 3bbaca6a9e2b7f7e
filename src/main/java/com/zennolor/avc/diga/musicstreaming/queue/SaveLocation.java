/*
 * Pairs a playlist name with a file path; the Context constructor derives the path as the app's
 * internal files directory plus the name and the .plst extension. isSame compares both name and
 * path, and the queue id and last-queue flag are stored alongside for the caller.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * ファイルの保存先を設定するクラス
 *
 *
 */
public class SaveLocation implements Serializable {
    
    private static final long serialVersionUID = -3376316288386536275L;
    
    public static final String EXTENSION = ".plst";
    
    
    private static final boolean STORAGE_DEBUG = false;
    
    private String mName;
    private String mPath;
    /**
     * Stays -1 until setQueueId is called.
     */
    private int mQueueId = -1;
    private boolean mIsLastQueue;

    
    public SaveLocation(String name, Context context) {
        
        // A null or empty name leaves both name and path null.
        if (name != null && name.length() > 0) {
            mName = name;
            mPath = getPlaylistPath(context);
            // A null Context gives a null path, so the name is kept without a path; otherwise a
            // name like Rock becomes the files directory plus separator plus Rock.plst.
            if (mPath != null) {
            	mPath += File.separator + name + EXTENSION;
            }
        }
        
    }
    
    public SaveLocation(String name, String filePath) {
        mName = name;
        mPath = filePath;
    }
    
    /**
     * プレイリスト保存ディレクトリ名を取得する
     * 
     * @return
     */
    public static String getPlaylistPath(Context context) {
        
        String path = null;
        // Without a Context no directory can be resolved, so null is returned.
        if (context == null) {
            return path;
        }
        
        path = context.getFilesDir().getPath();
        
        return path;
    }
    
    public String getName() {
        return mName;
    }
    
    public String getPath() {
        return mPath;
    }
    
    public boolean isNameEmpty() {
        return mName == null || mName.isEmpty();
    }
    
    public boolean isPathEmpty() {
        return mPath == null || mPath.isEmpty();
    }
    
    /**
     * 同じファイル場所かどうか
     * 
     * @param sl
     * @return
     */
    public boolean isSame(SaveLocation sl) {
        
        // Needs this object's name and path to be non-null and equal to the other's; a null
        // argument or a null field on this side gives false.
        if (sl == null) {
            return false;
        } else if (mName != null && mPath != null
                && mName.equals(sl.getName())
                && mPath.equals(sl.getPath())) {
            return true;
        }
        
        return false;
    }
    
    public void setQueueId(int id) {
    	mQueueId = id;
    }
    
    public int getQueueId() {
    	return mQueueId;
    }
    
    /**
     * 最後のキューかどうかを設定する
     * @param isLast
     */
    public void setIsLastQueue(boolean isLast) {
    	mIsLastQueue = isLast;
    }
    
    public boolean isLastQueue() {
    	return mIsLastQueue;
    }

}
