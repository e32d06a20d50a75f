/*
 * Applies a bsdiff patch fully in memory. bspatch reads the patch and the old file into arrays,
 * and apply checks the 32-byte header and walks the control triples to build the new file. The
 * result is written to newPath in one write. Return codes tell I/O failures (2) apart from patches
 * that do not fit the format (1). All three files are held in memory at once.
 */
package com.lanrelor.mrdc.tslpatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * bspatch for patches in the bsdiff 4 format ("BSDIFF40" header, then bzip2 control, diff and
 * extra blocks): rebuilds the new file from the old file and the patch.
 */
public class TSLPatchUtil {

    private static final TSLPatchUtil instance = new TSLPatchUtil();

    public static TSLPatchUtil getInstance() {
        return instance;
    }

    /**
     * @return 0 on success, 1 when the patch is corrupt, 2 when a file can't be read or written
     */
    public int bspatch(String oldPath, String newPath, String patchPath) {
        byte[] patch;
        byte[] old;
        try {
            // Either read failing returns 2 before anything is written.
            patch = readAll(new File(patchPath));
            old = readAll(new File(oldPath));
        } catch (IOException e) {
            return 2;
        }
        byte[] out;
        try {
            // IOException here comes from bzip2 decoding or a block ending early (readFully throws
            // EOFException), and both count as a corrupt patch.
            out = apply(old, patch);
        } catch (IOException e) {
            return 1;
        }
        // A rejected patch leaves newPath untouched.
        if (out == null) {
            return 1;
        }
        // An existing file at newPath is truncated and replaced.
        try (FileOutputStream fos = new FileOutputStream(newPath)) {
            fos.write(out);
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }

    /** The new file, or null when the patch does not fit the format. */
    private static byte[] apply(byte[] old, byte[] patch) throws IOException {
        // The header is the 8-byte magic followed by three 8-byte numbers: control block length,
        // diff block length and new file size.
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            return null;
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        // The sum check keeps the control and diff blocks inside the patch, and the extra block
        // takes the rest. newSize is capped because the output is one Java array.
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || 32 + ctrlLen + diffLen > patch.length) {
            return null;
        }
        // The int casts keep every bit, because both lengths fit within the patch length checked
        // above.
        DataInputStream ctrl = block(patch, 32, (int) ctrlLen);
        DataInputStream diff = block(patch, 32 + (int) ctrlLen, (int) diffLen);
        DataInputStream extra = block(patch, 32 + (int) (ctrlLen + diffLen), patch.length - 32 - (int) (ctrlLen + diffLen));

        byte[] out = new byte[(int) newSize];
        byte[] buf = new byte[8];
        long oldPos = 0;
        int newPos = 0;
        // Each control triple (x, y, z) adds x diff bytes to x old bytes, copies y bytes from
        // extra, then moves the old position by z. With old "ABCD" and triple (2, 1, 1), out[0..1]
        // gets diff plus old[0..1], out[2] gets one extra byte, and oldPos becomes 3.
        while (newPos < newSize) {
            long[] c = new long[3];
            for (int i = 0; i < 3; i++) {
                ctrl.readFully(buf);
                c[i] = offtin(buf, 0);
            }
            if (c[0] < 0 || c[1] < 0 || newPos + c[0] > newSize) {
                return null;
            }
            // Diff bytes are written first and old bytes added in place. Byte addition wraps
            // modulo 256.
            diff.readFully(out, newPos, (int) c[0]);
            for (int i = 0; i < c[0]; i++) {
                // Old positions outside the old file count as zero.
                if (oldPos + i >= 0 && oldPos + i < old.length) {
                    out[newPos + i] += old[(int) (oldPos + i)];
                }
            }
            newPos += c[0];
            oldPos += c[0];
            if (newPos + c[1] > newSize) {
                return null;
            }
            extra.readFully(out, newPos, (int) c[1]);
            newPos += c[1];
            // z may be negative, so oldPos can drop below zero, which the range check above
            // covers.
            oldPos += c[2];
        }
        return out;
    }

    /** bsdiff's 8-byte little-endian sign-magnitude integer. */
    private static long offtin(byte[] b, int off) {
        // The top bit of the last byte is the sign, and the other 63 bits are the magnitude,
        // little-endian. Bytes 05 00 00 00 00 00 00 80 give -5.
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xFF);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static DataInputStream block(byte[] patch, int off, int len) throws IOException {
        // Each of the three blocks is its own bzip2 stream over a slice of the patch array.
        InputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(patch, off, len));
        return new DataInputStream(in);
    }

    private static byte[] readAll(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        }
    }
}
