/*
 * Checks the static helpers of AdBrixPayloadUtils: which custom-property keys survive filtering
 * and how they are renamed, the cap on how many survive, shallow copying of a JSONObject, and
 * reading a meta-data value from the app manifest. Each test builds its own input and reads only
 * its own results, so the tests share no state.
 */
package com.igaworks.v2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.adbrix.sdk.configuration.CoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBrixPayloadUtilsTest {

    @Test
    public void filterCustomPropertiesKeysRules() throws Exception {
        JSONObject in = new JSONObject()
                .put("abx:Any Key!", 1)
                .put("SPECIAL_KEY", 2)
                .put("COMMERCE_KEY", 3)
                .put("abx:deeplink_payload", "x")
                .put("my-key", "dash")
                .put("My-Key", "upper")
                .put("with space", "space")
                .put("ok_1", true);

        JSONObject out = AdBrixPayloadUtils.filterCustomProperties(in, "test");

        // Six of eight keys survive: keys with the "abx:" prefix and the upper-case SPECIAL_KEY
        // and COMMERCE_KEY pass as given, "my-key" comes back as "my_key", and "My-Key" and "with
        // space" are dropped.
        assertEquals(6, out.length());
        assertEquals(1, out.getInt("abx:Any Key!"));
        assertEquals(2, out.getInt("SPECIAL_KEY"));
        assertEquals(3, out.getInt("COMMERCE_KEY"));
        assertEquals("x", out.getString("abx:deeplink_payload"));
        assertEquals("dash", out.getString("my_key"));
        assertTrue(out.getBoolean("ok_1"));
        assertFalse(out.has("My_Key"));
        // The input still holds all eight entries, so the filter builds a new object and leaves
        // its argument untouched.
        assertEquals(8, in.length());
        // A null input gives an empty object rather than null.
        assertEquals(0, AdBrixPayloadUtils.filterCustomProperties(null, "test").length());
    }

    @Test
    public void filterCustomPropertiesIsCappedBySize() throws Exception {
        int max = CoreWrapper.getPropertyMaxSize();
        JSONObject in = new JSONObject();
        // All keys carry the "abx:" prefix, so none is dropped by name and only the cap applies:
        // with a cap of 50, 55 keys go in and 50 come out.
        for (int i = 0; i < max + 5; i++) {
            in.put("abx:key" + i, i);
        }
        assertEquals(max, AdBrixPayloadUtils.filterCustomProperties(in, "test").length());
    }

    @Test
    public void cloneJSONObjectIsShallow() throws Exception {
        JSONArray nested = new JSONArray().put(1);
        JSONObject source = new JSONObject().put("a", "b").put("list", nested);

        JSONObject clone = AdBrixPayloadUtils.cloneJSONObject(source);

        assertNotSame(source, clone);
        assertEquals("b", clone.getString("a"));
        // The nested array is the same instance in both objects, so the copy is one level deep:
        // editing the array would show through the source.
        assertSame(nested, clone.get("list"));
        clone.put("c", 1);
        assertFalse(source.has("c"));
        // Unlike filterCustomProperties, a null source gives null here.
        assertNull(AdBrixPayloadUtils.cloneJSONObject(null));
    }

    @Test
    public void getMetaDataValueFromTheHostManifest() {
        assertEquals("key-123", AdBrixPayloadUtils.getMetaDataValue(Host.app(), "host_app_key"));
        // An absent key gives an empty string, not null.
        assertEquals("", AdBrixPayloadUtils.getMetaDataValue(Host.app(), "missing_key"));
    }
}
