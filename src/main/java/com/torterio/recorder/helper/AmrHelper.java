package com.torterio.recorder.helper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * AMR-NB files: the header "#!AMR\n", then frames of 20 ms. A frame's size follows from the
 * frame type in bits 3 to 6 of its first byte.
 */
public class AmrHelper {
    public static final byte[] HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    public static final int FRAME_MS = 20;

    /**
     * Bytes after the first byte of a frame, by frame type: eight speech modes, comfort noise,
     * reserved types and "no data".
     */
    private static final int[] FRAME_PAYLOAD = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Masking to four bits keeps the index inside the 16-entry table. For example, 0x3C gives type
     * 7, so the size is 1 + 31 = 32.
     */
    public static int frameSize(int firstByte) {
        return 1 + FRAME_PAYLOAD[(firstByte >> 3) & 0x0F];
    }

    /**
     * Writes the frames of the file from index first up to, not including, last to out (out may
     * be null to only count them) and returns the number of whole frames the file holds.
     */
    public static int copyFrames(File file, OutputStream out, int first, int last) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // A file shorter than the header ends in EOFException, which is an IOException too.
            byte[] header = new byte[HEADER.length];
            in.readFully(header);
            if (!Arrays.equals(header, HEADER)) {
                throw new IOException("Not an AMR-NB file: " + file);
            }
            // 32 bytes hold the largest frame, 1 + 31.
            byte[] frame = new byte[32];
            int count = 0;
            int firstByte;
            while ((firstByte = in.read()) != -1) {
                int size = frameSize(firstByte);
                frame[0] = (byte) firstByte;
                try {
                    // Types with no payload read zero bytes here.
                    in.readFully(frame, 1, size - 1);
                } catch (EOFException e) {
                    break; // a cut last frame is left out
                }
                // first is inclusive and last exclusive. With first 0 and last 0 nothing is
                // copied, but every frame is still counted.
                if (out != null && count >= first && count < last) {
                    out.write(frame, 0, size);
                }
                count++;
            }
            return count;
        } finally {
            in.close();
        }
    }

    /**
     * Length of the file in milliseconds.
     */
    public static long getDuration(File file) throws IOException {
        // The cast comes before the multiply so long files don't overflow int: 1500 frames give
        // 30000 ms.
        return (long) copyFrames(file, null, 0, 0) * FRAME_MS;
    }
}
