// Stand-in for facebook-core's com.facebook.appevents.AppEventsLogger. The real facebook-core
// 16.0.0 resolves and links, but newLogger throws "The SDK has not been initialized" because the
// app never initializes FacebookSdk (no Facebook app id, no init provider). This stand-in records
// the events in memory so tests can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /** Every logged event of every logger in order: name and parameters. */
    public static final List<Event> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Nothing is sent anywhere, the list only grows, and the parameters are copied at logging
        // time.
        synchronized (events) {
            events.add(new Event(eventName, parameters == null ? null : new Bundle(parameters)));
        }
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
