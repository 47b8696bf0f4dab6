// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.rest;

import io.ably.lib.types.AblyException;

public final class Auth {
    private Auth() {}

    public interface TokenCallback {
        Object getTokenRequest(TokenParams params) throws AblyException;
    }

    /**
     * Empty here; Ably's TokenParams carries ttl, capability, clientId and timestamp.
     */
    public static class TokenParams {}

    public static class TokenRequest {
        public String clientId;
        public String capability;
        public long timestamp;
        public long ttl;
        public String keyName;
        public String nonce;
        public String mac;
    }
}
