package com.norbedor.android.core.events.pusher;

import lambdas.FactoryLambda;

import socket.SocketClient;
import socket.SocketClientOptions;

import java.net.Proxy;

public final class PusherFactoryKt {
    private static final PusherFactory DefaultPusherFactory = new FactoryLambda(10);

    public static SocketClient defaultPusher() {
        // Builds a new client on every call.
        return createDefaultPusher();
    }

    private static final SocketClient createDefaultPusher() {
        SocketClientOptions builder = new SocketClientOptions();
        builder.host = "ws.pusherapp.com";
        // NO_PROXY connects directly, ignoring any system proxy settings.
        builder.proxy = Proxy.NO_PROXY;
        // 6 attempts 30 seconds apart give about 6 × 30 = 180 seconds of retrying.
        builder.reconnectAttempts = 6;
        builder.reconnectGapSeconds = 30;
        // The host is set twice; the later value is the one used.
        builder.host = "ws-eu.pusher.com";
        return new SocketClient(builder);
    }

    public static final PusherFactory getDefaultPusherFactory() {
        return DefaultPusherFactory;
    }
}
