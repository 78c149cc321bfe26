/* Stand-in for the vivo union SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String openId, String authToken, String userInfo);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
