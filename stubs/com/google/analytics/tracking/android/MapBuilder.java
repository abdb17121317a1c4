package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 hit builder: collects the fields of an exception hit.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createException(String description, boolean fatal) {
        MapBuilder builder = new MapBuilder();
        builder.map.put("hitType", "exception");
        builder.map.put("exDescription", description);
        builder.map.put("exFatal", fatal ? "1" : "0");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
