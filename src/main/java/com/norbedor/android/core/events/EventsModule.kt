/*
 * Exposes one process-wide PusherEventManager, built from the default Pusher factory the first
 * time it is read.
 */
package com.norbedor.android.core.events

import com.norbedor.android.core.events.pusher.PusherEventManager
import com.norbedor.android.core.events.pusher.PusherFactoryKt

interface EventsComponent {
    val pusherEventManager: PusherEventManager
}

object EventsModule : EventsComponent {
    override val pusherEventManager by lazy { PusherEventManager(PusherFactoryKt.getDefaultPusherFactory()) }
}
