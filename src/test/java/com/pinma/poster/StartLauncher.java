/*
 * Walks the app from its launcher activity through the screens it opens, in start order, printing
 * and saving each one. Each activity's started intents are drained after idling and appended to a
 * queue. A class already shown is skipped, so screens that open each other cannot loop forever.
 * Idling mixes looper time steps with short real sleeps, so answers from the local stub server can
 * arrive.
 */
package com.pinma.poster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import stubserver.ApiStubServer;

/**
 * The README's Start command (run through the "start" profile; plain `mvn test` skips it): starts the
 * replacement server on 127.0.0.1, points the app's server setting at it, launches the app's LAUNCHER
 * activity under Robolectric, agrees to the user agreement and follows the app to its main screen,
 * printing each screen's view tree and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit() writes synchronously before the launch, so the app's first request already
            // goes to the stub server.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BASE_URL", server.baseUrl()).commit();

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class is read from the launch intent, so whatever the manifest names as launcher
            // is the one started.
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // idle(0) still runs one 100 ms round, which lets the splash's first posted work run
            // before it is printed.
            idle(0);
            ScreenPrinter.print("1-splash", splash.getWindow().getDecorView());

            Dialog agreement = ShadowDialog.getLatestDialog();
            ScreenPrinter.print("2-agreement", agreement.getWindow().getDecorView());
            agreement.findViewById(app.getResources().getIdentifier("btn_user_agreement_ok", "id", app.getPackageName())).performClick();

            // the screens the app opens, in the order it opens them
            Deque<Intent> opened = new ArrayDeque<>();
            collectStarted(splash, opened);
            Set<String> shown = new HashSet<>();
            int step = 3;
            while (!opened.isEmpty()) {
                Intent next = opened.removeFirst();
                String name = next.getComponent().getClassName();
                // Set.add returns false for a class already shown, so a screen opened again later
                // is neither reprinted nor walked again.
                if (!shown.add(name)) {
                    continue;
                }
                // Robolectric builds an activity even when it is missing from the manifest, so
                // resolveActivity is what proves a device could start it.
                if (app.getPackageManager().resolveActivity(next, 0) == null) {
                    throw new IllegalStateException(name + " is not declared in the manifest: a device would not start it");
                }
                Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
                // Three seconds means 31 rounds of 100 ms, giving the new screen time to load
                // before it is printed.
                idle(3);
                ScreenPrinter.print(step++ + "-" + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                collectStarted(screen, opened);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The drained intents are treated as latest first, and addFirst reverses them, so the queue
     * receives them in the order they were started.
     */
    private static void collectStarted(Activity activity, Deque<Intent> opened) {
        idle(2);
        Deque<Intent> latestFirst = new ArrayDeque<>();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            latestFirst.addFirst(started);
        }
        for (Intent started : latestFirst) {
            System.out.println("   opens " + started.getComponent().getClassName());
            opened.addLast(started);
        }
    }

    private static void idle(int seconds) {
        // Runs seconds × 10 + 1 rounds; for example, 2 gives 21 rounds and 2.1 s of looper time.
        // Each round also sleeps 20 ms of real time so that background replies can post back.
        for (int i = 0; i <= seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
