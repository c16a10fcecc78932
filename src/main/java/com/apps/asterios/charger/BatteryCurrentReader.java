/*
 * Reads the battery's present current as a signed int. On Android N (API 24) and later it asks
 * BatteryManager, and on older releases it parses a sysfs file. The constructor loads the file
 * path, the is_raw flag and the alternate sign flag from the private "MyPrefs" preferences, and
 * each reading is scaled and then sign-flipped from that in-memory state. On older releases
 * detectCurrentPath runs readCurrent on candidate paths one at a time and saves the first that
 * gives a nonzero value. calibrate takes one reading and stores the flag that makes that reading
 * come out negative, or keeps the flag when it reads 0.
 */
package com.apps.asterios.charger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

/**
 * Although it extends AppCompatActivity, it is built with new and a caller's Context, which
 * supplies the preferences and the battery service.
 */
public class BatteryCurrentReader extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The file branch reads from this path, loaded from the_path; detectCurrentPath replaces it in
     * memory on every probe.
     */
    private String path;
    private boolean raw;   //raw value
    private boolean alternate; // inverts the sign of the reading
    /**
     * Only set on N and later; only the N branch of readCurrent uses it, so on older releases it
     * stays null.
     */
    private BatteryManager batteryManager;

    public BatteryCurrentReader(Context context) {
        super();
        this.prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        this.path = prefs.getString("the_path", "/sys/class/power_supply/battery/uevent");
        this.raw = prefs.getBoolean("is_raw", false);
        this.alternate = prefs.getBoolean("alternate", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        }
    }


    /**
     * Returns the negation of value: for 7, 7 - (7 + 7) gives -7; for -7, Math.abs gives 7; zero
     * matches neither branch and stays 0.
     */
    private int flipSign(int value) {
        int result = 0;
        if(value > 0){
            result = value - (value + value);
        }
        else if(value < 0){
            result = Math.abs(value);
        }
        return result;
    }


    // Read current and parse int value
    public int readCurrent() {

        // Stays 0 when the file is missing, can't be opened or has no parsable line, so callers
        // treat 0 as no reading.
        int value = 0;
        int current = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            // Magnitudes over 5000 are divided by 1000, truncating toward zero: 1234567 becomes
            // 1234 and -987654 becomes -987, while 4800 is kept. The flip follows scaling in both
            // branches, so alternate applies to every reading.
            if (current > 5000 || current < -5000) {
                current = current / 1000;
                if (this.alternate) {
                    current = flipSign(current);
                }
            }
            else {
                if(this.alternate) {
                    current = flipSign(current);
                }
            }
            return current;
        }
        else {


            // Load uevent or raw value specified from prefs
            File file = new File(this.path);
            if (file.exists()) {

                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A file that exists but can't be opened reads as nothing, like a missing one.
                    return value;
                }

                // read all lines of the file
                Scanner sc = new Scanner(fr);
                while (sc.hasNextLine()) {
                    String str = sc.nextLine();
                    // In raw mode every line is parsed, otherwise only lines naming
                    // POWER_SUPPLY_CURRENT_NOW. The result is the last line that parsed, because a
                    // failed parse only prints and leaves value unchanged.
                    if (str.contains("POWER_SUPPLY_CURRENT_NOW") || this.raw) {
                        if (!this.raw) {
                            // Keeps the text from character 25 onward and parses that as the
                            // number.
                            int start = 25;  // offset from start
                            str = str.substring(start); // current output
                        }
                        try {
                            // Parse int
                            value = Integer.parseInt(str);
                            // Same scaling and flip as the BatteryManager branch.
                            if (value > 5000 || value < -5000) {
                                value = value / 1000;
                                if (this.alternate) {
                                    value = flipSign(value);
                                }
                            }
                            else {
                                if(this.alternate) {
                                   value = flipSign(value);
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }
                    }
                }
                //Close our resource, if it's a resource worth closing
                try {
                    // fr is non-null here because a failed open returns earlier.
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return value;
        }
    }


    /**
     * Runs only below N, the only releases where readCurrent reads files; on newer releases it
     * changes nothing.
     */
    public void detectCurrentPath() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String[] pathsArray = {
                    "/sys/class/power_supply/battery/current_now", "/sys/class/power_supply/Battery/current_now",
                    "/sys/class/power_supply/battery/charger_current", "/sys/class/power_supply/battery/batt_current_now",
                    "/sys/class/power_supply/battery/batt_current_adc", "/sys/class/power_supply/battery/batt_current",
                    "/sys/class/power_supply/battery/batt_chg_current", "/sys/class/power_supply/battery/batt_chg_current",
                    "/sys/class/power_supply/battery/batt_attr_text", "/sys/class/power_supply/bms/current_now",
                    "/sys/class/power_supply/battery/smem_text", "/sys/class/power_supply/da9052-bat/current_avg",
                    "/sys/class/power_supply/ds2784-fuelgauge/current_now", "/sys/class/power_supply/max17042-0/current_now",
                    "/sys/class/power_supply/max170xx_battery/current_now",
                    "/sys/devices/platform/battery/power_supply/battery/BatteryAverageCurrent",
                    "/sys/devices/platform/ds2784-battery/getcurrent",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/battery/current_now",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/ds2746-battery/current_now",
                    "/sys/devices/platform/msm-charger/power_supply/battery_gauge/current_now",
                    "/sys/devices/platform/mt6320-battery/power_supply/battery/BatteryAverageCurrent",
                    "/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption", "/sys/EcControl/BatCurrent",
                    "/sys/devices/platform/msm-charger/power_supply/battery_gauge/current_now",
                    "/sys/class/power_supply/bq27425_battery/charge_now",
                    "/sys/devices//platform/tegra-i2c.4/i2c-4/4-0040/current1_input",
                    "/sys/devices/f9967000.i2c/i2c-0/0-0055/power_supply/bq27x41/current_now",
                    "/sys/devices/platform/tegra-i2c.4/i2c-4/4-0055/power_supply/bq27541-bat/current_now",
                    "/sys/devices/platform/msm-battery/power_supply/battery/chg_current_adc",
                    "/sys/class/power_supply/fuelgauge/fg_curr_ua",
                    "/sys/devices/platform/omap/omap_i2c.1/i2c-1/1-0055/power_supply/bq27500-0/current_now",
                    "/sys/devices/platform/spa_power/charging_current",
                    "/sys/class/power_supply/dollar_cove_battery/current_now",
                    "/sys/class/power_supply/cw2015_battery/current_now",
                    "/sys/class/power_supply/bq27541_battery/current_now",
                    "/sys/class/power_supply/battery/batt_current_now",
                    "/sys/devices//platform/80860F41:04/i2c-5/5-0034/dollar_cove_battery/power_supply/dollar_cove_battery/current_now",
                    "/sys/class/power_supply/android-battery/current_now",
                    "/sys/class/power_supply/battery/BatteryAverageCurrent",
                    "/sys/class/power_supply/battery/real_time_current",
                    "sys/devices/platform/mt6320-battery/FG_Battery_CurrentConsumption"
            };

            // Forces raw parsing so each candidate file's whole content is read as a number; this
            // stays true in memory even if no candidate succeeds.
            this.raw = true;
            // Each candidate is put into this.path before readCurrent, so a path that is missing,
            // unreadable or reads exactly 0 is skipped. If none succeeds, path is left at the last
            // entry and nothing is saved.
            for (int i = 0; i < pathsArray.length; i++) {
                this.path = pathsArray[i];
                int result = readCurrent();
                if (result != 0) {
                    // apply writes in the background; both keys are saved so a later constructor
                    // starts with the found path in raw mode.
                    prefsEditor = this.prefs.edit();
                    prefsEditor.putBoolean("is_raw", true);
                    prefsEditor.putString("the_path", pathsArray[i]);
                    prefsEditor.apply();
                    break;
                }
            }
        }
    }


    // Stores whether readings should be sign-inverted, based on the current reading
    public void calibrate() {
        // A negative reading clears the flip, a positive one sets it, and zero keeps the current
        // setting. The reading already has the current flag applied, so it is undone first.
        int result = readCurrent();
        // For example, with alternate true and a raw reading of 300, readCurrent returns -300;
        // this flips it back to 300, which then sets alternate to true.
        if (this.alternate)
            result = flipSign(result);
        if (result < 0)
            this.alternate = false;
        else if (result > 0)
            this.alternate = true;

        // commit writes synchronously, unlike the apply in detectCurrentPath; the calibration key
        // records that this ran.
        prefsEditor = this.prefs.edit();
        prefsEditor.putBoolean("calibration", true);
        prefsEditor.putBoolean("alternate", this.alternate);
        prefsEditor.commit();
    }

}
