/*
 * Runs the start-up path once; the test passes unless launching or printing throws, because
 * nothing is asserted.
 */
package com.renvenix.vdcs;

import android.app.Activity;
import android.content.Intent;

import com.renvenix.vdcs.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: brings the stand-in servers up, launches SplashActivity from the launcher intent in its host, Robolectric, runs the
 * main looper and prints what the screen shows. README names the command; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs once before the class, so the servers are up before the activity makes its first
     * request.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start and resume, so the activity is on screen before the clock
        // moves.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        TestSupport.advance(1000);
        System.out.println(TestSupport.screen(splash));
    }
}
