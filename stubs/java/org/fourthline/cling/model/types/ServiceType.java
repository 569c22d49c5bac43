// Stand-in for Cling's service type (urn:<namespace>:service:<type>:<version>).
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String mNamespace;
    private final String mType;
    private final int mVersion;

    public ServiceType(String namespace, String type, int version) {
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
    public boolean implementsVersion(ServiceType that) {
        return mNamespace.equals(that.mNamespace) && mType.equals(that.mType) && mVersion >= that.mVersion;
    }

    @Override
    public String toString() {
        return "urn:" + mNamespace + ":service:" + mType + ":" + mVersion;
    }
}
