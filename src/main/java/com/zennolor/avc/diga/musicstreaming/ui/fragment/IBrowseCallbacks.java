/*
 * Declares callbacks for list selections: three onListItemClick overloads carry a picked source
 * with device, selector, launcher item and content; a searched content with its search type; or an
 * McuDevice with a selector. moveTarget carries no data.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import com.zennolor.avc.diga.musicstreaming.content.Browser;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SourceAdapter;

public interface IBrowseCallbacks {
	void onListItemClick(SourceAdapter.SourceType source, Device device, McuSelector plug, LauncherItem searchHistoryItem, Content content);

	void onListItemClick(Browser.SearchType searchType, Content searchedContent);

	void onListItemClick(McuDevice device, McuSelector plug);

	void moveTarget();
}
