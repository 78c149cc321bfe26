/*
 * Read from CommonSdk.videoCallBack; the game sets it before calling showRewardAd.
 */
package com.jallerel.sdk;

/**
 * Tells the game that a reward video was watched and verified, so the reward can be given.
 */
public interface VideoCallBack {
    void onVideoFinished();
}
