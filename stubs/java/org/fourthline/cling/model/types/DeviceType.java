// Stand-in for Cling's device type (urn:<namespace>:device:<type>:<version>).
package org.fourthline.cling.model.types;

public class DeviceType {
    private final String mNamespace;
    private final String mType;
    private final int mVersion;

    public DeviceType(String namespace, String type, int version) {
        mNamespace = namespace;
        mType = type;
        mVersion = version;
    }

    public String getType() {
        return mType;
    }

    public int getVersion() {
        return mVersion;
    }

    /** Same namespace and type, at least the asked version. */
    public boolean implementsVersion(DeviceType that) {
        return mNamespace.equals(that.mNamespace) && mType.equals(that.mType) && mVersion >= that.mVersion;
    }

    @Override
    public String toString() {
        return "urn:" + mNamespace + ":device:" + mType + ":" + mVersion;
    }
}
