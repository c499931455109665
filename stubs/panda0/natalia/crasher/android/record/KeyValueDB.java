// Stand-in for the crash-report service's key/value store, which can't be had here: string pairs in SQLite tables.
package panda0.natalia.crasher.android.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyValueDB extends SQLiteOpenHelper {
	private static KeyValueDB instance;

	private final Context appContext;
	private String table;

	private KeyValueDB(Context appContext) {
		super(appContext, "keyvalue.db", null, 1);
		this.appContext = appContext;
	}

	public static synchronized KeyValueDB getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new KeyValueDB(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void useTable(String table) {
		this.table = table;
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
	}

	public void store(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public KVRecord getKVRecord(String key) {
		try (Cursor c = getReadableDatabase().query(table, new String[] { "key", "value" }, "key=?",
				new String[] { key }, null, null, null)) {
			return c.moveToFirst() ? new KVRecord(c.getString(0), c.getString(1)) : null;
		}
	}

	public List<KVRecord> getAllKVRecord() {
		List<KVRecord> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().query(table, new String[] { "key", "value" }, null, null, null, null,
				"rowid")) {
			while (c.moveToNext()) {
				list.add(new KVRecord(c.getString(0), c.getString(1)));
			}
		}
		return list;
	}
}
