/*
 * Lists controller error kinds, each holding a fixed integer from 0 through 5.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

public enum McuControllerError {
	OK(0),
	NG(1),
	ERROR(2),
	ERR_PLAYED(3),
	ERR_SPEAKER_CANNOT_CONNECT(4),
	ERR_VOLUME(5);

	private int mValue;

	private McuControllerError(int value){
		this.mValue = value;
	}
}
