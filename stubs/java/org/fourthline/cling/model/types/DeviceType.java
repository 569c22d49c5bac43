// Stand-in for Cling's device type (urn:<namespace>:device:<type>:<version>).
package org.fourthline.cling.model.types;

public class DeviceType extends UpnpType {
    public DeviceType(String namespace, String type, int version) {
        super(namespace, "device", type, version);
    }
}
