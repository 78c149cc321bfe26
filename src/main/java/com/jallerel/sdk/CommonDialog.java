/*
 * Builds a confirm-or-cancel AlertDialog through chained calls; the confirm button logs its label
 * through the given CommonSdk, then runs whatever View listener is stored at the moment it is
 * clicked.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * A dialog with a title, a text, a confirm button and a cancel button that dismisses it. Back and
 * outside touches leave it open. Each setter returns the dialog, so the calls chain.
 */
public class CommonDialog extends AlertDialog {
    private final CommonSdk sdk;
    private View.OnClickListener confirmClick;

    public CommonDialog(Activity activity, CommonSdk sdk) {
        super(activity);
        this.sdk = sdk;
        setCancelable(false);
        setConfirm("确定");
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public CommonDialog title(String title) {
        setTitle(title);
        return this;
    }

    public CommonDialog content(String content) {
        setMessage(content);
        return this;
    }

    public CommonDialog setConfirm(String text) {
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> {
            sdk.log("dialog confirm: " + text);
            // confirmClick is read at click time, so setConfirmClick works whether it comes before
            // or after setConfirm; the listener receives the positive Button view.
            if (confirmClick != null) confirmClick.onClick(getButton(which));
        });
        return this;
    }

    public CommonDialog setConfirmClick(View.OnClickListener click) {
        confirmClick = click;
        return this;
    }

    public CommonDialog hideCancel() {
        // With null text the negative button is not shown, as the gate test checks.
        setButton(BUTTON_NEGATIVE, null, (OnClickListener) null);
        return this;
    }
}
