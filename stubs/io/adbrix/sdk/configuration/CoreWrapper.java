/*
 * Stand-in for the core library's facade (io.adbrix.sdk), which can't be had here, and for the
 * analytics server behind it: each event handed over is logged and kept, in order, for reading
 * back. Only the members that this library calls.
 */
package io.adbrix.sdk.configuration;

import android.app.ActivityManager;

import io.adbrix.sdk.component.AbxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreWrapper {
    private static final int PROPERTY_MAX_SIZE = 50;

    private static final ExecutorService backgroundPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "abx-background");
        thread.setDaemon(true);
        return thread;
    });

    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    private static volatile String registrationId;
    private static volatile boolean pushEnable;
    private static volatile boolean osPushEnable;

    private CoreWrapper() {}

    public static String getRegistrationID() { return registrationId; }

    public static void setRegistrationID(String id) { registrationId = id; }

    public static boolean getPushEnable() { return pushEnable; }

    public static void updatePushEnable(boolean enable) { pushEnable = enable; }

    public static boolean getOsPushEnable() { return osPushEnable; }

    public static void updateOsPushEnable(boolean enable) { osPushEnable = enable; }

    public static int getPropertyMaxSize() { return PROPERTY_MAX_SIZE; }

    public static void runInBackGroundWithoutOrder(Runnable task) {
        backgroundPool.execute(task);
    }

    public static boolean inForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /** Hands an event to the analytics server: {"event_name": ..., "param": ...}. */
    public static void addEvent(String eventName, JSONObject param) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_name", eventName);
            event.put("param", param == null ? JSONObject.NULL : param);
        } catch (JSONException e) {
            AbxLog.e("addEvent: " + e.getMessage(), true);
        }
        AbxLog.i("event " + event, false);
        events.add(event);
    }

    /** The events handed over so far, oldest first. */
    public static List<JSONObject> getEvents() { return events; }
}
