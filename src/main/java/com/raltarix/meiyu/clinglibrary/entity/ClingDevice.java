/*
 * Wraps one Cling UPnP Device so the UI passes a single entity type around.
 */
package com.raltarix.meiyu.clinglibrary.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * 搜索到的投屏设备
 */
public class ClingDevice {

    private final Device mDevice;

    public ClingDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }
}
