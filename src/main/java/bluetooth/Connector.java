/*
 * Connection backend contract; init must precede connecting.
 */
package bluetooth;

public interface Connector {

    void init();

    void setCallback(ConnectionCallback callback);

    void connect();

    void disconnect();

}
