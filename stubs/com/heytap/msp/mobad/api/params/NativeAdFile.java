// Stand-in for the ad service's native ad image file: returns the url it was given.
package com.heytap.msp.mobad.api.params;

public class NativeAdFile implements INativeAdFile {
    private final String url;

    public NativeAdFile(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
