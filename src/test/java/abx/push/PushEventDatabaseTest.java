/*
 * Checks PushEventDatabase under Robolectric: how instance names map to shared instances, and what
 * insert, list, stacked filter, update and delete return. Each test starts from an emptied
 * instance registry and a fresh default instance made from a null name.
 */
package abx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.igaworks.v2.core.Host;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushEventDatabaseTest {

    private PushEventDatabase db;

    @Before
    public void setUp() {
        // Clearing the static registry first keeps instances made by other tests out; the null
        // name then resolves to the default instance read back below.
        PushEventDatabase.instances.clear();
        PushEventDatabase.createInstance(Host.app(), null);
        db = PushEventDatabase.getInstance(PushEventDatabase.DEFAULT_INSTANCE_NAME);
    }

    @Test
    public void instanceNamesAreNormalised() {
        // Empty and differently cased names reach the default instance, and "Shop", "shop" and
        // "SHOP" share one instance; a second create with another casing does not replace it.
        assertSame(db, PushEventDatabase.getInstance(""));
        assertSame(db, PushEventDatabase.getInstance("Default_Instance"));

        PushEventDatabase.createInstance(Host.app(), "Shop");
        PushEventDatabase shop = PushEventDatabase.getInstance("shop");
        PushEventDatabase.createInstance(Host.app(), "SHOP");
        assertSame(shop, PushEventDatabase.getInstance("Shop"));
        assertNotSame(db, shop);
    }

    @Test
    public void insertAndListAll() throws Exception {
        // A null title is refused with -1 and stores nothing, so only two rows are listed below.
        assertEquals(-1, db.insertPushEvent(null, "no title", 1, 10L, 0));
        db.insertPushEvent("first", "a", 1, 100L, 0);
        db.insertPushEvent("second", "b", 2, 200L, 1);

        JSONArray all = db.getAllEvents();
        assertEquals(2, all.length());
        assertEquals("first", all.getJSONObject(0).getString("title"));
        assertEquals(2, all.getJSONObject(1).getInt("eventId"));
        assertEquals(200L, all.getJSONObject(1).getLong("notification_time"));
        assertEquals("b", all.getJSONObject(1).getString("content"));
    }

    @Test
    public void stackedFilterAndUpdate() throws Exception {
        db.insertPushEvent("plain", "a", 1, 100L, 0);
        db.insertPushEvent("stacked", "b", 2, 200L, 1);

        JSONArray stacked = db.getEvents(1);
        assertEquals(1, stacked.length());
        assertEquals("stacked", stacked.getJSONObject(0).getString("title"));
        // Filter 1 returns only stacked rows, while 0 returns every row, stacked or not.
        assertEquals(2, db.getEvents(0).length());

        int plainId = db.getAllEvents().getJSONObject(0).getInt("id");
        assertEquals(1, db.updateStacked(plainId, true));
        assertEquals(2, db.getEvents(1).length());
        assertEquals(1, db.updateStacked(plainId, false));
        assertEquals(1, db.getEvents(1).length());
        // The return value is the count of changed rows: 1 for an existing id, 0 for an unknown
        // one.
        assertEquals(0, db.updateStacked(999, true));
    }

    @Test
    public void deleteRemovesEveryRowOfTheEvent() throws Exception {
        db.insertPushEvent("one", "a", 5, 100L, 0);
        db.insertPushEvent("again", "b", 5, 200L, 0);
        db.insertPushEvent("other", "c", 6, 300L, 0);

        // Both rows sharing event id 5 go in one call, and a repeat delete finds nothing and
        // returns 0.
        assertEquals(2, db.deleteEvent(5));
        JSONArray left = db.getAllEvents();
        assertEquals(1, left.length());
        assertEquals(6, left.getJSONObject(0).getInt("eventId"));
        assertEquals(0, db.deleteEvent(5));
    }
}
