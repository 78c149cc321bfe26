/*
 * Called once per setPrivacy(true) call, after initSdk and initVivoSdk return.
 */
package com.jallerel.sdk;

/**
 * Tells the game that the SDK has started, once its user has agreed to the privacy notice.
 */
public interface InitCallBack {
    void onInitSuccess();
}
