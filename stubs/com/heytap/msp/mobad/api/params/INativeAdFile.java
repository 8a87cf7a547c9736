// Stand-in for the ad service's native ad image file interface.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
