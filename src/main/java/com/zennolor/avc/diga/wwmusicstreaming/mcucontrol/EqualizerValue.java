/*
 * Holds one equalizer level in the range -4 to 4 and converts it to and from the 0 to 8 byte form
 * used as a command argument, an offset of 4.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

/**  
 * @memo イコライザの値を格納する
 * @details
 * 値は -4～4 で、コマンドへの引数になるときは 0～8 に変換する
 *
 * @see McuControlManager.java
 *
 */
class EqualizerValue {
    
    /** イコライザ設定の最小値 */
    private static final int MIN = -4;
    
    /** イコライザ設定の最大値 */
    private static final int MAX = 4;
    
    /**
     * イコライザの値の変更をしない設定時の値
     */
    public static final byte NO_CHANGE = -1;
    
    /**
     * Kept within -4..4 by the constructor and both setters, so the default branch of getComValue
     * is not reached.
     */
    private int mValue;

    public EqualizerValue() {
        mValue = 0;
    }
    
    /**
     * Adds 4, e.g. -2 gives 2 and 4 gives 8.
     */
    public byte getComValue() {
        switch (mValue) {
        case -4:    return 0;
        case -3:    return 1;
        case -2:    return 2;
        case -1:    return 3;
        case  0:    return 4;
        case  1:    return 5;
        case  2:    return 6;
        case  3:    return 7;
        case  4:    return 8;
        default:
            throw new IllegalStateException();
        }
    }
    
    /**
     * Subtracts 4, e.g. 6 becomes 2. Any byte outside 0..8, including NO_CHANGE (-1), throws
     * IllegalArgumentException, so NO_CHANGE is never stored here.
     */
    public void setComValue(byte value) {
        switch (value) {
        case 0: mValue = -4;    break;
        case 1: mValue = -3;    break;
        case 2: mValue = -2;    break;
        case 3: mValue = -1;    break;
        case 4: mValue =  0;    break;
        case 5: mValue =  1;    break;
        case 6: mValue =  2;    break;
        case 7: mValue =  3;    break;
        case 8: mValue =  4;    break;
        default:
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Both bounds are accepted; for example -4 and 4 pass, while 5 throws.
     */
    public void setValue(int value) {
        if (value < MIN || value > MAX) {
            throw new IllegalArgumentException();
        }
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
