/*
 * Static accessor that returns the shared EventsModule instance as an EventsComponent.
 */
package com.norbedor.android.core.events;

public final class EventComponentKt {
    public static final EventsComponent eventsComponent() {
        return EventsModule.INSTANCE;
    }
}
