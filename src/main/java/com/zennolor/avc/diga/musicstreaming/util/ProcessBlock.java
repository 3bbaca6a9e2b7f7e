/*
 * Holds one busy flag that begin sets, end clears and isProcessing reads, all under one private
 * lock; nothing waits on it, and begin twice then end once leaves it clear.
 */
package com.zennolor.avc.diga.musicstreaming.util;

public class ProcessBlock {
	private Object lockObject;
	private boolean mLockFlag;
	
	/**
	 * Class constructor
	 */
	public ProcessBlock() {
		super();
		lockObject = new Object();
		mLockFlag = false;
	}
	
	/**
	 * 処理中チェック
	 * @return 処理中はtrue
	 */
	public boolean isProcessing() {
		synchronized (lockObject) {
			return mLockFlag;
		}
	}
	
	/**
	 * 処理開始
	 */
	public void begin() {
		synchronized (lockObject) {
			mLockFlag = true;
		}
	}
	
	/**
	 * 処理完了
	 */
	public void end() {
		synchronized (lockObject) {
			mLockFlag = false;
		}
	}
}
