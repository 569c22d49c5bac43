// Stand-in for Cling's registry. The UPnP stacks alive in this process form the network: a LocalDevice added to one
// stack's registry is announced to every stack, found again by search() and gone at removeDevice() or shutdown().
// Listeners are told on the thread that made the change.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Registry {
    private static final List<Registry> sNetwork = new ArrayList<>();

    private final List<LocalDevice> mLocalDevices = new ArrayList<>();
    private final Map<UDN, Device> mDevices = new LinkedHashMap<>();
    private final List<RegistryListener> mListeners = new ArrayList<>();

    public Registry() {
        synchronized (sNetwork) {
            sNetwork.add(this);
        }
    }

    public void addDevice(LocalDevice device) {
        synchronized (sNetwork) {
            mLocalDevices.add(device);
            for (Registry registry : sNetwork) {
                registry.found(device);
            }
        }
    }

    public void removeDevice(LocalDevice device) {
        synchronized (sNetwork) {
            if (mLocalDevices.remove(device)) {
                for (Registry registry : sNetwork) {
                    registry.lost(device);
                }
            }
        }
    }

    public Collection<Device> getDevices() {
        synchronized (sNetwork) {
            return new ArrayList<>(mDevices.values());
        }
    }

    public Collection<Device> getDevices(DeviceType type) {
        List<Device> devices = new ArrayList<>();
        for (Device device : getDevices()) {
            if (device.getType().implementsVersion(type)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public Device getDevice(UDN udn) {
        synchronized (sNetwork) {
            return mDevices.get(udn);
        }
    }

    public void addListener(RegistryListener listener) {
        synchronized (sNetwork) {
            mListeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        synchronized (sNetwork) {
            mListeners.remove(listener);
        }
    }

    /** Asks the network: every device hosted by a live stack that is not known yet is added. */
    public void discover() {
        synchronized (sNetwork) {
            for (Registry registry : sNetwork) {
                for (LocalDevice device : registry.mLocalDevices) {
                    found(device);
                }
            }
        }
    }

    /** Leaves the network: own devices are withdrawn everywhere, nothing is known any more. */
    public void shutdown() {
        synchronized (sNetwork) {
            for (LocalDevice device : new ArrayList<>(mLocalDevices)) {
                removeDevice(device);
            }
            sNetwork.remove(this);
            mDevices.clear();
            mListeners.clear();
        }
    }

    private void found(Device device) {
        if (mDevices.put(device.getIdentity().getUdn(), device) == null) {
            for (RegistryListener listener : new ArrayList<>(mListeners)) {
                listener.remoteDeviceAdded(this, device);
            }
        }
    }

    private void lost(Device device) {
        if (mDevices.remove(device.getIdentity().getUdn()) != null) {
            for (RegistryListener listener : new ArrayList<>(mListeners)) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }
}
