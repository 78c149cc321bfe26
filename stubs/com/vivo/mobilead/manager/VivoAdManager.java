/* Stand-in for the vivo ad SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Starts when its config has a media id; ads load only after that. */
public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private volatile VAdConfig config;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        this.config = TextUtils.isEmpty(config.getMediaId()) ? null : config;
        if (this.config == null) callback.failed(new VivoAdError(40001, "media id is empty"));
        else callback.suceess();
    }

    /** The config the SDK started with, or null before it started. */
    public VAdConfig getConfig() {
        return config;
    }
}
