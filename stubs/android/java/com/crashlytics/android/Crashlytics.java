// Plain stand-in for Crashlytics (no crash reporting here): keeps and logs the messages it is given.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<String> LOGGED = new ArrayList<>();

    public static void log(String message) {
        LOGGED.add(message);
        Log.d("Crashlytics", message);
    }
}
