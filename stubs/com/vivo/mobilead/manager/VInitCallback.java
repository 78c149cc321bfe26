/* Stand-in for the vivo ad SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void suceess();

    void failed(VivoAdError error);
}
