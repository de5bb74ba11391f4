// Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not rebuilt): events are
// recorded in memory in the order they are sent; nothing leaves the device.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(eventId + params);
    }

    /** The events recorded so far. */
    public static List<String> getEvents() {
        return events;
    }
}
