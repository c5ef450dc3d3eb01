/*
 * Checks the events AbxCommerce reports by reading the parameter that reached CoreWrapper for each
 * call. Each test starts the host fresh and builds two products. The shoe has every field, a
 * two-level category and a colour attribute, while the sock has only an id, a price and a
 * quantity. The expected values show the payload rules: each value carries its type as a prefix,
 * products go in an "abx:items" array capped at ten, and calls made while paused are dropped.
 */
package com.igaworks.v2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abx.push.PushController;
import abx.push.PushEventDatabase;

import io.adbrix.sdk.configuration.CoreWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbxCommerceTest {

    private AdBrixRm.CommerceProductModel shoe;
    private AdBrixRm.CommerceProductModel sock;

    @Before
    public void setUp() {
        Host.start();
        AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel();
        category.categoriesLinkedList.addAll(Arrays.asList("fashion", "shoes"));
        shoe = new AdBrixRm.CommerceProductModel().setProductID("p1").setProductName("Shoe")
                .setPrice(1000).setDiscount(100).setQuantity(3).setCurrency("KRW").setCategory(category)
                .setAttrModel(new AdBrixRm.AttrModel().setAttrs("color", "red"));
        // The sock leaves name, discount, currency and category unset, so the payload's handling
        // of defaults is exercised.
        sock = new AdBrixRm.CommerceProductModel().setProductID("p2").setPrice(50).setQuantity(2);
    }

    /**
     * Asserts the item count as well as returning the array, so every caller checks the size.
     */
    private static JSONArray items(JSONObject param, int count) throws Exception {
        JSONArray items = param.getJSONArray("abx:items");
        assertEquals(count, items.length());
        return items;
    }

    @Test
    public void startEndsThePauseAndSetsUpPush() {
        // The pause and the registry are reset by hand, so the test sees init itself end the pause
        // and create exactly one database instance.
        AdBrixRm.paused = true;
        PushEventDatabase.instances.clear();
        assertTrue(AdBrixRm.checkAdbrixPause());

        AdBrixRm.init(Host.app());

        assertFalse(AdBrixRm.checkAdbrixPause());
        assertTrue(PushController.getInstance().initialized);
        assertEquals(1, PushEventDatabase.instances.size());
    }

    @Test
    public void eventsBeforeTheStartAreDropped() {
        AdBrixRm.paused = true;
        // Every kind of call is tried while paused, and none may record an event.
        AbxCommerce.viewHome();
        AbxCommerce.productView(shoe);
        AbxCommerce.addToCart(Collections.singletonList(shoe));
        AbxCommerce.categoryView(new AdBrixRm.CommerceCategoriesModel());
        assertTrue(CoreWrapper.getEvents().isEmpty());
    }

    @Test
    public void viewHome() throws Exception {
        AbxCommerce.viewHome(new AdBrixRm.AttrModel().setAttrs("tab", "main"));
        assertEquals("string:main", Host.onlyEvent("view_home").getString("tab"));
    }

    @Test
    public void categoryViewWithProductsPadsToFiveLevels() throws Exception {
        AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel();
        category.categoriesLinkedList.addAll(Arrays.asList("a", "b"));
        AbxCommerce.categoryView(category, Collections.singletonList(shoe));

        JSONObject param = Host.onlyEvent("category_view");
        assertEquals("string:a", param.getString("abx:category1"));
        assertEquals("string:b", param.getString("abx:category2"));
        // With products given, the two named levels are padded with empty strings up to level
        // five.
        for (int level = 3; level <= 5; level++) {
            assertEquals("string:", param.getString("abx:category" + level));
        }
        items(param, 1);
    }

    @Test
    public void categoryViewWithoutProductsHasOnlyItsLevels() throws Exception {
        AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel();
        category.categoriesLinkedList.add("a");
        AbxCommerce.categoryView(category);

        JSONObject param = Host.onlyEvent("category_view");
        assertEquals("string:a", param.getString("abx:category1"));
        // Without products no padding happens and no items key is added.
        assertFalse(param.has("abx:category2"));
        assertFalse(param.has("abx:items"));
    }

    @Test
    public void productView() throws Exception {
        AbxCommerce.productView(shoe, new AdBrixRm.AttrModel().setAttrs("from-page", "home"));

        JSONObject param = Host.onlyEvent("product_view");
        // The attribute key "from-page" arrives as "from_page".
        assertEquals("string:home", param.getString("from_page"));
        JSONObject item = items(param, 1).getJSONObject(0);
        // Sales is (1000 - 100) × 3 = 2700, and the quantity is reported as a long.
        assertEquals("double:2700.0", item.getString("abx:sales"));
        assertEquals("double:1000.0", item.getString("abx:price"));
        assertEquals("long:3", item.getString("abx:quantity"));
        assertEquals("string:KRW", item.getString("abx:currency"));
        assertEquals("string:shoes", item.getString("abx:category2"));
        assertEquals("string:red", item.getString("color"));
        // The item id is a 36-character string of hex digits and dashes, and the add-to-cart test
        // checks that two items get different ids.
        assertTrue(item.getString("abx:item_id").matches("string:[0-9a-f-]{36}"));
    }

    @Test
    public void addToCart() throws Exception {
        AbxCommerce.addToCart(Arrays.asList(shoe, sock));
        JSONArray items = items(Host.onlyEvent("add_to_cart"), 2);
        // The sock has no discount, so its sales is 50 × 2 = 100.
        assertEquals("double:100.0", items.getJSONObject(1).getString("abx:sales"));
        assertFalse(items.getJSONObject(0).getString("abx:item_id")
                .equals(items.getJSONObject(1).getString("abx:item_id")));
    }

    @Test
    public void addToWishList() throws Exception {
        AbxCommerce.addToWishList(sock);
        assertEquals("string:p2", items(Host.onlyEvent("add_to_wishlist"), 1).getJSONObject(0).getString("abx:product_id"));
    }

    @Test
    public void reviewOrder() throws Exception {
        AbxCommerce.reviewOrder("o-1", Arrays.asList(shoe, sock), 10, 2500);
        JSONObject param = Host.onlyEvent("review_order");
        assertEquals("string:o-1", param.getString("abx:order_id"));
        // The order-level discount and delivery charge are sent as doubles beside the items, even
        // when passed as whole numbers.
        assertEquals("double:10.0", param.getString("abx:discount"));
        assertEquals("double:2500.0", param.getString("abx:delivery_charge"));
        items(param, 2);
    }

    @Test
    public void refundWithoutAnOrderIdSendsNull() throws Exception {
        AbxCommerce.refund(null, Collections.singletonList(shoe), 300);
        JSONObject param = Host.onlyEvent("refund");
        // A null order id is kept as JSON null instead of being dropped or turned into a string.
        assertTrue(param.isNull("abx:order_id"));
        assertEquals("double:300.0", param.getString("abx:penalty_charge"));
        items(param, 1);
    }

    @Test
    public void searchWithoutAKeywordStillCarriesIt() throws Exception {
        AbxCommerce.search(null, null);
        JSONObject param = Host.onlyEvent("search");
        // A null keyword becomes an empty string, while the null second argument adds no items.
        assertEquals("string:", param.getString("abx:keyword"));
        assertFalse(param.has("abx:items"));
    }

    @Test
    public void share() throws Exception {
        AbxCommerce.share(new AdBrixRm.CommerceSharingChannel("kakao"), shoe);
        JSONObject param = Host.onlyEvent("share");
        assertEquals("string:kakao", param.getString("abx:sharing_channel"));
        items(param, 1);
    }

    @Test
    public void listView() throws Exception {
        AbxCommerce.listView(Arrays.asList(shoe, sock));
        items(Host.onlyEvent("list_view"), 2);
    }

    @Test
    public void cartView() throws Exception {
        AbxCommerce.cartView(Collections.singletonList(sock));
        items(Host.onlyEvent("cart_view"), 1);
    }

    @Test
    public void paymentInfoAdded() throws Exception {
        AbxCommerce.paymentInfoAdded(new AdBrixRm.AttrModel().setAttrs("method", "card"));
        assertEquals("string:card", Host.onlyEvent("paymentinfo_added").getString("method"));
    }

    @Test
    public void productsAreCappedAtTenByIndex() throws Exception {
        List<AdBrixRm.CommerceProductModel> products = new ArrayList<>(Collections.nCopies(12, sock));
        // Only the first ten of twelve products are read; a null at index 0 is skipped rather than
        // replaced by the eleventh, so nine remain.
        assertEquals(10, AdBrixPayloadUtils.buildProductsJson(products).length());

        products.set(0, null);
        assertEquals(9, AdBrixPayloadUtils.buildProductsJson(products).length());
    }
}
