/*
 * Stand-in for the AllPlay controller SDK's UpdateStatus (outside SDK, not available here): the state of a device's
 * firmware update (the app names only UPDATING; the others are the stand-in's).
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum UpdateStatus {
    NONE, UPDATING, SUCCESSFUL, FAILED
}
