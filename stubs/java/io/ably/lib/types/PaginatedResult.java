// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

/** One page holding every item selected; there is no next page. */
public class PaginatedResult<T> {
    private final T[] items;

    public PaginatedResult(T[] items) {
        this.items = items;
    }

    public T[] items() {
        return items;
    }
}
