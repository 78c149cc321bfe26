/*
 * Wraps the vivo ad and game-center SDKs and Umeng analytics behind the CommonSdk interface the
 * game calls. The constructor parses the placement-id array. Once privacy consent is given,
 * initSdk stores the install time, starts Umeng, reads a remote JSON of per-version switches on a
 * background thread and, 500 ms later, starts the vivo ad SDK. init(activity, container) builds
 * the containers, layout params and close button that the ad callbacks place views into, so it
 * must run before initAd; it also starts vivo login, whose callback gates play on real-name
 * status. Ready and fail flags set by the listeners drive showInterAd and showRewardAd, and each
 * close callback loads the next ad.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallerel.vivo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VivoAds extends CommonSdk {
    /**
     * Placement ids are filled by the constructor from its param array: index 0 media, 2 banner, 3
     * interstitial (video or plain), 4 reward, and the optional indexes 5 to 7 for native
     * interstitial, native banner and float icon; index 1 goes to the static splashId.
     */
    String mediaId;
    String bannerId;
    String interId;
    String videoInterId;
    String rewardId;
    String nativeInterId;
    String nativeBannerId;
    String floatId;
    /**
     * Set when a user installed less than a day ago closes a native banner; while it is true, the
     * native-banner timer skips every load. Nothing in this class sets it back to false.
     */
    boolean removeBanner = false;
    /**
     * These two flags are shared by the plain interstitial listener and the native express
     * listener, so showInterAd reads the same pair whichever path nativeInterId selects.
     */
    boolean isInterAdReady = false;
    boolean isInterAdLoadFail = false;
    /**
     * False only when param[3] carries a "-" flag; it chooses between videoInterId with
     * loadVideoAd/showVideoAd and interId with loadAd/showAd.
     */
    boolean useVideoInterAd = true;
    /**
     * Becomes 2 when param[2] carries a "-" flag; a portrait banner then wraps its content instead
     * of being 55 dp tall, and addBanner gives it a -5 dp bottom margin.
     */
    int bannerHeight = 0;
    /**
     * Remote value; "1" selects the timer-driven native banner, provided nativeBannerId is
     * non-empty (see useNativeBanner).
     */
    String bannerType = "0";
    boolean isVideoAdReady = false;
    boolean isVideoAdLoadFail =false;
    String interType = "0";
    /**
     * No code in this class changes it from true, so expressListener's onAdReady only caches the
     * view, and onAdClose always discards it and loads the next one.
     */
    boolean justLoadNative = true;
    /**
     * Flipped by onPause and onResume and read by the native-banner timer thread, so no banner
     * loads while the activity is paused.
     */
    boolean isPause = false;
    /**
     * Preference key for the wall-clock millis of the first initSdk call; isOldUser and the
     * app-list permission check both measure from it.
     */
    final String INSTALL_TIME = "install_time";
    /**
     * Minimum number of seconds between interstitial shows, overridable by the remote "_intime"
     * key; the default 60 becomes 60000 ms in showInterAd.
     */
    int INTER_TIME = 60;
    int banner_container_status = -1;
    /**
     * Compared against INTER and NATIVE; decides whether a native express view is centred over the
     * mask or pinned to the bottom, and whether its show counts toward interstitial spacing.
     */
    int nativeType = 0;
    UnifiedVivoFloatIconAd vivoFloatIconAd;

    private UnifiedVivoBannerAd mBannerAd;
    private Timer nativeBannerTimer;
    private UnifiedVivoInterstitialAd mInterstitialAd;
    private UnifiedVivoRewardVideoAd mRewardVideoAd;

    RelativeLayout mFeedContainer;
    RelativeLayout mBannerContainer;

    /**
     * Filled in init from the default display; a width greater than the height sets isHorizon,
     * which changes banner height and margins.
     */
    Point screenSize;
    boolean isHorizon;//是否横屏

    View alignView;
    ImageView btnNativeClose, maskView;
    /**
     * Built once in init and reused on every re-add, so rules that addBanner or expressListener
     * add or remove stay on these objects for later placements.
     */
    RelativeLayout.LayoutParams alignViewParam, closeParam, bannerParams, feedInterParam, feedNativeParam, nativeBannerParams;
    /**
     * feedView holds the native interstitial inside mFeedContainer; bannerFeedView holds the
     * native banner inside mBannerContainer.
     */
    FrameLayout feedView, bannerFeedView;
    VivoNativeExpressView nativeInterView;
    View bannerView;
    /**
     * Display density saved in init; addBanner multiplies it by -5 to get a margin in pixels.
     */
    float density;
    public static String splashId;
    /**
     * Default address of the remote switch JSON; initSdk reads the system property
     * "vivoads.json.url" first and falls back to this value.
     */
    public static final String JSON_URL = "http://203.0.113.10/app/china2.json";

    /**
     * Values of nativeType: INTER centres the native view with the mask shown, NATIVE pins it to
     * the bottom without the mask.
     */
    public static final int INTER = 0;
    public static final int NATIVE = 1;

    //登录回调OPenID等用户信息
    private VivoAccountCallback mAccountCallback = new VivoAccountCallback() {

        // After login, the real-name status is checked. A verified adult gets a toast, a verified
        // minor the 防沉迷 dialog; an unverified account gets a dialog whose only button exits.
        // Logout and cancelled login both lead to the exit dialog.
        @Override
        public void onVivoAccountLogin(String openId, String authToken, String userInfo) {
            log("login success!");
            // 校验实名认证状态
            VivoUnionSDK.getRealNameInfo(mActivity, new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(boolean realNameFlag, int age) {
                    log("get real name:" + realNameFlag + "  age:" + age);
                    if (realNameFlag) {
                        // 已实名通过
                        if (age >= 18) {
                            showGreenToast("你当前认证为成年人，可进行游戏!");
                        } else {
                            tooYoung();
                        }
                    } else {
                        // 未实名通过
                        realNameVerifyFail();
                    }
                }

                @Override
                public void onGetRealNameInfoFailed() {
                    // A failed real-name query is handled like an unverified account: a dialog
                    // whose only action ends the process.
                    getRealInfoFail();
                    log("onGetRealNameInfoFailed");
                }
            });
        }

        @Override
        public void onVivoAccountLogout(int arg0) {
            log("logout!");
            loginFail();
        }

        @Override
        public void onVivoAccountLoginCancel() {
            log("login cancel");
            loginFail();
        }
    };

    //realInfo get fail
    void getRealInfoFail() {
        // The dialog is shown on the UI thread because account callbacks may arrive on another
        // thread. Its confirm action calls Umeng's onKillProcess before killing its own pid, so
        // analytics gets its process-exit notice before the process ends.
        mActivity.runOnUiThread(()->{
            new CommonDialog(mActivity,this).title("提示").hideCancel().content("实名信息获取失败，请重新登录或者完善实名认证信息.").setConfirm("退出游戏").setConfirmClick(view -> {
                MobclickAgent.onKillProcess(mActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            }).show();
        });
    }

    //login fail
    void loginFail() {
        mActivity.runOnUiThread(()->{
            new CommonDialog(mActivity,this).title("登录失败").hideCancel().content("请检查网络再尝试重新登录.").setConfirm("退出游戏").setConfirmClick(view -> {
                MobclickAgent.onKillProcess(mActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            }).show();
        });
    }

    //realinfo verify fail
    void realNameVerifyFail() {
        mActivity.runOnUiThread(()->{
            new CommonDialog(mActivity,this).title("未实名认证").hideCancel().content("当前账号未完成实名认证，请到先到设置中完成实名认证再进行游戏.").setConfirm("退出游戏").setConfirmClick(view -> {
                MobclickAgent.onKillProcess(mActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            }).show();
        });
    }

    //you are too YOUNG
    void tooYoung() {
        mActivity.runOnUiThread(()->{
            new CommonDialog(mActivity,this).title("防沉迷").hideCancel().content("由于您是未成年人，根据监管规定暂不允许进行本游戏.").setConfirm("退出游戏").setConfirmClick(view -> {
                MobclickAgent.onKillProcess(mActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            }).show();
        });
    }

    /**
     * Guards initVivoSdk so that the privacy notice and the shortcut registration reach the vivo
     * SDK at most once per instance.
     */
    boolean hasInitVivo = false;


    /**
     * Called at the end of init, so login starts as soon as an activity is attached; the account
     * callback registered afterwards receives login, logout and cancel events.
     */
    public void initGameCenter() {
        //login vivo
        VivoUnionSDK.login(mActivity);
        log("initVivoGameCenter");
        //regist login callback
        VivoUnionSDK.registerAccountCallback(mActivity, mAccountCallback);
    }

    @Override
    public boolean defaultSwitchOpen() {
        return false;
    }

    /**
     * Parses placement ids. Example: param[2] "x-123" sets bannerHeight to 2 and bannerId to
     * "123", while a plain "123" is used as is. param[3] "v-456" selects the plain interstitial
     * "456"; "789" selects video interstitial "789". The text after the first "-" is kept, so
     * "a-b-c" yields "b-c". At least five entries are required, and entries 5 to 7 are optional.
     * Umeng is only pre-initialised here; the full SDK start waits for getPrivacy().
     */
    public VivoAds(Application application, String[] param, InitCallBack callBack) {
        super(application,"VVSDK");

        this.initCallBack = callBack;
        mediaId = param[0];
        splashId = param[1];
        if (param[2].contains("-")) {
            bannerHeight = 2;
            bannerId = param[2].substring(param[2].indexOf("-") + 1);
        } else {
            bannerId = param[2];
        }
        if (param[3].contains("-")) {
            useVideoInterAd = false;
            interId = param[3].substring(param[3].indexOf("-") + 1);
        } else {
            useVideoInterAd = true;
            videoInterId = param[3];
        }
        rewardId = param[4];
        if (param.length > 5) nativeInterId = param[5];
        if (param.length > 6) nativeBannerId = param[6];
        if (param.length >7) floatId = param[7];
        switchOpen = false;
        UMConfigure.preInit(application, null, null);
        if (getPrivacy()) {
            initSdk();
        }
        registerLifecycleCallback(60);
    }

    public VivoAds(Application application, String[] param) {
        this(application, param, null);
    }

    @Override
    public void initSdk() {
        // Stores the install time only when the key is missing (-1 sentinel), so later launches
        // keep the first value.
        if (sharedPreferences.getLong(INSTALL_TIME, -1) == -1) {
            editor.putLong(INSTALL_TIME, System.currentTimeMillis());
            editor.commit();
        }
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Umeng treats a return within 60000 ms (60 s) after the app goes to the background as the
        // same session.
        MobclickAgent.setSessionContinueMillis(60000);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);

        // Reads the switch JSON off the main thread. If the download or parse fails, the method
        // returns and every switch keeps its previous value. Each key is read in its own try
        // block, so a missing or malformed key leaves only that switch unchanged. Keys join
        // PACKAGE_NAME and versionCode; with package "p" and version 3 they are "p3", "p3_banner",
        // "p3_bt" and so on.
        new Thread(()->{
            URL url;
            JSONObject jsonObject;
            try {
                url = new URL(System.getProperty("vivoads.json.url", JSON_URL));
                StringBuffer jsonString = new StringBuffer("");
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        jsonString.append(line);
                    }
                }
                jsonObject = new JSONObject(jsonString.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //get switch
            try {
                // Only the exact string "1" turns a switch on; any other value, such as "0" or
                // "true", turns it off.
                adOpen = jsonObject.getString(PACKAGE_NAME + versionCode).equals("1");
            } catch (Exception e) {
            }
            //bannerOpen switch
            try {
                bannerOpen = jsonObject.getString(PACKAGE_NAME + versionCode + "_banner").equals("1");
            } catch (Exception e) {
            }
            //bannerType banner类型，1-nativebanner(是否使用nativeBanner)
            try {
                // The package-wide "_bt" key is read first, so the version-specific key read next
                // wins whenever both exist.
                bannerType = jsonObject.getString(PACKAGE_NAME + "_bt");
            } catch (Exception e) {
            }
            try {
                bannerType = jsonObject.getString(PACKAGE_NAME + versionCode + "_bt");
            } catch (Exception e) {
            }
            //rewardOpen switch
            try {
                rewardOpen = jsonObject.getString(PACKAGE_NAME + versionCode + "_reward").equals("1");
            } catch (Exception e) {
            }
            //interType inter类型
            try {
                interType = jsonObject.getString(PACKAGE_NAME + versionCode + "_inter");
            } catch (Exception e) {
            }
            //intertime
            try {
                // A value that does not parse as an integer leaves INTER_TIME at its previous
                // value, 60 by default.
                INTER_TIME = Integer.parseInt(jsonObject.getString(PACKAGE_NAME + versionCode + "_intime"));
            } catch (Exception e) {
            }
            try {
                commentOpen = jsonObject.getString(PACKAGE_NAME + versionCode + "_comment").equals("1");
            } catch (Exception e) {
            }
        }).start();
        // The vivo ad SDK starts 500 ms later on a Timer thread, independently of the config
        // download, which may still be running.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                initVivoAd();
            }
        }, 500);
    }

    /**
     * Builds the vivo ad config with the media id and a controller that answers the SDK's
     * permission questions. It returns no IMEI and no location object, and allows location, phone
     * state and external writes. The app list is allowed only after the first hour since the
     * install time.
     */
    public void initVivoAd() {
        VAdConfig vAdConfig = new VAdConfig.Builder().setMediaId(mediaId)// 媒体ID
                .setCustomController(new VCustomController() {
                    public String getImei() {
                        return null;
                    }

                    public boolean isCanUseLocation() {
                        return true;
                    }

                    public VLocation getLocation() {
                        return null;
                    }

                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    public boolean isCanUseWriteExternal() {
                        return true;
                    }

                    public boolean isCanUseApplist() {
                        // The app list is allowed once more than 3,600,000 ms have passed since
                        // the stored install time; if the key is missing, the default 0 makes the
                        // difference huge and the answer true.
                        return (System.currentTimeMillis() - sharedPreferences.getLong(INSTALL_TIME, 0)) > (60 * 60 * 1000);
                    }
                }).build();

        // 获取单例
        VivoAdManager manager = VivoAdManager.getInstance();
        // 初始化广告sdk
        manager.init(application, vAdConfig, new VInitCallback() {
            @Override
            public void suceess() {
                log("vivoad sdk init suceess");
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                log("vivoad sdk init failed: " + vivoAdError.toString());
            }
        });
    }

    //安装超过一天
    boolean isOldUser() {
        // More than 86,400,000 ms (one day) since install counts as old. A missing key reads as
        // -1, which also yields true. Old users get no native-banner close button, and closing a
        // banner does not suppress later ones for them.
        if ((System.currentTimeMillis() - sharedPreferences.getLong(INSTALL_TIME, -1)) > (24 * 60 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
    }


    //vivo sdk 初始化
    @Override
    public void initVivoSdk() {
        if (hasInitVivo) return;
        hasInitVivo = true;
        //告诉SDK您已获得用户隐私同意授权
        VivoUnionSDK.onPrivacyAgreed(application);

        // Asks the vivo union SDK to enable dynamic shortcuts; the callback only logs the status
        // code it reports.
        VivoUnionSDK.setDynamicShortcuts(application, true, new DynamicShortcutsCallback() {
            @Override
            public void onDynamicShortcutsStatus(int status) {
                log("setDynamicShortcuts status: " + status);
            }
        });
    }


    @Override
    public void init(Activity activity, RelativeLayout container) {
        super.init(activity, container);
        mBannerContainer = container;
        mBannerContainer.setVisibility(View.INVISIBLE);
        mFeedContainer = new RelativeLayout(mActivity);
        this.feedView = new FrameLayout(mActivity);
        this.bannerFeedView = new FrameLayout(mActivity);
        mActivity.addContentView(mFeedContainer, mBannerContainer.getLayoutParams());
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        density = dm.density;
        // Fixed banner height: at density 3, 55 dp becomes (int)(165 + 0.5) = 165 px.
        int h = dp2px(mActivity, 55);
        isHorizon = screenSize.x > screenSize.y;
        if (isHorizon) {
            bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
        } else {
            // bannerHeight > 0 only when the banner id carried the "-" flag.
            bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, bannerHeight > 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : h);
        }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        maskView = new ImageView(mActivity);
        maskView.setBackgroundResource(R.color.bg_loading);
        maskView.setVisibility(View.GONE);
        mFeedContainer.addView(maskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        feedInterParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // In landscape, a -15 dp bottom margin is set on the centred native interstitial.
        if (isHorizon) feedInterParam.bottomMargin = dp2px(mActivity, -15);
        feedInterParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedInterParam.addRule(RelativeLayout.CENTER_VERTICAL);
        feedView.setId(View.generateViewId());
        this.bannerFeedView.setId(View.generateViewId());
        mFeedContainer.addView(feedView, feedInterParam);

        btnNativeClose = new ImageView(mActivity);
        btnNativeClose.setImageResource(R.drawable.close);
        btnNativeClose.setAlpha(0.5f);
        btnNativeClose.setId(View.generateViewId());
        alignView = new View(mActivity);
        alignView.setId(View.generateViewId());
        closeParam = new RelativeLayout.LayoutParams(dp2px(mActivity, 16), dp2px(mActivity, 16));
        // The close button is sized 16 dp and placed by rules that align it to bannerFeedView's
        // right and top edges, so it sits on the native banner's top-right corner when both share
        // mBannerContainer.
        closeParam.addRule(RelativeLayout.ALIGN_RIGHT, bannerFeedView.getId());
        closeParam.addRule(RelativeLayout.ALIGN_TOP, bannerFeedView.getId());

        // A 1 px view positioned 100 dp above the bottom edge; its params are built here but no
        // code in this class adds alignView to a layout.
        alignViewParam = new RelativeLayout.LayoutParams(1, 1);
        alignViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        alignViewParam.bottomMargin = dp2px(mActivity, 100);
        //nativeBanner
        nativeBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nativeBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nativeBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        // Clears both banner holders. A user of less than a day also sets removeBanner, so the
        // timer stops loading; for older users the next 30 s tick would load a new banner, but
        // loadNativeBannerAd only adds this button for newer users.
        this.btnNativeClose.setOnClickListener(v -> {
            if (!isOldUser()) removeBanner = true;
            bannerFeedView.removeAllViews();
            mBannerContainer.removeAllViews();
        });
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initGameCenter();
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density, with a non-positive density treated as 1; at density 3, 90 px gives
        // (int)(30 + 0.5) = 30 dp.
        return (int) (pxValue / (scale <= 0 ? 1 : scale) + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 2.75, 16 dp gives (int)(44 + 0.5) = 44 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void initAd() {
        // Runs once: it starts banners and preloads the interstitial, native interstitial, reward
        // video and float icon so the show methods can find them ready.
        if (hasInit) return;
        hasInit = true;
        initBanner();
        loadInter();
        loadNativeInterAd();
        loadRewardVideo();
        loadFloatAd();
    }

    private void initBanner() {
        mActivity.runOnUiThread(()->{
            // Native banner refresh: first run after 1 s, then every 30 s, on the Timer thread. A
            // load happens only when not paused, bannerOpen is set, no close has suppressed
            // banners, and the container is VISIBLE. init sets the container INVISIBLE, so nothing
            // loads until it is made visible. onDestroy cancels the timer.
            if(useNativeBanner()){
                nativeBannerTimer = new Timer();
                nativeBannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.e(TAG, "nativeBanner isPause=>" + isPause);
                        if (!isPause && bannerOpen && !removeBanner) {
                            if(mBannerContainer.getVisibility() == View.VISIBLE){
                                loadNativeBannerAd();
                                Log.e(TAG, "nativeBanner Open");
                            }
                        }
                    }
                }, 1000, 30000);
            }else{ loadBanner(); }
        });
    }

    /**
     * 加载banner广告，在主线程中调用
     */
    private void loadBanner() {
        // The conditions are checked once, at call time. If bannerOpen changes later, for example
        // when the remote config arrives, this method does not load again.
        log("init banner:"+bannerId);
        if (!bannerId.equals("") && isAdOpen()&&bannerOpen) {
            mActivity.runOnUiThread(()->{
                AdParams.Builder adParamsBuilder = new AdParams.Builder(bannerId);
                // The banner ad refreshes itself every 30 seconds inside the SDK.
                adParamsBuilder.setRefreshIntervalSeconds(30);
                mBannerAd = new UnifiedVivoBannerAd(mActivity, adParamsBuilder.build(), new UnifiedVivoBannerAdListener() {
                    @Override
                    public void onAdReady(View bannerView) {
                        log("banner ready");
                        VivoAds.this.bannerView = bannerView;
                        // addBanner sets the top or bottom rules on bannerParams before the view
                        // is added, so the banner appears at the position last requested through
                        // changeBannerPosition.
                        addBanner(isBannerBottom);
                        mBannerContainer.addView(VivoAds.this.bannerView, bannerParams);
                    }

                    @Override
                    public void onAdClick() {
                        log("banner click");
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClose() {
                        log("banner close");
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        log("banner fail:"+vivoAdError.getMsg());
                    }
                });
                mBannerAd.loadAd();
            });
        }
    }

    //使用nativeBanner
    boolean useNativeBanner(){
        // Example: bannerType "1" with an empty nativeBannerId returns false, so the plain banner
        // is loaded instead.
        return bannerType.equals("1")&&!TextUtils.isEmpty(nativeBannerId);
    }

    //loadNativeBanner
    void loadNativeBannerAd(){
        // Each timer tick builds a new express ad object; when it is ready, its view replaces
        // whatever the banner container held before.
        AdParams.Builder adParamsBuilder = new AdParams.Builder(nativeBannerId);
        UnifiedVivoNativeExpressAd vivoNativeAd = new UnifiedVivoNativeExpressAd(mActivity, adParamsBuilder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                log("onAdReady................"+vivoNativeExpressView.getHeight());
                vivoNativeExpressView.setMediaListener(mediaListener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnNativeClose.setVisibility(View.VISIBLE);
                // Both holders are emptied before re-adding, because adding bannerFeedView or the
                // close button while they still have a parent would throw IllegalStateException.
                bannerFeedView.removeAllViews();
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerFeedView, nativeBannerParams);
                bannerFeedView.addView(vivoNativeExpressView, params);
                if(!isOldUser()){ mBannerContainer.addView(btnNativeClose, closeParam); }
            }

            @Override
            public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                log("onAdShow................type=" + nativeType);
            }

            @Override
            public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                log("onAdClose.....banner...........");
                bannerFeedView.removeAllViews();
                mBannerContainer.removeAllViews();
                // For users older than a day, removeBanner stays false, so the next timer tick
                // loads a fresh banner.
                if(!isOldUser()){ removeBanner = true; }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                log("onAdFailed................" + vivoAdError.getMsg());
            }

            @Override
            public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                log("onAdClick................");
            }
        });
        vivoNativeAd.loadAd();
    }


    /**
     * Bottom placement removes ALIGN_PARENT_TOP first, because keeping both rules would stretch
     * the view between the two edges. The -5 dp margin applies in landscape, or in portrait when
     * the banner carries the bannerHeight flag; at density 2 it is -10 px. The top case sets a -5
     * dp top margin only in landscape.
     */
    void addBanner(boolean bottom) {
        if (bottom) {
            bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
            if (isHorizon) {
                bannerParams.bottomMargin = (int) (-5 * density);
            } else {
                if (bannerHeight == 2) {
                    bannerParams.bottomMargin = (int) (-5 * density);
                }
            }
        } else {
            bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,1);
            if (isHorizon) {
                bannerParams.topMargin = (int) (-5 * density);
            }
        }
    }

    @Override
    public void changeBannerPosition(boolean bottom) {
        mActivity.runOnUiThread(()->{
            // Re-lays out only a plain banner that already exists, and only when the position
            // actually changes. isBannerBottom is updated in every case, so a banner that arrives
            // later is placed by onAdReady at the newest position.
            if (mBannerAd != null && bannerView != null && isBannerBottom != bottom) {
                mBannerContainer.removeAllViews();
                addBanner(bottom);
                mBannerContainer.addView(bannerView, bannerParams);
            }
            isBannerBottom = bottom;
        });
    }

    /**
     * feedView is removed and re-added so it becomes the last child of mFeedContainer and draws
     * above the now-visible mask.
     */
    void showNativeInter() {
        if (nativeInterView != null) {
            feedView.removeAllViews();
            maskView.setVisibility(View.VISIBLE);
            mFeedContainer.removeView(feedView);
            mFeedContainer.addView(feedView, feedInterParam);
            feedView.addView(nativeInterView, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    void loadNativeInterAd(){
        // Every native interstitial load reports to the shared expressListener, which stores the
        // ready view in nativeInterView.
        AdParams.Builder adParamsBuilder = new AdParams.Builder(nativeInterId);
        UnifiedVivoNativeExpressAd vivoNativeAd = new UnifiedVivoNativeExpressAd(mActivity, adParamsBuilder.build(), expressListener);
        vivoNativeAd.loadAd();
    }

    /**
     * load interAd
     */
    void loadInter() {
        // The id is chosen by useVideoInterAd, which decides between loadVideoAd and loadAd; the
        // ad object is created on the UI thread.
        if (!isAdOpen()) return;
        if (!TextUtils.isEmpty(interId) || !TextUtils.isEmpty(videoInterId)) {
            mActivity.runOnUiThread(() -> {
                AdParams.Builder adParams = useVideoInterAd ? new AdParams.Builder(videoInterId) : new AdParams.Builder(interId);
                mInterstitialAd = new UnifiedVivoInterstitialAd(mActivity, adParams.build(), interstitialAdListener);
                if (useVideoInterAd) mInterstitialAd.loadVideoAd();
                else mInterstitialAd.loadAd();
            });
        }
    }

    @Override
    public boolean showInterAd(){
        // The calls are rate-limited by INTER_TIME: with 60 s and a last show 45 s ago, 45000 <
        // 60000 returns false. If the last load failed, this method reloads instead of showing.
        // The interstitial listener's onAdReady then calls showInterAd again, so a plain
        // interstitial appears on its own once it loads, subject to the same checks.
        if (!isAdOpen()||!bannerOpen) return false;
        if (System.currentTimeMillis()-getInterLastTime()<INTER_TIME*1000) return false;
        mActivity.runOnUiThread(()->{
            if(TextUtils.isEmpty(nativeInterId)){
                if (isInterAdReady) {
                    if (useVideoInterAd) {mInterstitialAd.showVideoAd(mActivity);}
                    else {mInterstitialAd.showAd();}
                } else {if (isInterAdLoadFail) loadInter();}
            }
            else{
                if(isInterAdReady){showNativeInter();}
                else{if(isInterAdLoadFail)loadNativeInterAd();}
            }
        });
        // Returns readiness as read on the calling thread before the posted runnable runs, so true
        // means an ad was ready, not that it has been shown.
        return isInterAdReady;
    }

    /*加载激励视频广告*/
    void loadRewardVideo() {
        // An empty reward id skips loading entirely, so showRewardAd will find no ad and show its
        // toast.
        if (rewardId.equals("")) return;
        mActivity.runOnUiThread(() ->{
            AdParams.Builder adParamsBuilder = new AdParams.Builder(rewardId);
            mRewardVideoAd = new UnifiedVivoRewardVideoAd(mActivity, adParamsBuilder.build(), rewardVideoAdListener);
            mRewardVideoAd.setMediaListener(new VivoMediaListener("RewardVideo"));
            mRewardVideoAd.loadAd();
        });
    }

    //floatAd
    void loadFloatAd(){
        // The float icon is shown as soon as it is ready, on the UI thread. The null check covers
        // a field that is assigned after the listener is built.
        if(!TextUtils.isEmpty(floatId)){
            AdParams.Builder adParamsBuilder = new AdParams.Builder(floatId);
            vivoFloatIconAd = new UnifiedVivoFloatIconAd(mActivity, adParamsBuilder.build(), new UnifiedVivoFloatIconAdListener() {

                @Override
                public void onAdReady() {
                    Log.d(TAG, "onFloatAdReady");
                    mActivity.runOnUiThread(()->{
                        if (vivoFloatIconAd != null)
                            vivoFloatIconAd.showAd(mActivity);
                    });
                }

                @Override
                public void onAdShow() {
                    log("onFloatAdShow");
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    Log.d(TAG, "onFloatAdFailed: "+vivoAdError.toString());
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "onFloatAdClick");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "onFloatAdClose");
                }
            });
            vivoFloatIconAd.loadAd();
        }
    }

    /**
     * 展示激励视频广告
     *
     * @return 是否缓存成功
     */
    @Override
    public boolean showRewardAd() {
        // suc is computed on the calling thread and is the return value. The ready and fail flags
        // are cleared before showing, so a second call before the ad closes returns false. A
        // failed load is retried only once per failure, because the retry clears the fail flag.
        // The toast appears in both not-ready cases.
        boolean suc = mRewardVideoAd != null && isVideoAdReady;
        mActivity.runOnUiThread(()->{
            if(suc){
                isVideoAdReady = false;
                isVideoAdLoadFail =false;
                mRewardVideoAd.showAd(mActivity);
            }
            else {
                if(isVideoAdLoadFail){
                    isVideoAdLoadFail =false;
                    loadRewardVideo();
                }
                Toast.makeText(mActivity, "视频还没加载好，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        });
        return suc;
    }

    public void hideNativeAd() {
    }

    public void onDestroy() {
        // Stops the native-banner refresh timer; the timer exists only when native banners were
        // chosen.
        if (nativeBannerTimer != null) nativeBannerTimer.cancel();
    }

    private void setNativeType(int type) {
        nativeType = type;
    }

    private int getNativeType() {
        return nativeType;
    }

    /**
     * The interstitial listener keeps the ready and fail flags that showInterAd reads.
     */
    private UnifiedVivoInterstitialAdListener interstitialAdListener = new UnifiedVivoInterstitialAdListener() {
        @Override
        public void onAdReady() {
            log("interAd ready");
            isInterAdReady = true;
            // A ready ad that follows a failure was requested through showInterAd, so it is shown
            // right away.
            if (isInterAdLoadFail) {
                isInterAdLoadFail = false;
                showInterAd();
            }
        }

        @Override
        public void onAdClick() {
            log("interAd click");
        }

        @Override
        public void onAdClose() {
            log("interAd close");
            // The used ad is dropped and the next one loaded at once, so showInterAd normally
            // finds an ad ready.
            isInterAdReady = false;
            mInterstitialAd = null;
            loadInter();
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            isInterAdLoadFail = true;
            log("interAd failed:" + vivoAdError.toString());
        }

        @Override
        public void onAdShow() {
            log("interAd show");
            // Records the show time that showInterAd compares against INTER_TIME.
            setInterLastTime(System.currentTimeMillis());
        }
    };

    private UnifiedVivoRewardVideoAdListener rewardVideoAdListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            log("RewardAd ready");
            isVideoAdReady = true;
        }

        @Override
        public void onAdShow() {
            log("RewardAd show");
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // showRewardAd checks this flag to decide whether to reload on the next request.
            isVideoAdLoadFail = true;
            log("RewardAd Failed: " + vivoAdError.toString());
        }

        @Override
        public void onAdClick() {
            log("RewardAd click");
        }

        @Override
        public void onRewardVerify() {
            log("RewardAd verify");
            // The game's reward callback fires on verification, not on close, so closing early
            // after verification still grants the reward.
            if (videoCallBack != null) {
                videoCallBack.onVideoFinished();
            }
        }

        @Override
        public void onAdClose() {
            log("RewardAd close");
            // The reward object is used only once; a new load starts as soon as it closes.
            mRewardVideoAd = null;
            loadRewardVideo();
        }
    };


    /**
     * esc方法，显示vivo退出界面，确认后关闭应用
     */
    @Override
    public void esc() {
        // Shows the vivo exit dialog on the UI thread; cancel does nothing, and confirm sends
        // Umeng its process-exit notice before tearing down the processes.
        mActivity.runOnUiThread(()->{
            VivoUnionSDK.exit(mActivity, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                }

                @Override
                public void onExitConfirm() {
                    MobclickAgent.onKillProcess(mActivity);
                    VivoAds.exitGameProcess(mActivity);
                }
            });
        });
    }

    // 终止进程，清除所有运行资源
    public static void exitGameProcess(Context context) {
        // Finishes the activity if it is still running, then kills every process named exactly
        // like the package, then calls System.exit. Any exception along the way is ignored.
        try {
            List<Integer> ids = getGameProcessId(context);
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            for (Integer pid : ids) {
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }
            System.exit(0);
        } catch (Exception e) {

        }
    }

    /**
     * Matches names exactly, so a process such as "pkg:push" is not collected; the result is an
     * empty list when nothing matches or the system returns no list.
     */
    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> ids = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningAppProcessInfos(context);
        if (iterator != null) {
            String packageName = context.getPackageName();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
                if (runningAppProcessInfo.processName.equals(packageName)) {
                    ids.add(runningAppProcessInfo.pid);
                }
            }
        }
        return ids;
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // Returns null for a null or empty process list, which getGameProcessId checks before
        // iterating.
        return (runningAppProcessInfos == null || runningAppProcessInfos.isEmpty())
                ? null : runningAppProcessInfos.iterator();
    }

    public static void showPermissionDialog(Context context, String text) {
        // The lambda passed to the dialog opens the permission settings page for this app.
        KingExitDialog dialog = new KingExitDialog(context, text, () -> VivoAds.showPermissionSetting(context));
        dialog.show();
    }

    /**
     * 跳转权限设定界面,并非所有手机可以成功,不成功就会跳应用详情设置页
     */
    public static void showPermissionSetting(Context context) {
        // Picks a vendor permission screen by matching lower-cased brand substrings. An unknown
        // brand, a null brand, or any exception such as a missing target activity falls back to
        // the standard app-details page.
        String brand = Build.BRAND;
        if (brand == null) {
            gotoPackageDetailSetting(context);
            return;
        }
        try {
            if (brand.toLowerCase().contains("redmi") || brand.toLowerCase().contains("xiaomi")) {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } else if (brand.toLowerCase().contains("vivo")) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", context.getPackageName());
                context.startActivity(intent);
            } else if (brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                context.startActivity(intent);
            } else {
                gotoPackageDetailSetting(context);
            }
        } catch (Exception e) {
            gotoPackageDetailSetting(context);
        }
    }

    /**
     * 跳转应用详情设置页
     */
    public static void gotoPackageDetailSetting(Context mContext) {
        // The standard Android app-details screen, addressed by a "package:" URI naming this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
        mContext.startActivity(intent);
    }

    @Override
    public void onResume() {
        // Resuming re-enables native-banner loads and tells Umeng the page is active again.
        isPause = false;
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        isPause = true;
        MobclickAgent.onPause(mActivity);
    }

    /**
     * Both overloads send Umeng its process-exit notice; the no-argument form uses the current
     * activity.
     */
    @Override
    public void onUmengExit(Context context){
        MobclickAgent.onKillProcess(context); }
    void onUmengExit(){ onUmengExit(mActivity); }

    @Override
    public void onEvent(String eventID){
        MobclickAgent.onEvent(mActivity, eventID);
    }

    @Override
    public void onEvent(String eventID, String key){
        MobclickAgent.onEvent(mActivity, eventID, key);
    }


    /**
     * Logging-only video listener shared by native banner and native interstitial views.
     */
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            log("onVideoStart................");
        }

        @Override
        public void onVideoPause() {
            log("onVideoPause................");
        }

        @Override
        public void onVideoPlay() {
            log("onVideoPlay................");
        }

        @Override
        public void onVideoError(VivoAdError adError) {
            log("onVideoError:" + adError.getCode() + "  " + adError.toString());
        }

        @Override
        public void onVideoCompletion() {
            log("onVideoCompletion................");
        }

        @Override
        public void onVideoCached() {
            log("onVideoCached................");
        }
    };


    /**
     * Express listener for native interstitials. With justLoadNative true, onAdReady only stores
     * the view for showNativeInter. Otherwise it lays the view out at once: centred over the mask
     * for INTER, bottom-aligned without the mask for NATIVE. It also re-adds feedView and the
     * close button so they draw on top.
     */
    private UnifiedVivoNativeExpressAdListener expressListener = new UnifiedVivoNativeExpressAdListener() {

        @Override
        public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
            log("onAdReady................");
            vivoNativeExpressView.setMediaListener(mediaListener);
            // Readiness also clears the fail flag, so a later showInterAd shows the ad instead of
            // starting another load.
            isInterAdReady = true;
            isInterAdLoadFail = false;
            nativeInterView = vivoNativeExpressView;
            if(!justLoadNative){
                feedView.removeAllViews();
                if (getNativeType() == INTER) {
                    feedInterParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    feedInterParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    feedInterParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    feedInterParam.removeRule(RelativeLayout.CENTER_VERTICAL);
                    maskView.setVisibility(View.GONE);
                }
                // Children are removed before re-adding because adding a view that still has a
                // parent throws IllegalStateException; re-adding them also moves them above the
                // mask.
                mFeedContainer.removeView(feedView);
                mFeedContainer.removeView(btnNativeClose);
                mFeedContainer.addView(feedView, feedInterParam);
                mFeedContainer.addView(btnNativeClose, closeParam);
                btnNativeClose.setVisibility(View.VISIBLE);
                feedView.addView(vivoNativeExpressView, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

        }

        @Override
        public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
            // Only INTER-type shows count toward the INTER_TIME spacing that showInterAd enforces.
            if (getNativeType() == INTER) setInterLastTime(System.currentTimeMillis());
            log("onAdShow................type=" + nativeType);
        }

        @Override
        public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
            log("onAdClose................");
            feedView.removeAllViews();
            maskView.setVisibility(View.GONE);
            // The shown view is dropped and the next native interstitial loads, so isInterAdReady
            // stays false until that load reports ready.
            if(justLoadNative){isInterAdReady =false;nativeInterView=null;loadNativeInterAd();}

        }

        @Override
        public void onAdFailed(VivoAdError adError) {
            // The flag makes showInterAd retry the native load on its next call instead of
            // showing.
            isInterAdLoadFail = true;
            log("onAdFailed................" + adError.getMsg());
        }

        @Override
        public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
            log("onAdClick................");
        }
    };

    /**
     * Logs video events for one ad, prefixed with the label passed in, such as "RewardVideo".
     */
    class VivoMediaListener implements MediaListener {
        String type;

        public VivoMediaListener(String type) {
            this.type = type;
        }

        @Override
        public void onVideoStart() {
            log(type + ":video start");
        }

        @Override
        public void onVideoPause() {
            log(type + ":video pause");
        }

        @Override
        public void onVideoPlay() {
            log(type + ":video play");
        }

        @Override
        public void onVideoError(VivoAdError adError) {
            log(type + ":video error:" + adError.toString());
        }

        @Override
        public void onVideoCompletion() {
            log(type + ":video complete");
        }

        @Override
        public void onVideoCached() {
            log(type + ":video cached");
        }
    }

}
