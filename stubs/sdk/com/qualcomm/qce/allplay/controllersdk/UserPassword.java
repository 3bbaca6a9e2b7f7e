/*
 * Stand-in for the AllPlay controller SDK's UserPassword (outside SDK, not available here): the answer to a
 * device's
 * password request. The app never supplies one, so it carries nothing.
 */
package com.qualcomm.qce.allplay.controllersdk;

public class UserPassword {
    public UserPassword() {
    }
}
