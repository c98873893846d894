/*
 * Stand-in for the storage client (cos-android), which no registry serves: only the members the
 * app calls. TransferManager.upload really sends the file by HTTP PUT to the bucket's host, with the
 * temporary credentials, and reports the file's address or the failure on the main thread.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String region;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
