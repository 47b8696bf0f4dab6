// Part of the Ably realtime stand-in (see AblyRealtime): the Ably service is not reachable
// here, so a channel is this connection's view of a ChannelBus. Once attached it receives
// each message published on the bus (on the main thread); state events go to listeners on
// the main thread.
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    public interface MessageListener {
        void onMessage(Message message);
    }

    public final String name;
    public final Presence presence;
    public final PushChannel push = new PushChannel();
    public volatile ChannelState state = ChannelState.initialized;

    final AblyRealtime realtime;
    final ChannelBus bus;
    int attachPoint = -1, presenceAttachPoint = -1;
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<ChannelEvent, ChannelStateListener>> stateListeners = new CopyOnWriteArrayList<>();

    Channel(AblyRealtime realtime, String name) {
        this.realtime = realtime;
        this.name = name;
        this.bus = ChannelBus.get(name);
        this.presence = new Presence(this);
    }

    /** Attaches once connected; history from before this point is what untilAttach selects. */
    public void attach() throws AblyException {
        if (state == ChannelState.attaching || state == ChannelState.attached) return;
        setState(ChannelState.attaching);
        try {
            realtime.whenConnected(() -> {
                synchronized (ChannelBus.class) {
                    attachPoint = bus.messages.size();
                    presenceAttachPoint = bus.presenceEvents.size();
                    bus.attached.add(this);
                }
                setState(ChannelState.attached);
            });
        } catch (AblyException e) {
            setState(ChannelState.failed);
            throw e;
        }
    }

    /** Also attaches the channel, as a subscription needs it. */
    public void subscribe(MessageListener listener) throws AblyException {
        listeners.add(listener);
        attach();
    }

    public void unsubscribe() {
        listeners.clear();
    }

    public void publish(String name, Object data) throws AblyException {
        publish(new Message(name, data));
    }

    /** Sent once connected, as this connection's clientId. */
    public void publish(Message message) throws AblyException {
        realtime.whenConnected(() -> {
            message.clientId = realtime.clientId;
            bus.publish(message, realtime.connectionId);
        });
    }

    public PaginatedResult<Message> history(Param[] params) throws AblyException {
        synchronized (ChannelBus.class) {
            return ChannelBus.history(bus.messages, state == ChannelState.attached ? attachPoint : -1, params, new Message[0]);
        }
    }

    public void on(ChannelEvent event, ChannelStateListener listener) {
        stateListeners.add(new AbstractMap.SimpleEntry<>(event, listener));
    }

    public void off() {
        stateListeners.clear();
    }

    void deliver(Message message) {
        if (state != ChannelState.attached) return;
        for (MessageListener l : listeners) l.onMessage(message);
    }

    /** The connection dropped: the channel stops receiving until reattach. */
    void suspend() {
        if (state != ChannelState.attached) return;
        synchronized (ChannelBus.class) {
            bus.attached.remove(this);
        }
        setState(ChannelState.attaching);
    }

    /** The connection is back: attaches again, so attached fires again. */
    void reattach() throws AblyException {
        if (state != ChannelState.attaching) return;
        state = ChannelState.detached;
        attach();
    }

    void detachOnClose() {
        bus.detach(this, realtime.connectionId);
        if (state != ChannelState.initialized) setState(ChannelState.detached);
    }

    private void setState(ChannelState next) {
        ChannelEvent event = ChannelEvent.valueOf(next.name());
        ChannelStateListener.ChannelStateChange change = new ChannelStateListener.ChannelStateChange(event, next, state);
        state = next;
        ChannelBus.post(() -> {
            for (Map.Entry<ChannelEvent, ChannelStateListener> e : stateListeners) {
                if (e.getKey() == event) e.getValue().onChannelStateChanged(change);
            }
        });
    }

    /** Push subscriptions by clientId; there is no push service here to deliver to them. */
    public class PushChannel {
        public void subscribeClientAsync(CompletionListener listener) {
            String clientId = realtime.clientId;
            if (clientId != null) {
                synchronized (ChannelBus.class) {
                    bus.pushClients.add(clientId);
                }
            }
            ChannelBus.post(() -> {
                if (clientId != null) listener.onSuccess();
                else listener.onError(new ErrorInfo("Cannot subscribe to push without a clientId", 400, 40000));
            });
        }
    }
}
