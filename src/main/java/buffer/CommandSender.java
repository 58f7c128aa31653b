/*
 * Contract for turning a command number and a typed argument into bytes.
 */
package buffer;

public interface CommandSender {

    <T> byte[] send(int cmd, T value);
}
