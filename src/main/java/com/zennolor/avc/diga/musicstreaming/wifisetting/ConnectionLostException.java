/*
 * Checked exception with no members of its own, only the implicit constructor.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

public class ConnectionLostException extends Exception {
}
