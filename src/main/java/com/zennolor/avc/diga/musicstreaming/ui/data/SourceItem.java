/*
 * Holds one row of a source list, tagged with a SourceAdapter.SourceType. Each constructor fills
 * one payload, such as a device, section name, selector, launcher service or content, and leaves
 * the others null. A maintainer should read the payload field that matches the type. Public fields
 * let callers change an item after construction, but the content field is fixed once set.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SourceAdapter;

public class SourceItem {
    public SourceAdapter.SourceType type;
    public Device device;
    public String sectionName;
    public LauncherItem service;
    public McuSelector selector;
    /**
     * True unless one of the boolean-taking constructors passed false.
     */
    public boolean valid;
    /**
     * Only the Content constructor sets this, so getContent returns null for every other kind of
     * item.
     */
    private final Content mContent;

    /**
     * The constructors that take no LauncherItem leave service at its Java default of null.
     */
    public SourceItem(SourceAdapter.SourceType type) {
        this.type = type;
        this.device = null;
        this.sectionName = null;
        this.selector = null;
        this.valid = true;
        this.mContent = null;
    }

    public SourceItem(SourceAdapter.SourceType type, Device device) {
        this.type = type;
        this.device = device;
        this.sectionName = null;
        this.selector = null;
        this.valid = true;
        this.mContent = null;
    }

    public SourceItem(SourceAdapter.SourceType type, String sectionName) {
        this.type = type;
        this.device = null;
        this.sectionName = sectionName;
        this.selector = null;
        this.valid = true;
        this.mContent = null;
    }

    public SourceItem(SourceAdapter.SourceType type, McuSelector selector) {
        this.type = type;
        this.device = null;
        this.sectionName = null;
        this.selector = selector;
        this.valid = true;
        this.mContent = null;
    }

    public SourceItem(SourceAdapter.SourceType type, LauncherItem service) {
        this.type = type;
        this.device = null;
        this.sectionName = null;
        this.selector = null;
        this.service = service;
        this.valid = true;
        this.mContent = null;
    }

    /**
     * Carries only a type and validity, with no payload.
     */
    public SourceItem(SourceAdapter.SourceType type, boolean isValid) {
        this.type = type;
        this.device = null;
        this.sectionName = null;
        this.selector = null;
        this.valid = isValid;
        this.mContent = null;
    }

    public SourceItem(SourceAdapter.SourceType type, LauncherItem service, boolean isValid) {
        this.type = type;
        this.device = null;
        this.sectionName = null;
        this.selector = null;
        this.service = service;
        this.valid = isValid;
        this.mContent = null;
    }

    /**
     * Always typed AIRABLE, and it takes its device from the content's source device, so content
     * must not be null.
     */
    public SourceItem(Content content) {
        this.type = SourceAdapter.SourceType.AIRABLE;
        this.device = content.getSourceDevice();
        this.sectionName = null;
        this.selector = null;
        this.service = null;
        this.valid = true;
        this.mContent = content;
    }

    public Content getContent() {
        return mContent;
    }
}
