/*
 * Tests remote pushes end to end. Each payload is sent as a broadcast with the push service's
 * RECEIVE action and carries the JSON as a string under "abx:gf:fcm". The app handles it and posts
 * a notification whose id is the payload's notification_id. Titles come from custom_alert, keyed
 * by language, with optional big text, images, buttons and the gen_sound, gen_vibe and
 * gen_while_run flags. The tests check content, duplicates, when nothing is shown, where taps lead
 * and how the alert's language is chosen.
 */
package com.igaworks.v2.core.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;

import com.igaworks.v2.core.Host;
import com.sun.net.httpserver.HttpServer;

import abx.push.PushController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Sends the payload as the push service does. */
    private static void receive(JSONObject payload) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (payload != null) {
            // With a null payload the extra is left out, so the broadcast carries no payload at
            // all.
            message.putExtra("abx:gf:fcm", payload.toString());
        }
        Host.app().sendBroadcast(message);
        // Idling runs the broadcast handling; image downloads continue in the background, so tests
        // still wait with awaitNotification.
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject alert(String title, String body) throws Exception {
        return new JSONObject().put("title", title).put("body", body);
    }

    private static JSONObject payload(int id, String language, JSONObject alert) throws Exception {
        // custom_alert maps a language code to an alert holding title and body.
        return new JSONObject().put("notification_id", id).put("custom_alert", new JSONObject().put(language, alert));
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void fullPayloadIsShown() throws Exception {
        HttpServer server = Host.servePng(9, 4);
        try {
            JSONObject payload = payload(101, "EN", alert("Hello", "World")
                    .put("big_text_title", "Big hello").put("big_text_body", "Big world")
                    .put("img", Host.url(server, "/img.png")).put("large_icon", Host.url(server, "/icon.png")))
                    .put("gen_sound", false).put("gen_vibe", true).put("gen_while_run", true)
                    .put("buttons", new JSONArray()
                            .put(new JSONObject().put("title", "Buy").put("buttonDeepLinkUrl", "host://buy")
                                    .put("buttonImg", Host.url(server, "/b1.png")))
                            .put(new JSONObject().put("title", "Later").put("buttonDeepLinkUrl", "host://later")
                                    .put("buttonImg", Host.url(server, "/b2.png"))));
            receive(payload);

            Notification n = Host.awaitNotification(101);
            assertEquals("Hello", title(n));
            assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // With an img, the style is BigPicture and big_text_title becomes the big content
            // title.
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("Big hello", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
            assertEquals(9, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            assertNotNull(n.getLargeIcon());
            assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
            assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
            // Two buttons give two actions in payload order, so "Later" is at index 1.
            assertEquals(2, n.actions.length);
            assertEquals("Later", n.actions[1].title.toString());

            // The same notification_id again posts nothing new: one notification remains and the
            // id is reported as a duplicate.
            receive(payload);
            Host.settle();
            assertEquals(1, shadowOf(Host.notifications()).size());
            assertTrue(PushController.getInstance().isDuplicatedNotification(101));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bigTextWithoutPicture() throws Exception {
        receive(payload(102, "EN", alert("T", "B").put("big_text_body", "<i>long</i> text")));
        Notification n = Host.awaitNotification(102);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Without img the style is BigText with its HTML stripped; with neither sound nor
        // vibration flag set, both defaults are on.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
    }

    @Test
    public void nothingIsShownWithoutPayloadOrWhileRunning() throws Exception {
        receive(null);
        // With gen_while_run false and the app in the foreground, nothing is posted, as with no
        // payload at all.
        receive(payload(103, "EN", alert("T", "B")).put("gen_while_run", false));
        Host.settle();
        assertEquals(0, shadowOf(Host.notifications()).size());
    }

    @Test
    public void tapTellsTheRemoteListenerAndOpensTheLink() throws Exception {
        List<String> heard = new ArrayList<>();
        PushController.getInstance().setRemotePushListener(heard::add);
        receive(payload(104, "EN", alert("T", "B")).put("deep_link_url", "host://product/7"));

        Host.awaitNotification(104).contentIntent.send();
        ShadowLooper.idleMainLooper();

        // The listener gets the deep_link_url itself, and the tap opens an ACTION_VIEW intent with
        // that link as its data.
        assertEquals("[host://product/7]", heard.toString());
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("host://product/7", opened.getDataString());
    }

    @Test
    public void tapWithoutLinkOpensTheApp() throws Exception {
        receive(payload(105, "EN", alert("T", "B")));
        Host.awaitNotification(105).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_MAIN, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonTapOpensItsLink() throws Exception {
        receive(payload(106, "EN", alert("T", "B")).put("buttons", new JSONArray()
                .put(new JSONObject().put("title", "Go").put("buttonDeepLinkUrl", "host://go").put("buttonImg", ""))
                .put(new JSONObject().put("title", "Home").put("buttonImg", ""))));

        // The second button has no link, so its tap opens the app with ACTION_MAIN; in push 107
        // the first button opens its own link.
        Host.awaitNotification(106).actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_MAIN, shadowOf(Host.app()).getNextStartedActivity().getAction());

        receive(payload(107, "EN", alert("T", "B")).put("buttons", new JSONArray()
                .put(new JSONObject().put("title", "Go").put("buttonDeepLinkUrl", "host://next").put("buttonImg", ""))));
        Host.awaitNotification(107).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("host://next", opened.getDataString());
    }

    @Test
    @Config(qualifiers = "b+zh+Hant+TW")
    public void alertLanguageLookup() throws Exception {
        receive(payload(111, "ZH-HANT", alert("full tag", "b")).put("alert", alert("top", "b")));
        receive(payload(112, "ZH", alert("two letters", "b")));
        receive(payload(113, "FR", alert("french", "b")).put("alert", alert("top level", "b")));
        receive(payload(114, "FR", alert("french", "b")));

        assertEquals("full tag", title(Host.awaitNotification(111)));
        assertEquals("two letters", title(Host.awaitNotification(112)));
        assertEquals("top level", title(Host.awaitNotification(113)));
        Host.settle();
        assertNull(shadowOf(Host.notifications()).getNotification(114));
    }
}
