/*
 * Static entry points that record commerce events. Each method that does the work returns at once
 * when AdBrixRm.checkAdbrixPause() is true. It replaces null arguments with empty models, lists or
 * strings, and turns the extra-attribute model into a cloned JSONObject. It then adds "abx:" keys
 * specific to the event. Events that carry a product list go to AdBrixRm.postSameAbxEvent. The
 * others build their payload with AdBrixPayloadUtils.attachItems and send it through
 * AdBrixRm.postAbxEvent. The shorter overloads pass null for the missing extras.
 */
package com.igaworks.v2.core;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Commerce event tracking API.</p>
 */
public class AbxCommerce {
    /**
     * Package-visible and mutable. The categoryView overload that takes products writes exactly
     * this many category keys, padding or cutting the list as needed.
     */
    static int maxCategories = 5;

    private AbxCommerce() {}

    public static void viewHome() {
        viewHome(null);
    }
    /**
     * Unlike most methods here, the cloned extras are not null-checked before they are passed on.
     */
    public static void viewHome(AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("viewHome"));
        // A null product argument means the event carries no items, only the extra attributes.
        AdBrixRm.postAbxEvent("view_home", AdBrixPayloadUtils.attachItems(null, CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
    }

    public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList) {
        categoryView(categoryModel, productModelList, null);
    }
    public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("categoryView"));
        // cloneJSONObject may yield null, so an empty object is used and the puts below have a
        // target.
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        if (null == categoryModel) {
            AbxLog.i("categoryView: categoryModel is null >> Auto change null to empty CommerceCategoriesModel", true);
            categoryModel = new AdBrixRm.CommerceCategoriesModel();
        }

        if (null == productModelList) {
            AbxLog.i("categoryView: productModelList is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        // idx is compared and then incremented, so inside the body it runs from 1 to
        // maxCategories. For example, categories [A, B] give category1=A and category2=B,
        // category3 to category5 get the result of replaceWithJSONNull(""), and any sixth category
        // is never read.
        int idx = 0;
        Iterator<String> iterator = categoryModel.categoriesLinkedList.iterator();
        while (idx++ < maxCategories) {
            // A failing put skips only that key; the loop goes on to the next index.
            try {
                String category = "";
                if (iterator.hasNext()) {
                    category = iterator.next();
                }

                extraAttributes.put("abx:category" + idx, CommonUtils.replaceWithJSONNull(category));
            } catch (Exception e) {
                //Do nothing
            }
        }

        AdBrixRm.postSameAbxEvent(productModelList, "category_view", extraAttributes);
    }

    /**
     * This overload takes no products and no extras. It writes one key per category with no cap
     * and no padding, so seven categories give abx:category1 to abx:category7.
     */
    public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel) {
        if (AdBrixRm.checkAdbrixPause())
            return;

        JSONObject extraObject = new JSONObject();

        if (null == categoryModel) {
            AbxLog.i("categoryView: categoryModel is null >> Auto change null to empty CommerceCategoriesModel", true);
            categoryModel = new AdBrixRm.CommerceCategoriesModel();
        }

        int idx = 0;
        Iterator<String> iterator = categoryModel.categoriesLinkedList.iterator();

        while (iterator.hasNext()) {
            try {
                // idx is raised before the put so that keys start at 1, matching the other
                // overload.
                idx++;
                extraObject.put("abx:category" + idx, CommonUtils.replaceWithJSONNull(iterator.next()));
            } catch (Exception e) {
                //Do nothing
            }
        }

        // Any failure while building or posting the payload is swallowed, so the caller is never
        // told that the event was not sent.
        try {
            AdBrixRm.postAbxEvent("category_view", AdBrixPayloadUtils.attachItems(null, CommonUtils.parseValueWithDataType(extraObject, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
            // Do nothing
        }
    }

    public static void productView(AdBrixRm.CommerceProductModel productModel) {
        productView(productModel, null);
    }
    public static void productView(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("productView"));
        if (extraAttributes == null) {
            extraAttributes = new JSONObject();
        }

        // A single product is wrapped in a list. A null product still sends the event, with an
        // empty product list.
        List<AdBrixRm.CommerceProductModel> productModelList = new ArrayList<>();
        if (null == productModel) {
            AbxLog.i("productView: product is null", true);
        } else {
            productModelList.add(productModel);
        }

        try {
            // The single product goes through buildProductsJson and postAbxEvent, not through
            // postSameAbxEvent as the list-based events do.
            AdBrixRm.postAbxEvent("product_view",
                    AdBrixPayloadUtils.attachItems(
                            AdBrixPayloadUtils.buildProductsJson(productModelList),
                            CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
            //Do nothing
        }
    }

    public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList) {
        addToCart(productModelList, null);
    }
    public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("addToCart"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        if (null == productModelList) {
            AbxLog.i("addToCart: product list is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        // The whole product list is passed on together with one shared extras object.
        AdBrixRm.postSameAbxEvent(productModelList, "add_to_cart", extraAttributes);
    }

    public static void addToWishList(AdBrixRm.CommerceProductModel productModel) {
        addToWishList(productModel, null);
    }
    public static void addToWishList(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("addToWishList"));
        if (extraAttributes == null) {
            extraAttributes = new JSONObject();
        }

        List<AdBrixRm.CommerceProductModel> productModelList = new ArrayList<>();
        if (null == productModel) {
            AbxLog.i("addToWishList: product is null", true);
        } else {
            productModelList.add(productModel);
        }

        try {
            AdBrixRm.postAbxEvent("add_to_wishlist",
                    AdBrixPayloadUtils.attachItems(
                            AdBrixPayloadUtils.buildProductsJson(productModelList),
                            CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
            //Do nothing
        }
    }

    public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryCharge) {
        reviewOrder(orderID, productModelList, discount, deliveryCharge, null);
    }
    public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryCharge, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("reviewOrder"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        try {
            // put replaces any same-named key already taken from the extras. JSONObject.put throws
            // for NaN or infinite doubles, so a NaN discount is caught here, and abx:discount and
            // abx:delivery_charge are then missing while abx:order_id stays.
            extraAttributes.put("abx:order_id", CommonUtils.replaceWithJSONNull(orderID));
            extraAttributes.put("abx:discount", discount);
            extraAttributes.put("abx:delivery_charge", deliveryCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == productModelList) {
            AbxLog.i("reviewOrder: product list is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        AdBrixRm.postSameAbxEvent(productModelList, "review_order", extraAttributes);
    }

    public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyCharge) {
        refund(orderID, productModelList, penaltyCharge, null);
    }
    public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyCharge, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        // The product list is checked before the extras here; the order has no effect on the
        // result.
        if (null == productModelList) {
            AbxLog.i("refund: product list is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("refund"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        try {
            extraAttributes.put("abx:order_id", CommonUtils.replaceWithJSONNull(orderID));
            // An infinite or NaN penalty charge makes put throw, and the event is then sent
            // without abx:penalty_charge.
            extraAttributes.put("abx:penalty_charge", penaltyCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdBrixRm.postSameAbxEvent(productModelList, "refund", extraAttributes);
    }

    public static void search(String keyword, List<AdBrixRm.CommerceProductModel> productModelList) {
        search(keyword, productModelList, null);
    }

    public static void search(String keyword, List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        // A null keyword is sent as an empty string, not omitted.
        if (null == keyword) {
            AbxLog.i("search: keyword is null >> Auto change null to empty String", true);
            keyword = "";
        }

        if (null == productModelList) {
            AbxLog.i("search: resultProducts is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }


        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("search"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        try {
            extraAttributes.put("abx:keyword", CommonUtils.replaceWithJSONNull(keyword));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdBrixRm.postSameAbxEvent(productModelList, "search", extraAttributes);
    }

    public static void share(AdBrixRm.CommerceSharingChannel sharingChannel, AdBrixRm.CommerceProductModel productModel) {
        share(sharingChannel, productModel, null);
    }
    public static void share(AdBrixRm.CommerceSharingChannel sharingChannel, AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == sharingChannel) {
            AbxLog.i("share: sharingChannel is null >> Auto change null to empty CommerceSharingChannel", true);
            // A channel built from null is used so that toString below has an object to call.
            sharingChannel = new AdBrixRm.CommerceSharingChannel(null);
        }

        List<AdBrixRm.CommerceProductModel> productModelList = new ArrayList<>();
        if (null == productModel) {
            AbxLog.i("share: product is null", true);
        } else {
            productModelList.add(productModel);
        }

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("share"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        try {
            // The stored value is whatever the channel's toString returns, passed through
            // replaceWithJSONNull.
            extraAttributes.put("abx:sharing_channel", CommonUtils.replaceWithJSONNull(sharingChannel.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AdBrixRm.postAbxEvent("share",
                    AdBrixPayloadUtils.attachItems(
                            AdBrixPayloadUtils.buildProductsJson(productModelList),
                            CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
        } catch (Exception e) {
            //Do nothing
        }
    }

    public static void listView(List<AdBrixRm.CommerceProductModel> productModelList) {
        listView(productModelList, null);
    }

    public static void listView(List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == productModelList) {
            AbxLog.i("listView: resultProducts is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("listView"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        // Same shape as addToCart: the list and the shared extras are handed to postSameAbxEvent.
        AdBrixRm.postSameAbxEvent(productModelList, "list_view", extraAttributes);
    }

    public static void cartView(List<AdBrixRm.CommerceProductModel> productModelList) {
        cartView(productModelList, null);
    }

    public static void cartView(List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == productModelList) {
            AbxLog.i("cartView: cartProducts is null >> Auto change null to empty CommerceProductModel list", true);
            productModelList = new ArrayList<>();
        }

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        // Extra attributes
        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("cartView"));
        if(extraAttributes == null){
            extraAttributes = new JSONObject();
        }

        // The product list that was passed in is sent unchanged, with an empty list standing in
        // for null.
        AdBrixRm.postSameAbxEvent(productModelList, "cart_view", extraAttributes);

    }

    public static void paymentInfoAdded() {
        paymentInfoAdded(null);
    }

    /**
     * Like viewHome, the cloned extras are not null-checked before they are attached.
     */
    public static void paymentInfoAdded(AdBrixRm.AttrModel commerceExtraAttributes) {
        if(AdBrixRm.checkAdbrixPause())
            return;

        if (null == commerceExtraAttributes) {
            commerceExtraAttributes = new AdBrixRm.AttrModel();
        }

        JSONObject extraAttributes = AdBrixPayloadUtils.cloneJSONObject(commerceExtraAttributes.toJSONObject("paymentInfoAdded"));
        // The event name here is "paymentinfo_added", with no underscore between payment and info,
        // unlike the method name.
        AdBrixRm.postAbxEvent("paymentinfo_added", AdBrixPayloadUtils.attachItems(null, CommonUtils.parseValueWithDataType(extraAttributes, CommonUtils.FixType.PREFIX)));
    }

}
