/*
 * Checks how the reader turns battery current into milliamps and where it takes it from: the
 * battery manager's CURRENT_NOW property, or, below API 24, a file whose path and raw flag are
 * kept in shared preferences. Each case first sets the preferences or the battery value, then
 * builds a new reader and compares readCurrent. Detection is judged only by what it leaves stored.
 */
package com.apps.asterios.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BatteryCurrentReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests steer the reader through this preferences file, under the keys the_path, is_raw
     * and alternate.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    private static void write(File file, String content) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }

    /**
     * Writes content to one file in the temporary folder, or deletes that file when content is
     * null. It then stores the file's path and the raw flag and reads through a fresh reader;
     * commit writes the keys before that reader exists.
     */
    private int readFile(String content, boolean raw) throws IOException {
        File file = new File(tmp.getRoot(), "current");
        if (content != null) {
            write(file, content);
        } else {
            file.delete();
        }
        prefs.edit().putString("the_path", file.getPath()).putBoolean("is_raw", raw).commit();
        return new BatteryCurrentReader(context).readCurrent();
    }

    @Test
    public void keepsSmallReadingsScalesLargeOnesAndFlipsSign() {
        // 300 µA comes back as 300, while -1250000 µA, read with alternate on, scales to -1250 and
        // then flips to 1250.
        MainActivityTest.setCurrent(300);
        assertEquals(300, new BatteryCurrentReader(context).readCurrent());
        prefs.edit().putBoolean("alternate", true).commit();
        assertEquals(-300, new BatteryCurrentReader(context).readCurrent());
        MainActivityTest.setCurrent(-1250000);
        assertEquals(1250, new BatteryCurrentReader(context).readCurrent());
    }

    @Test
    public void readsSysfsFileBelowApi24() throws IOException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // Forty padding lines of about 35 characters each put the CURRENT_NOW line past the first
        // 1100 characters, so the reading must be found beyond that point; -812000 gives -812.
        StringBuilder uevent = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            uevent.append("POWER_SUPPLY_VOLTAGE_").append(i).append("=4123456789\n");
        }
        uevent.append("POWER_SUPPLY_CURRENT_NOW=-812000\n");
        assertTrue(uevent.length() > 1100);
        assertEquals(-812, readFile(uevent.toString(), false));
        assertEquals(1500, readFile("1500\n", true));
        // A value that isn't a number and a missing file both read as 0.
        assertEquals(0, readFile("POWER_SUPPLY_CURRENT_NOW=n/a\n", false));
        assertEquals(0, readFile(null, false));
        // A path that exists but can't be opened as a file reads as nothing.
        prefs.edit().putString("the_path", tmp.getRoot().getPath()).commit();
        assertEquals(0, new BatteryCurrentReader(context).readCurrent());
    }

    @Test
    public void detectionStoresFirstNonZeroCandidateOrLeavesPrefs() throws IOException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // With no candidate file giving a reading, detection leaves the stored path and flag as
        // they were.
        prefs.edit().putString("the_path", "/nowhere").putBoolean("is_raw", false).commit();
        new BatteryCurrentReader(context).detectCurrentPath();
        assertEquals("/nowhere", prefs.getString("the_path", null));
        assertFalse(prefs.getBoolean("is_raw", true));

        // The last candidate has no leading slash, so it resolves against the working directory.
        String last = "sys/devices/platform/mt6320-battery/FG_Battery_CurrentConsumption";
        File file = new File(last);
        file.getParentFile().mkdirs();
        try {
            write(file, "950\n");
            new BatteryCurrentReader(context).detectCurrentPath();
            assertEquals(last, prefs.getString("the_path", null));
            assertTrue(prefs.getBoolean("is_raw", false));
        } finally {
            // Deletes the file, then each parent up to sys, innermost first, so every directory is
            // already empty when its turn comes.
            for (File f = file; f != null; f = f.getParentFile()) {
                f.delete();
            }
        }
    }
}
