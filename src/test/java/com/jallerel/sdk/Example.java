/*
 * Runs the whole game flow twice, once with a plain banner and once with the native ad ids, and
 * prints each step to standard output. Both runs go through play. play serves the switch file and
 * starts a Game with consent, then shows an interstitial and a reward video and prints what each
 * call returned.
 */
package com.jallerel.sdk;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The library's example, started by `mvn -q test -Dtest=Example`: a game on this machine, with the
 * switch file stubs/switches.json served on 127.0.0.1, first with a banner, then with native ads.
 * It prints the SDK's log and what came back to the game (lines starting with ">>").
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @After
    public void tearDown() {
        Game.stop();
    }

    @Test
    public void aGameWithABanner() throws Exception {
        play(new String[]{"media1", "splash1", "-banner1", "inter1", "reward1"});
    }

    @Test
    public void aGameWithNativeAds() throws Exception {
        // The x- prefix picks a non-video interstitial, as StartTest checks.
        play(new String[]{"media1", "splash1", "banner1", "x-inter1", "reward1", "ninter1", "nbanner1", "float1"});
    }

    private static void play(String[] ids) throws Exception {
        // Sends the SDK's Android log lines to standard output, next to the >> lines.
        ShadowLog.stream = System.out;
        // A relative path, so the run must start in the project directory.
        Game.serve(new String(Files.readAllBytes(Paths.get("stubs/switches.json")), StandardCharsets.UTF_8));
        System.out.println(">> the game starts with ids " + String.join(", ", ids) + " and its user gives consent");
        Game game = new Game(ids, () -> System.out.println(">> InitCallBack: the SDK is ready"));
        game.start();
        // After start, the latest dialog is the real-name gate that the login brought up.
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(">> the stand-in account is not real-name verified; the gate's dialog: " + org.robolectric.Shadows.shadowOf(gate).getTitle());

        game.container.setVisibility(View.VISIBLE);
        game.sdk.initAd();
        Game.idle();
        // The native banner loads on SDK threads, so its ad is awaited before the views are
        // counted.
        if (game.sdk.useNativeBanner()) Game.waitFor(() -> game.sdk.bannerFeedView.getChildCount() > 0);
        System.out.println(">> views in the game's banner container: " + game.container.getChildCount());

        System.out.println(">> showInterAd() returned " + game.sdk.showInterAd());
        Game.idle();
        // Set before showRewardAd so the reward callback finds it.
        game.sdk.videoCallBack = () -> System.out.println(">> VideoCallBack: onVideoFinished, the reward is given");
        System.out.println(">> showRewardAd() returned " + game.sdk.showRewardAd());
        Game.idle();
    }
}
