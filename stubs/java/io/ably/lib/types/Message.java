// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

import com.google.gson.JsonObject;

public class Message extends BaseMessage {
    public String name;
    /**
     * A JsonObject here; Ably's Message holds a MessageExtras.
     */
    public JsonObject extras;

    public Message() {}

    public Message(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{Message id=" + id + " name=" + name + " clientId=" + clientId + " data=" + data + "}";
    }
}
