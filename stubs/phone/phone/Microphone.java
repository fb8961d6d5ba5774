/*
 * Stand-in for the phone's microphone (Robolectric's recorder writes no file): when stopped it
 * writes a valid AMR-NB file as long as the time it recorded, and it reports the sound level that
 * the run feeds it as the maximum amplitude. Used by the tests and the start, never by the app.
 */
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** First byte of a 12.2 kbit/s speech frame (type 7, quality bit set); 31 bytes follow. */
    private static final int MR122 = 0x3C;
    private static final int FRAME_BYTES = 32;
    private static final int FRAME_MS = 20;

    private static int sLevel;
    private long mStartTime;

    /** The sound level at the microphone, 0 to 32767. */
    public static void setLevel(int level) {
        sLevel = level;
    }

    @Resetter
    public static void resetLevel() {
        sLevel = 0;
    }

    @Implementation
    protected void start() {
        super.start();
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        long frames = (SystemClock.elapsedRealtime() - mStartTime) / FRAME_MS;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) MR122;
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (long i = 0; i < frames; i++) {
                frame[1 + (int) (i % (FRAME_BYTES - 1))] = (byte) (sLevel >> 8);
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        return sLevel;
    }
}
