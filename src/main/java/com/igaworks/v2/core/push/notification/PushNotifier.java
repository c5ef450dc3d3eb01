/*
 * Builds and posts Android notifications for remote payloads, local big-text and big-picture
 * pushes, and a stacked inbox summary. loadDefaultSettings fills the shared static
 * notificationSettings map with priority, visibility, color, app name and icons, which
 * createNotificationBuilder reads for every notification, so it must run before any show method.
 * Each show method parses its payload, fills title, text and style, attaches a click intent, and
 * hands off to postNotification, which wraps the intent in a PendingIntent and calls
 * NotificationManager.notify. The remote and big-picture paths run inside a background runnable
 * because they may download bitmaps.
 */
package com.igaworks.v2.core.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.v2.core.AdBrixRm;

import abx.notification.NotificationHistory;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the two
 * static fields below.
 */
public class PushNotifier {
  /**
   * Counter for inbox summary ids; showInboxPush increments it before each post, so the first
   * summary of the process uses 8752 and each later one a new id.
   */
  private static int inboxNotificationId = 8751;

  /**
   * Defaults keyed by "priority", "visibility", "argb", "appName", "smallIcon" and "large_icon",
   * written by loadDefaultSettings and read by every builder path in this class.
   */
  private static Map<String, Object> notificationSettings = new HashMap<String, Object>();

  private PushNotifier(){}

