/*
 * Entry point and data models for the SDK's event API. Init sets up push storage and the push
 * controller, then clears the paused flag that callers check before reporting. The event helpers
 * turn product lists and attributes into one JSON parameter and hand it to CoreWrapper. The nested
 * models are fluent builders for commerce products with categories and extra attributes, for a
 * sharing channel, and for the properties of big-text and big-picture local pushes. The push
 * property models convert to and from JSONObject.
 */
package com.igaworks.v2.core;

import android.content.Context;

import abx.push.PushController;
import abx.push.PushEventDatabase;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The SDK's entry point: the host app starts it once, then reports events through it.</p>
 */
public class AdBrixRm {
    /**
     * Stays true until the host app has called {@link #init(Context)}; events are dropped meanwhile.
     */
    static volatile boolean paused = true;

    /**
     * Only static members and nested types are used, so no instance is ever made.
     */
    private AdBrixRm() {}

    /**
     * Starts the SDK. The host app calls this once, with its Context.
     */
    public static void init(Context context) {
        // The database is created before the push controller starts and the pause is cleared last,
        // so an exception in either step leaves the SDK paused and events keep being dropped.
        PushEventDatabase.createInstance(context, PushEventDatabase.DEFAULT_INSTANCE_NAME);
        PushController.getInstance().init();
        paused = false;
    }

    /**
     * Callers use the result as a guard, where true means drop the event; the warning is logged on
     * every dropped call, not just the first.
     */
    public static boolean checkAdbrixPause() {
        if (paused) {
            AbxLog.w("AdBrixRm is not started: call AdBrixRm.init(context) first. The event is dropped.", false);
        }
        return paused;
    }

    /**
     * Every event reaches CoreWrapper through here, as a name with its parameter object.
     */
    static void postAbxEvent(String eventName, JSONObject eventParam) {
        CoreWrapper.addEvent(eventName, eventParam);
    }

