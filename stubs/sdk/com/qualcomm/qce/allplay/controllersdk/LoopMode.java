/*
 * Stand-in for the AllPlay controller SDK's LoopMode (outside SDK, not available here): the repeat mode of a
 * playlist.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum LoopMode {
    NONE, ONE, ALL
}
