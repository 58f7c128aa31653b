/*
 * Writes and closes streams without throwing. IOExceptions are reported through ErrorReporter with
 * code 100403 for writes and 100404 for closes.
 */
package app.report;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Returns data.length on success, or 0 for a null stream or null data, or when the write
     * throws.
     */
    public static int writeFully(OutputStream outputStream, byte[] data) {
        if (outputStream == null) {
            return 0;
        }
        if (data == null) {
            return 0;
        }
        try {
            outputStream.write(data);
            return data.length;
        } catch (IOException e) {
            ErrorReporter.reportError(100403, e.toString());
            e.printStackTrace();
            return 0;
        }

    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            ErrorReporter.reportError(100404, e.toString());
            e.printStackTrace();

        }
    }


}
