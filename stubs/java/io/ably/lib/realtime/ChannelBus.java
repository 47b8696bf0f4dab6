// Part of the Ably realtime stand-in (see AblyRealtime): the Ably service is not reachable
// here, so this is the in-process channel bus. One bus per channel name, shared by every
// AblyRealtime in the process, keeps the channel's message and presence history, its present
// members and its attached Channel objects; a publish is stamped (id, connectionId,
// timestamp strictly increasing across the process) and handed to each attached channel on
// the main thread, the publisher's own included (echo).
// Public hooks: publish(channelName, name, data, clientId) lets a stand-in game server in
// this process publish as another client; reset() forgets all channels (e.g. between tests);
// pushSubscribers(channelName) gives the clientIds subscribed to the channel's push.
package io.ably.lib.realtime;

import android.os.Handler;
import android.os.Looper;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.BaseMessage;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChannelBus {
    private static final Map<String, ChannelBus> BUSES = new HashMap<>();
    private static long serial;
    private static long lastTimestamp;

    final List<Message> messages = new ArrayList<>();
    final List<PresenceMessage> presenceEvents = new ArrayList<>();
    final Map<String, PresenceMessage> members = new LinkedHashMap<>();
    final List<Channel> attached = new ArrayList<>();
    final Set<String> pushClients = new LinkedHashSet<>();

    private ChannelBus() {}

    static synchronized ChannelBus get(String channelName) {
        return BUSES.computeIfAbsent(channelName, n -> new ChannelBus());
    }

    /** Hook: publishes on the channel as clientId, from connection "server". */
    public static void publish(String channelName, String name, Object data, String clientId) {
        Message message = new Message(name, data);
        message.clientId = clientId;
        get(channelName).publish(message, "server");
    }

    /** Hook: the clientIds subscribed to push on the channel. */
    public static synchronized Set<String> pushSubscribers(String channelName) {
        return new LinkedHashSet<>(get(channelName).pushClients);
    }

    /** Hook: forgets every channel with its history and members, and the device's clients. */
    public static synchronized void reset() {
        BUSES.clear();
        AblyRealtime.DEVICE_CLIENTS.clear();
    }

    void publish(Message message, String connectionId) {
        synchronized (ChannelBus.class) {
            stamp(message, connectionId);
            messages.add(message);
            for (Channel c : attached) post(() -> c.deliver(message));
        }
    }

    /** enter by a present member becomes update; leave by an absent one is ignored. */
    void presence(PresenceMessage.Action action, String clientId, Object data, String connectionId) {
        synchronized (ChannelBus.class) {
            String key = connectionId + ":" + clientId;
            boolean present = members.containsKey(key);
            if (action == PresenceMessage.Action.leave && !present) return;
            if (action == PresenceMessage.Action.enter && present) action = PresenceMessage.Action.update;
            PresenceMessage message = new PresenceMessage(action, clientId, data);
            stamp(message, connectionId);
            if (action == PresenceMessage.Action.leave) members.remove(key);
            else members.put(key, message);
            presenceEvents.add(message);
            for (Channel c : attached) post(() -> c.presence.deliver(message));
        }
    }

    /** The channel stops receiving; members entered through its connection leave. */
    void detach(Channel channel, String connectionId) {
        synchronized (ChannelBus.class) {
            attached.remove(channel);
            for (PresenceMessage m : new ArrayList<>(members.values())) {
                if (connectionId.equals(m.connectionId)) presence(PresenceMessage.Action.leave, m.clientId, m.data, connectionId);
            }
        }
    }

    private static void stamp(BaseMessage message, String connectionId) {
        message.id = connectionId + ":" + serial++;
        message.connectionId = connectionId;
        message.timestamp = lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Honours untilAttach=true (only what came before attachPoint; needs an attached channel,
     * attachPoint >= 0), limit (default 100, at most 1000) and direction (backwards, the
     * default, gives newest first). Call holding the ChannelBus.class lock.
     */
    static <T extends BaseMessage> PaginatedResult<T> history(List<T> all, int attachPoint, Param[] params, T[] type) throws AblyException {
        int end = all.size(), limit = 100;
        boolean backwards = true;
        // start and end params are ignored here, though Ably's history filters by them.
        for (Param p : params == null ? new Param[0] : params) {
            if (p.key.equals("untilAttach") && p.value.equals("true")) {
                if (attachPoint < 0) throw new AblyException(new ErrorInfo("untilAttach needs an attached channel", 400, 40000));
                end = attachPoint;
            } else if (p.key.equals("limit")) {
                limit = Math.min(1000, Integer.parseInt(p.value));
            } else if (p.key.equals("direction")) {
                backwards = !p.value.equals("forwards");
            }
        }
        List<T> items = new ArrayList<>(all.subList(0, end));
        if (backwards) Collections.reverse(items);
        return new PaginatedResult<>(items.subList(0, Math.min(limit, items.size())).toArray(type));
    }
}
