// Plain stand-in for Answers' ContentViewEvent (no analytics here): holds the attributes it is given.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String name) {
        attributes.put("contentName", name);
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        attributes.put("contentType", type);
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        attributes.put("contentId", id);
        return this;
    }

    /**
     * Custom attributes share the content fields' map, unlike Answers, which keeps them apart.
     */
    public ContentViewEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
