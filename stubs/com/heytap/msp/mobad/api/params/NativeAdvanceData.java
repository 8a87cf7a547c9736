// Stand-in for the ad service's native ad data: returns what it was given; binding reports onShow.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.List;

public class NativeAdvanceData implements INativeAdvanceData {
    /** Error code reported by bindToView when it gets no container. */
    public static final int NO_CONTAINER = 1;
    private final boolean valid;
    private final String title, desc, clickBnText;
    private final List<INativeAdFile> iconFiles, imgFiles;
    private final INativeAdFile logoFile;
    private INativeAdvanceInteractListener listener;

    public NativeAdvanceData(boolean valid, String title, String desc, String clickBnText,
                             List<INativeAdFile> iconFiles, List<INativeAdFile> imgFiles, INativeAdFile logoFile) {
        this.valid = valid;
        this.title = title;
        this.desc = desc;
        this.clickBnText = clickBnText;
        this.iconFiles = iconFiles;
        this.imgFiles = imgFiles;
        this.logoFile = logoFile;
    }

    @Override
    public boolean isAdValid() {
        return valid;
    }

    @Override
    public List<INativeAdFile> getIconFiles() {
        return iconFiles;
    }

    @Override
    public List<INativeAdFile> getImgFiles() {
        return imgFiles;
    }

    @Override
    public INativeAdFile getLogoFile() {
        return logoFile;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getClickBnText() {
        return clickBnText;
    }

    @Override
    public void setInteractListener(INativeAdvanceInteractListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
        if (container == null) {
            if (listener != null) listener.onError(NO_CONTAINER, "no container to bind to");
            return;
        }
        container.setTag(this); // the container now holds this ad
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (listener != null) listener.onClick();
                });
            }
        }
        if (listener != null) listener.onShow();
    }
}
