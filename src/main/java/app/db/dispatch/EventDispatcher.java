package app.db.dispatch;

import android.content.Context;

import event.EventRecord;
import session.SessionCallback;

/**
 * Runs the events table's operations in order and uploads the stored events.
 */
public interface EventDispatcher {
    void openDatabase(Context context, String dbName, int version);

    void registerTable(String table, SessionCallback callback);

    void dispatch(EventRecord record);
}
