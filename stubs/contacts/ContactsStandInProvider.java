/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
 * (Robolectric) does not have. A small ContentProvider over SQLite: it answers the
 * ContactsContract queries, inserts and updates the app makes on contacts, raw_contacts, data,
 * data/phones and groups (selections are passed through), and takes inserts of raw contacts
 * (each gets its own contact), name, phone, note and group membership rows, and groups, so an
 * address book can be filled. A contact's display name is its name row's data1.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Queries map each matched URI onto a table or SQLite view: data_view joins each data row to its
 * raw contact's contact_id, and contacts_view derives display_name and has_phone_number from that
 * view, so the helper built in onCreate must exist before any query, insert or update.
 */
public class ContactsStandInProvider extends ContentProvider {
	private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, GROUPS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
	}
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
				db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
				db.execSQL("CREATE VIEW contacts_view AS SELECT _id,"
						+ " (SELECT data1 FROM data_view WHERE contact_id = contacts._id AND mimetype = '"
						+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
						+ " (SELECT COUNT(*) > 0 FROM data_view WHERE contact_id = contacts._id AND mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts_view";
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case DATA:
			table = "data_view";
			break;
		case PHONES:
			table = "data_view";
			String phones = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
			selection = selection == null ? phones : phones + " AND (" + selection + ")";
			break;
		case GROUPS:
			table = "groups";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			values = new ContentValues(values);
			if (!values.containsKey(ContactsContract.RawContacts.CONTACT_ID)) {
				values.put(ContactsContract.RawContacts.CONTACT_ID, db.insert("contacts", "_id", new ContentValues()));
			}
			id = db.insert("raw_contacts", null, values);
			break;
		case DATA:
			id = db.insert("data", null, values);
			break;
		case GROUPS:
			id = db.insert("groups", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String rows = "_id IN (SELECT _id FROM data_view" + (selection == null ? "" : " WHERE " + selection) + ")";
		return helper.getWritableDatabase().update("data", values, rows, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The real contacts provider deletes rows; this stub throws on every delete.
		throw new UnsupportedOperationException("delete is not offered by this stand-in");
	}

	@Override
	public String getType(Uri uri) {
		// The real contacts provider reports a MIME type for its URIs; this stub gives null for
		// every URI.
		return null;
	}
}
