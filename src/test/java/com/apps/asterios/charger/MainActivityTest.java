/*
 * Exercises the main screen in Robolectric: the splash it starts and releases after the first
 * reading, the live reading in milliamps, the sign calibration stored in preferences, the widget
 * button's permission check, and the power profile rows for each spinner entry. Time on the main
 * looper moves through idle, and battery current is set through the battery manager's shadow; the
 * service and reader tests use both helpers too.
 */
package com.apps.asterios.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sets the stand-in battery's CURRENT_NOW, in µA. */
    static void setCurrent(int microamps) {
        // Readers already built see the new value on their next read, which the calibration test
        // relies on.
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microamps);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due, such as
        // the reading posted at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void splashClosesOnFirstReading() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, SplashActivity.class), asked.getComponent());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, asked).setup().get();
        // notifyAll wakes only threads already waiting on the lock, so the pause gives the splash
        // time to reach its wait before the first reading at 2000 ms.
        Thread.sleep(200);
        idle(2000);
        // The splash finishes off the test thread, so this polls up to 150 times at 20 ms each,
        // about 3 s.
        for (int i = 0; i < 150 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsLiveReadingInMilliamps() {
        setCurrent(-1250000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        // -1250000 µA divided by 1000 is shown as -1250 mA.
        assertEquals("-1250 mA", text(main, R.id.current_text));
    }

    @Test
    public void calibrateSetsKeepsAndClearsTheSignFlip() {
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setCurrent(1250000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a positive 1250000 reading, calibrating sets alternate and calibration, so the same
        // battery now shows -1250 mA.
        main.findViewById(R.id.calibrate_button).performClick();
        assertTrue(prefs.getBoolean("alternate", false));
        assertTrue(prefs.getBoolean("calibration", false));
        idle(2000);
        assertEquals("-1250 mA", text(main, R.id.current_text));

        // A zero reading leaves the stored flip as it is.
        setCurrent(0);
        main.findViewById(R.id.calibrate_button).performClick();
        assertTrue(prefs.getBoolean("alternate", false));

        // Calibrating again on the same battery keeps the flip; a negative battery clears it.
        setCurrent(1250000);
        main.findViewById(R.id.calibrate_button).performClick();
        assertTrue(prefs.getBoolean("alternate", false));
        setCurrent(-1250000);
        main.findViewById(R.id.calibrate_button).performClick();
        assertFalse(prefs.getBoolean("alternate", true));
    }

    @Test
    public void widgetButtonStartsServiceOrAsksForOverlayPermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onResume stops the widget, so opening the screen from its notification closes it.
        assertEquals(new ComponentName(app, FloatingLayoutService.class), shadowOf(app).getNextStoppedService().getComponent());
        // Drops the splash start from onCreate, so the next started activity is the one the button
        // asks for.
        shadowOf(app).clearNextStartedActivities();

        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.widget_button).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.apps.asterios.charger", asked.getDataString());
        // Without overlay permission, the button opens the permission screen for this package and
        // starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.widget_button).performClick();
        assertEquals(new ComponentName(app, FloatingLayoutService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    /**
     * Replaces the hidden PowerProfile class, found by name, so each component's average power is
     * fixed: 12.4 for cpu.idle, 0.3 for cpu.awake and 75.6 for the rest.
     */
    @Implements(className = "com.android.internal.os.PowerProfile", isInAndroidSdk = false)
    public static class ShadowPowerProfile {
        @Implementation
        protected double getAveragePower(String type) {
            return type.equals("cpu.idle") ? 12.4 : type.equals("cpu.awake") ? 0.3 : 75.6;
        }
    }

    @Test
    @Config(shadows = ShadowPowerProfile.class)
    public void spinnerShowsPowerProfileRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the selection callback that the spinner posts to the main looper, which fills the
        // rows.
        idle(0);
        assertEquals("CPU idle", text(main, R.id.left_1));
        // 12.4 shows as 12.0 mA and 75.6 as 76.0 mA, so values are rounded to whole milliamps,
        // while 0.3 shows as Not supported.
        assertEquals("12.0 mA", text(main, R.id.right_1));
        assertEquals("Not supported", text(main, R.id.right_2));
        assertEquals("76.0 mA", text(main, R.id.right_3));

        ((Spinner) main.findViewById(R.id.component_spinner)).setSelection(5);
        idle(0);
        // Entry 5 leaves row three empty in both columns.
        assertEquals("Camera flashlight", text(main, R.id.left_2));
        assertEquals("76.0 mA", text(main, R.id.right_2));
        assertEquals("", text(main, R.id.left_3));
        assertEquals("", text(main, R.id.right_3));
    }
}
