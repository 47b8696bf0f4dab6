// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

public interface ConnectionStateListener {
    void onConnectionStateChanged(ConnectionStateChange state);

    /**
     * Lacks the event and retryIn fields of Ably's ConnectionStateChange.
     */
    class ConnectionStateChange {
        public final ConnectionState previous;
        public final ConnectionState current;
        public final ErrorInfo reason;

        public ConnectionStateChange(ConnectionState previous, ConnectionState current, ErrorInfo reason) {
            this.previous = previous;
            this.current = current;
            this.reason = reason;
        }
    }
}
