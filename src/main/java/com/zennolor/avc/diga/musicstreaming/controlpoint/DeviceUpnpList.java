/*
 * Vector holding DeviceUpnp entries that device_list_callback appends; getDevice simply calls get.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import java.util.Vector;

public class DeviceUpnpList extends Vector<DeviceUpnp> {

	public static final String ELEM_NAME = "DeviceList";
	
	public DeviceUpnp getDevice(int index) {
		return get(index);
	}

}
