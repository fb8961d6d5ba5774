/*
 * Stand-in for the phone's microphone (Robolectric's recorder writes no file): it writes a valid
 * AMR-NB file as long as the time it recorded, and it reports the sound level that
 * the run feeds it as the maximum amplitude. While another app holds it, it fails to start. Used
 * by the tests and the start, never by the app.
 */
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.torterio.recorder.helper.AmrHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** First byte of a 12.2 kbit/s speech frame (type 7, quality bit set); 31 bytes follow. */
    private static final int MR122 = 0x3C;
    private static final int FRAME_BYTES = 32;

    private static int sLevel;
    private static boolean sBusy;
    private long mStartTime;

    /** The sound level at the microphone, 0 to 32767. */
    public static void setLevel(int level) {
        sLevel = level;
    }

    /** Whether another app holds the microphone. */
    public static void setBusy(boolean busy) {
        sBusy = busy;
    }

    @Implementation
    protected void start() {
        if (sBusy) {
            throw new IllegalStateException("start failed: the microphone is in use");
        }
        super.start();
        mStartTime = SystemClock.elapsedRealtime();
        write(false);
    }

    @Implementation
    protected void stop() {
        super.stop();
        write(true);
    }

    /** The header when the recording starts, the frames when it stops. */
    private void write(boolean frames) {
        long count = frames ? (SystemClock.elapsedRealtime() - mStartTime) / AmrHelper.FRAME_MS : 0;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) MR122;
        try (OutputStream out = new FileOutputStream(getOutputPath(), frames)) {
            if (!frames) {
                out.write(AmrHelper.HEADER);
            }
            for (long i = 0; i < count; i++) {
                frame[1 + (int) (i % (FRAME_BYTES - 1))] = (byte) (sLevel >> 8);
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        // Gives the set level on every call; the real recorder gives the peak since the last call.
        return sLevel;
    }
}
