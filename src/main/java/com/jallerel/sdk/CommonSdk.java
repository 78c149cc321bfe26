/*
 * Holds the channel-independent state of the ad layer and leaves every SDK call to a subclass
 * through abstract methods. The constructor loads the preferences named by the tag and sets all
 * four switches to the channel's default. setPrivacy stores consent and starts the SDKs, while
 * init records the activity and calls initVivoSdk only when consent is already stored. The
 * lifecycle callback and the green toast both use the activity that init keeps, so init has to
 * come first. interLastTime is kept here for a subclass to read and write as its interstitial
 * cooldown mark.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The channel-independent part of the SDK layer: the stored privacy consent, the remote switches,
 * the interstitial cooldown and the game's lifecycle. A channel such as VivoAds does the rest.
 */
public abstract class CommonSdk {
    final String PRIVACY = "privacy";
    final String TAG;
    Application application;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String PACKAGE_NAME;
    int versionCode;
    Activity mActivity;
    InitCallBack initCallBack;
    /** Set by the game before it asks for a reward video. */
    public VideoCallBack videoCallBack;
    boolean switchOpen;
    boolean adOpen, bannerOpen, rewardOpen, commentOpen;
    boolean hasInit = false;
    boolean isBannerBottom = true;
    private long interLastTime = 0;

    public CommonSdk(Application application, String tag) {
        this.application = application;
        // TAG is set before anything can call log, including the versionCode failure path below.
        TAG = tag;
        sharedPreferences = application.getSharedPreferences(tag, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        PACKAGE_NAME = application.getPackageName();
        try {
            // If the package lookup throws, versionCode stays 0 and only a log line records the
            // failure.
            versionCode = application.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
        } catch (Exception e) {
            log("no versionCode: " + e);
        }
        // defaultSwitchOpen runs during construction, before a subclass's own field initializers,
        // so it must not depend on them.
        adOpen = bannerOpen = rewardOpen = commentOpen = defaultSwitchOpen();
    }

    public abstract boolean defaultSwitchOpen();

    public abstract void initSdk();

    public abstract void initVivoSdk();

    public abstract void initAd();

    public abstract boolean showInterAd();

    public abstract boolean showRewardAd();

    public abstract void changeBannerPosition(boolean bottom);

    public abstract void esc();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onUmengExit(Context context);

    public abstract void onEvent(String eventID);

    public abstract void onEvent(String eventID, String key);

    /**
     * Keeps the game's activity. With consent stored, the union SDK hears of it before any login.
     */
    public void init(Activity activity, RelativeLayout container) {
        mActivity = activity;
        if (getPrivacy()) initVivoSdk();
    }

    public boolean getPrivacy() {
        return sharedPreferences.getBoolean(PRIVACY, false);
    }

    /**
     * Called by the game when its user answers the privacy notice. Consent starts the SDKs and
     * tells the game's InitCallBack.
     */
    public void setPrivacy(boolean privacy) {
        editor.putBoolean(PRIVACY, privacy);
        // commit writes synchronously, so getPrivacy already returns the new value while the SDKs
        // below start.
        editor.commit();
        // A refusal is stored but starts nothing; each call with true runs all three steps again.
        if (!privacy) return;
        initSdk();
        initVivoSdk();
        if (initCallBack != null) initCallBack.onInitSuccess();
    }

    /**
     * Forwards the game activity's resume and pause, and asks for an interstitial when the game
     * comes back after at least the given seconds away.
     */
    public void registerLifecycleCallback(int seconds) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Kept per registration; 0 means no pause has been seen yet, so the first resume never
            // asks for an ad.
            long pausedAt = 0;

            @Override
            public void onActivityResumed(Activity activity) {
                // Before init, mActivity is null, so no activity matches and nothing is forwarded.
                if (activity != mActivity) return;
                onResume();
                // With seconds at 60: 59 s away gives 59000 < 60000 and no ad, while 60 s away
                // reaches the limit and asks for one; the long multiply keeps large seconds from
                // overflowing int.
                if (pausedAt > 0 && SystemClock.elapsedRealtime() - pausedAt >= seconds * 1000L) showInterAd();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != mActivity) return;
                // elapsedRealtime keeps counting in deep sleep, so time spent with the screen off
                // counts as time away.
                pausedAt = SystemClock.elapsedRealtime();
                onPause();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public boolean isAdOpen() {
        return adOpen;
    }

    public long getInterLastTime() {
        return interLastTime;
    }

    public void setInterLastTime(long time) {
        interLastTime = time;
    }

    /**
     * A green toast; SDK callbacks call it from their own threads.
     */
    public void showGreenToast(String text) {
        // Needs init to have set mActivity; runOnUiThread runs the block at once on the UI thread
        // and posts it from any other thread.
        mActivity.runOnUiThread(() -> {
            TextView view = new TextView(mActivity);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(46, 125, 50));
            view.setPadding(32, 16, 32, 16);
            Toast toast = new Toast(mActivity);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        });
    }
}
