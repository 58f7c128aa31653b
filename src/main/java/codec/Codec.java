/*
 * Audio codec contract, implemented in layers by NullSafeCodec, CodecWrapper and CodecCore, which
 * drives one AudioCodec.
 */
package codec;

import audio.AudioCodec;
import com.solvifen.swiss.provide.domain.AudioFrame;

public interface Codec {


    int getFrameCount();


    int decode(AudioFrame frame, boolean skip);


    void configure(int sampleRate, int channelCount);


    void setCodec(AudioCodec.CodecType codecType, int channelCount, int dataLength);


    byte[] encode(byte[] rawData);


    long getTimestamp();


    int getChannelCount();


    void release();
}
