// Stand-in for Facebook's AppEventsLogger (shortened name x): d = new logger, b = log event; events stay in memory.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class x {
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> loggedEvents = new ArrayList<>();

    public static x d(Context context) {
        return new x();
    }

    public void b(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Event(eventName, parameters == null ? null : new Bundle(parameters)));
    }
}
