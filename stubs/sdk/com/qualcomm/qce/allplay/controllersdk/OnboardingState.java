/*
 * Stand-in for the AllPlay controller SDK's OnboardingState (outside SDK, not available here): the stages of
 * onboarding a device onto Wi-Fi.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum OnboardingState {
    CONNECTING_TO_NETWORK, WAITING_FOR_DEVICE, ONBOARDED, CONNECTING_ERROR, CONNECTING_TIMEOUT, WAITING_TIMEOUT,
    WIFI_OFF
}
