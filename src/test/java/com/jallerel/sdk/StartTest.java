/*
 * Checks how VivoAds reads its ids, waits for consent, starts its SDKs and applies the served
 * switches. It also checks the real-name gate after login, analytics and lifecycle forwarding,
 * permission screens and unit conversion. Tests that need switches serve them through Game and
 * start the Game; the others build a Game without start, so nothing past init runs. The union
 * SDK's login answer is set through its static test fields, which are reset before each test.
 */
package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.umeng.commonsdk.service.UMGlobalContext;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Ids, consent and start, switches, the real-name gate, analytics and lifecycle, permission screen, units. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    static final long HOUR = 60 * 60 * 1000;

    @Before
    public void setUp() {
        // Static fields outlive a test, so each test starts from a successful login by an account
        // that is not verified.
        VivoUnionSDK.testLogin = VivoUnionSDK.LOGIN;
        VivoUnionSDK.testRealNameVerified = false;
        VivoUnionSDK.testRealNameLookUpFails = false;
    }

    @After
    public void tearDown() {
        Game.stop();
    }

    @Test
    public void idsAreReadByPositionAndDashesPickTheKind() {
        // The first dash splits the kind from the rest: x-b gives id b with bannerHeight 2, and
        // x-i-2 gives interId i-2 and no video interstitial.
        VivoAds flagged = new Game(new String[]{"m", "s", "x-b", "x-i-2", "r", "ni", "nb", "f"}, null).sdk;
        assertEquals("m", flagged.mediaId);
        assertEquals("s", VivoAds.splashId);
        assertEquals("b", flagged.bannerId);
        assertEquals(2, flagged.bannerHeight);
        assertEquals("i-2", flagged.interId);
        assertFalse(flagged.useVideoInterAd);
        assertEquals("r", flagged.rewardId);
        assertEquals("ni", flagged.nativeInterId);
        assertEquals("nb", flagged.nativeBannerId);
        assertEquals("f", flagged.floatId);

        VivoAds plain = new Game(Game.IDS, null).sdk;
        assertEquals("banner1", plain.bannerId);
        assertEquals(0, plain.bannerHeight);
        // Without a dash, the interstitial id is taken as a video one.
        assertEquals("inter1", plain.videoInterId);
        assertTrue(plain.useVideoInterAd);
        assertNull(plain.nativeInterId);
    }

    @Test
    public void withoutConsentNothingPastPreInitRuns() {
        // The callback fails the test if it is ever called.
        Game game = new Game(Game.IDS, () -> fail("no consent, no start"));
        game.sdk.init(game.activity, game.container);
        Game.idle();
        assertFalse(game.sdk.getPrivacy());
        // Before consent, no install time is written and no shortcuts are set.
        assertFalse(game.sdk.sharedPreferences.contains(game.sdk.INSTALL_TIME));
        assertFalse(Game.logged("setDynamicShortcuts"));
    }

    @Test
    public void consentStartsTheSdksOnceAndTellsTheGame() throws Exception {
        boolean[] told = {false};
        Game.serve(Game.SWITCHES);
        Game game = new Game(Game.IDS, () -> told[0] = true).start();
        assertTrue(told[0]);
        assertTrue(game.sdk.isAdOpen());
        // initVivoSdk runs from both setPrivacy and init, yet the shortcuts are set only once.
        assertEquals(1, Game.count("setDynamicShortcuts status: 0"));
        long installed = game.sdk.sharedPreferences.getLong(game.sdk.INSTALL_TIME, -1);
        assertTrue(installed > 0);

        VCustomController controller = VivoAdManager.getInstance().getConfig().getCustomController();
        // A fresh install may not use the app list.
        assertFalse(controller.isCanUseApplist());
        // Moving the install time back by an hour and a second (3,601,000 ms) allows it without a
        // restart, so the controller reads the stored time on each call.
        game.sdk.editor.putLong(game.sdk.INSTALL_TIME, installed - HOUR - 1000).commit();
        assertTrue(controller.isCanUseApplist());
    }

    @Test
    public void aLaterLaunchStartsFromStoredConsentAndKeepsTheInstallTime() throws Exception {
        Game first = new Game(Game.IDS, null);
        first.sdk.setPrivacy(true);
        // A recognisable install time that the later launch must keep.
        first.sdk.editor.putLong(first.sdk.INSTALL_TIME, 1000).commit();

        // A second VivoAds on the same application, built without an InitCallBack, as a new launch
        // would be.
        VivoAds later = new VivoAds(first.activity.getApplication(), Game.IDS);
        later.init(first.activity, first.container);
        // Two init logs: one from the first object's consent and one from the later init.
        Game.waitFor(() -> Game.count("vivoad sdk init suceess") == 2);
        assertEquals(1000, later.sharedPreferences.getLong(later.INSTALL_TIME, -1));
        assertEquals(2, Game.count("setDynamicShortcuts status: 0"));
    }

    @Test
    public void switchesComeFromTheServerAndTheVersionedBannerTypeWins() throws Exception {
        // Both a bare _bt key and a 1_bt key are served and the 1_bt value wins; 1_inter and
        // 1_intime set the interstitial type and time.
        Game.serve(Game.json("1", "1", "1_banner", "1", "_bt", "0", "1_bt", "1", "1_reward", "1", "1_inter", "2", "1_intime", "30", "1_comment", "1"));
        VivoAds sdk = new Game(Game.IDS, null).start().sdk;
        assertTrue(sdk.adOpen && sdk.bannerOpen && sdk.rewardOpen);
        assertEquals("1", sdk.bannerType);
        assertEquals("2", sdk.interType);
        assertEquals(30, sdk.INTER_TIME);
    }

    @Test
    public void onlyOneSwitchesOnAndMissingOrMalformedKeysKeepTheirValues() throws Exception {
        // yes is not 1, so the ad switch stays off; soon is not a number, so the interstitial time
        // keeps its 60; a bare _bt still sets the banner type.
        Game.serve(Game.json("1", "yes", "_bt", "1", "1_intime", "soon", "1_comment", "1"));
        VivoAds sdk = new Game(Game.IDS, null).start().sdk;
        assertFalse(sdk.adOpen);
        assertFalse(sdk.bannerOpen);
        assertEquals("1", sdk.bannerType);
        assertEquals(60, sdk.INTER_TIME);
    }

    @Test
    public void aFailedFetchKeepsEveryDefault() throws Exception {
        Game.serve("not json");
        // Not started through Game.start, which would wait for commentOpen and time out here.
        VivoAds sdk = new Game(Game.IDS, null).sdk;
        sdk.setPrivacy(true);
        // served > 0 shows the fetch happened before the defaults are checked.
        Game.waitFor(() -> Game.served > 0 && Game.logged("vivoad sdk init"));
        assertFalse(sdk.adOpen || sdk.bannerOpen || sdk.rewardOpen || sdk.commentOpen);
        assertEquals("0", sdk.bannerType);
        assertEquals(60, sdk.INTER_TIME);
    }

    @Test
    public void anUnverifiedLoginGetsTheGateWhoseButtonEndsTheGame() {
        // The default login answer: logged in but not real-name verified.
        assertEquals("未实名认证", gateAfterLogin());
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The gate has no cancel button, so its one button is the only way out.
        assertFalse(gate.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The gate's button ends this process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void eachRealNameAnswerHasItsOwnOutcome() {
        VivoUnionSDK.testRealNameVerified = true;
        // Age 16 brings another dialog and 18 only a toast; a failed lookup, a cancelled login and
        // a logout each bring the dialog asserted below.
        VivoUnionSDK.testAge = 16;
        assertEquals("防沉迷", gateAfterLogin());
        VivoUnionSDK.testAge = 18;
        // Clears the latest dialog, so a null result means the age-18 case showed none.
        ShadowDialog.reset();
        assertNull(gateAfterLogin());
        assertEquals("你当前认证为成年人，可进行游戏!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        VivoUnionSDK.testRealNameLookUpFails = true;
        assertEquals("提示", gateAfterLogin());
        VivoUnionSDK.testLogin = VivoUnionSDK.LOGIN_CANCEL;
        assertEquals("登录失败", gateAfterLogin());
        VivoUnionSDK.testLogin = VivoUnionSDK.LOGOUT;
        // Cleared again so the logout's dialog is not confused with the cancel's dialog, which has
        // the same title.
        ShadowDialog.reset();
        assertEquals("登录失败", gateAfterLogin());
    }

    /** Logs in as init does; the title of the dialog that the answer brings, if any. */
    private static String gateAfterLogin() {
        Game game = new Game(Game.IDS, null);
        game.sdk.init(game.activity, game.container);
        Game.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null when no dialog exists or the latest one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void analyticsReachUmeng() throws Exception {
        Game.serve(Game.SWITCHES);
        Game game = new Game(Game.IDS, null).start();
        // A pause and resume pair goes through the lifecycle forwarding before the events are
        // sent.
        game.controller.pause().resume();
        game.sdk.onEvent("level_start");
        game.sdk.onEvent("level_end", "win");
        game.controller.pause();
        // Umeng keeps the first application it was started with; under Robolectric that may be an earlier test's.
        File events = UMGlobalContext.getAppContext().getDatabasePath("ua.db");
        Game.waitFor(() -> {
            // Polls the analytics database until both events are stored; before its table exists
            // the query throws SQLiteException, which counts as not yet.
            if (!events.exists()) return false;
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(events.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor stored = db.rawQuery("select count(*) from __et where __e in (?, ?)", new String[]{"level_start", "level_end"})) {
                return stored.moveToFirst() && stored.getInt(0) == 2;
            } catch (SQLiteException notYetCreated) {
                return false;
            }
        });
    }

    @Test
    public void theGamesLifecycleIsForwardedAndALongReturnAsksForAnInterstitial() throws Exception {
        Game.serve(Game.SWITCHES);
        Game game = new Game(Game.IDS, null).start();
        game.sdk.initAd();
        Game.idle();
        game.controller.pause();
        assertTrue(game.sdk.isPause);
        // 59 s away is below the 60 s return limit, so no interstitial follows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        game.controller.resume();
        Game.idle();
        assertFalse(game.sdk.isPause);
        assertFalse(Game.logged("interAd show"));

        game.controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        game.controller.resume();
        Game.idle();
        assertTrue(Game.logged("interAd show"));
    }

    @Test
    public void thePermissionDialogOpensTheBrandsScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Build.BRAND is a static final field, so it is set by reflection to choose the brand
        // branch.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        VivoAds.showPermissionDialog(activity, "请开启存储权限");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请开启存储权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The positive button opens the brand's own permission manager package.
        assertEquals("com.vivo.permissionmanager", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void otherBrandsGetTheirScreenOrTheAppDetails() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Pairs of brand and expected package; null marks a brand with no screen of its own, which
        // falls back to the app details settings action.
        String[][] brands = {{"Redmi", "com.miui.securitycenter"}, {"HONOR", "com.huawei.systemmanager"}, {"Google", null}};
        for (String[] brand : brands) {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand[0]);
            VivoAds.showPermissionSetting(activity);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (brand[1] == null) assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
            else assertEquals(brand[1], started.getComponent().getPackageName());
        }
    }

    @Test
    public void unitsFollowTheDisplayDensity() {
        // xxhdpi has a density of 3, so 55 dp is 165 px, and 165 px converts back to 55 dp.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(165, VivoAds.dp2px(activity, 55));
        assertEquals(55, VivoAds.px2dip(activity, 165));
    }
}
