package com.zennolor.avc.diga.musicstreaming;

/**
 * Process-wide values decided at start-up: the speaker MAC handed over by another app (SmartApp)
 * and whether the phone has FeliCa.
 */
public class Defines {

	/** MAC from the launching app's "DevMac"/"SelectDev" extra, null when none. */
	private static String sSmartAppMac = null;

	/** Set by Funcs.checkFelicaOnly; false until it has run. */
	private static boolean sFelicaAvailable = false;

	public static String getSmartAppMac() {
		return sSmartAppMac;
	}

	/**
	 * @param mac the handed-over MAC; null clears it
	 */
	public static void setSmartAppMac(String mac) {
		sSmartAppMac = mac;
	}

	/**
	 * @return true on phones with FeliCa: the FeliCa touch menu is shown and NFC foreground
	 *         dispatch is not used
	 */
	public static boolean isFelicaAvailable() {
		return sFelicaAvailable;
	}

	static void setFelicaAvailable(boolean available) {
		sFelicaAvailable = available;
	}
}
