/*
 * Stand-in for the AllPlay controller SDK's ConnectionState (outside SDK, not available here): the state of the
 * connection to an onboardee.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, CONNECTING_TIMEOUT, DISCOVERING_DEVICE_TIMEOUT, CONNECTING_ERROR, WIFI_OFF
}
