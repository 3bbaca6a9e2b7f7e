/*
 * Stand-in for the AllPlay controller SDK's PlayerState (outside SDK, not available here): the playback state of a
 * zone.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum PlayerState {
    STOPPED, PLAYING, PAUSED, BUFFERING, TRANSITIONING
}
