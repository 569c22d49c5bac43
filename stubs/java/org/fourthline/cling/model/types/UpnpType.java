// Stand-in for what Cling's device and service types share (urn:<namespace>:<kind>:<type>:<version>).
package org.fourthline.cling.model.types;

abstract class UpnpType {
    private final String mNamespace;
    private final String mKind;
    private final String mType;
    private final int mVersion;

    UpnpType(String namespace, String kind, String type, int version) {
        mNamespace = namespace;
        mKind = kind;
        mType = type;
        mVersion = version;
    }

    public String getType() {
        return mType;
    }

    /** Same kind, namespace and type, at least the asked version. */
    public boolean implementsVersion(UpnpType that) {
        return mKind.equals(that.mKind) && mNamespace.equals(that.mNamespace) && mType.equals(that.mType)
                && mVersion >= that.mVersion;
    }

    @Override
    public String toString() {
        return "urn:" + mNamespace + ":" + mKind + ":" + mType + ":" + mVersion;
    }
}
