/*
 * Forwards error codes and messages to one static listener. For codes 100301 and 100302 it appends
 * a static map of recorded times to the message.
 */
package app.report;

import com.solvifen.swiss.provide.listeren.ErrorReportListener;

import java.util.HashMap;

public class ErrorReporter {

    private static ErrorReportListener listener;
    private static HashMap<String, Long> timestamps = new HashMap<>();

    public static void clear() {
        timestamps.clear();
    }

    /**
     * Every report is dropped while no listener is set. For those two codes the message gets an
     * underscore plus the map's toString, e.g. {scan_1=500}.
     */
    public static void reportError(int code, String message) {
        if (code == 100301 || code == 100302) {
            if (listener == null) {
                return;
            }
            listener.onErrorReport(code, message + "_" + timestamps.toString());
        } else if (listener == null) {
            return;
        } else {
            listener.onErrorReport(code, message);
        }
    }

    public static void setListener(ErrorReportListener listener) {
        ErrorReporter.listener = listener;
    }

    /**
     * Stored under key_type, so the same key with another type is a separate entry.
     */
    public static void recordTime(String key, long time, int type) {
        timestamps.put(key + "_" + type, time);
    }
}
