package com.igaworks.v2.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.configuration.CoreWrapper;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for building and sanitising JSON payloads used
 * in event, property and commerce tracking calls.
 */
public class AdBrixPayloadUtils {

    /** Maximum number of products allowed in a single commerce call. */
    private static final int MAX_PRODUCTS = 10;

    /**
     * Static helpers only; never instantiated.
     */
    private AdBrixPayloadUtils() {}

    // -----------------------------------------------------------------------
    // Commerce / product helpers
    // -----------------------------------------------------------------------

    /**
     * Converts a list of {@link AdBrixRm.CommerceProductModel} objects into a
     * {@link JSONArray} ready to be attached as {@code "abx:items"} in commerce
     * events.
     *
     * <p>At most {@value #MAX_PRODUCTS} items are included; additional items are
     * ignored after logging a message.
     *
     * @param products the product list; may be {@code null}
     * @return a non-null {@link JSONArray} (empty when {@code products} is null
     *         or empty)
     */
    static JSONArray buildProductsJson(List<AdBrixRm.CommerceProductModel> products) {
        // Always returns an array, never null. Null products and null list entries are skipped
        // rather than rejected.
        JSONArray jsonArray = new JSONArray();
        if (products != null) {
            AbxLog.d("products size ::" + products.size(), true);
            final int size = products.size();
            for (int i = 0; i < size; i++) {
                // The cap is by index, so null entries still count toward it. For a list of 12,
                // only indices 0 to 9 are examined.
                if (i == MAX_PRODUCTS) {
                    AbxLog.d("The number of products can not exceed the limited number. number : " + products.size(), true);
                    break;
                }
                AdBrixRm.CommerceProductModel product = products.get(i);
                if (product != null) {
                    // Keys are written straight into the object returned by getAttrs; no copy is
                    // made here.
                    JSONObject itemObj = product.getAttrs() == null ? new JSONObject() : product.getAttrs();
                    try {
                        // A fresh random ID on every call, so building the same list twice gives
                        // different item IDs.
                        itemObj.put(AdBrixConstants.PROP_ITEM_ID, UUID.randomUUID().toString());
                        itemObj.put(AdBrixConstants.PROP_PRODUCT_ID, product.getProductID());
                        itemObj.put(AdBrixConstants.PROP_PRODUCT_NAME, product.getProductName());
                        itemObj.put(AdBrixConstants.PROP_PRICE, product.getPrice());
                        itemObj.put(AdBrixConstants.PROP_QUANTITY, product.getQuantity());
                        itemObj.put(AdBrixConstants.PROP_DISCOUNT, product.getDiscount());
                        // Sales is the per-unit price after discount, times quantity. For example,
                        // price 1000, discount 100 and quantity 3 give 2700.
                        itemObj.put(AdBrixConstants.PROP_SALES, (product.getPrice() - product.getDiscount()) * product.getQuantity());
                        if (product.getCurrency() != null) {
                            itemObj.put(AdBrixConstants.PROP_CURRENCY, product.getCurrency().toString());
                        }
                        if (product.getCategory() != null) {
                            // Each category level becomes a numbered key starting at 1:
                            // "abx:category1", "abx:category2" and so on.
                            int order = 0;
                            for (Object o : product.getCategory().categoriesLinkedList) {
                                // A failure on one category level is ignored, and the remaining
                                // levels are still written.
                                try {
                                    order++;
                                    itemObj.put(AdBrixConstants.PROP_CATEGORY + order, CommonUtils.replaceWithJSONNull(o));
                                } catch (Exception ignore) {}
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSONException the item is still appended below, holding whatever
                        // fields were written before the failure.
                        AbxLog.e("AdBrixPayloadUtils.buildProductsJson Error : " + e.getMessage(), true);
                    }
                    jsonArray.put(itemObj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Converts a list of {@link AdBrixRm.CommerceProductModel} objects into a
     * {@link JSONArray} for purchase events.
     *
     * <p>Unlike {@link #buildProductsJson}, this variant does <em>not</em> apply
     * the {@value #MAX_PRODUCTS} cap.
     *
     * @param products the product list; may be {@code null}
     * @return a non-null {@link JSONArray} (empty when {@code products} is null)
     */
    static JSONArray buildPurchaseProductsJson(List<AdBrixRm.CommerceProductModel> products) throws JSONException {
        // Same field layout as buildProductsJson, but with no cap. A JSONException is thrown to
        // the caller instead of being logged.
        AbxLog.d("get Products List for Purchase,  products size ::" + (products == null ? 0 : products.size()), true);
        JSONArray jsonArray = new JSONArray();
        if (products != null) {
            final int size = products.size();
            for (int i = 0; i < size; i++) {
                AdBrixRm.CommerceProductModel product = products.get(i);
                if (product != null) {
                    JSONObject itemObj = product.getAttrs() == null ? new JSONObject() : product.getAttrs();
                    itemObj.put(AdBrixConstants.PROP_ITEM_ID, UUID.randomUUID().toString());
                    itemObj.put(AdBrixConstants.PROP_PRODUCT_ID, product.getProductID());
                    itemObj.put(AdBrixConstants.PROP_PRODUCT_NAME, product.getProductName());
                    itemObj.put(AdBrixConstants.PROP_PRICE, product.getPrice());
                    itemObj.put(AdBrixConstants.PROP_QUANTITY, product.getQuantity());
                    itemObj.put(AdBrixConstants.PROP_DISCOUNT, product.getDiscount());
                    itemObj.put(AdBrixConstants.PROP_SALES, (product.getPrice() - product.getDiscount()) * product.getQuantity());
                    if (product.getCurrency() != null) {
                        itemObj.put(AdBrixConstants.PROP_CURRENCY, product.getCurrency().toString());
                    }
                    if (product.getCategory() != null) {
                        int order = 0;
                        for (Object o : product.getCategory().categoriesLinkedList) {
                            try {
                                order++;
                                itemObj.put(AdBrixConstants.PROP_CATEGORY + order, CommonUtils.replaceWithJSONNull(o));
                            } catch (Exception ignore) {}
                        }
                    }
                    jsonArray.put(itemObj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Merges {@code targetArray} into {@code parentJson} as the
     * {@value AdBrixConstants#PROP_ITEMS} field.
     *
     * <p>If {@code parentJson} is {@code null} a fresh {@link JSONObject} is
     * created. If {@code targetArray} is null or empty the original
     * {@code parentJson} is returned unchanged.
     *
     * @param targetArray the product array to merge
     * @param parentJson  the JSON object to augment; may be {@code null}
     * @return the augmented {@link JSONObject}, or the original {@code parentJson}
     *         when {@code targetArray} is null/empty
     */
    static JSONObject attachItems(JSONArray targetArray, JSONObject parentJson) {
        // When nothing valid is attached, the original parentJson is returned, which can be null.
        // A new object is returned only if items were actually added.
        JSONObject result = parentJson == null ? new JSONObject() : parentJson;
        try {
            JSONArray parsedArray = new JSONArray();
            if (targetArray != null && targetArray.length() > 0) {
                final int length = targetArray.length();
                for (int i = 0; i < length; i++) {
                    // Each entry is converted through parseValueWithDataType with the PREFIX mode
                    // before being stored under "abx:items".
                    if (targetArray.getJSONObject(i) != null) {
                        parsedArray.put(CommonUtils.parseValueWithDataType(
                                targetArray.getJSONObject(i), CommonUtils.FixType.PREFIX));
                    }
                }
            }
            // An empty result leaves parentJson untouched, so no empty "abx:items" field is ever
            // added.
            if (parsedArray.length() == 0) {
                return parentJson;
            }
            result.put(AdBrixConstants.PROP_ITEMS, parsedArray);
        } catch (JSONException e) {
            // On failure, result may already hold partial changes and is returned anyway.
            e.printStackTrace();
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // JSON utility helpers
    // -----------------------------------------------------------------------

    /**
     * Creates a shallow clone of the given {@link JSONObject} by copying all
     * top-level keys into a new object.
     *
     * @param targetJson the object to clone; may be {@code null}
     * @return a new {@link JSONObject} with the same key-value pairs, or
     *         {@code null} when {@code targetJson} is {@code null}
     */
    public static JSONObject cloneJSONObject(JSONObject targetJson) {
        // Only top-level keys are copied. Nested JSONObject and JSONArray values stay shared with
        // the source.
        if (targetJson == null) {
            return null;
        }
        JSONArray names = null;
        try {
            names = targetJson.names();
        } catch (ArrayIndexOutOfBoundsException e) {
            AbxLog.d("cloneJSONObject ArrayIndexOutOfBoundsException: " + e.getMessage(), true);
        }
        int length = names != null ? names.length() : 0;
        String[] keys = new String[length];

        for (int i = 0; i < length; i++) {
            keys[i] = names.optString(i);
        }

        try {
            return new JSONObject(targetJson, keys);
        } catch (JSONException e) {
            AbxLog.d("cloneJSONObject JSONException: " + e.getMessage(), true);
            return null;
        }
    }

    // -----------------------------------------------------------------------
    // Meta-data helper
    // -----------------------------------------------------------------------

    /**
     * Reads a meta-data value from the host application's
     * {@code AndroidManifest.xml}.
     *
     * @param context  application context used to access the package manager
     * @param tagValue the meta-data key to look up
     * @return the meta-data value string, an empty string if it is not found,
     *         or {@code null} if the package cannot be found
     */
    public static String getMetaDataValue(Context context, String tagValue) {
        // Returns "" when the value is absent and null when the package lookup fails. Callers must
        // handle both. Non-string meta-data values such as integers are turned into text with
        // String.valueOf.
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                AbxLog.d("AdBrixRm >> AndroidManifest.xml cannot find (cannot find package)/" + context.getPackageName(), true);
                return "";
            }
            if (appInfo.metaData == null) {
                AbxLog.d("AdBrixRm SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.", true);
                return "";
            }
            if (appInfo.metaData.containsKey(tagValue)) {
                return String.valueOf(appInfo.metaData.get(tagValue));
            } else {
                AbxLog.d("AdBrixRm >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Missing AdBrixRmAppKey or SecretKey meta tag", true);
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    // -----------------------------------------------------------------------
    // Property filtering
    // -----------------------------------------------------------------------

    /**
     * Filters the supplied custom-properties {@link JSONObject} down to only
     * valid, user-defined keys, normalising each key in the process.
     *
     * <p>Keys prefixed with {@code "abx:"} or equal to a set of well-known
     * AdBrix internal keys are forwarded unchanged. All other keys have the
     * normalization/validation rules applied. The total number of properties is
     * capped by {@link CoreWrapper#getPropertyMaxSize()}.
     *
     * @param customProperties the raw property map; may be {@code null}
     * @param fromWhichTrackingMethod tracking entry-point name, used only in log
     *                                messages
     * @return a new filtered {@link JSONObject} (may be empty, never {@code null})
     */
    public static JSONObject filterCustomProperties(JSONObject customProperties, String fromWhichTrackingMethod) {
        // The filtered result is always a new object and is never null; the input is only read,
        // not modified.
        JSONObject customProps = new JSONObject();

        try {
            if (customProperties != null) {
                for (Iterator<String> iterator = customProperties.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();

                    try {
                        // The size limit is checked before each key and counts only keys already
                        // accepted. Pass-through keys use up the limit too.
                        if (customProps.length() < CoreWrapper.getPropertyMaxSize()) {
                            if (!CommonUtils.isNullOrEmpty(key)) {
                                // Reserved and "abx:"-prefixed keys bypass normalisation and the
                                // regex check, so they may contain any characters.
                                if (key.equals("SPECIAL_KEY")
                                        || key.equals("abx:deeplink_payload")
                                        || key.equals("COMMERCE_KEY")
                                        || key.startsWith("abx:")) {
                                    customProps.put(key, customProperties.get(key));
                                    continue;
                                }

                                // Only dashes are changed. "my-key" becomes "my_key" and is kept,
                                // while "My-Key" becomes "My_Key", fails the lowercase regex and
                                // is dropped.
                                String normalizedKey = normalizeKey(key);

                                if (isValidKey(normalizedKey)) {
                                    customProps.put(normalizedKey, customProperties.get(key));
                                }
                            }
                        } else {
                            AbxLog.d(fromWhichTrackingMethod + " >> Reached maximum MAX_CUSTOM_PROPERTY_KEYS: " + CoreWrapper.getPropertyMaxSize(), true);
                            break;
                        }

                    } catch (JSONException e) {
                        // A bad value drops only that key, and iteration continues.
                        AbxLog.e("eventCustomProperties Error: " + e.toString(), true);
                    }
                }
            }
        } catch (Exception e) {
        }

        return customProps;
    }

    // -----------------------------------------------------------------------
    // Key normalisation / validation
    // -----------------------------------------------------------------------

    /**
     * Replaces characters that are not allowed in AdBrix property keys
     * (currently only {@code '-'}) with their replacement string.
     *
     * @param key the original key; may be {@code null} or empty
     * @return the normalised key, or an empty string if {@code key} is null or empty
     */
    public static String normalizeKey(String key) {
        // Null or empty input gives "", which isValidKey then rejects.
        String result = "";

        if (!CommonUtils.isNullOrEmpty(key)) {
            Set<String> keySet = getKeyReplacementMap().keySet();

            if (keySet != null) {
                for (String target : keySet) {
                    // Each replacement starts again from the original key, so the result reflects
                    // only the last rule applied. With the single "-" rule this is the full
                    // result.
                    result = key.replace(target, getKeyReplacementMap().get(target));
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Returns the static key-replacement rules used by {@link #normalizeKey}.
     * Currently only {@code "-"} → {@code "_"} is applied.
     */
    private static Map<String, String> getKeyReplacementMap() {
        // A new map is built on every call.
        Map<String, String> replacementMap = new HashMap<>();
        replacementMap.put("-", "_");

        return replacementMap;
    }

    /**
     * Tests whether {@code key} matches the pattern {@code [a-z0-9_]*}.
     *
     * @param key the key to validate; may be {@code null} or empty
     * @return {@code true} if the key is non-null, non-empty, and matches the
     *         pattern; {@code false} otherwise
     */
    public static boolean isValidKey(String key) {
        boolean result = false;

        if (!CommonUtils.isNullOrEmpty(key)) {
            // The pattern also allows an empty string, but empty keys never reach it because of
            // the check above. Uppercase, spaces and symbols other than "_" fail.
            result = Pattern.matches("^[a-z0-9_]*$", key);
        }

        // Every key checked is logged, including the ones that pass.
        if (result) {
            AbxLog.i(String.format("Validation REGEX CHECK :: '%s' SUCCESS", key), true);
        } else {
            AbxLog.w(String.format("Validation REGEX CHECK :: '%s' Invalid key >> Key can use %s, so remove this key", key, "[a-z0-9_]"), true);
        }

        return result;
    }
}
