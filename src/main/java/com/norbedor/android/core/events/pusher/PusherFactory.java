package com.norbedor.android.core.events.pusher;

import com.pusher.client.Pusher;

public interface PusherFactory {
    /**
     * Supplies the Pusher client for transaction events; PusherFactoryKt holds the default.
     */
    Pusher create();
}
