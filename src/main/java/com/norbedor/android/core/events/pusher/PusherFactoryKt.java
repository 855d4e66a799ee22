/*
 * Builds the default Pusher client and exposes it through a PusherFactory kept in a static field.
 * Each create call builds a new client with no proxy, at most six reconnection attempts and
 * reconnect gaps of at most 30 seconds.
 */
package com.norbedor.android.core.events.pusher;

import com.norbedor.android.core.Paystack;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

import java.net.Proxy;

public final class PusherFactoryKt {
    private static final PusherFactory DefaultPusherFactory = PusherFactoryKt::defaultPusher;

    public static Pusher defaultPusher() {
        return createDefaultPusher();
    }

    private static final Pusher createDefaultPusher() {
        PusherOptions builder = new PusherOptions();
        builder.setHost("ws.pusherapp.com");
        builder.setProxy(Proxy.NO_PROXY);
        builder.setMaxReconnectionAttempts(6);
        builder.setMaxReconnectGapInSeconds(30);
        // The host is set twice; the later value is the one used.
        builder.setHost("ws-eu.pusher.com");
        // The key is read from Paystack.getCurrent each time a client is built, not when the
        // factory field is set up.
        return new Pusher(Paystack.getCurrent().getPusherKey(), builder);
    }

    public static final PusherFactory getDefaultPusherFactory() {
        return DefaultPusherFactory;
    }
}
