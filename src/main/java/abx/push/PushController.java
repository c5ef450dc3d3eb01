/*
 * Routes the SDK's push operations through one lazily created instance. Display and cancel
 * requests go straight to PushAlarmScheduler, and the registration id and both enable flags are
 * read and written through CoreWrapper. Duplicate checks are answered by NotificationHistory. The
 * app registers touch listeners through the setters, and the notify methods later call those
 * listeners with the touched push's data. The initialized flag only records that init ran, and no
 * method in this class reads it.
 */
package abx.push;

import android.content.Context;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.push.notification.PushAlarmScheduler;

import abx.notification.NotificationHistory;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;

public class PushController {

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so concurrent
     * first callers all get the same instance.
     */
    private static class InstanceHolder {
        private static final PushController instance = new PushController();
    }

    public static PushController getInstance() {
        return PushController.InstanceHolder.instance;
    }

    /**
     * Holds the last listener set, or null if none was set; a later set call replaces the earlier
     * one.
     */
    public AdBrixRm.onTouchRemotePushListener remotePushListener;
    private AdBrixRm.onTouchLocalPushListener localPushListener;

    private PushController() {}

    public void setRegistrationId(String registrationId) {
        if (CoreWrapper.getRegistrationID() == registrationId) {
            return;
        }

        CoreWrapper.setRegistrationID(registrationId);
    }

    public void showBigTextPush(Context context, AdBrixRm.BigTextPushProperties bigTextPushProperties, boolean isScheduler) {
        PushAlarmScheduler.scheduleBigTextPush(context, bigTextPushProperties, isScheduler);
    }

    public void showBigPicturePush(Context context, AdBrixRm.BigPicturePushProperties bigPicturePushProperties, boolean isScheduler) {
        PushAlarmScheduler.scheduleBigPicturePush(context, bigPicturePushProperties, isScheduler);
    }

    /**
     * Cancels by the same event id that the scheduled push was created with.
     */
    public void cancelNotification(final Context context, final int eventId) {
        PushAlarmScheduler.cancelPush(context, eventId);
    }

    public void setRemotePushListener(AdBrixRm.onTouchRemotePushListener remotePushListener) {
        this.remotePushListener = remotePushListener;
    }

    public void setLocalPushListener(AdBrixRm.onTouchLocalPushListener localPushListener) {
        this.localPushListener = localPushListener;
    }

    /**
     * If no listener is registered the touch is dropped, not queued, so a listener set later never
     * sees earlier touches.
     */
    public void notifyLocalPushTouched(String pushProperties) {
        if (localPushListener != null) {
            localPushListener.onTouchLocalPush(pushProperties);
        }
    }

    public void notifyRemotePushTouched(String deepLinkUrl) {
        if (remotePushListener != null) {
            remotePushListener.onTouchRemotePush(deepLinkUrl);
        }
    }

    /**
     * Asks NotificationHistory whether this event id was already shown.
     */
    public boolean isDuplicatedNotification(int eventId) {
        return NotificationHistory.getInstance().isDuplicatedNotification(eventId);
    }

// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Push Control
// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public boolean initialized = false;

    /**
     * Only marks the flag and logs. The enable values themselves are neither read nor changed
     * here.
     */
    public void init() {
        markInitialized();
    }

    private void markInitialized() {
        this.initialized = true;
        AbxLog.d("PushController : pushEnable & osPushEnable are initialized!", true);
    }

    public void setOsPushEnable(boolean val) {
        // Writes only on an actual change, so updateOsPushEnable is not called when the stored
        // value already matches.
        if (CoreWrapper.getOsPushEnable() == val) {
            return;
        }

        CoreWrapper.updateOsPushEnable(val);
    }

    public boolean isPushEnable() {
        return CoreWrapper.getPushEnable();
    }

    public void setPushEnable(boolean val) {
        // Same guard as setOsPushEnable: updatePushEnable runs only when the value differs from
        // the stored one.
        if (CoreWrapper.getPushEnable() == val) {
            return;
        }

        CoreWrapper.updatePushEnable(val);
    }

    public boolean isOsPushEnable() {
        return CoreWrapper.getOsPushEnable();
    }
// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
}
