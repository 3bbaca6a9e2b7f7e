package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * One icon of a device description: MIME type, absolute URL, width, height and color depth.
 */
public class Icon {

	private String mMimeType;
	private String mUrl;
	private int mWidth;
	private int mHeight;
	private int mDepth;

	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setDepth(int depth) {
		mDepth = depth;
	}
}
