// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

/**
 * memberKey() is absent here, unlike Ably's PresenceMessage.
 */
public class PresenceMessage extends BaseMessage {
    public enum Action { absent, present, enter, leave, update }

    public Action action;

    public PresenceMessage(Action action, String clientId, Object data) {
        this.action = action;
        this.clientId = clientId;
        this.data = data;
    }
}
