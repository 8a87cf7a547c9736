// Stand-in for the ad service's native ad interaction callback interface.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();

    void onError(int code, String msg);

    void onShow();
}
