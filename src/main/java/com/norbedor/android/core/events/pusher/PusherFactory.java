package com.norbedor.android.core.events.pusher;

import socket.SocketClient;

public interface PusherFactory {
    /**
     * Supplies the SocketClient for transaction events; PusherFactoryKt holds the default.
     */
    SocketClient create();
}
