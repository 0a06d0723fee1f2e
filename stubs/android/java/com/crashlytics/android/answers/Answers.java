// Plain stand-in for Answers (no analytics here): keeps and logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    public static final List<ContentViewEvent> LOGGED = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        LOGGED.add(event);
        Log.d("Answers", "content view " + event);
    }
}
