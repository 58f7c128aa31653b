package app.io;

import com.solvifen.swiss.provide.enums.AudioBitrate;

public interface Recorder2 {

    void startRecording(AudioBitrate audioBitrate, int DevType);

    void stopRecording(AudioBitrate audioBitrate, int DevType);
}
