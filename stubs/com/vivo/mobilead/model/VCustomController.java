/* Stand-in for the vivo ad SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.mobilead.model;

/** What the app lets the ad SDK read. */
public abstract class VCustomController {
    public abstract String getImei();

    public abstract boolean isCanUseLocation();

    public abstract VLocation getLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseApplist();
}
