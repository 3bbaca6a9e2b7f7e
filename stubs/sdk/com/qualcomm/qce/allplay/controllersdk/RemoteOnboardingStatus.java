/*
 * Stand-in for the AllPlay controller SDK's RemoteOnboardingStatus (outside SDK, not available here): a status the
 * app only passes through (no value is ever read).
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum RemoteOnboardingStatus {
    
}
