/*
 * Checked exception carrying an integer status code, which its only constructor sets and the
 * getter returns unchanged.
 */
package com.zennolor.smart.gemini;

public class RfidStatusException extends Exception {
	private int mStatusCode = 0x00;
	private static final long serialVersionUID = -5594079668353258849L;

	public RfidStatusException(int code) {
		mStatusCode = code;
	}
	public int getStatusCode() {
		return mStatusCode;
	}
}
