// Stand-in for the object storage client settings: region and scheme.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String mRegion;
    private final boolean mHttps;

    private CosXmlServiceConfig(Builder builder) {
        mRegion = builder.mRegion;
        mHttps = builder.mHttps;
    }

    String getRegion() {
        return mRegion;
    }

    boolean isHttps() {
        return mHttps;
    }

    public static class Builder {
        private String mRegion;
        private boolean mHttps;

        public Builder setRegion(String region) {
            mRegion = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            mHttps = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
