/* Stand-in for the vivo union SDK (no registry serves it): only what VivoAds calls. Not the real SDK. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The stand-in account logs in and is not real-name verified. Only a test's own call changes
 * that, through the test fields below; no start, setting or example does.
 */
public class VivoUnionSDK {
    public static final int LOGIN = 0, LOGIN_CANCEL = 1, LOGOUT = 2;
    /** Set by tests only: how login answers. */
    public static int testLogin = LOGIN;
    /** Set by tests only: the account's real-name state, and whether its look-up fails. */
    public static boolean testRealNameVerified = false, testRealNameLookUpFails = false;
    public static int testAge = 0;

    private static boolean privacyAgreed;
    private static VivoAccountCallback accountCallback;

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    /** Answers 0 once the user's consent is recorded, else -1. */
    public static void setDynamicShortcuts(Context context, boolean enable, DynamicShortcutsCallback callback) {
        callback.onDynamicShortcutsStatus(privacyAgreed && enable ? 0 : -1);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** Answers the registered account callback on the main thread. */
    public static void login(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testLogin == LOGIN_CANCEL) accountCallback.onVivoAccountLoginCancel();
            else if (testLogin == LOGOUT) accountCallback.onVivoAccountLogout(0);
            else accountCallback.onVivoAccountLogin(UUID.nameUUIDFromBytes(activity.getPackageName().getBytes()).toString(),
                    UUID.randomUUID().toString(), null);
        });
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testRealNameLookUpFails) callback.onGetRealNameInfoFailed();
            else callback.onGetRealNameInfoSucc(testRealNameVerified, testAge);
        });
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出游戏", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
