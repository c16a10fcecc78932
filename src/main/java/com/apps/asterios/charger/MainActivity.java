package com.apps.asterios.charger;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Main screen: the live battery current, the sign calibration, the floating widget and the power
 * profile per component. It starts the splash and wakes it through lock after the first reading.
 */
public class MainActivity extends AppCompatActivity {

    public static final Object lock = new Object();

    private Handler handler = new Handler();
    private BatteryCurrentReader batteryReader;
    private PowerStatsDisplay powerStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startActivity(new Intent(this, SplashActivity.class));

        // Detection runs on a reader of its own: a failed one leaves that reader in raw mode.
        new BatteryCurrentReader(getApplicationContext()).detectCurrentPath();
        batteryReader = new BatteryCurrentReader(getApplicationContext());
        powerStats = new PowerStatsDisplay(this);

        ((Spinner) findViewById(R.id.component_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                powerStats.showStats(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.calibrate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryReader.calibrate();
            }
        });

        findViewById(R.id.widget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                } else {
                    startService(new Intent(MainActivity.this, FloatingLayoutService.class));
                }
            }
        });

        // Same timing as the floating widget: first reading after 2000 ms, then every 1800 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.current_text)).setText(batteryReader.readCurrent() + " mA");
                synchronized (lock) {
                    lock.notifyAll();
                }
                handler.postDelayed(this, 1800);
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tapping the widget's notification opens this screen, which closes the widget.
        stopService(new Intent(this, FloatingLayoutService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
