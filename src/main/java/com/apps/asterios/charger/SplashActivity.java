/*
 * Shows the splash layout with pulsing info text and closes itself once a background thread stops
 * waiting on MainActivity.lock, either after splashDelayMillis (8000 ms) or earlier if another
 * thread notifies on that lock.
 */
package com.apps.asterios.charger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class SplashActivity extends AppCompatActivity {
    private static String classTag = "com.apps.asterios.charger.SplashActivity";
    private static long splashDelayMillis = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Fade in animation for splash text
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        // The fade takes 400 ms after a 100 ms offset, then reverses endlessly, so the text
        // pulses.
        anim.setDuration(400);
        anim.setStartOffset(100);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.info_text).startAnimation(anim);

        new Thread() {
            @Override
            public void run() {
                synchronized (MainActivity.lock) {
                    try {
                        MainActivity.lock.wait(splashDelayMillis);
                    }
                    catch (InterruptedException e) {

                    }
                }
                // Runs whether the wait timed out, was notified or was interrupted.
                SplashActivity.this.finish();
            }
        }.start();
    }
}
