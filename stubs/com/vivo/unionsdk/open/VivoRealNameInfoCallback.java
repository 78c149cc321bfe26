/* Stand-in for the vivo union SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean realNameFlag, int age);

    void onGetRealNameInfoFailed();
}
