/*
 * Fills a two-column table in an Activity with the rated current draw of device components, read
 * by reflection from the hidden PowerProfile class. showStats takes a category number from 0 to 6
 * (CPU, screen, Wi-Fi, Bluetooth, radio, camera, GPS). It first blanks all six cells with
 * clearValues, then writes labels on the left and rounded values with " mA" on the right, or the
 * not-supported text when a value is 0. The Context given to the constructor must be the Activity
 * holding the left_1 to right_3 views, since every lookup casts it to Activity.
 */
package com.apps.asterios.charger;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class PowerStatsDisplay extends AppCompatActivity {

    /**
     * Serves both as the argument to the reflective PowerProfile constructor and as the Activity
     * whose views are filled.
     */
    private Context context;

    public PowerStatsDisplay(Context c) {
        context = c;
    }


    // Reflect the internal android API to read hidden values
    public double getAveragePower(String componentName) {
        // Stays null if the class can't be built; the invoke below then throws as well, is caught,
        // and the result stays 0.
        Object powerProfile = null;
        // 0 doubles as "not available": each reflection failure is caught and leaves this value,
        // which showStats shows as not supported.
        double averagePower = 0;
        try {
            // A new PowerProfile is built on every call, so showStats builds one per value it
            // reads.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The cast unboxes the returned object as a Double; any failure here is caught and
            // leaves averagePower at 0.
            averagePower = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return averagePower;
    }


    /**
     * Any id outside 0 to 6 matches no case and leaves the table untouched, not even cleared.
     */
    public void showStats(int id) {
        double d1;
        double d2;
        double d3;
        switch (id) {
            case 0:
                // Clearing first matters when categories change: without it, a third row from a
                // three-row category would stay on screen under a two-row one.
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.cpu_idle));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.cpu_awake));
                ((TextView) ((Activity) context).findViewById(R.id.left_3)).setText(context.getText(R.string.cpu_active));
                // Math.round returns a long that is widened back to double, so Double.toString
                // prints 12.0 for 12.4 and 13.0 for 12.5; anything below 0.5 rounds to 0.
                d1 = Math.round( getAveragePower("cpu.idle"));
                d2 = Math.round( getAveragePower("cpu.awake"));
                d3 = Math.round( getAveragePower("cpu.active"));
                // A zero is shown as unsupported, whether reflection failed or the rated draw
                // rounded down to 0.
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                if (d3 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(Double.toString(d3) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(context.getText(R.string.not_supported));
                break;

            // Values are read before the labels here; the order is free, since neither step
            // depends on the other.
            case 1:
                clearValues();
                d1 = Math.round( getAveragePower("screen.on"));
                d2 = Math.round( getAveragePower("screen.full"));
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.screen_on));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.screen_full));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                break;

            // Uses all three rows, like the CPU case.
            case 2:
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.wifi_on));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.wifi_active));
                ((TextView) ((Activity) context).findViewById(R.id.left_3)).setText(context.getText(R.string.wifi_scan));
                d1 = Math.round( getAveragePower("wifi.on"));
                d2 = Math.round( getAveragePower("wifi.active"));
                d3 = Math.round( getAveragePower("wifi.scan"));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                if (d3 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(Double.toString(d3) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(context.getText(R.string.not_supported));
                break;

            // Fills two rows; row 3 stays blank from clearValues.
            case (3):
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.bluetooth_on));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.bluetooth_active));
                d1 = Math.round( getAveragePower("bluetooth.on"));
                d2 = Math.round( getAveragePower("bluetooth.active"));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                break;

            // Fills all three rows.
            case (4):
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.radio_on));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.radio_scanning));
                ((TextView) ((Activity) context).findViewById(R.id.left_3)).setText(context.getText(R.string.radio_active));
                d1 = Math.round( getAveragePower("radio.on"));
                d2 = Math.round( getAveragePower("radio.scanning"));
                d3 = Math.round( getAveragePower("radio.active"));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                if (d3 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(Double.toString(d3) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText(context.getText(R.string.not_supported));
                break;

            // Fills two rows; row 3 stays blank.
            case (5):
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.camera_avg));
                ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText(context.getText(R.string.camera_flash));
                d1 = Math.round( getAveragePower("camera.avg"));
                d2 = Math.round( getAveragePower("camera.flashlight"));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                if (d2 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(Double.toString(d2) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText(context.getText(R.string.not_supported));
                break;

            // Fills only row 1, so rows 2 and 3 stay blank.
            case (6):
                clearValues();
                ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText(context.getText(R.string.gps_on));
                d1 = Math.round( getAveragePower("gps.on"));
                if (d1 != 0)
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(Double.toString(d1) + " mA");
                else
                    ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText(context.getText(R.string.not_supported));
                break;
        }
    }


    /**
     * Blanks both columns of all three rows. Each id must exist in the Activity's layout, or
     * findViewById returns null and setText throws.
     */
    public void clearValues() {
        ((TextView) ((Activity) context).findViewById(R.id.left_1)).setText("");
        ((TextView) ((Activity) context).findViewById(R.id.right_1)).setText("");
        ((TextView) ((Activity) context).findViewById(R.id.left_2)).setText("");
        ((TextView) ((Activity) context).findViewById(R.id.right_2)).setText("");
        ((TextView) ((Activity) context).findViewById(R.id.left_3)).setText("");
        ((TextView) ((Activity) context).findViewById(R.id.right_3)).setText("");
    }
}
