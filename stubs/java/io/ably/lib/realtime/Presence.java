// Part of the Ably realtime stand-in (see AblyRealtime): the Ably service is not reachable
// here, so presence lives in the channel's ChannelBus; events reach subscribers of attached
// channels on the main thread.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Enter and leave wait for the connection, then record the change in the channel's shared bus
 * under this connection's clientId; listeners hear events only while the channel is attached, and
 * history reads the bus's presence log.
 */
public class Presence {
    public interface PresenceListener {
        void onPresenceMessage(PresenceMessage message);
    }

    private final Channel channel;
    private final List<PresenceListener> listeners = new CopyOnWriteArrayList<>();

    Presence(Channel channel) {
        this.channel = channel;
    }

    public void subscribe(PresenceListener listener) throws AblyException {
        listeners.add(listener);
        channel.attach();
    }

    public void unsubscribe() {
        listeners.clear();
    }

    public void enter(Object data, CompletionListener listener) throws AblyException {
        update(PresenceMessage.Action.enter, data, listener);
    }

    public void leave(Object data) throws AblyException {
        update(PresenceMessage.Action.leave, data, null);
    }

    public PaginatedResult<PresenceMessage> history(Param[] params) throws AblyException {
        synchronized (ChannelBus.class) {
            int point = channel.state == ChannelState.attached ? channel.presenceAttachPoint : -1;
            return ChannelBus.history(channel.bus.presenceEvents, point, params, new PresenceMessage[0]);
        }
    }

    void deliver(PresenceMessage message) {
        if (channel.state != ChannelState.attached) return;
        for (PresenceListener l : listeners) l.onPresenceMessage(message);
    }

    /** Sent once connected, as this connection's clientId, which it needs. */
    private void update(PresenceMessage.Action action, Object data, CompletionListener listener) throws AblyException {
        AblyRealtime realtime = channel.realtime;
        if (action == PresenceMessage.Action.enter) channel.attach();
        realtime.whenConnected(() -> {
            if (realtime.clientId == null) {
                if (listener != null) ChannelBus.post(() -> listener.onError(new ErrorInfo("Presence needs a clientId", 400, 40012)));
                return;
            }
            channel.bus.presence(action, realtime.clientId, data, realtime.connectionId);
            if (listener != null) ChannelBus.post(listener::onSuccess);
        });
    }
}
