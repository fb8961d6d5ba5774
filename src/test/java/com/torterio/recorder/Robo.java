package com.torterio.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.torterio.base.NS;
import com.torterio.recorder.helper.AmrHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import phone.Phone;

/**
 * Test helpers: the phone's stand-ins with an empty recording folder, recordings as a phone holds
 * them, taps, and the passing of time on the main thread.
 */
public class Robo {
    /** NS keeps the card's path of the first test, so each test starts with its folder empty. */
    public static void installPhone() throws Exception {
        Phone.install();
        // Deleted recursively, because File.delete only removes empty folders.
        delete(new File(NS.SDCardPath + NS.DIR_RECORDER));
        new File(NS.SDCardPath + NS.DIR_RECORDER).mkdirs();
    }

    /** AMR-NB frames of 12.2 kbit/s speech, 50 a second. */
    public static byte[] speech(int seconds) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        byte[] frame = new byte[32];
        // 0x3C is frame type 7, so each frame is 1 + 31 = 32 bytes, the whole buffer. speech(3)
        // gives 150 frames, 4800 bytes.
        frame[0] = 0x3C;
        // 50 frames a second, because each frame lasts 20 ms.
        for (int i = 0; i < seconds * 50; i++) {
            frames.write(frame, 0, frame.length);
        }
        return frames.toByteArray();
    }

    /** A recording in the recording folder and its row in MediaStore. */
    public static File addRecording(String title, String mimeType, byte[] frames, long modified) throws Exception {
        File file = new File(NS.SDCardPath + NS.DIR_RECORDER, title + NS.EXTENSION_AMR);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(AmrHelper.HEADER);
            out.write(frames);
        }
        // Set after writing, since writing updates the modified time.
        file.setLastModified(modified);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        // The duration is computed the way the app computes it: speech(3) gives 3000 ms.
        values.put(MediaStore.Audio.Media.DURATION, AmrHelper.getDuration(file));
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static void delete(File file) {
        // listFiles returns null for plain files and missing paths, which ends the recursion.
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
        // Runs what the click posted to the main thread before the caller checks anything.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void elapse(int ms) {
        // Moves the main looper's clock forward, running delayed posts that fall due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
