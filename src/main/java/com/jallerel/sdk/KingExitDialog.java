/*
 * Gives the user a choice when the game cannot go on: the positive button runs the caller's
 * action, and the negative button passes the context to VivoAds.exitGameProcess.
 */
package com.jallerel.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a text with two buttons: one runs the given action, the other ends the game.
 */
public class KingExitDialog extends AlertDialog {

    public KingExitDialog(Context context, String text, Runnable action) {
        super(context);
        setMessage(text);
        setButton(BUTTON_POSITIVE, "去设置", (dialog, which) -> action.run());
        setButton(BUTTON_NEGATIVE, "退出游戏", (dialog, which) -> VivoAds.exitGameProcess(context));
    }
}
