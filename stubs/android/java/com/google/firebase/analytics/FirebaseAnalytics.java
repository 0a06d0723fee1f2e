// Plain stand-in for Firebase Analytics (no analytics here): keeps and logs the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public static final List<String> LOGGED = new ArrayList<>();

    /**
     * The library's Event and Param define many more names; this stub has just one event name and
     * two parameter names.
     */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        LOGGED.add(event);
        Log.d("FirebaseAnalytics", event);
    }
}
