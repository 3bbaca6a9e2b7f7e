/*
 * Device of type TUNEIN; any device of that type compares equal, ignoring name and id.
 */
package com.zennolor.avc.diga.musicstreaming.device;

public class TuneInDevice extends Device {

    public TuneInDevice(String name) {
        super(name, DeviceType.TUNEIN);
    }

    @Override
    public boolean compare(Device device) {

        return (device.getDeviceType() == DeviceType.TUNEIN);
    }
}