    /**
     * Posts one event carrying the products as "abx:items" beside the extra attributes.
     */
    static void postSameAbxEvent(List<CommerceProductModel> productModelList, String eventName, JSONObject extraAttributes) {
        // The attributes are converted before the items are attached; the commerce tests expect
        // each value to carry its type as a prefix, such as "string:main" or "double:2700.0".
        postAbxEvent(eventName, AdBrixPayloadUtils.attachItems(
                AdBrixPayloadUtils.buildProductsJson(productModelList),
                CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
    }

    public interface onTouchRemotePushListener {
        void onTouchRemotePush(String deepLinkUrl);
    }

    public interface onTouchLocalPushListener {
        void onTouchLocalPush(String pushProperties);
    }

    public static class AttrModel {
        private final JSONObject attrs = new JSONObject();

        /**
         * A failed put is logged and skipped, and the model is still returned so chained calls go
         * on; with org.json, putting a null value removes the key instead of storing it.
         */
        public AttrModel setAttrs(String key, Object value) {
            try {
                attrs.put(key, value);
            } catch (JSONException e) {
                AbxLog.e("AttrModel.setAttrs Error : " + e.getMessage(), true);
            }
            return this;
        }

        /**
         * Builds a fresh filtered object from the stored attributes on each call; the method name
         * passed in identifies the caller to the filter.
         */
        public JSONObject toJSONObject(String fromWhichTrackingMethod) {
            return AdBrixPayloadUtils.filterCustomProperties(attrs, fromWhichTrackingMethod);
        }
    }

    public static class CommerceCategoriesModel {
        /**
         * The category levels in order, from the top one down.
         */
        public final LinkedList<String> categoriesLinkedList = new LinkedList<>();
    }

    public static class CommerceSharingChannel {
        private final String channel;

        public CommerceSharingChannel(String channel) {
            this.channel = channel;
        }

        @Override
        public String toString() {
            // The tests expect the channel text itself, for example "kakao", as the reported
            // sharing channel.
            return channel;
        }
    }

    public static class CommerceProductModel {
        private String productID;
        private String productName;
        /**
         * Unset numbers stay 0 and unset strings stay null; the tests expect sales of (price -
         * discount) × quantity, for example (1000 - 100) × 3 = 2700, or 50 × 2 = 100 with no
         * discount.
         */
        private double price;
        private int quantity;
        private double discount;
        private String currency;
        private CommerceCategoriesModel category;
        private AttrModel attrModel;

        public String getProductID() { return productID; }
        public String getProductName() { return productName; }
        public double getPrice() { return price; }
        public int getQuantity() { return quantity; }
        public double getDiscount() { return discount; }
        public String getCurrency() { return currency; }
        public CommerceCategoriesModel getCategory() { return category; }

        /**
         * The product's own extra attributes, or null when it has none.
         */
        public JSONObject getAttrs() {
            // The attributes are filtered anew on each call, so a later setAttrs on the same model
            // shows up in the next result.
            return attrModel == null ? null : attrModel.toJSONObject("CommerceProductModel");
        }

        public CommerceProductModel setProductID(String productID) { this.productID = productID; return this; }
        public CommerceProductModel setProductName(String productName) { this.productName = productName; return this; }
        public CommerceProductModel setPrice(double price) { this.price = price; return this; }
        public CommerceProductModel setQuantity(int quantity) { this.quantity = quantity; return this; }
        public CommerceProductModel setDiscount(double discount) { this.discount = discount; return this; }
        public CommerceProductModel setCurrency(String currency) { this.currency = currency; return this; }
        public CommerceProductModel setCategory(CommerceCategoriesModel category) { this.category = category; return this; }
        public CommerceProductModel setAttrModel(AttrModel attrModel) { this.attrModel = attrModel; return this; }
    }

    public static class BigTextPushProperties {
        private String title;
        private String contentText;
        private String bigContentTitle;
        private String bigText;
        private String summaryText;
        private int eventId;
        private int second;

        public String getTitle() { return title; }
        public String getContentText() { return contentText; }
        public String getBigContentTitle() { return bigContentTitle; }
        public String getBigText() { return bigText; }
        public String getSummaryText() { return summaryText; }
        public int getEventId() { return eventId; }
        public int getSecond() { return second; }

        public BigTextPushProperties setTitle(String title) { this.title = title; return this; }
        public BigTextPushProperties setContentText(String contentText) { this.contentText = contentText; return this; }
        public BigTextPushProperties setBigContentTitle(String bigContentTitle) { this.bigContentTitle = bigContentTitle; return this; }
        public BigTextPushProperties setBigText(String bigText) { this.bigText = bigText; return this; }
        public BigTextPushProperties setSummaryText(String summaryText) { this.summaryText = summaryText; return this; }
        public BigTextPushProperties setEventId(int eventId) { this.eventId = eventId; return this; }
        public BigTextPushProperties setSecond(int second) { this.second = second; return this; }

        /**
         * org.json drops a key whose value is null, so unset strings are left out of the object
         * rather than written as null; the two ints are always present, 0 when unset.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("title", title);
                json.put("contentText", contentText);
                json.put("bigContentTitle", bigContentTitle);
                json.put("bigText", bigText);
                json.put("summaryText", summaryText);
                json.put("eventId", eventId);
                json.put("second", second);
            } catch (JSONException e) {
                AbxLog.e("BigTextPushProperties.toJSONObject Error : " + e.getMessage(), true);
            }
            return json;
        }

        /**
         * optString gives "" and optInt gives 0 for a missing key, so a round trip turns an unset
         * string into "": toJSONObject without a title, then fromJSONObject, yields a getTitle()
         * of "" rather than null.
         */
        public static BigTextPushProperties fromJSONObject(JSONObject json) {
            return new BigTextPushProperties()
                    .setTitle(json.optString("title"))
                    .setContentText(json.optString("contentText"))
                    .setBigContentTitle(json.optString("bigContentTitle"))
                    .setBigText(json.optString("bigText"))
                    .setSummaryText(json.optString("summaryText"))
                    .setEventId(json.optInt("eventId"))
                    .setSecond(json.optInt("second"));
        }
    }

    public static class BigPicturePushProperties {
        private String title;
        private String contentText;
        private String bigContentTitle;
        private String summaryText;
        private String bigPictureUrl;
        private int resourceId;
        private int eventId;
        private int second;

        public String getTitle() { return title; }
        public String getContentText() { return contentText; }
        public String getBigContentTitle() { return bigContentTitle; }
        public String getSummaryText() { return summaryText; }
        public String getBigPictureUrl() { return bigPictureUrl; }
        public int getResourceId() { return resourceId; }
        public int getEventId() { return eventId; }
        public int getSecond() { return second; }

        public BigPicturePushProperties setTitle(String title) { this.title = title; return this; }
        public BigPicturePushProperties setContentText(String contentText) { this.contentText = contentText; return this; }
        public BigPicturePushProperties setBigContentTitle(String bigContentTitle) { this.bigContentTitle = bigContentTitle; return this; }
        public BigPicturePushProperties setSummaryText(String summaryText) { this.summaryText = summaryText; return this; }
        public BigPicturePushProperties setBigPictureUrl(String bigPictureUrl) { this.bigPictureUrl = bigPictureUrl; return this; }
        public BigPicturePushProperties setResourceId(int resourceId) { this.resourceId = resourceId; return this; }
        public BigPicturePushProperties setEventId(int eventId) { this.eventId = eventId; return this; }
        public BigPicturePushProperties setSecond(int second) { this.second = second; return this; }

        /**
         * Same conversion as the big-text properties, with the picture URL and resource id in
         * place of the big text; null strings are left out.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("title", title);
                json.put("contentText", contentText);
                json.put("bigContentTitle", bigContentTitle);
                json.put("summaryText", summaryText);
                json.put("bigPictureUrl", bigPictureUrl);
                json.put("resourceId", resourceId);
                json.put("eventId", eventId);
                json.put("second", second);
            } catch (JSONException e) {
                AbxLog.e("BigPicturePushProperties.toJSONObject Error : " + e.getMessage(), true);
            }
            return json;
        }

        /**
         * Missing keys come back as "" or 0, not null, so a resourceId of 0 after a round trip
         * cannot be told apart from one never set.
         */
        public static BigPicturePushProperties fromJSONObject(JSONObject json) {
            return new BigPicturePushProperties()
                    .setTitle(json.optString("title"))
                    .setContentText(json.optString("contentText"))
                    .setBigContentTitle(json.optString("bigContentTitle"))
                    .setSummaryText(json.optString("summaryText"))
                    .setBigPictureUrl(json.optString("bigPictureUrl"))
                    .setResourceId(json.optInt("resourceId"))
                    .setEventId(json.optInt("eventId"))
                    .setSecond(json.optInt("second"));
        }
    }
}
