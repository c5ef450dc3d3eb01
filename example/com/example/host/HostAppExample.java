/*
 * Drives the SDK end to end from a host app's side under Robolectric and prints what comes out.
 * The single test method runs in a fixed order. It starts the SDK and registers the push
 * listeners, sends two commerce events, schedules a local big-text push and fires its alarm, and
 * broadcasts a remote push message. It then waits for both notifications, prints the recorded
 * events and taps each notification. The main method lets the class run as a plain program through
 * JUnit.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igaworks.v2.core.AbxCommerce;
import com.igaworks.v2.core.AdBrixRm;

import abx.push.PushController;

import io.adbrix.sdk.configuration.CoreWrapper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part, run under Robolectric (the Android host here): it starts the SDK, sends
 * commerce events, schedules a local push, plays the push service for a remote one, taps both
 * notifications and prints what came out. No test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    public static void main(String[] args) {
        // JUnitCore runs the class with its RobolectricTestRunner, so the Android environment
        // exists before run() starts; the exit code is 0 only when the run had no failure or
        // uncaught exception.
        Result result = JUnitCore.runClasses(HostAppExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Init must come first: until it runs, commerce calls are dropped, and it creates the
        // default push event database that the stored local push entries use.
        AdBrixRm.init(app);
        PushController push = PushController.getInstance();
        push.setPushEnable(true);
        push.setLocalPushListener(properties -> System.out.println("local push touched: " + properties));
        push.setRemotePushListener(url -> System.out.println("remote push touched: " + url));

        AdBrixRm.CommerceCategoriesModel shoes = new AdBrixRm.CommerceCategoriesModel();
        shoes.categoriesLinkedList.addAll(Arrays.asList("fashion", "shoes"));
        AdBrixRm.CommerceProductModel sneaker = new AdBrixRm.CommerceProductModel()
                .setProductID("p-100").setProductName("Sneaker").setPrice(1000).setDiscount(100)
                .setQuantity(3).setCurrency("KRW").setCategory(shoes);
        AdBrixRm.CommerceProductModel socks = new AdBrixRm.CommerceProductModel()
                .setProductID("p-200").setProductName("Socks").setPrice(50).setQuantity(2);
        // The sneaker's sales value works out as (1000 - 100) × 3 = 2700, the figure the commerce
        // tests expect for the same numbers.
        AbxCommerce.productView(sneaker, new AdBrixRm.AttrModel().setAttrs("from-page", "home"));
        AbxCommerce.addToCart(Arrays.asList(sneaker, socks));

        push.showBigTextPush(app, new AdBrixRm.BigTextPushProperties()
                .setTitle("Sale").setContentText("Sneakers are 10% off")
                .setBigText("Sneakers are <b>10% off</b> until Sunday").setEventId(7).setSecond(60), true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the next scheduled alarm skips its wait, and idling the main looper then runs the
        // broadcast it delivers.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        JSONObject payload = new JSONObject()
                .put("notification_id", 501)
                .put("deep_link_url", "host://cart")
                .put("custom_alert", new JSONObject().put("EN", new JSONObject()
                        .put("title", "Your cart").put("body", "Two items are waiting")));
        // The payload travels as one JSON string under the "abx:gf:fcm" extra: an id, a deep link,
        // and a title and body under "EN".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("abx:gf:fcm", payload.toString()));
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every 50 ms for at most 100 rounds, about five seconds, until both notifications
        // are posted, so work that finishes after the looper idles is still seen; if time runs out
        // the printout simply lists fewer.
        for (int wait = 0; shadowOf(notifications).size() < 2 && wait < 100; wait++) {
            Thread.sleep(50);
        }

        System.out.println("events at the analytics stand-in:");
        for (JSONObject event : CoreWrapper.getEvents()) {
            System.out.println("  " + event);
        }
        System.out.println("notifications shown:");
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("  " + n.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Sending the content intent reaches the push receiver, which calls the matching
            // listener and starts an activity; idling the looper runs that broadcast before the
            // started activity is read.
            n.contentIntent.send();
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // A tap with no deep link opens the app's launch intent, which carries no data, so the
            // component class is printed instead of a URI.
            System.out.println("  opened: " + opened.getAction() + " "
                    + (opened.getData() == null ? opened.getComponent().getClassName() : opened.getDataString()));
        }
    }
}
