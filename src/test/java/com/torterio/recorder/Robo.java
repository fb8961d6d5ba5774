package com.torterio.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torterio.base.NS;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import phone.Phone;

/**
 * Test helpers: the phone's stand-ins with an empty recording folder, taps, and the passing of
 * time on the main thread.
 */
public class Robo {
    /** NS keeps the card's path of the first test, so each test starts with its folder empty. */
    public static void installPhone() throws Exception {
        Phone.install();
        delete(new File(NS.SDCardPath + NS.DIR_RECORDER));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void grantRecordPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void elapse(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
