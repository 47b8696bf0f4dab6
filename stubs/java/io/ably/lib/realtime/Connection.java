// Part of the Ably realtime stand-in (see AblyRealtime): the Ably service is not reachable
// here; the connection's state changes go to listeners on the main thread.
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection {
    public volatile ConnectionState state = ConnectionState.initialized;
    public volatile String id;
    private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();

    Connection() {}

    public void on(ConnectionStateListener listener) {
        listeners.add(listener);
    }

    public void off() {
        listeners.clear();
    }

    void setState(ConnectionState next, ErrorInfo reason) {
        ConnectionStateListener.ConnectionStateChange change = new ConnectionStateListener.ConnectionStateChange(state, next, reason);
        state = next;
        ChannelBus.post(() -> {
            for (ConnectionStateListener l : listeners) l.onConnectionStateChanged(change);
        });
    }
}
