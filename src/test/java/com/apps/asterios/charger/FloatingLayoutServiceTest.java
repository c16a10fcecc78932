/*
 * Drives the floating widget service in Robolectric and checks what it puts on screen: one overlay
 * window in the phone layer, a foreground notification leading back to the main screen, a reading
 * label and coloured circle refreshed on a timer, a drag that moves the window, and a label font
 * taken from the font cache. Each test reads the overlay back from the window manager's shadow.
 */
package com.apps.asterios.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingLayoutServiceTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a newly created and started
     * service.
     */
    private ServiceController<FloatingLayoutService> controller =
            Robolectric.buildService(FloatingLayoutService.class).create().startCommand(0, 1);
    private FloatingLayoutService service = controller.get();

    private List<View> overlays() {
        // The views the service has added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private int circle() {
        // The resource id the circle's drawable was created from, which tells which colour is
        // shown.
        return shadowOf(((ImageView) overlays().get(0).findViewById(R.id.widget_circle)).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) overlays().get(0).findViewById(R.id.widget_milis_text)).getText().toString();
    }

    @Test
    public void addsOverlayInForegroundAndRemovesItOnStop() {
        assertEquals(1, overlays().size());
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE,
                ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).type);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Charger Tester", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Click to close shield", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void refreshesReadingAndCircleColourOnTimer() {
        MainActivityTest.setCurrent(-5);
        // Nothing shows before 2000 ms; at 2000 ms the -5 µA reading appears unscaled, and the
        // negative value picks the discharging circle.
        MainActivityTest.idle(1999);
        assertEquals("", label());
        MainActivityTest.idle(1);
        assertEquals("-5", label());
        assertEquals(R.drawable.circle_discharging, circle());

        MainActivityTest.setCurrent(450);
        // The next refresh comes 1800 ms later; 450 is still orange and 451 is the first value
        // shown green.
        MainActivityTest.idle(1800);
        assertEquals("450", label());
        assertEquals(R.drawable.circle_orange, circle());

        MainActivityTest.setCurrent(451);
        MainActivityTest.idle(1800);
        assertEquals(R.drawable.circle_green, circle());
    }

    @Test
    public void dragMovesOverlayByFingerTravel() {
        View overlay = overlays().get(0);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // The finger travels 350−300 = 50 across and 320−300 = 20 down, and the window position
        // asserted below matches that travel.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 350, 320, 0));
        // What the window holds, copied from the params by the window manager's update.
        WindowManager.LayoutParams window = overlay.getViewRootImpl().mWindowAttributes;
        assertEquals(50, window.x);
        assertEquals(20, window.y);
    }

    @Test
    public void labelUsesAssetFontAndFailedLoadsAreNotCached() {
        Typeface font = ((TextView) overlays().get(0).findViewById(R.id.widget_milis_text)).getTypeface();
        assertNotEquals(Typeface.DEFAULT, font);
        assertSame(FontCache.getTypeface("fonts/Ubuntu-Regular.ttf", service), font);

        // A second spelling of the same asset path is a key the cache hasn't seen, so the failing
        // load below is the first for that key.
        String name = "fonts/./Ubuntu-Regular.ttf";
        Context noAssets = new ContextWrapper(service) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        };
        // getAssets throws and the cache returns null, yet the next call with a working context
        // still loads the font, so the failure was not kept.
        assertNull(FontCache.getTypeface(name, noAssets));
        Typeface again = FontCache.getTypeface(name, service);
        assertTrue(again != null && again != Typeface.DEFAULT);
    }
}
