// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

import io.ably.lib.rest.Auth;

/**
 * Only two options; Ably's ClientOptions has many more, such as key.
 */
public class ClientOptions {
    /** Asked (on a background thread) for a token request whose clientId the connection takes. */
    public Auth.TokenCallback authCallback;
    /** When set, the connection takes this clientId and authCallback is not asked. */
    public String clientId;
}
