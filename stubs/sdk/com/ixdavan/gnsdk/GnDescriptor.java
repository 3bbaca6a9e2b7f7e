/*
 * Stand-in for the music-recognition SDK's GnDescriptor (locale descriptors; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnDescriptor {
    kDescriptorDefault
}
