/*
 * Serializable record of a queue's settings held as plain values: id, type code, repeat and
 * shuffle codes, current index, last-used time and changed flag. It keeps no item list, and its
 * getters and setters store and return values without checks.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import java.io.Serializable;

public class QueueInfo implements Serializable{

	private static final long serialVersionUID = -1416795553801633455L;

	private int mQueueId;
	private int mQueueType;
	private int mRepeatType;
	private int mRandomSwitch;
	private int mCurrentIndex;
	private long mLastTime;

	private boolean mChanged;

	public QueueInfo(int queueId, int queueType) {
		mQueueId = queueId;
		mQueueType = queueType;
		// The 0 defaults equal the codes of RepeatType.NONE and RandomSwitch.OFF in Queue;
		// mLastTime stays 0 until set.
		mRepeatType = 0;
		mRandomSwitch = 0;
		mCurrentIndex = 0;
		mChanged = false;
	}

	public void setQueueId(int queueId) {
		mQueueId = queueId;
	}

	public int getQueueId() {
		return mQueueId;
	}

	public void setQueueType(int queueType) {
		mQueueType = queueType;
	}

	public int getQueueType() {
		return mQueueType;
	}

	public void setRepeatType(int repeatType) {
		mRepeatType = repeatType;
	}

	public int getRepeatType() {
		return mRepeatType;
	}

	public void setRandomSwitch(int randomSwitch) {
		mRandomSwitch = randomSwitch;
	}

	public int getRandomSwitch() {
		return mRandomSwitch;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setLastTime(long lastTime) {
		mLastTime = lastTime;
	}

	public long getLastTime() {
		return mLastTime;
	}

	public void setChanged(boolean changed) {
		this.mChanged = changed;
	}

	public boolean hasChanged() {
		return mChanged;
	}
}
