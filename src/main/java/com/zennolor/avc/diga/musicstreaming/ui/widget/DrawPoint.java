/*
 * Mutable pair of float coordinates with public fields and no behaviour.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

/**
 * 座標を保持するための格納クラス
 */
public class DrawPoint {
	/** X座標 */
	public float x;
	
	/** Y座標 */
	public float y;

	public DrawPoint( float x, float y ) {
		this.x = x;
		this.y = y;
	}
}
