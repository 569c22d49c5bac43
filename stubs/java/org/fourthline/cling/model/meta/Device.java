// Stand-in for Cling's device: identity, type, details and services.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

public abstract class Device {
    private final DeviceIdentity mIdentity;
    private final DeviceType mType;
    private final DeviceDetails mDetails;
    private final Service[] mServices;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service... services) {
        mIdentity = identity;
        mType = type;
        mDetails = details;
        mServices = services;
        for (Service service : services) {
            service.setDevice(this);
        }
    }

    public DeviceIdentity getIdentity() {
        return mIdentity;
    }

    public DeviceType getType() {
        return mType;
    }

    public DeviceDetails getDetails() {
        return mDetails;
    }

    public Service[] getServices() {
        return mServices.clone();
    }

    /**
     * Searches only this device's own services in this stub, unlike Cling, which also looks
     * through embedded devices.
     */
    public Service findService(ServiceType type) {
        for (Service service : mServices) {
            if (service.getServiceType().implementsVersion(type)) {
                return service;
            }
        }
        return null;
    }
}
