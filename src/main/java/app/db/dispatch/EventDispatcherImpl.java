/*
 * Stores analytics events in a SQLite table and drains it to the back end in id order, one batch
 * at a time. openDatabase starts the single handler thread and opens the database on it.
 * registerTable creates the table and subscribes to network changes, and dispatch inserts a row or
 * runs a record's SQL before trying upload. upload, updateRows and EventUpload's finish step all
 * run on that thread, so db, table and uploading are touched only there.
 */
package app.db.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.context.AnalysisController;
import app.http.BackendPoster;
import app.http.ResultCallback;
import app.network.NetworkChangeListener;
import app.network.NetworkManager;
import event.EventRecord;
import session.SessionCallback;

/**
 * Keeps analytics events in a SQLite table and uploads them in the order they were stored, one
 * batch at a time, once there is a user id and a network. A row waits with sendState '1', is '2'
 * while its batch is being sent, and is deleted once the back end has it; a failed batch goes back
 * to '1' with its failtime counted up. All table work runs on one thread.
 */
public class EventDispatcherImpl implements EventDispatcher, NetworkChangeListener {
    /**
     * Upper bound on rows per POST: with 120 waiting rows, batches of 50, 50 and 20 go out, each
     * started by the previous one's success.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Created by openDatabase and posted to by registerTable, dispatch and onNetworkChanged, so
     * openDatabase must be called before registerTable or dispatch.
     */
    private Handler handler;
    private SQLiteDatabase db;
    private String table;
    private SessionCallback callback;
    /**
     * True from the moment a batch is marked '2' until its result is written back, so upload never
     * starts a second batch meanwhile.
     */
    private boolean uploading;

    @Override
    public synchronized void openDatabase(final Context context, final String dbName, final int version) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("aly_events");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The helper's create and upgrade hooks do nothing; registerTable creates the
                // events table instead.
                db = new SQLiteOpenHelper(context, dbName, null, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }.getWritableDatabase();
            }
        });
    }

    @Override
    public void registerTable(final String table, SessionCallback callback) {
        // Set on the caller's thread, unlike table, which is assigned on the handler thread so
        // that it comes after the database open.
        this.callback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventDispatcherImpl.this.table = table;
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " eventKey TEXT, mode INTEGER, level INTEGER, value TEXT, ts INTEGER,"
                        + " sendState TEXT DEFAULT '1', failtime INTEGER DEFAULT 0)");
            }
        });
        // Registered after the create is queued; a network change only posts to the same thread,
        // so upload cannot run before the table exists.
        NetworkManager.getInstance().addListener(this);
    }

    @Override
    public void dispatch(final EventRecord record) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A record carrying SQL is run as is and not stored, and callback.onTrack is
                // called only for inserted rows.
                if (record.sql != null) {
                    db.execSQL(record.sql);
                } else {
                    ContentValues row = new ContentValues();
                    row.put("eventKey", record.key);
                    row.put("mode", record.mode);
                    row.put("level", record.level);
                    row.put("value", record.value);
                    row.put("ts", record.timestamp);
                    db.insert(table, null, row);
                    callback.onTrack(table);
                }
                // Runs after every record, so new rows or reset send states go out as soon as
                // upload's conditions hold.
                upload();
            }
        });
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean mobile) {
        // Losing the network posts nothing; a batch already in flight still ends through its own
        // callback.
        if (connected && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    }

    /** Sends the oldest waiting rows, unless a batch is on its way or it can't be sent yet. */
    private void upload() {
        String userId = AnalysisController.getInstance().getState().userId;
        // When any condition fails, upload just returns; the rows stay '1' for the next dispatch
        // or reconnect.
        if (uploading || db == null || table == null || TextUtils.isEmpty(userId) || !callback.isNetworkAvailable()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        JSONArray events = new JSONArray();
        // Only rows with sendState '1' are read, oldest id first, so a batch marked '2' is never
        // picked again; the cursor is closed even when reading fails.
        try (Cursor cursor = db.query(table, null, "sendState = ?", new String[]{"1"}, null, null, "id", String.valueOf(BATCH_SIZE))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                events.put(new JSONObject()
                        .put("key", cursor.getString(cursor.getColumnIndexOrThrow("eventKey")))
                        .put("mode", cursor.getInt(cursor.getColumnIndexOrThrow("mode")))
                        .put("level", cursor.getInt(cursor.getColumnIndexOrThrow("level")))
                        .put("value", cursor.getString(cursor.getColumnIndexOrThrow("value")))
                        .put("ts", cursor.getLong(cursor.getColumnIndexOrThrow("ts"))));
            }
        } catch (Exception e) {
            Logger.error("read events failed: " + e);
            return;
        }
        if (ids.isEmpty()) {
            return;
        }
        // The flag and the '2' mark are set before the request starts, so the batch is claimed
        // before any later upload call can see it.
        uploading = true;
        updateRows(ids, "sendState = '2'");
        new EventUpload(userId, events.toString(), ids).start();
    }

    /** Runs "UPDATE table SET change WHERE id IN (ids)", or deletes the rows when change is null. */
    private void updateRows(List<String> ids, String change) {
        // One placeholder per id: ids 4, 5 and 6 give id IN (?,?,?) with args 4, 5, 6.
        String where = "id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        String[] args = ids.toArray(new String[0]);
        if (change == null) {
            db.delete(table, where, args);
        } else {
            db.execSQL("UPDATE " + table + " SET " + change + " WHERE " + where, args);
        }
    }

    /** One batch posted to the back end. */
    private class EventUpload extends BackendPoster implements ResultCallback {
        private final List<String> ids;

        EventUpload(String userId, String events, List<String> ids) {
            this.ids = ids;
            // The events JSON text travels as a form param beside the user id, product id and
            // device id.
            putHeader("token", userId);
            putHeader("pid", AnalysisController.getInstance().getState().productId);
            putHeader("did", DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
            putHeader("events", events);
            setCallback(this);
        }

        @Override
        public String getUrl() {
            return "https://stat.example/events";
        }

        @Override
        public void onSuccess(String result, int resultCode) {
            finish(true);
        }

        @Override
        public void onError(String message, int errCode) {
            Logger.debug("event upload failed: " + errCode + " " + message);
            finish(false);
        }

        private void finish(final boolean sent) {
            // Posted back to the handler thread, because db and uploading are touched only there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Success deletes the batch; failure resets it to '1' and adds one to
                    // failtime, so a row that failed twice has failtime 2.
                    updateRows(ids, sent ? null : "sendState = '1', failtime = failtime + 1");
                    uploading = false;
                    if (sent) {
                        // Only success chains the next batch; after a failure the rows wait for
                        // the next dispatch or network change.
                        upload();
                    }
                }
            });
        }
    }
}
