// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

/**
 * Ably's BaseMessage also has encoding; none here.
 */
public class BaseMessage {
    /** Set by the bus when the message is published: unique id, sender connection, time (ms). */
    public String id;
    public String connectionId;
    public long timestamp;
    public String clientId;
    public Object data;
}
