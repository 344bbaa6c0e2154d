package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the Lite app's content provider (authority elnovio.life.weighweight.weightprovider),
 * which cannot be had here; compiled for the tests and the start only. It keeps rows in SQLite with
 * the columns that WeightData.importLiteData asks for and answers insert and query. Rows of the
 * older format leave yyyymmdd8 empty and keep weights x 10 under yyyymmdd = date; rows of the newer
 * format set yyyymmdd8 = date, yyyymmdd = date x 10 + person, and weights x 100.
 * Register it with Robolectric.setupContentProvider(LiteWeightProvider.class, AUTHORITY).
 */
public class LiteWeightProvider extends ContentProvider {
	public static final String AUTHORITY = "elnovio.life.weighweight.weightprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/weights");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "lite_db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table weights (_id integer primary key, yyyymmdd integer, yyyymmdd8 integer,"
						+ " weight1 integer, weight2 integer, memo text, exdwname1 text, exdwname2 text,"
						+ " exdwname3 text, exdwname4 text, exdwname5 text, exdwname6 text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("weights", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("weights", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
