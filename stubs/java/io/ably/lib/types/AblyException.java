// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably
// service is not reachable here, so channels are an in-process bus (ChannelBus).
package io.ably.lib.types;

public class AblyException extends Exception {
    private static final long serialVersionUID = 1L;
    public final ErrorInfo errorInfo;

    public AblyException(ErrorInfo errorInfo) {
        super(errorInfo.message);
        this.errorInfo = errorInfo;
    }
}
