/*
 * Stand-in for the AllPlay controller SDK's NetworkInterface (outside SDK, not available here): the network a
 * device is attached through.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum NetworkInterface {
    WIFI, ETHERNET
}
