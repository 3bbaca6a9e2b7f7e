/*
 * Stand-in for the AllPlay controller SDK's ShuffleMode (outside SDK, not available here): the shuffle mode of a
 * playlist.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum ShuffleMode {
    LINEAR, SHUFFLE
}
