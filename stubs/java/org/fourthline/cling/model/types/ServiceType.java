// Stand-in for Cling's service type (urn:<namespace>:service:<type>:<version>).
package org.fourthline.cling.model.types;

public class ServiceType extends UpnpType {
    public ServiceType(String namespace, String type, int version) {
        super(namespace, "service", type, version);
    }
}
