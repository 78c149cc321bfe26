/* Stand-in for the vivo ad SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.advv;

public class TextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
