/*
 * Holds SDK-wide constants and mutable static settings: device address prefixes, the Bluetooth
 * serial UUID, audio defaults, port numbers, codec, version and server endpoints.
 */
package sdk.config;

import java.util.UUID;

public class SdkConfig {

    public static final String[] macPrefixes = {
            "12:FC:08:0",
            "28:36:38:3",
    };

    /**
     * The standard Bluetooth Serial Port Profile UUID.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static int sampleRate = 44100;
    public static int channelCount = 2;
    public static int bufferSize = 512;

    public static int primaryPort = 190;
    public static int secondaryPort = 194;

    public static audio.AudioCodec.CodecType audioCodec = audio.AudioCodec.CodecType.SBC;

    public static String sdkVersion = "1.0.0";

    public static String serverBaseUrl = "https://dev.norvale.example:8443";
    /**
     * Built once when the class loads, so a later change to serverBaseUrl does not update it.
     */
    public static String statisUrl = serverBaseUrl + "/sdk/statis";
}
