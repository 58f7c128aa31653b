package replacement.smartmike;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.enums.CommandType;
import app.enums.DeviceStatusType;
import app.enums.EffectType;
import app.enums.EqParam;
import app.enums.ModePage;

/**
 * Stand-in for a SmartMike Bluetooth microphone, the device itself, which no package provides. It
 * sits on the far end of the SPP link (the two streams of an RFCOMM socket) and speaks the
 * microphone SDK's packets: it answers the version request with its device info (model, firmware),
 * serial number and battery, keeps the settings it is sent and reports them back, answers the
 * clock sync and takes a firmware image (progress after each chunk, the result after the
 * checksum from firmware 0.4.32), sends button events and, between AUDIO_BEGIN and AUDIO_END,
 * streams what its microphone hears: 44.1 kHz stereo PCM in the frame layout of the codec
 * stand-in, silence when it hears nothing.
 */
public class SmartMike {

    private static final int SAMPLES_PER_FRAME = 512;
    private static final int BYTES_PER_FRAME = SAMPLES_PER_FRAME * 4;
    private static final List<EqParam> BANDS = Arrays.asList(EqParam.USR_DEF_G_BAND1, EqParam.USR_DEF_G_BAND2,
            EqParam.USR_DEF_G_BAND3, EqParam.USR_DEF_G_BAND4, EqParam.USR_DEF_G_BAND5);

    private final int model;
    private final int firmware;
    private final String serial;
    private final int batteryMillivolts;

    private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();
    private final ArrayDeque<byte[]> heard = new ArrayDeque<>();
    private final Set<CommandType> ignored = EnumSet.noneOf(CommandType.class);
    private final List<int[]> received = new ArrayList<>();
    private InputStream fromHost;
    private OutputStream toHost;
    private volatile boolean open;
    private volatile boolean streaming;
    private int bitrate;
    private volatile long streamedSamples;
    private volatile long streamStart;
    private int clockBase;

    private final int[] effects = new int[4];
    private final int[] micBands = new int[5];
    private final List<Integer> earSetModes = new ArrayList<>();
    private int earSetMode;

    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private long dfuSum;
    private long dfuLength = -1;
    private byte[] firmwareImage;

    /**
     * @param model    the model code of the device info report (ProductNames names it)
     * @param firmware the firmware version, as "major.minor.patch"
     * @param serial   the 16-character serial number
     */
    public SmartMike(int model, String firmware, String serial, int batteryMillivolts) {
        this.model = model;
        String[] parts = firmware.split("\\.");
        this.firmware = Integer.parseInt(parts[0]) << 12 | Integer.parseInt(parts[1]) << 8 | Integer.parseInt(parts[2]);
        this.serial = serial;
        this.batteryMillivolts = batteryMillivolts;
    }

