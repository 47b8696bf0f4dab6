// Stand-in for the Ably realtime SDK (io.ably:ably-android): the Ably service is not
// reachable here, so a client connects to an in-process bus (ChannelBus) shared by every
// AblyRealtime in the process: channels of the same name in different clients see each
// other's messages and presence, and history is kept for the life of the process.
// Connecting: with ClientOptions.clientId set, that is the client's id; otherwise
// options.authCallback is asked on a background thread for a token request, and its clientId
// is taken (a failure leaves the connection failed). All listener callbacks come on the main
// thread. Push activation registers the device only in this process (there is no push
// service) and reports through the usual "io.ably.broadcast.PUSH_ACTIVATE" local broadcast.
// Hook: setNetworkUp(up) drops or restores the network of this device's clients (those given
// an Android context).
package io.ably.lib.realtime;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AblyRealtime {
    private static int connectionCount;
    static final List<AblyRealtime> DEVICE_CLIENTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final Connection connection = new Connection();
    public final Channels channels = new Channels();
    public final Push push = new Push();

    final String connectionId;
    volatile String clientId;
    private final ClientOptions options;
    private final List<Runnable> pending = new ArrayList<>();
    private final LocalDevice device = new LocalDevice();
    private Context androidContext;

    public AblyRealtime(ClientOptions options) throws AblyException {
        this.options = options;
        synchronized (AblyRealtime.class) {
            connectionId = "conn-" + ++connectionCount;
        }
        connection.setState(ConnectionState.connecting, null);
        if (options.clientId != null || options.authCallback == null) {
            ChannelBus.post(() -> connected(options.clientId, null));
        } else {
            new Thread(this::authorize, "ably-auth-" + connectionId).start();
        }
    }

    private void authorize() {
        String id = null;
        ErrorInfo error = null;
        try {
            Object token = options.authCallback.getTokenRequest(new Auth.TokenParams());
            if (token instanceof Auth.TokenRequest) id = ((Auth.TokenRequest) token).clientId;
            else error = new ErrorInfo("authCallback gave no token request", 401, 40170);
        } catch (Exception e) {
            error = new ErrorInfo("authCallback failed: " + e, 401, 40170);
        }
        String clientId = id;
        ErrorInfo reason = error;
        ChannelBus.post(() -> connected(clientId, reason));
    }

    private void connected(String clientId, ErrorInfo error) {
        List<Runnable> run;
        synchronized (this) {
            if (connection.state != ConnectionState.connecting) return;
            run = new ArrayList<>(pending);
            pending.clear();
            if (error != null) {
                connection.setState(ConnectionState.failed, error);
                return;
            }
            this.clientId = clientId;
            connection.id = connectionId;
            connection.setState(ConnectionState.connected, null);
        }
        for (Runnable r : run) r.run();
    }

    /** Runs r now if connected, or when the connection comes up; fails once closed or failed. */
    void whenConnected(Runnable r) throws AblyException {
        synchronized (this) {
            ConnectionState s = connection.state;
            if (s == ConnectionState.initialized || s == ConnectionState.connecting) {
                pending.add(r);
                return;
            }
            // A disconnected client fails here too; the real client still queues while
            // disconnected.
            if (s != ConnectionState.connected) {
                throw new AblyException(new ErrorInfo("Connection is " + s, 400, 80000));
            }
        }
        r.run();
    }

    public void setAndroidContext(Context context) throws AblyException {
        androidContext = context.getApplicationContext();
        DEVICE_CLIENTS.add(this);
    }

    /**
     * Hook: the device's network drops (each connected client becomes disconnected and its
     * channels stop receiving) or comes back (each disconnected client connects again and
     * re-attaches its channels).
     */
    public static void setNetworkUp(boolean up) throws AblyException {
        for (AblyRealtime client : DEVICE_CLIENTS) {
            if (up && client.connection.state == ConnectionState.disconnected) {
                client.connection.setState(ConnectionState.connected, null);
                for (Channel c : client.channels.all()) c.reattach();
            } else if (!up && client.connection.state == ConnectionState.connected) {
                // Unlike the real client, whose channels stay attached while only disconnected,
                // channels here go to attaching at once.
                for (Channel c : client.channels.all()) c.suspend();
                client.connection.setState(ConnectionState.disconnected, null);
            }
        }
    }

    public LocalDevice device() {
        return device;
    }

    /** Detaches every channel (its members leave presence) and closes the connection. */
    public void close() {
        DEVICE_CLIENTS.remove(this);
        synchronized (this) {
            pending.clear();
            if (connection.state == ConnectionState.closed || connection.state == ConnectionState.failed) return;
            connection.setState(ConnectionState.closing, null);
        }
        for (Channel c : channels.all()) c.detachOnClose();
        connection.setState(ConnectionState.closed, null);
    }

    public class Channels {
        private final Map<String, Channel> byName = new LinkedHashMap<>();

        public synchronized Channel get(String name) {
            return byName.computeIfAbsent(name, n -> new Channel(AblyRealtime.this, n));
        }

        synchronized List<Channel> all() {
            return new ArrayList<>(byName.values());
        }
    }

    public static class LocalDevice {
        public final String id = UUID.randomUUID().toString();
    }

    public class Push {
        public void activate() throws AblyException {
            broadcast("io.ably.broadcast.PUSH_ACTIVATE");
        }

        public void deactivate() throws AblyException {
            broadcast("io.ably.broadcast.PUSH_DEACTIVATE");
        }

        private void broadcast(String action) throws AblyException {
            Context context = androidContext;
            if (context == null) throw new AblyException(new ErrorInfo("setAndroidContext was not called", 400, 40000));
            ChannelBus.post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action)));
        }
    }
}
