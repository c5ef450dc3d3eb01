/*
 * Stores scheduled push events in SQLite, with one helper per instance name kept in a static map.
 * createInstance must run before getInstance; until then getInstance returns null for that name.
 * Each public operation opens the database, does its work and closes it in a finally block, so no
 * connection stays open between calls. On SQLiteException or StackOverflowError the database file
 * is deleted, and the next open recreates an empty table through onCreate, losing all stored
 * events. Reads turn rows into a JSONArray of objects in insertion order.
 */
package abx.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.adbrix.sdk.component.AbxLog;
import io.adbrix.sdk.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushEventDatabase extends SQLiteOpenHelper {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_RESERVED_TIME = "reserved_time";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_IS_STACKED = "is_stacked";

    protected static final String TABLE_NAME = "push_store";

    /**
     * The id column is the only key, so several rows may share an event_id. is_stacked holds 0 or
     * 1 as written by updateStacked.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_EVENT_ID + " INTEGER," +
            COLUMN_RESERVED_TIME + " INTEGER," +
            COLUMN_IS_STACKED + " INTEGER," +
            COLUMN_TITLE + " TEXT," +
            COLUMN_CONTENT + " TEXT);";

    /**
     * Unchecked wrapper that marks cursor window allocation failures apart from other runtime
     * errors thrown while reading.
     */
    static class CursorWindowException extends RuntimeException {
        CursorWindowException(String message) {
            super(message);
        }
    }

    /**
     * Any upgrade to this version goes through onUpgrade, which drops and recreates the table, so
     * rows from an older file are lost.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "abrix.v2.sql";

    private File databaseFile;

    public static final String DEFAULT_INSTANCE_NAME = "default_instance";
    /**
     * Keyed by the lowercased instance name. The two static accessors lock the class while they
     * use it.
     */
    public static final Map<String, PushEventDatabase> instances = new HashMap<>();

    protected PushEventDatabase(Context context, String subInstanceName) {
        super(context, buildDatabaseName(subInstanceName), null, DATABASE_VERSION);
        // The path is kept so deleteDatabaseFile can remove the file after a failure.
        databaseFile = context.getDatabasePath(buildDatabaseName(subInstanceName));
    }

    /**
     * The name is normalized first, so "Shop" and "shop" share one helper, and null or "" become
     * "default_instance". A second call with the same name keeps the existing helper. The helper
     * holds the application context.
     */
    public synchronized static void createInstance(Context context, String instanceName) {
        instanceName = normalizeInstanceName(instanceName);
        PushEventDatabase instance = instances.get(instanceName);
        if (instance == null) {
            instance = new PushEventDatabase(context.getApplicationContext(), instanceName);
            instances.put(instanceName, instance);
        }
    }

    public synchronized static PushEventDatabase getInstance(String instanceName) {
        instanceName = normalizeInstanceName(instanceName);
        return instances.get(instanceName);
    }

    /**
     * Receives an already normalized name. For example, "default_instance" gives "abrix.v2.sql",
     * and "shop" gives "abrix.v2.sql_shop".
     */
    private static String buildDatabaseName(String instanceName) {
        if (CommonUtils.isNullOrEmpty(instanceName) || instanceName.equals(DEFAULT_INSTANCE_NAME)) {
            return DATABASE_NAME;
        } else {
            return DATABASE_NAME + "_" + instanceName;
        }
    }

    private static String normalizeInstanceName(String instanceName) {
        if (CommonUtils.isNullOrEmpty(instanceName)) {
            instanceName = DEFAULT_INSTANCE_NAME;
        }
        // Locale.ENGLISH keeps the lowercasing the same on every device locale, so the map key
        // does not change with the user's language.
        return instanceName.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Always throws. A message starting with the cursor window text becomes a
     * CursorWindowException; any other exception is rethrown unchanged.
     */
    private static void rethrowCursorError(RuntimeException e) {
        String msg = e.getMessage();
        if (!CommonUtils.isNullOrEmpty(msg) && msg.startsWith("Cursor window allocation of")) {
            throw new CursorWindowException(msg);
        } else {
            throw e;
        }
    }

    // onCreate will be invoked when databaseFile does not exist
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A higher old version than new is logged and handled by dropping and recreating the
        // table.
        if(oldVersion > newVersion) {
            AbxLog.e("onUpgrade() with invalid oldVersion and newVersion", true);
            recreateTable(db);
            return;
        }
        // Targets of version 1 or below keep the table. With DATABASE_VERSION at 2, every upgrade
        // goes past this check.
        if(newVersion <= 1) {
            return;
        }

        recreateTable(db);
    }

    private void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * A null title returns -1 without opening the database. Otherwise the result is the new row
     * id, or -1 on failure. The content may be null.
     */
    public synchronized long insertPushEvent(String title, String content, int eventId, long reservedTime, int isStacked) {
        final String tableName = TABLE_NAME;
        long index = -1;

        if (title == null) {
            return index;
        }

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_EVENT_ID, eventId);
            contentValues.put(COLUMN_RESERVED_TIME, reservedTime);
            contentValues.put(COLUMN_TITLE, title);
            contentValues.put(COLUMN_CONTENT, content);
            contentValues.put(COLUMN_IS_STACKED, isStacked);

            index = db.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (index == -1) {
                AbxLog.w("insertOrReplacePushEventToTable Failed", true);
            }
        } catch (final SQLiteException e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            // Deleting the file throws away every stored event, but it lets the next call start
            // from a new file instead of failing again.
            deleteDatabaseFile();
        } catch (final StackOverflowError e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            // Closing after every call means each operation reopens the database.
            this.close();
        }

        return index;
    }

    /**
     * Closes the helper before deleting its file. The boolean result of delete is ignored, so a
     * failed delete goes unnoticed unless it throws SecurityException.
     */
    private void deleteDatabaseFile() {
        try {
            this.close();
            databaseFile.delete();
        } catch (SecurityException e) {
            AbxLog.w("delete failed: " + e.getMessage(), true);
        }
    }

    public synchronized JSONArray getAllEvents() {
        return getAllEventsFrom(TABLE_NAME);
    }

    /**
     * Passing 1 returns only stacked rows; any other value, 0 included, returns every row.
     */
    public synchronized JSONArray getEvents(int isStacked) {
        return queryEvents(TABLE_NAME, isStacked);
    }

    /**
     * Passes 0, so this returns the same result as getEvents(0).
     */
    private synchronized JSONArray getAllEventsFrom(String tableName) {
        return queryEvents(tableName, 0);
    }

    private synchronized JSONArray queryEvents(String tableName, int isStacked){
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] columns = new String[]{COLUMN_ID, COLUMN_EVENT_ID, COLUMN_RESERVED_TIME, COLUMN_TITLE, COLUMN_CONTENT, COLUMN_IS_STACKED};
            // Sorting by the autoincrement id returns rows in insertion order.
            cursor = db.query(tableName, columns, null, null, null,
                    null, COLUMN_ID +" ASC", null);

            while (cursor.moveToNext()) {
                // The column indexes follow the order of the columns array above, so changing that
                // array means changing these reads too.
                int id = cursor.getInt(0);
                int eventId = cursor.getInt(1);
                long reserveTime = cursor.getLong(2);
                String title = cursor.getString(3);
                String content = cursor.getString(4);
                int stacked = cursor.getInt(5);

                // Rows are filtered in Java, not in SQL. For example, rows stacked 0, 1, 1 read
                // with isStacked 1 yield two objects.
                if(isStacked == 1){
                    if(stacked == 0){
                        continue;
                    }
                }
                // The stacked flag is read but not written into the JSON, so callers cannot tell
                // stacked rows from others.
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", id);
                jsonObject.put("eventId", eventId);
                jsonObject.put("notification_time", reserveTime);
                jsonObject.put("title", title);
                jsonObject.put("content", content);

                array.put(jsonObject);
            }
        } catch (final SQLiteException e) {
            AbxLog.w(String.format("getEvents from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (final StackOverflowError e) {
            AbxLog.w(String.format("getEvents from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (final JSONException e) {
            AbxLog.w(String.format("getEvents from %s failed: %s", tableName, e.getMessage()), true);
        } catch (RuntimeException e) {
            rethrowCursorError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.close();
        }

        return array;
    }

    /**
     * Matches on the row id, not on event_id. It returns the number of rows changed: 0 if no row
     * has that id, and -1 when a caught failure occurs.
     */
    public synchronized long updateStacked(int id, boolean notificationStacked) {
        return updateStackedById(TABLE_NAME, id, notificationStacked);
    }

    private synchronized long updateStackedById(String tableName, int id, boolean notificationStacked){
        long rows = -1;
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if(notificationStacked) {
                contentValues.put(COLUMN_IS_STACKED, 1);
            }else {
                contentValues.put(COLUMN_IS_STACKED, 0);
            }
            // The int id is concatenated into the where clause, and no selection arguments are
            // used.
            rows = db.update(tableName, contentValues, COLUMN_ID + "=" + id, null);
            if (rows == -1) {
                AbxLog.w("insertOrReplacePushEventToTable Failed", true);
            }
        } catch (final SQLiteException e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (final StackOverflowError e) {
            AbxLog.w(String.format("insertOrReplacePushEvent in %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            this.close();
        }
        return rows;
    }

    /**
     * Removes every row with this event_id and returns how many were deleted, or -1 after a caught
     * failure.
     */
    public synchronized long deleteEvent(int eventId) { return deleteEventsByEventId(TABLE_NAME, eventId); }

    private synchronized long deleteEventsByEventId(String tableName, int eventId) {
        long rows = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            rows = db.delete(tableName, COLUMN_EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
            // The return inside try still runs the finally close before the method exits.
            return rows;
        } catch (final SQLiteException e) {
            AbxLog.w(String.format("deletePushEvent from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } catch (final StackOverflowError e) {
            AbxLog.w(String.format("deletePushEvent from %s failed: %s", tableName, e.getMessage()), true);
            deleteDatabaseFile();
        } finally {
            this.close();
        }

        return rows;
    }
}
