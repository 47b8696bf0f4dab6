// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.realtime;

public enum ConnectionState { initialized, connecting, connected, disconnected, suspended, closing, closed, failed }
