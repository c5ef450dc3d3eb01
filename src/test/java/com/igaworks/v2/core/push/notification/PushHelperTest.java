/*
 * Checks three PushHelper helpers: turning a Bundle into JSON while parsing its deep-link entry,
 * scaling a size to pixels against a 720 px base width with a floor of 1, and a
 * serialize/deserialize round trip.
 */
package com.igaworks.v2.core.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.igaworks.v2.core.Host;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    @Test
    public void bundleToJsonParsesTheDeepLinkJson() throws Exception {
        Bundle good = new Bundle();
        good.putString("deep_link_json", "{\"screen\":\"cart\"}");
        good.putInt("count", 2);
        // A valid deep_link_json string becomes a nested object; other values keep their type, so
        // count stays the int 2.
        JSONObject json = PushHelper.bundleToJson(good);
        assertEquals("cart", json.getJSONObject("deep_link_json").getString("screen"));
        assertEquals(2, json.getInt("count"));

        Bundle bad = new Bundle();
        bad.putString("deep_link_json", "{not json");
        bad.putString("title", "kept");
        // An unparsable deep_link_json is dropped without an exception while the other keys are
        // kept.
        json = PushHelper.bundleToJson(bad);
        assertFalse(json.has("deep_link_json"));
        assertEquals("kept", json.getString("title"));
    }

    @Test
    public void scaleToPxHasAFloor() {
        // The scale is screen width over 720: a 1080 px wide screen gives 1.5, so 100 becomes 150;
        // the int cast cuts off any fraction.
        float ratio = Host.app().getResources().getDisplayMetrics().widthPixels / 720f;
        assertEquals((int) (100 * ratio), PushHelper.scaleToPx(Host.app(), 100, true));
        // Zero would scale to 0, but the result never goes below 1.
        assertEquals(1, PushHelper.scaleToPx(Host.app(), 0, true));
    }

    @Test
    public void serializeRoundTrip() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        // The round trip is checked with equals, so a rebuilt map with the same entries passes.
        assertEquals(map, PushHelper.deserialize(PushHelper.serialize(map)));
    }
}
