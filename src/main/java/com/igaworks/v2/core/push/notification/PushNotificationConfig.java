package com.igaworks.v2.core.push.notification;

import android.app.Notification;

import abx.push.PushEventDatabase;

import org.json.JSONArray;

/**
 * Stored local push entries, kept in the default PushEventDatabase instance, and the notification
 * settings, which are the plain defaults.
 */
public class PushNotificationConfig {

    private PushNotificationConfig() {}

    /**
     * Looked up on every call; AdBrixRm.init creates this instance.
     */
    private static PushEventDatabase database() {
        return PushEventDatabase.getInstance(PushEventDatabase.DEFAULT_INSTANCE_NAME);
    }

    /**
     * isStacked is 0 or 1. A null title is refused with -1, as the database test shows.
     */
    public static long saveEntry(String title, String content, int eventId, long time, int isStacked) {
        return database().insertPushEvent(title, content, eventId, time, isStacked);
    }

    /**
     * Type 1 returns only stacked entries; type 0 returns all of them, stacked included.
     */
    public static JSONArray loadEntriesOfType(int type) {
        return database().getEvents(type);
    }

    /**
     * Returns the number of records deleted, or -1 when the delete failed.
     */
    public static long deleteEntry(int eventId) {
        // Removes every entry with this event id, not just one.
        return database().deleteEvent(eventId);
    }

    public static int getPriority() { return Notification.PRIORITY_DEFAULT; }

    public static int getVisibility() { return Notification.VISIBILITY_PRIVATE; }

    /**
     * -1: no brand colour.
     */
    public static int getArgb() { return -1; }

    /**
     * null: the app's icon.
     */
    public static String getSmallIconName() { return null; }

    /**
     * null: no large icon.
     */
    public static String getLargeIconName() { return null; }

    public static String getStackingContentTitle() { return null; }

    public static String getStackingContentText() { return null; }

    public static String getStackingBigContentTitle() { return null; }

    public static String getStackingBigContentSummaryText() { return null; }

    public static boolean getUseTitleForStacking() { return false; }
}
