/*
 * Callbacks for a browser's owner: rebrowsing, content updates, and errors by type code.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import java.util.EventListener;

public interface ReBrowserListener extends EventListener {
	void onReBrowsed();
	void onUpdateContent();
	void onError(int type);
}
