package packet.decode;

/**
 * Receives the device's DFU reports: bytes received so far, or a negative error code.
 */
public interface DfuListener {
    void onProgress(long progress);
}
