package com.norbedor.android.core.events.pusher

import com.norbedor.android.core.api.models.PaystackError
import com.pusher.client.channel.ChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionStateChange

class PusherEventManager(private val pusherFactory: PusherFactory) {

    /**
     * Waits for one event on a channel. Each wait has its own connection, closed when the event
     * or the first connection error arrives, so at most one of the callbacks runs.
     */
    fun subscribe(
        channelName: String,
        eventName: String,
        onEvent: (data: String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val pusher = pusherFactory.create()
        val channelEventListener = object : ChannelEventListener {
            override fun onSubscriptionSucceeded(channelName: String) {}

            override fun onEvent(event: PusherEvent) {
                pusher.disconnect()
                onEvent(event.data)
            }
        }
        pusher.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {}

            override fun onError(message: String?, code: String?, e: Exception?) {
                pusher.disconnect()
                onError(e ?: PaystackError(message ?: "Transaction events are unavailable"))
            }
        })
        pusher.subscribe(channelName, channelEventListener, eventName)
    }
}
