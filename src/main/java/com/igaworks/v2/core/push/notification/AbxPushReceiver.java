/*
 * Routes each broadcast to push handling by its action. Incoming local and remote pushes load the
 * default settings and are handed to PushNotifier to be shown. Taps on either kind report to the
 * PushController listeners and then open a deep link or the app, while button taps open the
 * button's own link. Actions that match none of these are logged and otherwise ignored.
 */
package com.igaworks.v2.core.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.igaworks.v2.core.AdBrixConstants;

import abx.push.PushController;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages, the alarms of scheduled local pushes, and taps on the notifications and
 * their buttons.
 */
public class AbxPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without extras gets an empty Bundle, so the lookups below return null instead
        // of failing.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        AbxLog.d("AbxPushReceiver :: " + action, true);

        if (AdBrixConstants.ACTION_CLIENT_PUSH_RECEIVE.equals(action)) {
            PushNotifier.loadDefaultSettings(context);
            String style = extras.getString(AdBrixConstants.KEY_STYLE);
            // Only the big-text and big-picture styles are shown; a missing or other style leaves
            // the broadcast with no notification.
            if (AdBrixConstants.STYLE_BIG_TEXT.equals(style)) {
                PushNotifier.showLocalBigTextPush(context, extras);
            } else if (AdBrixConstants.STYLE_BIG_PICTURE.equals(style)) {
                PushNotifier.showLocalBigPicturePush(context, extras);
            }
        } else if (AdBrixConstants.ACTION_C2DM_RECEIVE.equals(action)) {
            PushNotifier.loadDefaultSettings(context);
            PushNotifier.showRemotePush(context, extras);
        } else if (AdBrixConstants.ACTION_LOCAL_PUSH_OPEN_CLICKED.equals(action)) {
            String properties = extras.getString(AdBrixConstants.KEY_BIG_PUSH_PROPERTIES);
            // Big-text properties are looked up first, then big-picture ones; if neither is
            // present the listener receives null.
            if (properties == null) {
                properties = extras.getString(AdBrixConstants.KEY_BIG_PICTURE_PROPERTIES);
            }
            PushController.getInstance().notifyLocalPushTouched(properties);
            openUrl(context, null);
        } else if (AdBrixConstants.ACTION_REMOTE_PUSH_OPEN_CLICKED.equals(action)) {
            String deepLinkUrl = null;
            try {
                // Malformed data is logged and leaves the link null, so the listener gets null and
                // the app's launch intent opens instead; valid data without a link key also yields
                // null through optString's fallback.
                deepLinkUrl = new JSONObject(extras.getString(AdBrixConstants.KEY_REMOTE_PUSH_DATA))
                        .optString(AdBrixConstants.KEY_DEEP_LINK_URL, null);
            } catch (JSONException e) {
                AbxLog.e("ERROR:: Invalid remote push data", true);
            }
            PushController.getInstance().notifyRemotePushTouched(deepLinkUrl);
            openUrl(context, deepLinkUrl);
        } else if (AdBrixConstants.ACTION_PUSH_BUTTON_CLICKED.equals(action)) {
            openUrl(context, extras.getString("buttonDeepLinkUrl"));
        }
    }

    /**
     * Opens the URL with a view intent, or the app through its launch intent when there is none.
     */
    private static void openUrl(Context context, String url) {
        Intent open = CommonUtils.isNullOrEmpty(url)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (open == null) {
            AbxLog.w("No activity to open", true);
            return;
        }
        // A receiver's Context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from such a context.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