    /**
     * Starts a link on a socket's two streams.
     */
    public void attach(InputStream fromHost, OutputStream toHost) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        open = true;
        new Thread(this::receive, "SmartMike-in").start();
        new Thread(this::send, "SmartMike-out").start();
    }

    /**
     * Switches the microphone off.
     */
    public void detach() {
        open = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Leaves requests of this type unanswered, as a device that hangs would.
     */
    public synchronized void ignore(CommandType type) {
        ignored.add(type);
    }

    /**
     * Each command the device took: type code, sub-parameter and value (for DFU data the chunk
     * length, for the clock sync the host time).
     */
    public synchronized List<int[]> received() {
        return new ArrayList<>(received);
    }

    /**
     * The last firmware image whose length and checksum matched.
     */
    public synchronized byte[] firmwareImage() {
        return firmwareImage;
    }

    /**
     * Sound reaching the microphone: 44.1 kHz stereo 16-bit PCM. It enters the stream after the
     * microphone's 100 ms input latency.
     */
    public synchronized void hear(byte[] pcm) {
        if (heard.isEmpty()) {
            heard.add(new byte[4410 * 4]);
        }
        heard.add(pcm.clone());
    }

    public void press(int buttonEvent) {
        outbox.add(packet(CommandType.BUTTON_PRESSED, record(buttonEvent, 0)));
    }

    private void receive() {
        byte[] header = new byte[4];
        while (read(header, 0, 4)) {
            // resynchronise on the 0xFF 0x5A marker
            while ((header[0] & 0xFF) != 0xFF || header[1] != 0x5A) {
                System.arraycopy(header, 1, header, 0, 3);
                if (!read(header, 3, 1)) {
                    return;
                }
            }
            int length = (header[2] & 0xFF) << 8 | header[3] & 0xFF;
            if (length < 9) {
                continue;
            }
            byte[] packet = Arrays.copyOf(header, length);
            if (!read(packet, 4, length - 4)) {
                return;
            }
            // a bare 9-byte header asks for PCM and needs no answer
            if (length > 17) {
                handle(CommandType.fromCode(readInt(packet, 15, 2)), Arrays.copyOfRange(packet, 17, length - 1));
            }
        }
    }

    private synchronized void handle(CommandType type, byte[] body) {
        if (type == null) {
            return;
        }
        int id = body.length >= 4 ? readInt(body, 2, 2) : 0;
        int value = body.length >= 6 ? (short) readInt(body, 4, 2) : 0;
        switch (type) {
            case NTP_SYNC:
            case NTP_DELAY_RESP:
            case NTP_DELAY_RESP_FINAL:
                value = readInt(body, 2, 4);
                clockBase = value;
                break;
            case DFU_BEGIN:
            case DFU_END:
                value = readInt(body, 4, 4);
                break;
            case DFU_DATA:
                value = body.length;
                break;
            default:
                break;
        }
        received.add(new int[]{type.getCode(), id, value});
        if (ignored.contains(type)) {
            return;
        }
        switch (type) {
            case CUR_VERSION:
                outbox.add(deviceInfo());
                byte[] sn = new byte[28];
                sn[1] = (byte) CommandType.SN_AUTH_REPORT.getCode();
                System.arraycopy(serial.getBytes(), 0, sn, 4, 16);
                outbox.add(packet(CommandType.SN_AUTH_REPORT, sn));
                outbox.add(status());
                break;
            case STATUS_INFO:
                outbox.add(status());
                break;
            case AUDIO_BEGIN:
                bitrate = value;
                streamedSamples = 0;
                streamStart = System.nanoTime();
                streaming = true;
                break;
            case AUDIO_END:
                streaming = false;
                break;
            case NTP_SYNC:
                outbox.add(packet(CommandType.NTP_DELAY_REQ, record(0, 0)));
                break;
            case DFU_BEGIN:
                dfuLength = value;
                break;
            case DFU_DATA:
                dfuImage.write(body, 0, body.length);
                for (byte b : body) {
                    dfuSum += b & 0xFF;
                }
                outbox.add(dfuReport(dfuImage.size()));
                break;
            case DFU_END:
                // an END before any data (a restarted upgrade) closes nothing
                if (dfuImage.size() > 0) {
                    boolean whole = dfuImage.size() == dfuLength;
                    boolean valid = whole && (int) dfuSum == value;
                    if (valid) {
                        firmwareImage = dfuImage.toByteArray();
                    }
                    // older firmware reports no result
                    if (firmware >= 0x0420) {
                        outbox.add(dfuReport(valid ? -32 : whole ? -2 : -1));
                    }
                    dfuImage.reset();
                    dfuSum = 0;
                    dfuLength = -1;
                }
                break;
            case MIC_PARAM:
                // a band gain is answered with all five
                int band = BANDS.indexOf(EqParam.fromCode(id));
                if (band < 0) {
                    outbox.add(packet(type, record(id, value)));
                    break;
                }
                micBands[band] = value;
                byte[] bands = new byte[30];
                for (int i = 0; i < 5; i++) {
                    System.arraycopy(record(BANDS.get(i).getCode(), micBands[i]), 0, bands, i * 6, 6);
                }
                outbox.add(packet(type, bands));
                break;
            case EFFECT_PARAM:
                // de-vocal is the fourth output select of the signal flow bitmap
                if (id == EffectType.MUSIC_DEVOCAL.getCode()) {
                    effects[EffectType.DSP_SIGFLOW_BITMAP.getCode()] = effects[EffectType.DSP_SIGFLOW_BITMAP.getCode()] & 0x3F | (value >> 4) << 6;
                } else if (id < effects.length) {
                    effects[id] = value;
                }
                byte[] report = new byte[24];
                for (int i = 0; i < effects.length; i++) {
                    System.arraycopy(record(i, effects[i]), 0, report, i * 6, 6);
                }
                outbox.add(packet(type, report));
                break;
            case EARSET_MODE:
                if (id == ModePage.MODE_PAGE_SELECT.getCode()) {
                    earSetMode = value;
                } else if (!earSetModes.contains(value)) {
                    earSetModes.add(value);
                }
                byte[] page = record(ModePage.MODE_PAGE_REPORT.getCode(), earSetMode);
                page = Arrays.copyOf(page, 6 + 2 * earSetModes.size());
                page[1] = (byte) page.length;
                for (int i = 0; i < earSetModes.size(); i++) {
                    page[7 + 2 * i] = (byte) (int) earSetModes.get(i);
                }
                outbox.add(packet(type, page));
                break;
            case SPK_PARAM:
            case MONITOR:
            case AGC_PARAM:
            case ANS_PARAM:
            case HEARING_AID:
            case EXTEND_PARAMTERS:
                outbox.add(packet(type, record(id, value)));
                break;
            default:
                break;
        }
    }

    private void send() {
        try {
            while (open) {
                // frames go out in real time, replies in between
                long wait = streaming ? streamStart + streamedSamples * 1_000_000_000L / 44100 - System.nanoTime() : 5_000_000;
                byte[] packet = outbox.poll(Math.max(0, wait), TimeUnit.NANOSECONDS);
                if (packet == null && streaming) {
                    packet = audioFrame();
                }
                if (packet != null) {
                    write(packet);
                }
            }
        } catch (InterruptedException e) {
            open = false;
        }
    }

    /**
     * Byte by byte, so that a write refused while the host has no live reader is retried from
     * the byte it stopped at.
     */
    private void write(byte[] packet) throws InterruptedException {
        for (int i = 0; i < packet.length && open; ) {
            try {
                toHost.write(packet[i]);
                i++;
            } catch (IOException e) {
                Thread.sleep(5);
            }
        }
        try {
            toHost.flush();
        } catch (IOException ignored) {
        }
    }

    /**
     * Polls the pipe rather than waiting in it: a host thread writing to it does not wake a
     * waiting reader, and one waiting for room is not woken by a read.
     */
    private boolean read(byte[] buffer, int offset, int length) {
        try {
            while (length > 0 && open) {
                try {
                    if (fromHost.available() == 0) {
                        Thread.sleep(1);
                        continue;
                    }
                    int n = fromHost.read(buffer, offset, length);
                    if (n < 0) {
                        return false;
                    }
                    offset += n;
                    length -= n;
                    synchronized (fromHost) {
                        fromHost.notifyAll();
                    }
                } catch (IOException e) {
                    Thread.sleep(5);
                }
            }
        } catch (InterruptedException e) {
            return false;
        }
        return open;
    }

    private synchronized byte[] audioFrame() {
        byte[] body = new byte[8 + BYTES_PER_FRAME];
        writeInt(body, 0, 4, clockBase + (int) (streamedSamples * 1000 / 44100));
        body[4] = (byte) 0x9C;
        body[5] = (byte) 0xBD;
        body[6] = 0x20;
        body[7] = (byte) bitrate;
        for (int at = 8; at < body.length && !heard.isEmpty(); ) {
            byte[] next = heard.poll();
            int take = Math.min(next.length, body.length - at);
            System.arraycopy(next, 0, body, at, take);
            at += take;
            if (take < next.length) {
                heard.addFirst(Arrays.copyOfRange(next, take, next.length));
            }
        }
        streamedSamples += SAMPLES_PER_FRAME;
        return packet(CommandType.AUDIO_STREAM_VER, body);
    }

    private byte[] deviceInfo() {
        int[] values = {model, 0x1000, firmware, 0x1000, 0x1000, 0x1000, 0x1000};
        byte[] body = new byte[values.length * 6];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(record(i, values[i]), 0, body, i * 6, 6);
        }
        return packet(CommandType.CUR_VERSION, body);
    }

    private byte[] status() {
        return packet(CommandType.STATUS_INFO, record(DeviceStatusType.BAT_LEVEL.getValue(), batteryMillivolts));
    }

    private byte[] dfuReport(int progress) {
        byte[] body = new byte[6];
        writeInt(body, 0, 4, progress);
        return packet(CommandType.DFU_DATA, body);
    }

    /**
     * A 6-byte record: its length, an id and a 16-bit value.
     */
    private static byte[] record(int id, int value) {
        byte[] record = new byte[6];
        record[1] = 6;
        writeInt(record, 2, 2, id);
        writeInt(record, 4, 2, value);
        return record;
    }

    /**
     * Header (marker, length, checksum), sub-header (0x53 0x53, payload length, command), body
     * and a checksum over all but the header.
     */
    private static byte[] packet(CommandType type, byte[] body) {
        byte[] packet = new byte[17 + body.length + 1];
        packet[0] = (byte) 0xFF;
        packet[1] = 0x5A;
        writeInt(packet, 2, 2, packet.length);
        packet[4] = 0x40;
        packet[7] = 0x02;
        packet[8] = (byte) -sum(packet, 0, 8);
        packet[11] = 0x53;
        packet[12] = 0x53;
        writeInt(packet, 13, 2, body.length + 6);
        writeInt(packet, 15, 2, type.getCode());
        System.arraycopy(body, 0, packet, 17, body.length);
        packet[packet.length - 1] = (byte) -sum(packet, 9, packet.length - 1);
        return packet;
    }

    private static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return sum;
    }

    private static int readInt(byte[] data, int at, int size) {
        int value = 0;
        for (int i = at; i < at + size; i++) {
            value = value << 8 | data[i] & 0xFF;
        }
        return value;
    }

    private static void writeInt(byte[] data, int at, int size, int value) {
        for (int i = at + size - 1; i >= at; i--) {
            data[i] = (byte) value;
            value >>= 8;
        }
    }
}
