/*
 * Keeps one lazily created ClingManager that owns a lazily created Cling UpnpServiceImpl and the
 * device the user picked. getDmrDevices reads the service registry for MediaRenderer version 1
 * devices and wraps each in a ClingDevice. Callers use the AVTransport and RenderingControl
 * service types to find control services on the selected device.
 */
package com.raltarix.meiyu.clinglibrary.service.manager;

import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏管理：持有 UPnP 服务与当前选中的设备，全应用一份
 */
public class ClingManager {
    public static final DeviceType DMR_DEVICE_TYPE = new DeviceType("schemas-upnp-org", "MediaRenderer", 1);
    public static final ServiceType AV_TRANSPORT_SERVICE = new ServiceType("schemas-upnp-org", "AVTransport", 1);
    public static final ServiceType RENDERING_CONTROL_SERVICE = new ServiceType("schemas-upnp-org", "RenderingControl", 1);

    private static ClingManager sInstance;

    private UpnpServiceImpl mUpnpService;
    private ClingDevice mSelectedDevice;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ClingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClingManager();
        }
        return sInstance;
    }

    /**
     * 取 UPnP 服务，第一次使用时启动
     */
    public synchronized UpnpServiceImpl getUpnpService() {
        // The service is created on the first call under the instance lock, so every later caller
        // shares the same service object.
        if (mUpnpService == null) {
            mUpnpService = new UpnpServiceImpl();
        }
        return mUpnpService;
    }

    /**
     * 网络上已发现的媒体渲染设备（电视）
     */
    public List<ClingDevice> getDmrDevices() {
        // A new list is built on each call from what the registry holds at that moment; it is
        // empty when nothing has been discovered yet.
        List<ClingDevice> devices = new ArrayList<>();
        for (Device device : getUpnpService().getRegistry().getDevices(DMR_DEVICE_TYPE)) {
            devices.add(new ClingDevice(device));
        }
        return devices;
    }

    public synchronized void setSelectedDevice(ClingDevice device) {
        mSelectedDevice = device;
    }

    public synchronized ClingDevice getSelectedDevice() {
        return mSelectedDevice;
    }
}
