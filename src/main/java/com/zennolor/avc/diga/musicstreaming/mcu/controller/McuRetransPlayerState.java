/*
 * Maps retransmission player states to integer codes 1 through 5 and back again.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

public enum McuRetransPlayerState {

	RETRANS_PLAY(1),
	RETRANS_PAUSE(2),
	RETRANS_STOP(3),
	RETRANS_PLAY_BUT_CANNOT_RE_TRANSMIT(4),
	RETRANS_OTHER(5);
	
	private int mValue;
	
	private McuRetransPlayerState(int value){
		this.mValue = value;
	}
	
	public int getValue(){
		return this.mValue;
	}
	
	/**
	 * Linear scan over all constants; any value outside 1 to 5, such as 0, returns null, so
	 * callers must null-check.
	 */
	public static McuRetransPlayerState getMcuRetransPlayerState(int value){
		McuRetransPlayerState[] values = McuRetransPlayerState.values();
		for (McuRetransPlayerState state : values) {
			if(state.getValue() == value){
				return state;
			}
		}
		return null;
	}
}
