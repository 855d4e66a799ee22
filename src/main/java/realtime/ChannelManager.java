/*
 * Owns one realtime Connection, built from a ConnectionConfig inside a new ConnectionHolder, and
 * the holder's channel registry. The constructor registers the registry as this connection's
 * CONNECTED listener. subscribe checks the channel name and event names, binds the listener to
 * each event and registers the channel, then posts a ChannelTask with code 0 to the registry's
 * dispatcher. unsubscribe drops the channel and posts code 1 only while the connection is
 * CONNECTED.
 */
package realtime;

import com.norbedor.android.core.events.pusher.PusherEventManager$subscribe$channelEventListener$1;

import channel.Channel;
import channel.ChannelRegistry;
import channel.ChannelTask;
import connection.Connection;
import holder.ConnectionHolder;
import owner.ConnectionOwner;
import state.ConnectionState;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChannelManager {
    public final ConnectionHolder holder;
    public final Connection connection;
    public final ChannelRegistry channels;

    public ChannelManager(ConnectionConfig config) {
        this.holder = new ConnectionHolder();
        // Building the connection under the holder's lock, and only when the holder has none,
        // leaves exactly one connection per holder.
        synchronized (this.holder) {
            if (this.holder.connection == null) {
                try {
                    this.holder.connection = new Connection(config.url(), config.options, config.retryPolicy, config.headers, this.holder);
                } catch (URISyntaxException e) {
                    // A malformed URL surfaces as IllegalArgumentException, so callers need not
                    // handle the checked URISyntaxException.
                    throw new IllegalArgumentException("Failed to initialise connection", e);
                }
            }
            this.connection = this.holder.connection;
        }
        this.channels = this.holder.channels();
        Connection conn = this.connection;
        // CONNECTED is the key into listenersByState for both the removal and the add below.
        ConnectionState state = ConnectionState.CONNECTED;
        if (conn == null) {
            throw new IllegalArgumentException("Cannot construct ChannelManager with a null connection");
        }
        // Move the registry's CONNECTED listener from its previous owner to this connection.
        ConnectionOwner previousOwner = this.channels.owner;
        if (previousOwner != null) {
            ((Set) ((Connection) previousOwner).listenersByState.get(state)).remove(this.channels);
        }
        // The owner is set before the add, so unsubscribe later reads this connection's state.
        this.channels.owner = conn;
        ((Set) conn.listenersByState.get(state)).add(this.channels);
    }

    public final Channel subscribe(String channelName, PusherEventManager$subscribe$channelEventListener$1 listener, String... eventNames) {
        Channel channel = new Channel(channelName, this.holder);
        ChannelRegistry channelRegistry = this.channels;
        // A name already in the registry throws before any binding, and the registry keeps its
        // original channel.
        if (channelRegistry.names.containsKey(channel.name)) {
            throw new IllegalArgumentException("Already subscribed to a channel with name " + channel.name);
        }
        // Names are checked in order. A bad name throws before the channel is registered, so a
        // failed subscribe adds nothing to the registry.
        for (String eventName : eventNames) {
            if (eventName == null) {
                throw new IllegalArgumentException("Cannot bind or unbind to channel " + channel.name + " with a null event name");
            } else if (eventName.startsWith("pusher_internal:")) {
                throw new IllegalArgumentException("Cannot bind or unbind channel " + channel.name + " with an internal event name such as " + eventName);
            } else if (channel.state != 4) {
                synchronized (channel.lock) {
                    Map map = channel.listenersByEvent;
                    Object listeners = map.get(eventName);
                    // Each event gets its own set, created on first use; being a HashSet, it
                    // stores the same listener only once per event.
                    if (listeners == null) {
                        listeners = new HashSet();
                        map.put(eventName, listeners);
                    }
                    ((Set) listeners).add(listener);
                }
            } else {
                throw new IllegalStateException("Cannot bind or unbind to events on a channel that has been unsubscribed. Call Pusher.subscribe() to resubscribe to this channel");
            }
        }
        // The listener is kept on the channel itself as well as in each event set.
        channel.listener = listener;
        channelRegistry.names.put(channel.name, channel);
        channelRegistry.dispatcher.post(new ChannelTask(channelRegistry, channel, 0));
        return channel;
    }

    public final void unsubscribe(String channelName) {
        ChannelRegistry channelRegistry = this.channels;
        // Removing first means an unknown name does nothing. When the connection is not CONNECTED,
        // the channel is removed only locally and no task is posted.
        Channel removedChannel = (Channel) channelRegistry.names.remove(channelName);
        if (removedChannel != null && ((Connection) channelRegistry.owner).state == ConnectionState.CONNECTED) {
            channelRegistry.dispatcher.post(new ChannelTask(channelRegistry, removedChannel, 1));
        }
    }
}
