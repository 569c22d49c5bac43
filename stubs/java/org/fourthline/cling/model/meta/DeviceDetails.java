// Stand-in for Cling's device details.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String mFriendlyName;

    public DeviceDetails(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
