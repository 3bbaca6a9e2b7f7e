/*
 * Stand-in for the AllPlay controller SDK's Error (outside SDK, not available here): result codes of the SDK calls.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum Error {
    NONE, INVALID_OBJECT, NOT_SUPPORTED, NETWORK, NOT_CONNECTED, CONNECTION_IN_PROGRESS, STREAM, UNKNOWN, REQUEST
}
