/*
 * Tests local pushes that PushController schedules ahead of time. Each show call stores a record
 * in the default PushEventDatabase and sets an RTC_WAKEUP alarm; firing that alarm through the
 * AlarmManager shadow runs background work that posts a notification whose id is the event id.
 * setUp restarts the SDK through Host.start, which empties the push store and the event list, and
 * then turns push on. The tests cover scheduling, stored records, notification content,
 * cancelling, taps, suppression in the foreground and the notification channel.
 */
package com.igaworks.v2.core.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.Host;
import com.sun.net.httpserver.HttpServer;

import abx.push.PushController;
import abx.push.PushEventDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * PushController is a single shared instance, so a setting one test changes carries into the
     * next; setUp turns push back on each time.
     */
    private final PushController push = PushController.getInstance();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Host.start();
        push.setPushEnable(true);
        // Fetched again before each test, since every test gets a new application and with it a
        // new AlarmManager.
        alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every stored local push as a JSON array of records, each with eventId, content and
     * notification_time.
     */
    private static JSONArray records() {
        return PushEventDatabase.getInstance(PushEventDatabase.DEFAULT_INSTANCE_NAME).getAllEvents();
    }

    /**
     * Fires only the earliest pending alarm, idles the main looper so the alarm's broadcast is
     * handled, then polls for up to about 5 s (200 × 25 ms) until notification eventId is posted.
     */
    private Notification fire(int eventId) throws InterruptedException {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        return Host.awaitNotification(eventId);
    }

    private static AdBrixRm.BigTextPushProperties bigText(int eventId, int second) {
        // The big text holds a "<b>" tag; the posted notification shows it as plain text, "All
        // shoes 10% off".
        return new AdBrixRm.BigTextPushProperties().setTitle("Sale").setContentText("10% off").setBigContentTitle("Shoes")
                .setBigText("All <b>shoes</b> 10% off").setSummaryText("today").setEventId(eventId).setSecond(second);
    }

    @Test
    public void pushSettingsReadBack() {
        push.setPushEnable(false);
        assertFalse(push.isPushEnable());
        push.setPushEnable(true);
        assertTrue(push.isPushEnable());
        push.setOsPushEnable(true);
        assertTrue(push.isOsPushEnable());
        push.setOsPushEnable(false);
        assertFalse(push.isOsPushEnable());
        push.setRegistrationId("token-1");
        // The registration id is written through to CoreWrapper and read back from there.
        assertEquals("token-1", io.adbrix.sdk.configuration.CoreWrapper.getRegistrationID());
    }

    @Test
    public void bigTextPushIsScheduledStoredAndShown() throws Exception {
        long before = System.currentTimeMillis();
        push.showBigTextPush(Host.app(), bigText(11, 90), true);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds and the trigger is wall-clock milliseconds: 90 s becomes 90 000
        // ms added to the time of the call, so it must lie between before + 90 000 and now + 90
        // 000.
        assertTrue(alarm.triggerAtTime >= before + 90_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 90_000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Both the alarm's PendingIntent and the notification's content intent (checked below)
        // must be immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        JSONObject record = records().getJSONObject(0);
        assertEquals(1, records().length());
        assertEquals(11, record.getInt("eventId"));
        assertEquals("10% off", record.getString("content"));
        // The stored notification_time equals the alarm's trigger time, so the record and the
        // alarm agree.
        assertEquals(alarm.triggerAtTime, record.getLong("notification_time"));

        Notification n = fire(11);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("All shoes 10% off", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Shoes", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(1, shadowOf(Host.notifications()).size());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }

    @Test
    public void aPushWithoutTitleShowsTheAppLabel() throws Exception {
        // With a null title the test expects the application's label as the title; a delay of 0
        // still schedules an alarm for fire to trigger.
        push.showBigTextPush(Host.app(), bigText(12, 0).setTitle(null), true);
        assertEquals("Host App", fire(12).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nothingIsScheduledWithPushOffOrANegativeDelay() {
        // Negative delays are refused for both styles; then, with push off, even a valid 10 s
        // delay is refused, so no alarm is set and no record is kept.
        push.showBigTextPush(Host.app(), bigText(13, -1), true);
        push.showBigPicturePush(Host.app(), new AdBrixRm.BigPicturePushProperties().setEventId(13).setSecond(-5), true);
        push.setPushEnable(false);
        push.showBigTextPush(Host.app(), bigText(14, 10), true);
        push.showBigPicturePush(Host.app(), new AdBrixRm.BigPicturePushProperties().setEventId(14).setSecond(10), true);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, records().length());
    }

    @Test
    public void bigPicturePushFromAResource() throws Exception {
        push.showBigPicturePush(Host.app(), new AdBrixRm.BigPicturePushProperties().setTitle("New").setBigContentTitle("Arrivals")
                .setContentText("arrivals").setResourceId(android.R.drawable.star_big_on).setEventId(21).setSecond(5), true);
        assertEquals(1, records().length());

        Notification n = fire(21);
        assertEquals("New", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void bigPicturePushFromAUrl() throws Exception {
        // The picture is a 7 by 5 PNG served on loopback; a width of 7 in the notification shows
        // the downloaded image is used at its own size.
        HttpServer server = Host.servePng(7, 5);
        try {
            push.showBigPicturePush(Host.app(), new AdBrixRm.BigPicturePushProperties().setContentText("look")
                    .setBigPictureUrl(Host.url(server, "/picture.png")).setEventId(22).setSecond(5), true);

            Bitmap picture = fire(22).extras.getParcelable(Notification.EXTRA_PICTURE);
            assertEquals(7, picture.getWidth());
        } finally {
            // Stopped in finally so the server's port and thread are freed even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void cancelRemovesTheAlarmAndTheRecord() throws Exception {
        push.showBigTextPush(Host.app(), bigText(31, 60), true);
        push.showBigTextPush(Host.app(), bigText(32, 60), true);

        // Cancelling by event id removes only that push's alarm and record; event 32 keeps both.
        push.cancelNotification(Host.app(), 31);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, records().length());
        assertEquals(32, records().getJSONObject(0).getInt("eventId"));
    }

    @Test
    public void tapTellsTheLocalListenerAndOpensTheApp() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener receives a string that parses as JSON holding the push's eventId.
        push.setLocalPushListener(heard::add);
        push.showBigTextPush(Host.app(), bigText(41, 1), true);

        // Sending the content intent and idling the looper stands for the user's tap; the app's
        // launcher activity is expected to start.
        fire(41).contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals(1, heard.size());
        assertEquals(41, new JSONObject(heard.get(0)).getInt("eventId"));
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("android.app.Activity", opened.getComponent().getClassName());
    }

    @Test
    public void stackedSummaryTapOpensTheApp() throws Exception {
        // Default settings are loaded before the inbox push is shown; the stacked summary it posts
        // is the only notification, hence index 0.
        PushNotifier.loadDefaultSettings(Host.app());
        PushNotifier.showInboxPush(Host.app());

        shadowOf(Host.notifications()).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals("android.app.Activity", shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notShownInTheForegroundUnlessAlwaysShown() throws Exception {
        // With alwaysShow false and the app in the foreground, nothing is posted. Every alarm is
        // fired, not just the next, and settle waits a fixed time because there is no notification
        // to wait for.
        push.showBigTextPush(Host.app(), bigText(51, 1), false);
        push.showBigPicturePush(Host.app(), new AdBrixRm.BigPicturePushProperties().setEventId(52).setSecond(1), false);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        Host.settle();
        assertEquals(0, shadowOf(Host.notifications()).size());
    }

    @Test
    public void createNotificationChannel() {
        PushNotifier.createNotificationChannel(Host.app(), "Deals", "Deals of the day", NotificationManager.IMPORTANCE_HIGH, true);
        // The channel id is fixed whatever name is passed; name, importance and vibration come
        // from the arguments, and any other id finds no channel.
        NotificationChannel channel = Host.notifications().getNotificationChannel("com.igaworks.v2.core.pushservice");
        assertEquals("Deals", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertNull(Host.notifications().getNotificationChannel("other"));
    }
}
