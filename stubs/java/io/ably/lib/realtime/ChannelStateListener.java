// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.realtime;

public interface ChannelStateListener {
    void onChannelStateChanged(ChannelStateChange stateChange);

    /**
     * Lacks the reason and resumed fields of Ably's ChannelStateChange.
     */
    class ChannelStateChange {
        public final ChannelEvent event;
        public final ChannelState current;
        public final ChannelState previous;

        public ChannelStateChange(ChannelEvent event, ChannelState current, ChannelState previous) {
            this.event = event;
            this.current = current;
            this.previous = previous;
        }
    }
}
