/*
 * Drives VivoAds under Robolectric the way a game would. Each test serves a switch JSON on a local
 * port, starts a Game with a list of ad ids, makes its container visible and calls initAd. It then
 * checks the container's views, the SDK's flags and its log. Game.idle runs the main-thread work
 * the SDK has posted, and Game.waitFor polls while loads finish on other threads. Ids are read by
 * position, so the eight-entry list adds native interstitial, native banner and float ids after
 * the five of Game.IDS.
 */
package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

/** Banner, native banner, interstitials, reward video, float icon and exit, as a game shows them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static final String[] NATIVE_IDS = {"media1", "splash1", "banner1", "inter1", "reward1", "ninter1", "nbanner1", "float1"};

    @After
    public void tearDown() {
        // Closes the switch server so the next test's serve starts from a fresh port and count.
        Game.stop();
    }

    /** A game started on the given switches, its container visible, and its ads asked for. */
    private static Game playing(String switches, String[] ids) throws Exception {
        Game.serve(switches);
        Game game = new Game(ids, null).start();
        // Made visible before initAd because the native banner only loads into a visible
        // container.
        game.container.setVisibility(View.VISIBLE);
        game.sdk.initAd();
        Game.idle();
        return game;
    }

    private static int rule(View view, int verb) {
        // getRule returns 0 for a rule that is not set and a nonzero value otherwise, hence the
        // assertNotEquals(0, ...) checks.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
    }

    @Test
    public void theBannerShowsAtTheBottomAndMoves() throws Exception {
        Game game = playing(Game.SWITCHES, Game.IDS);
        View banner = game.container.getChildAt(0);
        assertSame(game.sdk.bannerView, banner);
        assertNotEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(VivoAds.dp2px(game.activity, 55), banner.getLayoutParams().height);

        game.sdk.changeBannerPosition(false);
        banner = game.container.getChildAt(0);
        assertNotEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void aLaterBannerKeepsTheChosenSideAndTheSwitchCanHoldItBack() throws Exception {
        Game.serve(Game.SWITCHES);
        Game game = new Game(new String[]{"media1", "splash1", "-banner1", "inter1", "reward1"}, null).start();
        // The side is chosen before any banner exists; the banner that initAd adds later must
        // still sit at the top.
        game.sdk.changeBannerPosition(false);
        game.sdk.initAd();
        Game.idle();
        View banner = game.container.getChildAt(0);
        assertNotEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        // The dashed banner id gives a WRAP_CONTENT height instead of 55 dp.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
        // Stopped here because the second serve below replaces the static server.
        Game.stop();

        // No _banner key is served, so bannerOpen keeps its default and no banner is added.
        Game off = playing(Game.json("1", "1", "1_comment", "1"), Game.IDS);
        assertEquals(0, off.container.getChildCount());
    }

    @Test
    public void theNativeBannerLoadsWhileVisibleAndANewUsersCloseStopsIt() throws Exception {
        // A 1_bt value of 1 selects the native banner, which loads on SDK threads, hence waitFor.
        Game game = playing(Game.json("1", "1", "1_banner", "1", "1_bt", "1", "1_comment", "1"), NATIVE_IDS);
        Game.waitFor(() -> game.sdk.bannerFeedView.getChildCount() == 1);
        assertTrue(game.sdk.bannerFeedView.getChildAt(0) instanceof VivoNativeExpressView);
        // The close button sits above the ad view, at index 1 of the container.
        assertSame(game.sdk.btnNativeClose, game.container.getChildAt(1));

        game.sdk.btnNativeClose.performClick();
        assertEquals(0, game.container.getChildCount());
        // removeBanner records the user's close, so the native banner stops coming back.
        assertTrue(game.sdk.removeBanner);
    }

    @Test
    public void theNativeBannerWaitsForAVisibleContainerAndShowsOneAtATime() throws Exception {
        Game game = playing(Game.json("1", "1", "1_banner", "1", "1_bt", "1", "1_comment", "1"), NATIVE_IDS);
        game.container.setVisibility(View.INVISIBLE);
        // Gives the SDK's timers 1.5 s to fire while the container is hidden; none of them may add
        // a view.
        Thread.sleep(1500);
        Game.idle();
        assertEquals(0, game.container.getChildCount());

        // An install time two days back (172,800,000 ms) makes the user old, so no close button is
        // added.
        game.sdk.editor.putLong(game.sdk.INSTALL_TIME, System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L).commit();
        game.sdk.loadNativeBannerAd();
        // Two loads in a row must still leave only one ad in the feed view.
        game.sdk.loadNativeBannerAd();
        Game.idle();
        assertEquals(1, game.sdk.bannerFeedView.getChildCount());
        assertEquals("an old user gets no close button", 1, game.container.getChildCount());
        ((ViewGroup) game.sdk.bannerFeedView.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, game.container.getChildCount());
        // Closing from inside the ad clears the container without setting removeBanner.
        assertFalse(game.sdk.removeBanner);
    }

    @Test
    public void theInterstitialShowsWhenReadyThenCoolsDownAndTheNextLoads() throws Exception {
        Game game = playing(Game.SWITCHES, Game.IDS);
        assertTrue(game.sdk.showInterAd());
        Game.idle();
        assertTrue(Game.logged("interAd show"));
        assertTrue(game.sdk.isInterAdReady);
        // Asking again right away is refused because the show has just set interLastTime and the
        // cooldown has not passed.
        assertFalse(game.sdk.showInterAd());
    }

    @Test
    public void theInterstitialWaitsForBothSwitches() throws Exception {
        Game game = playing(Game.json("1", "1", "1_comment", "1"), Game.IDS);
        assertTrue(game.sdk.isInterAdReady);
        // Only the ad switch is on here, so the interstitial is refused even though it is loaded.
        assertFalse(game.sdk.showInterAd());
        game.sdk.adOpen = false;
        game.sdk.bannerOpen = true;
        // The banner switch alone is not enough either: both switches must be on.
        assertFalse(game.sdk.showInterAd());
        Game.idle();
        assertFalse(Game.logged("interAd show"));
    }

    @Test
    public void afterAFailedLoadTheNextAskReloads() throws Exception {
        Game game = playing(Game.SWITCHES, new String[]{"", "splash1", "banner1", "inter1", "reward1"});
        // An empty media id makes both loads fail.
        assertTrue(game.sdk.isInterAdLoadFail && game.sdk.isVideoAdLoadFail);
        game.sdk.mediaId = "media1";
        game.sdk.initVivoAd();

        // After a failed load, the call returns false and reloads, and the ad then shows once it
        // is ready.
        assertFalse(game.sdk.showInterAd());
        Game.idle();
        assertTrue("shown once ready", Game.logged("interAd show"));

        assertFalse(game.sdk.showRewardAd());
        Game.idle();
        // The reward call also reloads, and it tells the user so with a toast.
        assertEquals("视频还没加载好，请稍后再试!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.sdk.isVideoAdReady);
    }

    @Test
    public void theNativeInterstitialIsCachedThenShownOverTheMaskAndReloadedWhenClosed() throws Exception {
        Game game = playing(Game.SWITCHES, NATIVE_IDS);
        VivoNativeExpressView ad = game.sdk.nativeInterView;
        assertNotNull(ad);
        assertEquals(0, game.sdk.feedView.getChildCount());

        assertTrue(game.sdk.showInterAd());
        Game.idle();
        assertSame(ad, game.sdk.feedView.getChildAt(0));
        assertEquals(View.VISIBLE, game.sdk.maskView.getVisibility());
        assertTrue(game.sdk.getInterLastTime() > 0);

        ad.getChildAt(0).performClick();
        Game.idle();
        // Closing empties the feed view, hides the mask and loads a fresh view in place of the old
        // one.
        assertEquals(0, game.sdk.feedView.getChildCount());
        assertEquals(View.GONE, game.sdk.maskView.getVisibility());
        assertNotSame(ad, game.sdk.nativeInterView);
        assertNotNull(game.sdk.nativeInterView);
    }

    @Test
    public void aVerifiedRewardVideoRewardsTheGameAndTheNextLoads() throws Exception {
        Game game = playing(Game.SWITCHES, Game.IDS);
        // A one-element array, since a lambda can only capture effectively final locals.
        boolean[] rewarded = {false};
        game.sdk.videoCallBack = () -> rewarded[0] = true;
        assertTrue(game.sdk.showRewardAd());
        Game.idle();
        // Idle lets the verified reward reach videoCallBack, and the next video loads after it.
        assertTrue(rewarded[0]);
        assertTrue(game.sdk.isVideoAdReady);
    }

    @Test
    public void theFloatIconShowsOnceLoaded() throws Exception {
        Game game = playing(Game.SWITCHES, NATIVE_IDS);
        assertTrue(Game.logged("onFloatAdShow"));
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        // The game's container plus the two views VivoAds adds to the content view, the float icon
        // among them.
        assertEquals(3, content.getChildCount());
    }

    @Test
    public void escCancelKeepsTheGameAndConfirmEndsIt() throws Exception {
        // No switches and no start: esc needs only init to have set the activity.
        Game game = new Game(Game.IDS, null);
        game.sdk.init(game.activity, game.container);
        game.sdk.esc();
        Game.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        // The negative button only dismisses the dialog, so the activity keeps running.
        assertFalse(game.activity.isFinishing());

        ActivityManager.RunningAppProcessInfo gameProcess = new ActivityManager.RunningAppProcessInfo(game.activity.getPackageName(), 4242, null);
        ActivityManager.RunningAppProcessInfo otherProcess = new ActivityManager.RunningAppProcessInfo(game.activity.getPackageName() + ":push", 4343, null);
        // Two processes of the package: the game's own with pid 4242 and a :push one with pid
        // 4343; the exit must kill only the first.
        shadowOf(game.activity.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(gameProcess, otherProcess));
        game.sdk.esc();
        Game.idle();
        int[] exitStatus = {-1};
        // Catches System.exit by recording its status and throwing, so the test JVM survives;
        // checkPermission allows every other check, including the later reset to null.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("the test JVM stays");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Game.idle();
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(game.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(ShadowProcess.wasKilled(4343));
        assertEquals(0, exitStatus[0]);
    }
}
