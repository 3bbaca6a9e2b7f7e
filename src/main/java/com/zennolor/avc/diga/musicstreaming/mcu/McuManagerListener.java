/*
 * Callbacks that report the outcome of selector capability queries, selector and mode changes, and
 * a switch to another controller, each carrying an McuError.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuController;

import java.util.EventListener;
import java.util.List;

public interface McuManagerListener extends EventListener {
    /** GetSelectorCapability */
    void onGetSelectorCapability(McuError error, String code, List<McuSelector> selectorList);
    /** SetSelector */
    void onSetSelector(McuError errorCode, String errorDescription);
    /** SetMode */
    void onSetMode(McuError errorCode, String errorDescription);

    /**
     * Reports the selector a controller switch is heading to, while onChangedController carries
     * the result and the controller selected.
     */
    void onChangingController(McuSelector selector);
    void onChangedController(McuError errorCode, McuController selectedController);
}
