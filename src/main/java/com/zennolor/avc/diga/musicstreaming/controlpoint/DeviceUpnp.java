package com.zennolor.avc.diga.musicstreaming.controlpoint;

/**
 * One UPnP device as reported by device_list_callback: UDN, friendly name, IPv4 address (an int
 * with the first octet in the low byte) and the icons of its description.
 */
public class DeviceUpnp {

	private String mUDN;
	private String mFriendlyName;
	private int mIpAddr;
	private final IconList mIconList = new IconList();

	public void setUDN(String udn) {
		mUDN = udn;
	}

	public String getUDN() {
		return mUDN;
	}

	public void setFriendlyName(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public void setIpAddr(int ipAddr) {
		mIpAddr = ipAddr;
	}

	public int getIpAddr() {
		return mIpAddr;
	}

	public void addIcon(Icon icon) {
		mIconList.add(icon);
	}

	public int getIconListSize() {
		return mIconList.size();
	}

	/**
	 * iconの参照を返す
	 * @param index 指定する配列インデックス
	 * @return Icon参照
	 */
	public Icon getIcon(int index) {
		return mIconList.getIcon(index);
	}
}
