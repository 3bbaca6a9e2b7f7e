/*
 * Stand-in for the music-recognition SDK's GnImageSize (cover art sizes; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnImageSize {
    kImageSizeSmall, kImageSizeThumbnail, kImageSizeMedium, kImageSizeLarge
}
