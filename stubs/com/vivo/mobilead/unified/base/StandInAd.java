/* Stand-in for the vivo ad SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.manager.VivoAdManager;

import java.util.function.Consumer;

/** The stand-in's shared loading: every answer comes on the main thread, as the real SDK's do. */
public abstract class StandInAd<L> {
    protected final Activity activity;
    protected final AdParams params;
    protected final L listener;

    protected StandInAd(Activity activity, AdParams params, L listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /** Fails when the ad SDK has not started or the position id is empty, else is ready. */
    protected void load(Consumer<VivoAdError> failed, Runnable ready) {
        VivoAdError error = VivoAdManager.getInstance().getConfig() == null ? new VivoAdError(40002, "ad sdk not started")
                : TextUtils.isEmpty(params.getPositionId()) ? new VivoAdError(40003, "position id is empty") : null;
        onMain(() -> {
            if (error != null) failed.accept(error);
            else ready.run();
        });
    }

    protected static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    protected int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
