/*
 * Reads, writes, deletes, summarises and copies weight records held through the WeightContent
 * provider, where each row is keyed by date and person number. Per-person settings share the same
 * table: writeOnePplData and readOnePeopleData store them as an ordinary row under the reserved
 * date 11111111, reusing the weight, fat, waist, extra1, first excuse flag and first drawable-name
 * columns. The graph path runs getDBArray30Points, then getNewOldDate, getDBArray (which calls
 * readOneData per day and then convertSubDataToAverageAndPutIntoGWData), then checkDataExist;
 * getMaxMin100 later scales the filled array. The remaining methods copy the database and
 * preference files to and from external storage, and convert or import rows stored in other
 * formats. RecordActivity's static current person and records are read and cleared here, so those
 * objects are shared with the screen code.
 */
package elnovio.life.weighweightex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class WeightData {

	/**
	 * Count of excuse slots; it sizes both arrays below and the loops that map them to columns
	 * excuse1..excuse6 and exdwname1..exdwname6.
	 */
	static final int NUM_EXTYPE = 6;
	/**
	 * Date as an integer built and split by EtcData.getYyyymmdd and getEachYMD; combined with
	 * sPplNo it forms the unique row key written by writeOneData.
	 */
	public int sYYYYMMDD;
	public int sPplNo;
	public int sMorning100;
	public int sNight100;
	public int sFatMorning100;
	public int sFatNight100;
	public int sWaist100;
	/**
	 * sBmi100 and sFatW100 have no columns; readOneData and readOneDataPrev compute them from the
	 * weight and fat fields on each read.
	 */
	public int sBmi100;
	public int sFatW100;
	/**
	 * Stored in column extra1; settings rows use it for the person's start date.
	 */
	public int sExtra1;
	/**
	 * Parallel to sExcuseDrawableName by index; slot 0 doubles as the female flag on settings
	 * rows.
	 */
	public boolean sExcuseFlags[] = new boolean[NUM_EXTYPE];
	public String sMemo;
	/**
	 * Slot 0 holds the person's name on settings rows; empty slots are written as "".
	 */
	public String sExcuseDrawableName[] = new String[NUM_EXTYPE];


	/*
	 * functions: data
	 */
	public static boolean writeOneData(Context context, WeightData wd_in){

		// Upsert of one record: builds every column from wd_in, tries an update on the combined
		// key and inserts only when no row matched, returning false if the resolver throws.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;
		ContentValues values = new ContentValues();
		int i;
		String name;
		String tmpname;

		// Combined key is date*10 plus person number, so person 2 on date D gets key D*10+2; the
		// single digit keeps one row per person per day only while person numbers stay between 0
		// and 9.
		values.put("yyyymmdd", wd_in.sYYYYMMDD*10+wd_in.sPplNo);
		values.put("yyyymmdd8", wd_in.sYYYYMMDD);
		values.put("pplno", wd_in.sPplNo);
		values.put("weight1", wd_in.sMorning100);
		values.put("weight2", wd_in.sNight100);
		values.put("fat1", wd_in.sFatMorning100);
		values.put("fat2", wd_in.sFatNight100);
		values.put("waist", wd_in.sWaist100);
		values.put("extra1", wd_in.sExtra1);
		name = "excuse";
		for(i=0;i<NUM_EXTYPE;i++){
			tmpname = name+(i+1);
			values.put(tmpname, wd_in.sExcuseFlags[i]);
		}
		// Null memo and drawable names are stored as "" so reads never see a null for rows written
		// here.
		if(EtcData.isNULL(wd_in.sMemo)){
			values.put("memo", "");
		}else{
			values.put("memo", wd_in.sMemo);
		}
		name = "exdwname";
		for(i=0;i<NUM_EXTYPE;i++){
			tmpname = name+(i+1);
			if(EtcData.isNULL(wd_in.sExcuseDrawableName[i])){
				values.put(tmpname, "");
			}else{
				values.put(tmpname, wd_in.sExcuseDrawableName[i]);
			}
		}

		String whereKey = "yyyymmdd = " + (wd_in.sYYYYMMDD*10+wd_in.sPplNo);

		int colNum;
		try {
			// update returns the number of rows changed; zero means no row with this key exists
			// yet, so the insert creates it instead of a duplicate.
			colNum = cr.update(uri,values,whereKey,null);
			if(colNum == 0){
				cr.insert(uri, values);
			}
			return true;
		} catch (Exception e){
			// Any provider failure is reported only through the false return; nothing is logged.
			return false;
		}
	}


	public static boolean writeOnePplData(Context context, PeopleData pData){

		// Packs PeopleData into a WeightData so the settings travel through the same row format:
		// start weight into weight1, target into weight2, height into waist, standard into fat1,
		// ideal into fat2, name into exdwname1, female into excuse1 and start date into extra1.
		WeightData wd = new WeightData();

		// Reserved date that marks the settings row; deleteOnePplSettingsDB and checkDataExistAll
		// rely on this same value.
		wd.sYYYYMMDD = 11111111;
		wd.sPplNo = pData.sPplNo;
		wd.sMorning100 = pData.sStartW100;
		wd.sNight100 = pData.sTargetW100;
		wd.sWaist100 = pData.sStartH100;
		wd.sFatMorning100 = pData.sStandardW100;
		wd.sFatNight100 = pData.sIdealW100;
		wd.sExcuseDrawableName[0] = new String(pData.sName);
		wd.sExcuseFlags[0] = pData.pIsFemale;
		wd.sExtra1 = pData.sStartYyyymmdd;

		return writeOneData(context, wd);
	}


	public static boolean readOneData(Context context, int keyYMD8, int pplNo, WeightData returnWD){
		// Fills returnWD with the row for one date and person and returns true when found; on a
		// miss or an exception it returns false with every field cleared except the date and
		// person number, which are set to the requested keys.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;
		int i;
		String name;
		String tmpname;
		SharedPreferences basePref
			= PreferenceManager.getDefaultSharedPreferences(context);
		boolean isUnitCm, isUnitKg;
		// Unit preferences are strings; "0", also the default when unset, selects centimetres and
		// kilograms, and the two flags are handed to EtcData.twoWeightToBmi.
		if(basePref.getString("unith", "0").equals("0")){
			isUnitCm = true;
		}else{
			isUnitCm = false;
		}
		if(basePref.getString("unitw", "0").equals("0")){
			isUnitKg = true;
		}else{
			isUnitKg = false;
		}

		// Clearing first guarantees that a miss leaves zeros and empty strings instead of the
		// caller's previous values.
		clearWeightData(returnWD);

		// Queries by the separate yyyymmdd8 and pplno columns rather than the combined key used by
		// writeOneData.
		String whereKey = "yyyymmdd8 = " + keyYMD8 + " AND pplno = " + pplNo;

		try {
			Cursor c = cr.query(
					uri,
					new String[] {"weight1", "weight2",
							"fat1", "fat2", "waist",
							"memo",
							"yyyymmdd8", "pplno",
							"excuse1", "excuse2", "excuse3", "excuse4", "excuse5", "excuse6",
							"exdwname1", "exdwname2", "exdwname3", "exdwname4", "exdwname5", "exdwname6",
							"extra1"},
					whereKey,
					null,
					null);
			if(c.moveToFirst() && c.getCount()!=0){
				returnWD.sYYYYMMDD = c.getInt(c.getColumnIndex("yyyymmdd8"));
				returnWD.sPplNo = c.getInt(c.getColumnIndex("pplno"));
				returnWD.sMorning100 = c.getInt(c.getColumnIndex("weight1"));
				returnWD.sNight100 = c.getInt(c.getColumnIndex("weight2"));
				returnWD.sFatMorning100 = c.getInt(c.getColumnIndex("fat1"));
				returnWD.sFatNight100 = c.getInt(c.getColumnIndex("fat2"));
				returnWD.sWaist100 = c.getInt(c.getColumnIndex("waist"));
				returnWD.sPplNo = c.getInt(c.getColumnIndex("pplno"));
				returnWD.sExtra1 = c.getInt(c.getColumnIndex("extra1"));
				name = "exdwname";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					// Names come straight from the cursor, so a stored NULL comes back as null
					// here.
					returnWD.sExcuseDrawableName[i] = c.getString(c.getColumnIndex(tmpname));
				}
				int x;
				name = "excuse";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					x = c.getInt(c.getColumnIndex(tmpname));
					// Flags are read as integers; any nonzero value counts as set.
					if(x == 0){
						returnWD.sExcuseFlags[i] = false;
					}else{
						returnWD.sExcuseFlags[i] = true;
					}
				}
				returnWD.sMemo = c.getString(c.getColumnIndex("memo"));

				// Derived values are recomputed from the stored weights and fats each time, since
				// they are not persisted.
				returnWD.sBmi100 = EtcData.twoWeightToBmi(returnWD.sMorning100,returnWD.sNight100,isUnitCm,isUnitKg);
				returnWD.sFatW100 = EtcData.twoFatToFatW(
									returnWD.sFatMorning100,returnWD.sFatNight100,
									returnWD.sMorning100,returnWD.sNight100);

				c.close();
				return true;
			}else{
				// The keys are still filled on a miss so callers such as getDBArray can label an
				// empty day with its date.
				returnWD.sYYYYMMDD = keyYMD8;
				returnWD.sPplNo = pplNo;
				c.close();
				return false;
			}
		} catch (Exception e){
			returnWD.sYYYYMMDD = keyYMD8;
			returnWD.sPplNo = pplNo;
			return false;
		}
	}


	public static boolean readOnePeopleData(Context context, int keyYMD8, int pplNo, PeopleData returnPD){

		// Rebuilds PeopleData from the settings row using the reverse of the writeOnePplData
		// mapping; keyYMD8 comes from the caller, which for settings is the reserved date.
		boolean isExist = true;
		WeightData readWD = new WeightData();

		clearPeopleData(returnPD);

		if(!readOneData(context, keyYMD8, pplNo, readWD)){
			isExist = false;
			returnPD.sPplNo = pplNo;
			// No settings row found: the person keeps cleared values and gets today as start date,
			// and false tells the caller nothing was stored.
			returnPD.sStartYyyymmdd = EtcData.getTodayYYYYMMDD();
		}else{
			returnPD.sPplNo = readWD.sPplNo;
			returnPD.sStartW100 = readWD.sMorning100;
			returnPD.sTargetW100 = readWD.sNight100;
			returnPD.sStartH100 = readWD.sWaist100;
			returnPD.sStandardW100 = readWD.sFatMorning100;
			returnPD.sIdealW100 = readWD.sFatNight100;
			returnPD.sName = new String(readWD.sExcuseDrawableName[0]);
			returnPD.pIsFemale = readWD.sExcuseFlags[0];
			returnPD.sStartYyyymmdd = readWD.sExtra1;
			isExist = true;
		}
		return isExist;
	}


	public static boolean readOneDataPrev(
							Context context, int keyYMD8, int pplNo, WeightData returnWD){

		// Walks back from the day before keyYMD8, up to seven days, and fills each of the five
		// measurements from the most recent day on which it is nonzero; the returned value is true
		// in every path.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;
		int i;
		int[]  ymd = new int[3];
		// Flags 0..4 mark that morning weight, night weight, morning fat, night fat and waist have
		// been found; flag 5 marks BMI computed and flag 6 marks fat weight computed.
		boolean[] findFlg = new boolean[2*3+1];

		for(i=0;i<5;i++){
			findFlg[i] = false;
		}

		SharedPreferences basePref
			= PreferenceManager.getDefaultSharedPreferences(context);
		boolean isUnitCm, isUnitKg;
		if(basePref.getString("unith", "0").equals("0")){
			isUnitCm = true;
		}else{
			isUnitCm = false;
		}
		if(basePref.getString("unitw", "0").equals("0")){
			isUnitKg = true;
		}else{
			isUnitKg = false;
		}

		// Starts from cleared fields so a measurement never found within the window stays zero.
		clearWeightData(returnWD);

		Calendar calendar = Calendar.getInstance();

		// Converts the key to a Calendar and steps back one day, so the search starts the day
		// before keyYMD8 rather than on it.
		EtcData.getEachYMD(keyYMD8, ymd);

		calendar.set(Calendar.YEAR, ymd[0]);
		calendar.set(Calendar.MONTH, ymd[1]);
		calendar.set(Calendar.DAY_OF_MONTH, ymd[2]);
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		ymd[0] = calendar.get(Calendar.YEAR);
		ymd[1] = calendar.get(Calendar.MONTH);
		ymd[2] = calendar.get(Calendar.DATE);
		int key = EtcData.getYyyymmdd(ymd[0], ymd[1], ymd[2]);

		String whereKey = "yyyymmdd8 = " + key + " AND pplno = " + pplNo;

		// Seven iterations bound the search to the seven days before keyYMD8; each pass queries
		// one day and then moves the where clause one day earlier.
		for(i=0;i<7;i++){
			try {
				Cursor c = cr.query(
						uri,
						new String[] { "yyyymmdd8",
								"pplno",
								"weight1", "weight2",
								"fat1", "fat2",
								"waist"},
						whereKey,
						null,
						null);
				if(c.moveToFirst() && c.getCount()!=0){
					returnWD.sYYYYMMDD = c.getInt(c.getColumnIndex("yyyymmdd8"));
					returnWD.sPplNo = c.getInt(c.getColumnIndex("pplno"));
					// A value is overwritten only while still unfound, so an earlier (older) day
					// never replaces a later day's nonzero value, although a zero from the later
					// day may be replaced.
					if(!findFlg[0]){	returnWD.sMorning100 = c.getInt(c.getColumnIndex("weight1")); }
					if(!findFlg[1]){	returnWD.sNight100 = c.getInt(c.getColumnIndex("weight2")); }
					if(!findFlg[2]){	returnWD.sFatMorning100 = c.getInt(c.getColumnIndex("fat1"));}
					if(!findFlg[3]){	returnWD.sFatNight100 = c.getInt(c.getColumnIndex("fat2"));}
					if(!findFlg[4]){	returnWD.sWaist100 = c.getInt(c.getColumnIndex("waist"));}

					// BMI is computed once, at the first day where either weight appears, using
					// whatever the other weight holds at that moment; fat weight follows the same
					// rule in flag 6.
					if(!findFlg[0] && returnWD.sMorning100!= 0){
						findFlg[0] = true;
						if(!findFlg[5]){
							returnWD.sBmi100 = EtcData.twoWeightToBmi(returnWD.sMorning100,returnWD.sNight100,isUnitCm,isUnitKg);
							findFlg[5] = true;
						}
					}
					if(!findFlg[1] && returnWD.sNight100 != 0){
						findFlg[1] = true;
						if(!findFlg[5]){
							returnWD.sBmi100 = EtcData.twoWeightToBmi(returnWD.sMorning100,returnWD.sNight100,isUnitCm,isUnitKg);
							findFlg[5] = true;
						}
					}
					if(!findFlg[2] && returnWD.sFatMorning100 != 0){
						findFlg[2] = true;
						if(!findFlg[6]){
							returnWD.sFatW100 = EtcData.twoFatToFatW(
												returnWD.sFatMorning100,returnWD.sFatNight100,
												returnWD.sMorning100,returnWD.sNight100);
							findFlg[6] = true;
						}
					}
					if(!findFlg[3] && returnWD.sFatNight100 != 0){
						findFlg[3] = true;
						if(!findFlg[6]){
							returnWD.sFatW100 = EtcData.twoFatToFatW(
												returnWD.sFatMorning100,returnWD.sFatNight100,
												returnWD.sMorning100,returnWD.sNight100);
							findFlg[6] = true;
						}
					}
					if(!findFlg[4] && returnWD.sWaist100 != 0){
						findFlg[4] = true;
					}

					// Stops early once all five measurements are found; the date and person fields
					// then reflect the last day read.
					if(findFlg[0] && findFlg[1] && findFlg[2] && findFlg[3] && findFlg[4]){
						c.close();
						return true;
					}
				}
				c.close();
				// Rebuilds the Calendar from ymd before stepping back, because ymd holds the date
				// just queried.
				calendar.set(Calendar.YEAR, ymd[0]);
				calendar.set(Calendar.MONTH, ymd[1]);
				calendar.set(Calendar.DAY_OF_MONTH, ymd[2]);
				calendar.add(Calendar.DAY_OF_MONTH, -1);

				ymd[0] = calendar.get(Calendar.YEAR);
				ymd[1] = calendar.get(Calendar.MONTH);
				ymd[2] = calendar.get(Calendar.DATE);
				int key1 = EtcData.getYyyymmdd(ymd[0], ymd[1], ymd[2]);

				whereKey = "yyyymmdd8 = " + key1 + " AND pplno = " + pplNo;
			} catch (Exception e){
				Log.e("ERROR", e.toString());
			}
		}

		// Reaching here means the window was exhausted; partially filled fields are still
		// returned.
		return true;
	}



	protected static void deleteOneDB(Context context, int keyYMD8, int pplNo){

		// Removes the single row for one date and person; failures are only logged.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		String whereKey = "yyyymmdd8 = " + keyYMD8 + " AND pplno = " + pplNo;


		try {
			cr.delete(uri, whereKey, null);
		} catch (Exception e){
			Log.e("ERROR", e.toString());
		}
	}


	protected static void deleteOnePplAllDB(Context context, int pplNo){

		// The pplno-only delete already removes the settings row too, since that row carries the
		// same person number; the two in-memory objects on RecordActivity are then reset so the
		// screen does not show deleted data.
		deleteOnePplWeightDB(context,pplNo);
		deleteOnePplSettingsDB(context,pplNo);
		clearWeightData(RecordActivity.nowWeightData);
		clearPeopleData(RecordActivity.nowPplData);
		return;
	}


	protected static void deleteOnePplWeightDB(Context context, int pplNo){

		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		// Matches every row for this person regardless of date, including the settings row.
		String whereKey = "pplno = " + pplNo;

		try {
			cr.delete(uri, whereKey, null);
		} catch (Exception e){
			Log.e("ERROR", e.toString());
		}
	}


	protected static void deleteOnePplSettingsDB(Context context, int pplNo){

		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		// Deletes only the settings row, identified by the reserved date.
		String whereKey = "yyyymmdd8 = 11111111 AND pplno = " + pplNo;

		try {
			cr.delete(uri, whereKey, null);
		} catch (Exception e){
			Log.e("ERROR", e.toString());
		}
	}


	public static void deleteAllDB(Context context){

		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		// No where clause, so every row for every person is removed; unlike the other deletes,
		// exceptions propagate to the caller.
		cr.delete(uri, null, null);
	}


	protected static void clearWeightData(WeightData wd_in){

		int i;

		// Resets every field to zero, false or "" so isExist reports false for the result; reused
		// objects in loops rely on this between rows.
		wd_in.sYYYYMMDD = 0;
		wd_in.sPplNo = 0;
		wd_in.sExtra1 = 0;
		wd_in.sWaist100 = 0;
		wd_in.sFatW100 = 0;
		wd_in.sBmi100 = 0;
		wd_in.sFatNight100 = 0;
		wd_in.sFatMorning100 = 0;
		wd_in.sNight100 = 0;
		wd_in.sMorning100 = 0;

		for(i=0;i<NUM_EXTYPE;i++){
			wd_in.sExcuseFlags[i] = false;
			wd_in.sExcuseDrawableName[i] = "";
		}
		wd_in.sMemo = "";

		return;
	}

	protected static void clearPeopleData(PeopleData pData_in){

		// The person number is taken from RecordActivity.nowPplNo rather than zeroed, so a cleared
		// record still belongs to the current person.
		pData_in.sPplNo = RecordActivity.nowPplNo;
		pData_in.sStartYyyymmdd = 0;
		pData_in.sIdealW100 = 0;
		pData_in.sStandardW100 = 0;
		pData_in.sTargetW100 = 0;
		pData_in.sStartW100 = 0;
		pData_in.sStartH100 = 0;
		pData_in.sName = "";
		// Female is the default after clearing, matching the default used in convertData.
		pData_in.pIsFemale = true;

		return;
	}


	protected static boolean isExist(WeightData wd_in){

		// Decides whether a record carries any content: true if any measurement or derived value
		// is nonzero, the memo is non-empty, or any excuse flag or drawable name is set; date,
		// person number and extra1 are ignored.
		boolean isExist = false;
		int i;

		if(wd_in.sMorning100 == 0
		&& wd_in.sNight100 == 0
		&& wd_in.sFatMorning100 == 0
		&& wd_in.sFatNight100 == 0
		&& wd_in.sBmi100 == 0
		&& wd_in.sFatW100 == 0
		&& wd_in.sWaist100 == 0
		&& EtcData.isNULL(wd_in.sMemo)){
			// Reached only when every numeric field is zero and the memo is empty, so the excuse
			// slots decide the result.
			for(i=0;i<NUM_EXTYPE;i++){
				if(!wd_in.sExcuseFlags[i] && EtcData.isNULL(wd_in.sExcuseDrawableName[i])){
				}else{
					isExist = true;
					break;
				}
			}
		}else{
			isExist = true;
		}

		return isExist;
	}



	protected static boolean getDBArray30Points(Context context,
			WeightData[] gWData, int yyyymmdd, int pplNo, int dayCount){

		// Fills gWData with averaged graph points ending at yyyymmdd and returns whether any
		// positive measurement exists in the covered range.
		int[] newOldDate = new int[2];
		boolean isExistFlg = true;

		// The span is raised to at least one day per graph point, so devCnt in getDBArray is at
		// least 1.
		if(dayCount < GraphView.POINTNUM) dayCount = GraphView.POINTNUM;

		getNewOldDate(yyyymmdd, dayCount, newOldDate);
		getDBArray(context,gWData,newOldDate,pplNo, dayCount);
		// The existence check queries the database separately over the same date range rather than
		// inspecting gWData.
		isExistFlg = checkDataExist(context, newOldDate, pplNo);

		return isExistFlg;
	}


	private static void getNewOldDate(int NewestYyyyMmDd, int dayCount, int[] newOldDate){

		// newOldDate[0] receives the newest date and newOldDate[1] the oldest; the range is
		// inclusive, so a dayCount of 30 puts the oldest date 29 days before the newest.
		newOldDate[0] = NewestYyyyMmDd;
		Calendar calendar = Calendar.getInstance();
		int ymd[] = new int[3];

		EtcData.getEachYMD(newOldDate[0], ymd);
		calendar.set(Calendar.YEAR, ymd[0]);
		calendar.set(Calendar.MONTH, ymd[1]);
		calendar.set(Calendar.DAY_OF_MONTH, ymd[2]);
		calendar.add(Calendar.DAY_OF_MONTH, -(dayCount-1));

		ymd[0] = calendar.get(Calendar.YEAR);
		ymd[1] = calendar.get(Calendar.MONTH);
		ymd[2] = calendar.get(Calendar.DATE);
		newOldDate[1] = EtcData.getYyyymmdd(ymd[0], ymd[1], ymd[2]);

		return;
	}


	protected static boolean getDBArray(Context context,
			WeightData[] gWData, int[] newOldDate, int pplNo, int dayCount){

		// Starts the Calendar at the oldest date and advances it one day per read, so days are
		// visited oldest first and gWData[0] becomes the oldest point.
		Calendar calendar = Calendar.getInstance();

		int[] ymd = new int[3];
		EtcData.getEachYMD(newOldDate[1], ymd);
		calendar.set(Calendar.YEAR, ymd[0]);
		calendar.set(Calendar.MONTH, ymd[1]);
		calendar.set(Calendar.DAY_OF_MONTH, ymd[2]);

		// Each graph point averages devCnt consecutive days; with dayCount three times POINTNUM,
		// each point covers three days, and integer division drops any leftover days from the
		// grouping.
		int devCnt = dayCount / GraphView.POINTNUM;
		int i, subCnt;
		int nowYMD;
		int dataCnt = 0, pointCnt = 0;

		// The buffers are allocated once and cleared at the start of each group, so no values leak
		// from one group into the next.
		WeightData[] subDataGroup = new WeightData[devCnt];
		for(i=0;i<devCnt;i++){
			subDataGroup[i] = new WeightData();
		}

		nowYMD = newOldDate[1];
		// The loop stops when the date passes the newest day or the day counter exceeds dayCount.
		while(nowYMD <= newOldDate[0] && dataCnt <= dayCount){
			//clear
			for(subCnt = 0; subCnt < devCnt ; subCnt++){
				clearWeightData(subDataGroup[subCnt]);
			}
			//get from DB
			for(subCnt = 0; subCnt < devCnt ; subCnt++){
				// A missing day still yields a cleared record tagged with its date, so it
				// contributes zeros, which the averaging step skips.
				readOneData(context, nowYMD, pplNo, subDataGroup[subCnt]);
				++dataCnt;
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				nowYMD = EtcData.getYyyymmdd(year, month, day);
			}
			//cut out item average, and put into gWData[]
			convertSubDataToAverageAndPutIntoGWData(subDataGroup,devCnt,gWData[pointCnt]);
			// pointCnt advances once per group, so it indexes gWData in step with the groups of
			// devCnt days.
			++pointCnt;
		}

		return true;
	}


	private static void convertSubDataToAverageAndPutIntoGWData(
			WeightData[] subDataGroup, int devCnt, WeightData gWData){

		// Averages each measurement over the days where it is nonzero, so gaps do not pull the
		// mean down; days 6050 and 6075 with an empty third day give 12125/2 = 6062 after integer
		// truncation.
		int wm100Sum,wn100Sum,
		 	fm100Sum,fn100Sum,
		 	wa100Sum,fw100Sum,
		 	bmi100Sum;
		int wm100Cnt,wn100Cnt,
		 	fm100Cnt,fn100Cnt,
		 	wa100Cnt,fw100Cnt,
		 	bmi100Cnt;
		int i,j;
		int nowCnt = 0;
		int yyyymmddDISP = 0;

		//one gWData point = average of devCnt days (zero values skipped)
		wm100Sum = 0; wn100Sum = 0; fm100Sum = 0; fn100Sum = 0;
		wa100Sum = 0; fw100Sum = 0; bmi100Sum = 0;
		wm100Cnt = 0; wn100Cnt = 0; fm100Cnt = 0; fn100Cnt = 0;
		wa100Cnt = 0; fw100Cnt = 0; bmi100Cnt = 0;

		for(i = 0; i < devCnt ; i++){
			// The point takes the date of the last day in its group, which readOneData always sets
			// even on a miss.
			yyyymmddDISP = subDataGroup[i].sYYYYMMDD;

			if(subDataGroup[i].sMorning100 != 0)	{wm100Sum += subDataGroup[i].sMorning100; ++wm100Cnt;}
			if(subDataGroup[i].sNight100 != 0)		{wn100Sum += subDataGroup[i].sNight100; ++wn100Cnt;}
			if(subDataGroup[i].sFatMorning100 != 0)	{fm100Sum += subDataGroup[i].sFatMorning100; ++fm100Cnt;}
			if(subDataGroup[i].sFatNight100 != 0)	{fn100Sum += subDataGroup[i].sFatNight100; ++fn100Cnt;}
			if(subDataGroup[i].sWaist100 != 0)		{wa100Sum += subDataGroup[i].sWaist100; ++wa100Cnt;}
			if(subDataGroup[i].sFatW100 != 0)		{fw100Sum += subDataGroup[i].sFatW100; ++fw100Cnt;}
			if(subDataGroup[i].sBmi100 != 0)		{bmi100Sum += subDataGroup[i].sBmi100; ++bmi100Cnt;}
		}
		gWData.sYYYYMMDD = yyyymmddDISP;
		// When a measurement was zero on every day of the group, its field in gWData is left as it
		// was.
		if(wm100Cnt != 0)	gWData.sMorning100 		= wm100Sum 	/ wm100Cnt;
		if(wn100Cnt != 0)	gWData.sNight100		= wn100Sum 	/ wn100Cnt;
		if(fm100Cnt != 0)	gWData.sFatMorning100 	= fm100Sum 	/ fm100Cnt;
		if(fn100Cnt != 0)	gWData.sFatNight100 	= fn100Sum 	/ fn100Cnt;
		if(wa100Cnt != 0)	gWData.sWaist100 		= wa100Sum 	/ wa100Cnt;
		if(fw100Cnt != 0)	gWData.sFatW100			= fw100Sum 	/ fw100Cnt;
		if(bmi100Cnt != 0)	gWData.sBmi100 			= bmi100Sum 	/ bmi100Cnt;


		// Merges drawable names across the group into gWData without duplicates, in day order and
		// then slot order, stopping after six names fill all slots.
		for(i = 0; i < devCnt; i++){
			for(j=0;j<NUM_EXTYPE;j++){
				if(EtcData.isNULL(subDataGroup[i].sExcuseDrawableName[j])){
					continue;
				}else if(checkNoSameString(gWData.sExcuseDrawableName,subDataGroup[i].sExcuseDrawableName[j])){
					gWData.sExcuseDrawableName[nowCnt] = new String(subDataGroup[i].sExcuseDrawableName[j]);
					++nowCnt;
					// nowCnt reaching 6 means every slot is used; both loops break so no index
					// past the array is written.
					if(nowCnt > 5){
						break;
					}
				}
			}
			if(nowCnt > 5){
				break;
			}
		}

		return;
	}


	private static boolean checkNoSameString(String[] exDwgNames, String name){

		// Returns false if name already appears in any non-empty slot, true otherwise, so the
		// caller adds each name once.
		int i;
		for(i=0;i<NUM_EXTYPE;i++){
			if(!EtcData.isNULL(exDwgNames[i])){
				if(exDwgNames[i].equals(name)){
					return false;
				}
			}
		}
		return true;
	}


	protected static boolean checkDataExist(Context context, int[] newOldDate, int pplNo){

		// Returns true as soon as one row in the inclusive date range for this person has a
		// positive weight, fat or waist value; rows holding only a memo or excuses count as empty.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		boolean findFlg = false;
		String whereKey = "yyyymmdd8 >= " + newOldDate[1]
			+ " AND yyyymmdd8 <= " + newOldDate[0]
			+ " AND pplno = " + pplNo;
		int cnt;


		try {
			Cursor c = cr.query(
					uri,
					new String[] {"weight1", "weight2",
						"fat1", "fat2", "waist"},
					whereKey,
					null,
					null);
			cnt = c.getCount();
			// An empty result, or any exception, yields false.
			if(cnt != 0){
				findFlg = false;
				c.moveToFirst();
				// The do-while stops at the first qualifying row rather than scanning the whole
				// cursor.
				do{
					if(c.getInt(c.getColumnIndex("weight1")) > 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("weight2")) > 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("fat1"))> 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("fat2"))> 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("waist"))> 0){
						findFlg = true;
					}
				}while(!findFlg && c.moveToNext());
				c.close();
			}else{
				if(c != null){
					c.close();
				}
				findFlg = false;
			}
		} catch (Exception e){
			findFlg = false;
		}

		return findFlg;
	}


	protected static boolean checkDataExistAll(Context context, int pplNo){

		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		boolean findFlg = false;
		// Same scan as checkDataExist over all of the person's dates, excluding the reserved
		// settings row so stored settings alone do not count as data.
		String whereKey = "pplno = " + pplNo
			+ " and yyyymmdd8 != " + 11111111;
		int cnt;


		try {
			Cursor c = cr.query(
					uri,
					new String[] {"weight1", "weight2",
						"fat1", "fat2", "waist"},
					whereKey,
					null,
					null);
			cnt = c.getCount();
			if(cnt != 0){
				findFlg = false;
				c.moveToFirst();
				do{
					if(c.getInt(c.getColumnIndex("weight1")) > 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("weight2")) > 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("fat1"))> 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("fat2"))> 0){
						findFlg = true;
					}else if(c.getInt(c.getColumnIndex("waist"))> 0){
						findFlg = true;
					}
				}while(!findFlg && c.moveToNext());
				c.close();
			}else{
				if(c != null){
					c.close();
				}
				findFlg = false;
			}
		} catch (Exception e){
			findFlg = false;
		}

		return findFlg;
	}


	protected static void getMaxMin100(WeightData[] gWData,
			int[] maxminw, int[] maxminf, int[] maxminwa, int[] maxminbmi, int[] maxminfw){

		int i;

		// Index 0 collects the maximum and index 1 the minimum; the maximum starts at 0 and the
		// minimum at 99999, so a series with no nonzero value keeps 99999 as its minimum.
		maxminw[0] = 0;		maxminw[1] = 99999;
		maxminf[0] = 0;		maxminf[1] = 99999;
		maxminwa[0] = 0;	maxminwa[1] = 99999;
		maxminbmi[0] = 0;	maxminbmi[1] = 99999;
		maxminfw[0] = 0;	maxminfw[1] = 99999;
		for(i=0;i<GraphView.POINTNUM;i++){
			if(gWData[i].sMorning100 > maxminw[0])		maxminw[0] = gWData[i].sMorning100;
			if(gWData[i].sNight100 > maxminw[0])		maxminw[0] = gWData[i].sNight100;
			// Zero values are skipped for minimums, since zero marks an absent measurement, while
			// maximums need no check because zero never exceeds the start value.
			if(gWData[i].sMorning100 != 0 && gWData[i].sMorning100 < maxminw[1]) 	maxminw[1] = gWData[i].sMorning100;
			if(gWData[i].sNight100 != 0 && gWData[i].sNight100 < maxminw[1]) 		maxminw[1] = gWData[i].sNight100;

			if(gWData[i].sFatMorning100 > maxminf[0])	maxminf[0] = gWData[i].sFatMorning100;
			if(gWData[i].sFatNight100 > maxminf[0])		maxminf[0] = gWData[i].sFatNight100;
			if(gWData[i].sFatMorning100 != 0 && gWData[i].sFatMorning100 < maxminf[1]) maxminf[1] = gWData[i].sFatMorning100;
			if(gWData[i].sFatNight100 != 0 && gWData[i].sFatNight100 < maxminf[1]) 	maxminf[1] = gWData[i].sFatNight100;

			if(gWData[i].sWaist100 > maxminwa[0])		maxminwa[0] = gWData[i].sWaist100;
			if(gWData[i].sWaist100 != 0 && gWData[i].sWaist100 < maxminwa[1]) 		maxminwa[1] = gWData[i].sWaist100;

			if(gWData[i].sBmi100 > maxminbmi[0])		maxminbmi[0] = gWData[i].sBmi100;
			if(gWData[i].sBmi100 != 0 && gWData[i].sBmi100 < maxminbmi[1]) 			maxminbmi[1] = gWData[i].sBmi100;

			if(gWData[i].sFatW100 > maxminfw[0])		maxminfw[0] = gWData[i].sFatW100;
			if(gWData[i].sFatW100 != 0 && gWData[i].sFatW100 < maxminfw[1]) 			maxminfw[1] = gWData[i].sFatW100;
		}
		// When the start and target line is not hidden, the current person's nonzero start and
		// target weights widen the weight range so those lines stay within the graph.
		if(GraphView.colST != GraphView.GCOL_HIDE){
			if(RecordActivity.nowPplData.sStartW100!=0){
				if(RecordActivity.nowPplData.sStartW100 > maxminw[0]){
					maxminw[0] = RecordActivity.nowPplData.sStartW100;
				}
				if(RecordActivity.nowPplData.sStartW100 < maxminw[1]){
					maxminw[1] = RecordActivity.nowPplData.sStartW100;
				}
			}
			if(RecordActivity.nowPplData.sTargetW100!=0){
				if(RecordActivity.nowPplData.sTargetW100 > maxminw[0]){
					maxminw[0] = RecordActivity.nowPplData.sTargetW100;
				}
				if(RecordActivity.nowPplData.sTargetW100 < maxminw[1]){
					maxminw[1] = RecordActivity.nowPplData.sTargetW100;
				}
			}
		}
		return;
	}


	public static boolean copyDb2Sd(Context context, String dbName) throws IOException {

		// Backup folder "weighweightex" directly under external storage; copySd2Db, copyPref2Sd
		// and copySd2Pref use the same path.
		String pathSd =
				 Environment.getExternalStorageDirectory().getAbsolutePath()
				 + File.separator
				 + "weighweightex";

		File filePathToSaved = new File(pathSd);
		// Creates the folder on first use and throws when it cannot, so the copy never targets a
		// missing directory.
		if(!filePathToSaved.exists()){
			if (!filePathToSaved.mkdirs())
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
		}

		String fileDb= context.getDatabasePath(dbName).getAbsolutePath();
		String fileSd= pathSd + File.separator + dbName;

		Log.i("copyDb2Sd","copy from(DB): " + fileDb);
		Log.i("copyDb2Sd","copy to(SD)  : " + fileSd);

		// The output stream truncates any existing file, so each backup replaces the previous one
		// with the same name.
		try (FileInputStream is = new FileInputStream(fileDb);
				FileOutputStream os = new FileOutputStream(fileSd)) {
			FileChannel channelSource = is.getChannel();
			FileChannel channelTarget = os.getChannel();
			// Copies the whole file in one channel transfer starting at offset 0.
			channelSource.transferTo(0L, channelSource.size(), channelTarget);

			channelSource.close();
			channelTarget.close();
			is.close();
			os.close();
		}

		return true;
	}


	public static boolean copySd2Db(Context context, String dbName) throws IOException {

		// Restore direction: the backup file overwrites the app's live database file with the same
		// name.
		String pathSd =
				Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ "weighweightex";

		File filePathToSaved = new File(pathSd);
		// Unlike the backup, a missing folder is an error here rather than something to create.
		if(!filePathToSaved.exists()){
			throw new IOException("FAILED_TO_READ_PATH_ON_SD");
		}

		String fileDb= context.getDatabasePath(dbName).getAbsolutePath();
		String fileSd= pathSd + File.separator + dbName;

		Log.i("copySd2Db","copy to(DB): " + fileDb);
		Log.i("copySd2Db","copy from(SD)  : " + fileSd);

		try (FileInputStream is = new FileInputStream(fileSd);
				FileOutputStream os = new FileOutputStream(fileDb)) {
			FileChannel channelSource = is.getChannel();
			FileChannel channelTarget = os.getChannel();
			channelSource.transferTo(0L, channelSource.size(), channelTarget);

			channelSource.close();
			channelTarget.close();
			is.close();
			os.close();
		}

		return true;
	}


	public static boolean copyPref2Sd(Context context, String prfName) {

		String pathSd =
				 Environment.getExternalStorageDirectory().getAbsolutePath()
				 + File.separator
				 + "weighweightex";

		File filePathToSaved = new File(pathSd);
		if(!filePathToSaved.exists()){
			if(!filePathToSaved.mkdirs())
				return false;
		}

		// Package info supplies dataDir, the fallback location of the preference XML files.
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try{
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if(packageInfo != null){
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				if (applicationInfo == null || applicationInfo.dataDir == null) {
				    return false;
				}

				// The fixed path is tried first; if opening or copying throws, the catch below
				// retries from the app's own shared_prefs directory.
				String fileDbForG = "/dbdata/databases/elnovio.life.weighweightex" + File.separator + "shared_prefs" + File.separator + prfName + ".xml";
				String fileSd = pathSd + File.separator + prfName + ".xml";

				Log.i("copyPref2Sd","copy from(DB): " + fileDbForG);
				Log.i("copyPref2Sd","copy to(SD)  : " + fileSd);

				// /dbdata 配下からのコピー
				try (FileInputStream is = new FileInputStream(fileDbForG);
						FileOutputStream os = new FileOutputStream(fileSd)) {
					FileChannel channelSource = is.getChannel();
					FileChannel channelTarget = os.getChannel();
					channelSource.transferTo(0L, channelSource.size(), channelTarget);

					channelSource.close();
					channelTarget.close();
					is.close();
					os.close();
				} catch (Exception e) {
					// 通常routeでコピー
					String fileDb = applicationInfo.dataDir + File.separator + "shared_prefs" + File.separator + prfName + ".xml";
					try (FileInputStream is = new FileInputStream(fileDb);
							FileOutputStream os = new FileOutputStream(fileSd)) {
						FileChannel channelSource = is.getChannel();
						FileChannel channelTarget = os.getChannel();
						channelSource.transferTo(0L, channelSource.size(), channelTarget);

						channelSource.close();
						channelTarget.close();
						is.close();
						os.close();
					} catch (Exception e2) {
						return false;
					}
				}
				// True means one of the two sources was copied; false covers a folder that cannot
				// be created, missing package data, or both copies failing.
				return true;
			}else{
				return false;
			}
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}


	public static boolean copySd2Pref(Context context, String prfName) {

		String pathSd =
				 Environment.getExternalStorageDirectory().getAbsolutePath()
				 + File.separator
				 + "weighweightex";

		File filePathToSaved = new File(pathSd);
		// Restore requires the backup folder to exist already.
		if(!filePathToSaved.exists()){
			return false;
		}

		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try{
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if(packageInfo != null){
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				if (applicationInfo == null || applicationInfo.dataDir == null) {
				    return false;
				}

				// Writes first to the fixed path and falls back to dataDir/shared_prefs on any
				// exception, mirroring copyPref2Sd.
				String fileDbForG = "/dbdata/databases/elnovio.life.weighweightex" + File.separator + "shared_prefs" + File.separator + prfName + ".xml";
				String fileSd = pathSd + File.separator + prfName + ".xml";

				Log.i("copySd2Db","copy to(DB): " + fileDbForG);
				Log.i("copySd2Db","copy from(SD)  : " + fileSd);

				// /dbdata 配下へのコピー
				try (FileInputStream is = new FileInputStream(fileSd);
						FileOutputStream os = new FileOutputStream(fileDbForG)) {
					FileChannel channelSource = is.getChannel();
					FileChannel channelTarget = os.getChannel();
					channelSource.transferTo(0L, channelSource.size(), channelTarget);

					channelSource.close();
					channelTarget.close();
					is.close();
					os.close();
				} catch (Exception e) {
					// 通常routeでコピー
					String fileDb = applicationInfo.dataDir + File.separator + "shared_prefs" + File.separator + prfName + ".xml";
					try (FileInputStream is = new FileInputStream(fileSd);
							FileOutputStream os = new FileOutputStream(fileDb)) {
						FileChannel channelSource = is.getChannel();
						FileChannel channelTarget = os.getChannel();
						channelSource.transferTo(0L, channelSource.size(), channelTarget);

						channelSource.close();
						channelTarget.close();
						is.close();
						os.close();
					} catch (Exception e2) {
						return false;
					}
				}
				// The copied file is read again, so the values cached before it neither show nor
				// are written back over it.
				context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
				return true;
			}else{
				return false;
			}
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}


	protected static void convertData(Context context){

		// Rewrites every row whose yyyymmdd8 is null or below 10000000 into the current format
		// through writeOneData, then migrates units and up to four people from the "wwDietPRF"
		// preferences; a failed query leaves everything untouched.
		ContentResolver cr = context.getContentResolver();
		Uri uri = WeightContent.CONTENT_URI;

		WeightData wd = new WeightData();
		Cursor c;
		try {
			c = cr.query(
					uri,
					new String[] { "yyyymmdd",
							"weight1", "weight2",
							"fat1", "fat2", "waist",
							"memo",
							"yyyymmdd8", "pplno",
							"excuse1", "excuse2", "excuse3", "excuse4", "excuse5", "excuse6",
							"exdwname1", "exdwname2", "exdwname3", "exdwname4", "exdwname5", "exdwname6",
							"extra1"},
					// only the old version's rows: the new format keeps its date in yyyymmdd8
					"yyyymmdd8 is null or yyyymmdd8 < ?",
					new String[] { "10000000" },
					null);

		}catch(Exception e){
			return;
		}

		// Preference migration runs only when at least one matching row existed; otherwise the
		// method returns without touching preferences.
		if(c.getCount() != 0 && c.moveToFirst()){
			int ymd;
			int i;
			String name;
			String tmpname;
			do{
				ymd = c.getInt(c.getColumnIndex("yyyymmdd"));
				// A key with fewer than nine digits is taken as a plain date for person 0; a
				// nine-digit key is split into date and a last digit holding person number plus
				// one.
				if(ymd/100000000 == 0){
					wd.sYYYYMMDD = ymd;
					wd.sPplNo = 0;
				}else{
					wd.sYYYYMMDD = ymd/10;
					// For a nine-digit key ending in 3, the date is the first eight digits and the
					// person number is 2.
					wd.sPplNo = (ymd%10)-1;
				}

				wd.sMorning100 = c.getInt(c.getColumnIndex("weight1"));
				wd.sNight100 = c.getInt(c.getColumnIndex("weight2"));
				// extra1 packs two values: with extra1 = 25310800 the part above 10000 gives
				// 2531*10 = 25310 for morning fat, and the remainder gives 800*10 = 8000 for the
				// waist below.
				wd.sFatMorning100 = c.getInt(c.getColumnIndex("extra1"))/10000*10;
				wd.sFatNight100 = c.getInt(c.getColumnIndex("fat2"))*10;
				wd.sWaist100 = c.getInt(c.getColumnIndex("extra1"))%10000*10;
				wd.sMemo = c.getString(c.getColumnIndex("memo"));
				name = "exdwname";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					wd.sExcuseDrawableName[i] = c.getString(c.getColumnIndex(tmpname));
				}
				name = "excuse";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					wd.sExcuseFlags[i] = c.getInt(c.getColumnIndex(tmpname)) != 0;
				}

				// Rows with no content are skipped, and clearing afterwards keeps one row's values
				// from carrying into the next.
				if(isExist(wd)){
					writeOneData(context,wd);
				}

				clearWeightData(wd);
			}while(c.moveToNext());


			c.close();

			// The integer unit settings become the strings "0" or "1" that readOneData compares
			// against, and the current person is reset to 0.
			SharedPreferences hPref =
					context.getSharedPreferences("wwDietPRF", Context.MODE_PRIVATE);
			SharedPreferences basePref
				= PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = basePref.edit();
			String name0;
			PeopleData pd = new PeopleData();

			editor.putInt("pplno", 0);

			if(hPref.getInt("unith", 0) == 0){
				editor.putString("unith", "0");
			}else{
				editor.putString("unith", "1");
			}
			if(hPref.getInt("unitw", 0) == 0){
				editor.putString("unitw", "0");
			}else{
				editor.putString("unitw", "1");
			}

			editor.commit();

			// Four people are migrated: names come from keys name01 to name04, and each gets a
			// settings row with today as start date.
			for(i=0;i<4;i++){
				pd.sPplNo = i;

				name0 = "name0";
				pd.sName = hPref.getString(name0+(i+1), "");
				pd.sStartYyyymmdd = EtcData.getTodayYYYYMMDD();

				name0 = "isfemale";
				// The first person's female flag lives under "isfemale" and the others under
				// "isfemale2" to "isfemale4"; true is the default when unset.
				if(i==0){
					pd.pIsFemale = hPref.getBoolean(name0, true);
				}else{
					pd.pIsFemale = hPref.getBoolean(name0+(i+1), true);
				}

				writeOnePplData(context, pd);
				clearPeopleData(pd);
			}

		}else{
			c.close();
			return;
		}

		return;
	}

	protected static boolean importLiteData(Context context){
		// Reads from another app's provider; isFragmentAppDB decides which column layout and
		// weight scale to expect.
		Uri uriBeforeF = Uri.parse("content://elnovio.life.weighweight.weightprovider/weights");
		if(isFragmentAppDB(context,uriBeforeF)){
			return importAfterFragmentLiteData(context,uriBeforeF);
		}else{
			return importBeforeFragmentLiteData(context,uriBeforeF);
		}
	}

	protected static boolean importBeforeFragmentLiteData(Context context,Uri uriBeforeF){

		// This layout has no yyyymmdd8 column, so the date comes from yyyymmdd.
		String[] columnsBeforeF = new String[]
				{"yyyymmdd", "weight1", "weight2", "exdwname1", "exdwname2", "exdwname3", "exdwname4", "exdwname5", "exdwname6", "memo"};
		WeightData wd = new WeightData();
		int i;
		String name;
		String tmpname;

		ContentResolver cr = context.getContentResolver();

		Cursor c = cr.query(
				uriBeforeF,
				columnsBeforeF,
				null,
				null,
				null);
		if(c == null){
			return false;
		}

		if(c.moveToFirst() && c.getCount()!=0){
			do{
				wd.sYYYYMMDD = c.getInt(c.getColumnIndex("yyyymmdd"));
				wd.sPplNo = 0;
				// Weights in this layout are multiplied by 10 before storing; every imported row
				// goes to person 0.
				wd.sMorning100 = c.getInt(c.getColumnIndex("weight1"))*10;
				wd.sNight100 = c.getInt(c.getColumnIndex("weight2"))*10;

				wd.sMemo = c.getString(c.getColumnIndex("memo"));
				name = "exdwname";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					wd.sExcuseDrawableName[i] = c.getString(c.getColumnIndex(tmpname));
				}
				// Only rows with content are written; the WeightData object is reused across rows
				// without clearing, so fields not read here keep earlier values.
				if(WeightData.isExist(wd)){
					WeightData.writeOneData(context,wd); }
			}while(c.moveToNext());
			c.close();
		}else{
			c.close();
			return false;
		}

		return true;
	}

	protected static boolean importAfterFragmentLiteData(Context context,Uri uriBeforeF) {

		// This layout has yyyymmdd8, so the date comes from it and the weights are stored without
		// scaling.
		String[] columnsFragmented = new String[]
				{"yyyymmdd8", "yyyymmdd", "weight1", "weight2", "exdwname1", "exdwname2", "exdwname3", "exdwname4", "exdwname5", "exdwname6", "memo"};
		WeightData wd = new WeightData();
		int i;
		String name;
		String tmpname;

		ContentResolver cr = context.getContentResolver();

		Cursor c = cr.query(
				uriBeforeF,
				columnsFragmented,
				null,
				null,
				null);
		if(c == null){
			return false;
		}
		if(c.moveToFirst() && c.getCount()!=0){
			do{
				wd.sYYYYMMDD = c.getInt(c.getColumnIndex("yyyymmdd8"));
				wd.sPplNo = 0;
				wd.sMorning100 = c.getInt(c.getColumnIndex("weight1"));
				wd.sNight100 = c.getInt(c.getColumnIndex("weight2"));

				wd.sMemo = c.getString(c.getColumnIndex("memo"));
				name = "exdwname";
				for(i=0;i<NUM_EXTYPE;i++){
					tmpname = name+(i+1);
					wd.sExcuseDrawableName[i] = c.getString(c.getColumnIndex(tmpname));
				}
				if(WeightData.isExist(wd)){
					WeightData.writeOneData(context,wd); }
			}while(c.moveToNext());
			c.close();
		}else{
			c.close();
			return false;
		}

		return true;
	}

	protected static boolean isFragmentAppDB(Context context,Uri uriAF){

		ContentResolver cr = context.getContentResolver();
		boolean isFragmentFlg = false;

		try {
			// Probes the yyyymmdd8 column; an exception, such as the column not existing, selects
			// the other layout.
			Cursor c = cr.query(
					uriAF,
					new String[] {"yyyymmdd8"},
					null,
					null,
					null);
			if(c.moveToFirst() && c.getCount()!=0){
				// An eight-digit value (at least 10000000) marks the yyyymmdd8 layout; a smaller
				// value selects the yyyymmdd layout.
				if(c.getInt(c.getColumnIndex("yyyymmdd8"))/10000000 == 0){
					isFragmentFlg = false;
				}else{
					isFragmentFlg = true;
				}
			}else{
				// An empty table counts as the yyyymmdd8 layout, so the import reads that layout
				// and returns false because no rows were found.
				isFragmentFlg = true;
			}
			c.close();
		} catch (Exception e){
			// Any failure, including a null cursor, falls back to the yyyymmdd layout.
			isFragmentFlg = false;
		}

		return isFragmentFlg;
	}
}
