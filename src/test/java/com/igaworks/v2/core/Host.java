package com.igaworks.v2.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import abx.push.PushEventDatabase;

import com.sun.net.httpserver.HttpServer;

import io.adbrix.sdk.configuration.CoreWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host app's part in the tests: starting the SDK, and what a test reads back. */
public final class Host {
    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the SDK as the host app does, with a fresh push store and no events yet. */
    public static void start() {
        // Clearing the store instances before init keeps records of an earlier test out of this
        // one.
        PushEventDatabase.instances.clear();
        AdBrixRm.init(app());
        // Cleared after init, so events sent by init itself are not counted by onlyEvent.
        CoreWrapper.getEvents().clear();
    }

    /** The one event that reached the analytics stand-in, with the given name. */
    public static JSONObject onlyEvent(String name) throws Exception {
        // Exactly one event must have been sent, not merely one with this name.
        assertEquals(1, CoreWrapper.getEvents().size());
        JSONObject event = CoreWrapper.getEvents().get(0);
        assertEquals(name, event.getString("event_name"));
        return event.getJSONObject("param");
    }

    public static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the background work of a push to post notification {@code id}. */
    public static Notification awaitNotification(int id) throws InterruptedException {
        // Polls at most 200 times 25 ms, about 5 s, and then returns null if nothing was posted.
        for (int i = 0; i < 200 && shadowOf(notifications()).getNotification(id) == null; i++) {
            Thread.sleep(25);
        }
        return shadowOf(notifications()).getNotification(id);
    }

    /** Gives a push's background work the time to finish, when nothing is expected to show. */
    public static void settle() throws InterruptedException {
        // Main-thread work runs first, then a fixed 300 ms wait gives background threads their
        // time.
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
    }

    /** Serves a PNG of the given size on loopback; returns its URL. Stop the server after. */
    public static HttpServer servePng(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image; only its width and height are checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so images served from different URLs are identical.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
