/*
 * Stand-in for the music-recognition SDK's GnLanguage (languages; outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public enum GnLanguage {
    kLanguageEnglish
}
