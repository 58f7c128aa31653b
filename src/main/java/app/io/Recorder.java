/*
 * Starts and stops recording from a device at the given audio bitrate.
 */
package app.io;

import com.solvifen.swiss.provide.enums.AudioBitrate;

public interface Recorder {

    void startRecording(AudioBitrate audioBitrate, int deviceId);

    void stopRecording(AudioBitrate audioBitrate, int deviceId);
}
