// Stand-in for Cling's device identity.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDN;

public class DeviceIdentity {
    private final UDN mUdn;

    public DeviceIdentity(UDN udn) {
        mUdn = udn;
    }

    public UDN getUdn() {
        return mUdn;
    }
}