  /**
   * Reads the configured values into the map; calling it again overwrites the same keys. appName
   * and large_icon are only put when found, so readers of those two keys can get null.
   */
  protected static void loadDefaultSettings(Context context){
    notificationSettings.put("priority", PushNotificationConfig.getPriority());
    notificationSettings.put("visibility", PushNotificationConfig.getVisibility());
    notificationSettings.put("argb", PushNotificationConfig.getArgb());

    ApplicationInfo applicationInfo = null;
    int smallIconId = 0;
    String smallIconName = PushNotificationConfig.getSmallIconName();
    PackageManager pm = context.getPackageManager();
    String appName = null;

    // A lookup failure leaves applicationInfo null, which skips the app name and leaves the small
    // icon at 0 unless a custom icon name resolves.
    try {
      applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if(applicationInfo != null){
      int stringId = applicationInfo.labelRes;
      // A labelRes of 0 means the label is held as literal text rather than a string resource, so
      // the non-localized label is used instead of a resource lookup.
      appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
      notificationSettings.put("appName", appName);
    }

    if(!CommonUtils.isNullOrEmpty(smallIconName)){
      // getIdentifier returns 0 when no drawable of that name exists in the app package, which
      // sends control to the default-icon branch below.
      smallIconId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
    }

    if( smallIconId > 0 ){
      AbxLog.d("A custom small icon is set", true);
    }else{
      AbxLog.d("A default small icon is set", true);
      // The app's own launcher icon is the fallback; if applicationInfo is also null, 0 is stored
      // as the small icon.
      if(applicationInfo != null) smallIconId = applicationInfo.icon;
    }
    notificationSettings.put("smallIcon", smallIconId);

    /**
     * Setting LargeIcon
     */
    if(PushNotificationConfig.getLargeIconName() != null){
      // Decoded once here and cached in the map as a Bitmap, so each notification reuses it
      // instead of loading the drawable again.
      Bitmap largeIcon = PushHelper.loadDrawableByName(context, PushNotificationConfig.getLargeIconName());
      AbxLog.d("large icon name : " + PushNotificationConfig.getLargeIconName(), true);
      if(largeIcon != null){
        notificationSettings.put("large_icon", largeIcon);
      }else{
        AbxLog.d("Custom large icon is set!", true);
      }
    }
  }


  /**
   * Returns at once when the bundle lacks the "abx:gf:fcm" JSON string; otherwise parsing and any
   * bitmap downloads are queued on a background runnable so the caller is not blocked.
   */
  protected static void showRemotePush(final Context context, final Bundle bundle){
    if (bundle.getString("abx:gf:fcm") == null) {
      AbxLog.e("ERROR::Can't send push : There is no information of PUSH notification.", true);
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      CoreWrapper.runInBackGroundWithoutOrder(new Runnable() {
        @Override
        public void run() {
          AbxLog.d("Remote Notification Arrived ! ", true);
          try {

            String pushAlert = "";
            String title      =    "";
            String imgUrl      =    "";
            String bigTextTitle =    "";
            String bigText     =    "";
            String summaryText =    "";
            String largeIconUrl = "";
            String campaignId  =    "";
            String stepId      =    "";
            String cycleTime   =    "";
            // -1 and 0 are the fallbacks when the payload omits a revision number or notification
            // id; an id of 0 still goes through the duplicate check and is used as the notify id.
            int    revisionNo  =    -1;
            int customNotificationId = 0;

            String contentData = bundle.getString("abx:gf:fcm");

            /**
             * @note Creating JSON Object from received data
             */
            JSONObject dataJSONObject = null;

            // Malformed JSON ends the runnable without posting anything.
            try {
              dataJSONObject = new JSONObject(contentData);
            } catch (Exception e) {
              AbxLog.e("ERROR::Can't create JSON Object from received data", false);
              return;
            }

            if(PushHelper.hasNonNullValue(dataJSONObject, "abx:gf:campaign_id")) campaignId = dataJSONObject.getString("abx:gf:campaign_id");
            if(PushHelper.hasNonNullValue(dataJSONObject, "abx:gf:step_id")) stepId = dataJSONObject.getString("abx:gf:step_id");
            if(PushHelper.hasNonNullValue(dataJSONObject, "abx:gf:campaign_revision_no")) revisionNo = dataJSONObject.getInt("abx:gf:campaign_revision_no");
            if(PushHelper.hasNonNullValue(dataJSONObject, "abx:gf:cycle_time")) cycleTime = dataJSONObject.getString("abx:gf:cycle_time");
            if(PushHelper.hasNonNullValue(dataJSONObject, "notification_id")) customNotificationId = dataJSONObject.getInt("notification_id");

            // A repeated notification_id drops the push before the alert text is parsed or any
            // image is downloaded.
            if(NotificationHistory.getInstance().isDuplicatedNotification(customNotificationId)){
              AbxLog.d("Duplicated notification.. return",false);
              return;
            }
            JSONObject message = new JSONObject();

            message.put("abx:gf:campaign_id",campaignId);
            message.put("abx:gf:step_id",stepId);
            message.put("abx:gf:campaign_revision_no",revisionNo);
            message.put("abx:gf:cycle_time",cycleTime);


            // gen_while_run set to false suppresses the push while the app is in the foreground; a
            // missing or non-Boolean value lets it through.
            if (dataJSONObject.has("gen_while_run") && PushHelper.hasNonNullValue(dataJSONObject, "gen_while_run")) {
              if(dataJSONObject.get("gen_while_run") instanceof Boolean){
                boolean generateWhileRun = dataJSONObject.getBoolean("gen_while_run");
                if(!generateWhileRun && CoreWrapper.inForeground()){
                  return;
                }
              }
            }

            /**
             * @note Parsing and Getting Information for notification
             */
            if(dataJSONObject.has("custom_alert") && PushHelper.hasNonNullValue(dataJSONObject, "custom_alert")){
              // Only an object under custom_alert is used; any other type leaves title, body and
              // the rest empty, and the app name fills in the title further down.
              if(dataJSONObject.get("custom_alert") instanceof JSONObject){
                JSONObject localizedMessageJSON = (JSONObject) dataJSONObject.get("custom_alert");

                /**
                 * @note Getting Language Configuration
                 */
                JSONObject configuredAlertJsonObject = null;
                // Lookup order: the full normalized tag, e.g. "KO" or "ZH-HANS", then its first
                // two characters, e.g. "ZH", then the top-level alert object.
                String languageInfo = getDeviceLanguage(context);
                AbxLog.d("Notification setting default language : " + languageInfo, false);

                if(localizedMessageJSON.has(languageInfo)){
                  configuredAlertJsonObject = localizedMessageJSON.getJSONObject(languageInfo);
                }else if(localizedMessageJSON.has(languageInfo.substring(0, 2))){
                  configuredAlertJsonObject = localizedMessageJSON.getJSONObject(languageInfo.substring(0, 2));
                }else{
                  // With no matching language and no alert object, the push is dropped rather than
                  // shown with empty text.
                  if(dataJSONObject.has("alert")){
                    Object alertObject = dataJSONObject.get("alert");

                    if(alertObject != null && alertObject instanceof JSONObject){
                      configuredAlertJsonObject = (JSONObject)alertObject;
                    }else{
                      return;
                    }
                  }
                  else{
                    return;
                  }
                }

                // Each field is copied only when present, non-null and non-empty, so a missing
                // field keeps the empty string and the later isNullOrEmpty checks pick the
                // fallbacks.
                if(configuredAlertJsonObject.has("title") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "title") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("title"))){
                  title = configuredAlertJsonObject.getString("title");
                }

                if(configuredAlertJsonObject.has("body") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "body") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("body"))){
                  pushAlert = configuredAlertJsonObject.getString("body");
                }

                if(configuredAlertJsonObject.has("big_text_title") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "big_text_title") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("big_text_title"))){
                  bigTextTitle = configuredAlertJsonObject.getString("big_text_title");
                }

                if(configuredAlertJsonObject.has("big_text_body") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "big_text_body") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("big_text_body"))){
                  bigText = configuredAlertJsonObject.getString("big_text_body");
                }

                if(configuredAlertJsonObject.has("img") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "img") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("img"))){
                  imgUrl = configuredAlertJsonObject.getString("img");
                }

                if(configuredAlertJsonObject.has("summary_text") && PushHelper.hasNonNullValue(configuredAlertJsonObject, "summary_text") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("summary_text"))){
                  summaryText = configuredAlertJsonObject.getString("summary_text");
                }

                if(PushHelper.hasNonNullValue(configuredAlertJsonObject, "large_icon") && configuredAlertJsonObject.has("large_icon") && !CommonUtils.isNullOrEmpty(configuredAlertJsonObject.getString("large_icon"))){
                  largeIconUrl = configuredAlertJsonObject.getString("large_icon");
                }
              }
            }


            // Sound and vibration default to on; only an explicit Boolean false turns either off,
            // and a value of any other type is ignored.
            boolean vibes = true;
            boolean sound = true;
            if(dataJSONObject.has("gen_vibe")){
              Object value = dataJSONObject.get("gen_vibe");
              if(value instanceof Boolean) vibes = (boolean) value;
            }

            if(dataJSONObject.has("gen_sound")){
              Object value = dataJSONObject.get("gen_sound");
              if(value instanceof Boolean) sound = (boolean) value;
            }



            /*
             * ###################### PUSH CREATOR START #########################
             */

            if(CommonUtils.isNullOrEmpty(title)){
              // An empty title falls back to the app label cached by loadDefaultSettings.
              title = (String) notificationSettings.get("appName");
            }

            Notification.Builder builder = createNotificationBuilder(context, title, pushAlert);

            //set large icon
            if(!CommonUtils.isNullOrEmpty(largeIconUrl)){
              // A failed download returns null and leaves no large icon; the cached default icon
              // is used only when no URL was given at all.
              Bitmap largeIcon = PushHelper.downloadBitmap(largeIconUrl);
              if(largeIcon != null) builder.setLargeIcon(largeIcon);
            }else{
              if(notificationSettings.get("large_icon") != null) builder.setLargeIcon((Bitmap) notificationSettings.get("large_icon"));
            }

            //set img
            Bitmap img = null;
            if(!CommonUtils.isNullOrEmpty(imgUrl)){
              img = PushHelper.downloadBitmap(imgUrl);
            }

            //BigPictureStyle
            if(img != null){
              Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle();
              if(!CommonUtils.isNullOrEmpty(bigTextTitle)){
                pictureStyle.setBigContentTitle(bigTextTitle);
              }else{
                // The big-picture title falls back to the collapsed title, which by now is at
                // least the app label.
                pictureStyle.setBigContentTitle(title);
              }
              if(!CommonUtils.isNullOrEmpty(summaryText)){
                pictureStyle.setSummaryText(summaryText);
              }
              pictureStyle.bigPicture(img);
              builder.setStyle(pictureStyle);

            }//BigTextStyle
            else if(!CommonUtils.isNullOrEmpty(bigText)){
              Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
              // fromHtml turns markup in the body into styled text before it reaches the expanded
              // view.
              bigTextStyle.bigText(PushHelper.fromHtml(bigText));

              if(!CommonUtils.isNullOrEmpty(bigTextTitle)){
                bigTextStyle.setBigContentTitle(bigTextTitle);
              }
              if(!CommonUtils.isNullOrEmpty(summaryText)){
                bigTextStyle.setSummaryText(summaryText);
              }
              builder.setStyle(bigTextStyle);
            }

            /**
             * @note Setting Intent and Extra Data
             */
            Bundle extras = new Bundle();
            extras.putString("remote_push_data", contentData);

            Intent intent = new Intent(context, AbxPushReceiver.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED");
            intent.putExtras(extras);

            // optJSONArray returns null for a missing or non-array value, so buttons are only
            // added when a real array is present.
            JSONArray buttons = dataJSONObject.optJSONArray("buttons");
            if(buttons != null) addPushButtons(context, builder, buttons);

            // sound and vibes become notification defaults here; a JSONException from any
            // getString, getInt or put above is caught below, so no notification is posted.
            PushNotifier.postNotification(context, customNotificationId, intent, builder, sound, vibes);

            /*
             * ###################### PUSH CREATOR END #########################
             */
          } catch (JSONException e1) {
            e1.printStackTrace();
          }

        }
      });

    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
    }

  }


  /**
   *
   * @description Get Normalized Language Information of Device
   */
  private static String getDeviceLanguage(Context c){
    // Starts from the default locale and, on Android N and up, prefers the first locale of the
    // resources configuration when it is non-empty.
    String currentLanguage = Locale.getDefault().toString();
    try{
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && c != null && c.getResources() != null && c.getResources().getConfiguration() != null &&
          c.getResources().getConfiguration().getLocales() != null && c.getResources().getConfiguration().getLocales().size() > 0){
        String language = c.getResources().getConfiguration().getLocales().get(0).toString();
        if(language != null && !language.equals("")){
          currentLanguage = language;
        }
      }
    }catch (Exception ex){
      AbxLog.e("GetLanguage Error: " + ex.getMessage(), true);
      // On any error only the bare language code, such as "en", is kept, and the split below
      // returns it unchanged.
      currentLanguage = Locale.getDefault().getLanguage();
    }
    if(CommonUtils.isNullOrEmpty(currentLanguage)){
      // An empty tag yields "unknown", which the caller then looks up as a key like any other,
      // followed by its first two characters "un".
      return "unknown";
    }

    /**
     * @description 언어와 국가정보가 언더 스코어(_)를 기준으로 표시된다. 일부 버전에서는 국가정보에 # 이 표시된다.
     * ex: en_US
     */
    String[] splitedLanguage = currentLanguage.split("_");
    // Traces: "en" has one part and is returned as is, still lower case; "en_US" has two and
    // becomes "EN", dropping the country; "zh_CN_#Hans" has three and becomes "ZH-HANS" once the #
    // is stripped.
    if(splitedLanguage.length < 2){
      return currentLanguage;
    }else{
      if(splitedLanguage.length == 2)
        return splitedLanguage[0].toUpperCase(Locale.ENGLISH);
      splitedLanguage[2] = splitedLanguage[2].replaceAll("#", "");
      return splitedLanguage[0].toUpperCase(Locale.ENGLISH) + "-" + splitedLanguage[2].toUpperCase(Locale.ENGLISH);
    }
  }


  /**
   * Runs on the caller's thread since it downloads nothing. alwaysIsShown defaults to true, so
   * only an explicit false hides the push while the app is in the foreground.
   */
  protected static void showLocalBigTextPush(Context context, Bundle data){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if(!data.getBoolean("alwaysIsShown", true) && CoreWrapper.inForeground()){
        return;
      }


      if(data.getString("bigPushProperties") == null){
        AbxLog.d("ERROR :: Properties of notification = null", false);
        return;
      }

      AdBrixRm.BigTextPushProperties properties = null;
      try {
        properties = AdBrixRm.BigTextPushProperties.fromJSONObject(new JSONObject(data.getString("bigPushProperties")));
      } catch (JSONException e) {
        e.printStackTrace();
        // Unparsable properties fall back to a freshly constructed properties object, so the
        // notification still posts with that object's values.
        properties = new AdBrixRm.BigTextPushProperties();
      }

      String bigTextTitle = properties.getBigContentTitle();
      String bigText      = properties.getBigText();
      String bigTextSummary = properties.getSummaryText();
      String alert        = properties.getContentText();
      String title        = properties.getTitle();
      // The event id is the notify id, so a second local push with the same event id replaces the
      // first one on screen.
      int notificationId = properties.getEventId();


      if(CommonUtils.isNullOrEmpty(title)){
        title = (String) notificationSettings.get("appName");
      }

      // Title and alert go in unconverted for the collapsed view, while the expanded style below
      // passes its text through fromHtml.
      Notification.Builder builder = createNotificationBuilder(context, title, alert);


      Bitmap largeIcon = (Bitmap) notificationSettings.get("large_icon");
      if(largeIcon != null)
        builder.setLargeIcon(largeIcon);

      //BigTextStyle
      Notification.BigTextStyle style = new Notification.BigTextStyle();
      if(!CommonUtils.isNullOrEmpty(bigText)){
        style.bigText(PushHelper.fromHtml(bigText));
      }

      if(!CommonUtils.isNullOrEmpty(bigTextTitle)){
        style.setBigContentTitle(PushHelper.fromHtml(bigTextTitle));
      }else{
        style.setBigContentTitle(PushHelper.fromHtml(title));
      }
      if(!CommonUtils.isNullOrEmpty(bigTextSummary)){
        style.setSummaryText(PushHelper.fromHtml(bigTextSummary));
      }
      builder.setStyle(style);

      /**
       * @note Setting Intent and Extra Data
       */
      Bundle extras = new Bundle();
      // The original properties JSON rides in the click intent so the receiver can rebuild the
      // properties when the notification is tapped.
      extras.putString("bigPushProperties", data.getString("bigPushProperties"));

      Intent intent = new Intent(context, AbxPushReceiver.class);
      intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
      intent.putExtras(extras);

      // Local pushes always request default sound and vibration.
      PushNotifier.postNotification(context, notificationId, intent, builder, true, true);
    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
    }

  }


  /**
   * Same flow as the big-text variant but inside a background runnable, since the picture may be
   * downloaded; the foreground check runs when the runnable executes, not when it is queued.
   */
  protected static void showLocalBigPicturePush(final Context context, final Bundle data){

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

      CoreWrapper.runInBackGroundWithoutOrder(new Runnable() {
        @Override
        public void run() {
          if(!data.getBoolean("alwaysIsShown", true) && CoreWrapper.inForeground()){
            return;
          }

          if(data.getString("bigPictureProperties") == null){
            AbxLog.d("ERROR :: Properties of notification = null", false);
            return;
          }

          AdBrixRm.BigPicturePushProperties properties = null;
          try {
            properties = AdBrixRm.BigPicturePushProperties.fromJSONObject(new JSONObject(data.getString("bigPictureProperties")));
          } catch (JSONException e) {
            e.printStackTrace();
            properties = new AdBrixRm.BigPicturePushProperties();
          }

          String alert = properties.getContentText();
          String bigPictureTitle = properties.getBigContentTitle();
          String bigPictureSummary = properties.getSummaryText();
          String url = properties.getBigPictureUrl();
          int notificationId = properties.getEventId();
          int resourceId = properties.getResourceId();
          String title = properties.getTitle();

          if(CommonUtils.isNullOrEmpty(title)){
            title = (String) notificationSettings.get("appName");
          }

          Bitmap bigPicture = null;
          // A nonzero bundled resource id wins over the URL; with neither, the style is applied
          // without a picture.
          if(resourceId != 0){
            bigPicture = PushHelper.decodeResourceBitmap(context, resourceId);
          }else if(!url.isEmpty())
            bigPicture = PushHelper.downloadBitmap(url);

          Notification.Builder builder = createNotificationBuilder(context, title, alert);

          Bitmap largeIcon = (Bitmap) notificationSettings.get("large_icon");
          if(largeIcon != null)
            builder.setLargeIcon(largeIcon);

          Notification.BigPictureStyle style = new Notification.BigPictureStyle();
          // A null picture leaves the style without a bitmap, while the titles and summary are
          // still set.
          if(bigPicture != null) style.bigPicture(bigPicture);
          if(!CommonUtils.isNullOrEmpty(bigPictureTitle)){
            style.setBigContentTitle(PushHelper.fromHtml(bigPictureTitle));
          }else{
            style.setBigContentTitle(PushHelper.fromHtml(title));
          }
          if(!CommonUtils.isNullOrEmpty(bigPictureSummary)){
            style.setSummaryText(PushHelper.fromHtml(bigPictureSummary));
          }
          builder.setStyle(style);

          /**
           * @note Setting Intent and Extra Data
           */
          Bundle extras = new Bundle();
          extras.putString("bigPictureProperties", data.getString("bigPictureProperties"));

          Intent intent = new Intent(context, AbxPushReceiver.class);
          intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
          intent.putExtras(extras);

          PushNotifier.postNotification(context, notificationId, intent, builder, true, true);
        }
      });
    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
    }

  }

  /**
   * Adds one action per array element, each aimed at the receiver with the button-clicked action;
   * returns the same builder it was given, so the caller may ignore the result.
   */
  private static Notification.Builder addPushButtons(Context context, Notification.Builder builder, JSONArray buttons){

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      for(int i = 0; i < buttons.length(); i++){
        try {
          String buttonDeepLinkUrl = "";
          String buttonTitle = "";
          JSONObject pushButton = (JSONObject) buttons.get(i);

          if(pushButton.has("title") && pushButton.getString("title") != null){
            buttonTitle = pushButton.getString("title");
          }

          if(pushButton.has("buttonDeepLinkUrl") && pushButton.getString("buttonDeepLinkUrl") != null){
            buttonDeepLinkUrl = pushButton.getString("buttonDeepLinkUrl");
          }

          //link deeplink to button
          // Without a deep link, the receiver opens the app.
          Intent intentToButton = new Intent(context, AbxPushReceiver.class);
          // Only a non-empty deep link is attached as an extra; otherwise the intent carries no
          // buttonDeepLinkUrl key.
          if(!CommonUtils.isNullOrEmpty(buttonDeepLinkUrl)){
            Bundle bundle = new Bundle();
            bundle.putString("buttonDeepLinkUrl", buttonDeepLinkUrl);
            intentToButton.putExtras(bundle);
            AbxLog.d("Forwarding to specific URL using browser : " + Uri.parse(buttonDeepLinkUrl),false);
          }
          intentToButton.setAction("com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED");

          // The button index is the request code, so each button gets its own pending intent
          // within one notification. FLAG_UPDATE_CURRENT puts this push's extras into an existing
          // intent with the same index, so a tap opens the newest push's link.
          PendingIntent buttonClickedIntent = PendingIntent.getBroadcast(context, i, intentToButton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          // getString throws JSONException when buttonImg is absent, which the catch below logs,
          // skipping this button while the loop goes on to the next one.
          Bitmap buttonImage = PushHelper.downloadBitmap(pushButton.getString("buttonImg"));

          ImageView buttonImageView = new ImageView(context);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            buttonImageView.setId(View.generateViewId());
          } else {
            buttonImageView.setId((int) (Math.random() * 10000));
          }
          buttonImageView.setImageBitmap(buttonImage);

          // Action.Builder is used from API 20 upward; older releases use the three-argument
          // addAction with the same icon id, title and intent.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.addAction(new Notification.Action.Builder(buttonImageView.getId(), buttonTitle, buttonClickedIntent).build());
          } else {
            builder.addAction(buttonImageView.getId(), buttonTitle, buttonClickedIntent);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
      return null;
    }

    return builder;
  }

  /**
   * @description stack notification
   * @param context
   */
  protected static void showInboxPush(Context context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      try{
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app is showing, including earlier remote and
        // local pushes, so the summary posted below stands alone.
        manager.cancelAll();
      }catch(Exception ex){
        ex.printStackTrace();
      }

      /**
       * @note get notification info
       */
      JSONArray inboxes = PushNotificationConfig.loadEntriesOfType(1);

      String title = PushNotificationConfig.getStackingContentTitle();
      String text = PushNotificationConfig.getStackingContentText();
      String bigTextContentTitle = PushNotificationConfig.getStackingBigContentTitle();
      String stackingBigContentSummary = PushNotificationConfig.getStackingBigContentSummaryText();
      boolean useTitleForStacking = PushNotificationConfig.getUseTitleForStacking();

      Bitmap largeIcon = (Bitmap) notificationSettings.get("large_icon");

      // The app label is passed through fromHtml and back to a String, so any markup in it is
      // reduced to plain text for the collapsed title.
      if(CommonUtils.isNullOrEmpty(title)){
        title = PushHelper.fromHtml((String) notificationSettings.get("appName")).toString();
      }
      if(CommonUtils.isNullOrEmpty(text)){
        text = "";
      }

      Notification.Builder builder = createNotificationBuilder(context, title, text);

      if(largeIcon != null){
        builder.setLargeIcon(largeIcon);
      }

      //InboxStyle
      Notification.InboxStyle style = new Notification.InboxStyle();
      // The expanded title prefers the stacking big title, then the collapsed title, then the raw
      // app label.
      if(!CommonUtils.isNullOrEmpty(bigTextContentTitle)){
        style.setBigContentTitle(PushHelper.fromHtml(bigTextContentTitle));
      }else if(!CommonUtils.isNullOrEmpty(title)){
        style.setBigContentTitle(PushHelper.fromHtml(title));
      }else{
        style.setBigContentTitle(PushHelper.fromHtml((String) notificationSettings.get("appName")));
      }

      try{
        int size;
        // A null entry list yields zero lines, and the summary posts with only its titles and
        // summary text.
        if(inboxes != null){
          size = inboxes.length();
        }else{
          size = 0;
        }

        for(int i = 0; i < size; i++){
          // Each line shows either the stored title or the stored content of an entry, chosen once
          // by the stacking setting.
          if(useTitleForStacking){
            style.addLine(PushHelper.fromHtml(inboxes.getJSONObject(i).getString("title")));
          }else{
            style.addLine(PushHelper.fromHtml(inboxes.getJSONObject(i).getString("content")));
          }

          // The guard runs after the line is added and breaks only once i exceeds 4, so lines 0
          // through 5 are added: at most six lines.
          if(i > 4){ //adds at most six lines
            break;
          }
        }
      }catch(JSONException e){
        e.printStackTrace();
      }

      if(!CommonUtils.isNullOrEmpty(stackingBigContentSummary)){
        style.setSummaryText(stackingBigContentSummary);
      }

      builder.setStyle(style);

      // Incrementing before posting gives each summary a fresh id, so summaries never replace one
      // another through notify; the next call's cancelAll clears them instead.
      inboxNotificationId++;

      // The launch intent carries ACTION_MAIN, so postNotification wraps it as an activity
      // PendingIntent; it is null when the package has no launcher activity.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      if(intent != null)
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

      postNotification(context, inboxNotificationId, intent, builder, true, true);
    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
    }

  }


  /**
   * Does nothing below Android O. The channel id is fixed, so repeat calls address the same
   * channel, and the system keeps user-changed settings of a channel that already exists.
   */
  public static void createNotificationChannel(Context context, String channelName, String channelDescription, int importance, boolean enableVibration){
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
      AbxLog.d("createNotificationChannel: not supported ", false);
      return;
    }
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationChannel channel = new NotificationChannel("com.igaworks.v2.core.pushservice", channelName, importance);
    channel.setDescription(channelDescription);
    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),  new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
    channel.enableVibration(enableVibration);
    channel.setImportance(importance);

    notificationManager.createNotificationChannel(channel);
    AbxLog.d("Creating channel is finished!", true);
  }


  /**
   * Applies the shared defaults to a fresh builder from PushHelper. loadDefaultSettings must have
   * run first: a missing smallIcon, argb or priority key unboxes null and throws
   * NullPointerException.
   */
  private static Notification.Builder createNotificationBuilder(final Context context, final String title, final String alert){

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      int smallIcon = (int) notificationSettings.get("smallIcon");
      int argb = (int) notificationSettings.get("argb");
      int priority = (int) notificationSettings.get("priority");

      Notification.Builder builder = PushHelper.createNotificationBuilder(context);
      builder.setContentTitle(title)
          .setContentText(alert)
          .setPriority(priority)
          .setSmallIcon(smallIcon);

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        // Visibility is unboxed the same way and controls what shows on the lock screen from
        // Lollipop on.
        builder.setVisibility((int) notificationSettings.get("visibility"));
      }
      // An argb of -1 means no brand color; any other value, e.g. 0xFFFF0000, is set as the accent
      // color on Lollipop and up, and any failure is only logged.
      if(argb != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        try{
          builder.setColor(argb);
          AbxLog.d("Use custom brand color. Color code: " + Integer.toHexString(argb), false);
        }catch (Exception ex){
          AbxLog.e("Notification.Builder issue: " + ex.getMessage(), false);
          ex.printStackTrace();
        }
      }
      return builder;
    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
      return null;
    }

  }

  /**
   * Posts under idx, so a later post with the same idx replaces this notification on screen.
   */
  private static void postNotification(final Context context, int idx, final Intent intent, final Notification.Builder builder, boolean sound, boolean vibe) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // The request code is the notification id, so pending intents for different ids stay
      // distinct. FLAG_CANCEL_CURRENT replaces the extras of an earlier intent with the same id,
      // so a tap always carries the newest payload. The app's launch intent (the inbox summary's)
      // starts its activity; without an intent, a tap only dismisses the notification.
      final int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      final PendingIntent pendingIntent = intent == null ? null
          : Intent.ACTION_MAIN.equals(intent.getAction()) ? PendingIntent.getActivity(context, idx, intent, flags)
          : PendingIntent.getBroadcast(context, idx, intent, flags);
      builder.setContentIntent(pendingIntent);

      Notification n = builder.build();
      // FLAG_AUTO_CANCEL dismisses the notification once it is tapped.
      n.flags |= Notification.FLAG_AUTO_CANCEL;
      // These legacy defaults apply below Android O; from O on, sound and vibration follow the
      // channel's settings.
      if (sound) {
        n.defaults |= Notification.DEFAULT_SOUND;
      }
      if (vibe) {
        n.defaults |= Notification.DEFAULT_VIBRATE;
      }

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // notify attaches the built notification to the app's notification manager; the content
      // intent set above already travels inside it.
      nm.notify(idx, n);

    } else {
      AbxLog.e("App Version is " + Build.VERSION.SDK_INT + ". Should Be higher than " + Build.VERSION_CODES.JELLY_BEAN, true);
    }

  }

}
