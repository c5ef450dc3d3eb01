/*
 * Schedules and cancels local client pushes through AlarmManager. Both schedule methods follow one
 * path: stop if PushController reports push disabled, reject a negative delay, turn the delay in
 * seconds into a wall-clock trigger time, and pack the style and serialized properties into a
 * broadcast Intent aimed at AbxPushReceiver. That Intent is registered under the event id as
 * request code, and the entry is then recorded with PushNotificationConfig.saveEntry. cancelPush
 * rebuilds the same action, component and request code so AlarmManager can match the alarm, then
 * deletes the stored entry.
 */
package com.igaworks.v2.core.push.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixRm;

import io.adbrix.sdk.component.AbxLog;

import abx.push.PushController;

public class PushAlarmScheduler {


    /**
     * Private so the class is used only through its static methods.
     */
    private PushAlarmScheduler() {

    }

    public static final int MILLIS_PER_SECOND = 1000;

    /**
     * Schedules a big text style client push.
     *
     * @param context        Context used to register the alarm.
     * @param bigTextPushArg Notification properties
     * @param alwaysIsShown  Passed to the receiver as "alwaysIsShown"
     */
    public static void scheduleBigTextPush(Context context, AdBrixRm.BigTextPushProperties bigTextPushArg, boolean alwaysIsShown) {


        // Checked before any validation, so with push disabled nothing is scheduled or saved and
        // no delay error is logged.
        if(!PushController.getInstance().isPushEnable()) {
            AbxLog.w("Push service is not available : push enable = false", false);
            return;
        }

        // Only negative delays are rejected; a delay of 0 passes and sets the trigger to the
        // current time.
        if (bigTextPushArg.getSecond() < 0) {
            AbxLog.e("Wrong input parameters! Second parmeter must be a positive integer.", false);
        } else {
            AbxLog.d("PushBridge :: Big Text Client Push ! ", true);

            // Delay seconds become milliseconds added to the wall clock, e.g. 30 seconds at now =
            // 1,000,000 gives 1,030,000.
            long triggerTimeMillis = System.currentTimeMillis() + (bigTextPushArg.getSecond() *
                    MILLIS_PER_SECOND);

            Intent receiveIntent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            receiveIntent.setClass(context, AbxPushReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("alwaysIsShown", alwaysIsShown);

            // The style value tells the receiver which properties key to read; the big picture
            // path stores its JSON under bigPictureProperties instead.
            bundle.putString("style", "BIG_TEXT_STYLE");

            String bigTextPushProperties = bigTextPushArg.toJSONObject().toString();
            if (bigTextPushProperties != null) {
                bundle.putString("bigPushProperties", bigTextPushProperties);
            }

            receiveIntent.putExtras(bundle);

            // The event id is the request code. PendingIntents match on action, component and
            // request code but not on extras, so a second push with the same id replaces the
            // earlier one under FLAG_CANCEL_CURRENT, and cancelPush can find it with a bare
            // Intent.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                    bigTextPushArg.getEventId(), receiveIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // From KitKat on, set() may be delivered late or batched, so setExact is used there;
            // RTC_WAKEUP counts against wall-clock time and wakes the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        triggerTimeMillis, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        triggerTimeMillis, alarmIntent);
            }

            // Saved only after the alarm is registered, under the same event id that cancelPush
            // later deletes by.
            PushNotificationConfig.saveEntry(bigTextPushArg.getBigContentTitle(), bigTextPushArg.getContentText(), bigTextPushArg.getEventId(), triggerTimeMillis, 1);
        }

    }

    /**
     * Schedules a big picture style client push.
     *
     * @param context           Context used to register the alarm.
     * @param bigPicturePushArg Notification properties
     * @param alwaysIsShown     Passed to the receiver as "alwaysIsShown"
     */
    public static void scheduleBigPicturePush(Context context, AdBrixRm.BigPicturePushProperties bigPicturePushArg, boolean alwaysIsShown) {

        if(!PushController.getInstance().isPushEnable()) {
            AbxLog.w("Push service is not available : push enable = false", false);
            return;
        }

        if (bigPicturePushArg.getSecond() < 0) {
            AbxLog.e("Wrong input parameters! Second parmeter must be a positive integer.", false);
        } else {
            AbxLog.d("PushBridge :: Big Picture Client Push ! ", true);

            long triggerTimeMillis = System.currentTimeMillis() + (bigPicturePushArg.getSecond() *
                    MILLIS_PER_SECOND);

            Bundle params = new Bundle();
            params.putBoolean("alwaysIsShown", alwaysIsShown);

            // Same rules and order as the big text method; only the style value and the bundle key
            // for the properties differ.
            params.putString("style", "BIG_PICTURE_STYLE");

            String bigPictureProperties = bigPicturePushArg.toJSONObject().toString();
            if (bigPictureProperties != null) {
                params.putString("bigPictureProperties", bigPictureProperties);
            }


            Intent receiveIntent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            receiveIntent.setClass(context, AbxPushReceiver.class);
            receiveIntent.putExtras(params);

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                    bigPicturePushArg.getEventId(), receiveIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        triggerTimeMillis, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        triggerTimeMillis, alarmIntent);
            }

            PushNotificationConfig.saveEntry(bigPicturePushArg.getBigContentTitle(), bigPicturePushArg.getContentText(), bigPicturePushArg.getEventId(), triggerTimeMillis, 1);
        }

    }


    /**
     * Cancels a scheduled push.
     *
     * @param context Context used to access the alarm service.
     * @param eventId Unique value when you register push reservation
     */
    public static void cancelPush(Context context, int eventId) {

        // Any exception from building the intent or reaching the alarm service is printed and
        // swallowed, so callers get no failure signal.
        try {
            AbxLog.d("Cancel reserved push :: event Id = " + eventId, false);

            // No extras are needed here, since extras play no part in matching the scheduled
            // PendingIntent.
            Intent receiveIntent = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            receiveIntent.setClass(context, AbxPushReceiver.class);

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                    eventId, receiveIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 보냈던 이벤트 아이디로 Alarm Manager Cancel 작업
            alarmManager.cancel(alarmIntent);

            // The stored record for this event id is deleted too; -1 means that delete failed.
            if (PushNotificationConfig.deleteEntry(eventId) == -1)
                AbxLog.e("Failed to delete record form push evt table", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
