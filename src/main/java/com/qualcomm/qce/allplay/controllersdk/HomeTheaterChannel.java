package com.qualcomm.qce.allplay.controllersdk;

/**
 * Enumeration of supported home theater-type channels
 */
public enum HomeTheaterChannel {
    /**
     * Low frequency woofer
     */
    SUBWOOFER,
    
    /**
     * Surround left
     */
    LEFT_SURROUND,
    
    /**
     * Surround right
     */
    RIGHT_SURROUND;
}
