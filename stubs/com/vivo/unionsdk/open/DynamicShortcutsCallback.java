/* Stand-in for the vivo union SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
