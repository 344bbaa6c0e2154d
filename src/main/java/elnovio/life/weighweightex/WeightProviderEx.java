/*
 * Serves one SQLite table, weight_tbl in the weight_db database, through the ContentProvider
 * interface. WeightOpenHelper creates the version 4 schema on a fresh install and adds missing
 * columns when an older database is opened. onCreate opens a single writable database into a
 * static field, and query, insert, update and delete all use it. openHelperAndDB must therefore
 * run before them, and again after any closeHelperAndDB. Every operation targets weight_tbl
 * whatever the URI path, passing selection and arguments through, and each write notifies
 * observers through the content resolver.
 */
package elnovio.life.weighweightex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class WeightProviderEx extends ContentProvider {

	public static final String DB_NAME = "weight_db";
	/**
	 * Shared by all calls; these are set only by openHelperAndDB.
	 */
	private static WeightOpenHelper weightOpenHelper;
	private static SQLiteDatabase db;

	private static class WeightOpenHelper extends SQLiteOpenHelper {

		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as
		 * oldVersion.
		 */
		private static final int DB_VERSION = 4;
		static final String TABLE_NAME = "weight_tbl";

		public WeightOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failure to create the table is only logged, and opening the database still goes
			// ahead.
			try {
				createTableForV4(db);
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}

		private void createTableForV4(SQLiteDatabase db) throws SQLException {
			// yyyymmdd is an INTEGER PRIMARY KEY, so it is the SQLite rowid: at most one row can
			// hold each value.
			db.execSQL("create table if not exists "
					+ TABLE_NAME
					+ "("
					+ "yyyymmdd integer primary key, "
					+ "yyyymmdd8 integer, "
					+ "pplno integer, "
					+ "weight1 integer, "
					+ "weight2 integer, "
					+ "fat1 integer, "
					+ "fat2 integer, "
					+ "waist integer, "
					+ "excuse1 boolean, "
					+ "excuse2 boolean, "
					+ "excuse3 boolean, "
					+ "excuse4 boolean, "
					+ "excuse5 boolean, "
					+ "excuse6 boolean, "
					+ "memo text, "
					+ "extra1 int, "	//Reserve1
					+ "extra2 int, "	//Reserve2
					+ "exdwname1 text, "
					+ "exdwname2 text, "
					+ "exdwname3 text, "
					+ "exdwname4 text, "
					+ "exdwname5 text, "
					+ "exdwname6 text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps run in order and add up. From version 1 this adds fat2 and exdwname1-6,
			// then the block below adds yyyymmdd8, pplno, fat1 and waist. From 2 it adds only the
			// exdwname columns and then those four, and from 3 only the four.
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add fat2 integer");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname1 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname2 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname3 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname4 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname5 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname6 text");
			}
			if(oldVersion == 2) {
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname1 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname2 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname3 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname4 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname5 text");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add exdwname6 text");
			}
			// versions 1 and 2 also lack the columns added for version 4
			if(oldVersion <= 3) {
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add yyyymmdd8 integer");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add pplno integer");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add fat1 integer");
				db.execSQL("ALTER TABLE " + TABLE_NAME
						+ " add waist integer");
			}
		}
	}



	@Override
	public boolean onCreate() {
		openHelperAndDB(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Only this table is queried; the URI is used just for the change notification.
		qb.setTables(WeightOpenHelper.TABLE_NAME);

		try {
			Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			// Ties the cursor to the URI so that the notifyChange calls in insert, update and
			// delete can tell its observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		} catch (Exception e) {
			Log.e("ERROR!", e.toString());
			// Any query failure, such as an unknown column, is logged and rethrown as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Invalid Column " + projection);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert returns -1 on failure, for example a duplicate yyyymmdd, which leads to the
		// SQLException below. On success rowID equals the yyyymmdd value, so the returned URI is
		// CONTENT_URI with that value appended.
		long rowID = db.insert(WeightOpenHelper.TABLE_NAME, null, values);
		if (rowID > 0) {
			Uri returnUri = ContentUris.withAppendedId(
					WeightContent.CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(returnUri, null);
			return returnUri;
		}
		throw new SQLException("Failed to insert now into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// A null selection matches every row. Observers of uri are notified even when count is 0,
		// and delete below behaves the same way.
		int count = db.update(WeightOpenHelper.TABLE_NAME, values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(WeightOpenHelper.TABLE_NAME, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Replaces the static helper and database. getWritableDatabase creates or upgrades the schema
	 * when needed.
	 */
	protected static void openHelperAndDB(Context con) {
		weightOpenHelper = new WeightOpenHelper(con);
		db = weightOpenHelper.getWritableDatabase();
	}

	/**
	 * Closes the shared database and its helper; the con argument is not used.
	 */
	protected static void closeHelperAndDB(Context con) {
		db.close();
		weightOpenHelper.close();
	}

}
