/*
 * PdfPrintAdapter.onWrite uses it inside try-with-resources.
 */
package cz.galvevel.cadhost;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This copies every byte left in an input stream to an output stream, and closes neither.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            // Only the count read is written, since the last chunk is usually short; for example,
            // 20000 bytes go out as 8192, 8192 and 3616.
            output.write(buffer, 0, read);
        }
    }
}
