/*
 * Opens the named SQLite database at schema version 1 with the default cursor factory; both
 * callbacks are empty, so opening creates and migrates nothing.
 */
package android.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/* iSMS.db 的打开助手；表由 HistoryManager.checkDatasetTable 创建 */
public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
