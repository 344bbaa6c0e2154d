/*
 * Static helpers shared across the app: date arithmetic on yyyymmdd ints, display formatting of
 * measurements kept as whole hundredths, unit conversions, BMI and fat-weight math, and colour and
 * theme lookup. Dates pack year*10000 + month*100 + day using Calendar's zero-based month, so
 * 20240215 means 15 March 2024, and getEachYMD splits them back into values that Calendar.set
 * takes directly. Measurements are ints times 100 (65.43 kg is 6543). twoWeightToBmi,
 * twoFatToFatW, getStandard and getIdeal return results in that scale. twoWeightToBmi reads the
 * height from RecordActivity.nowPplData.
 */
package elnovio.life.weighweightex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Calendar;

public class EtcData {

	/**
	 * Picker ids. Each _US code is its metric code plus 10; fat has no _US form.
	 */
	protected static final int PICKER_WEIGHT_AM = 1;
	protected static final int PICKER_WEIGHT_PM = 2;
	protected static final int PICKER_FAT_AM = 3;
	protected static final int PICKER_FAT_PM = 4;
	protected static final int PICKER_WAIST = 5;

	protected static final int PICKER_WEIGHT_START = 6;
	protected static final int PICKER_WEIGHT_TARGET = 7;
	protected static final int PICKER_HEIGHT_START = 8;
	
	protected static final int PICKER_WEIGHT_AM_US = 11;
	protected static final int PICKER_WEIGHT_PM_US = 12;
	protected static final int PICKER_WEIGHT_START_US = 16;
	protected static final int PICKER_WEIGHT_TARGET_US = 17;
	protected static final int PICKER_HEIGHT_START_US = 18;
	protected static final int PICKER_WAIST_US = 15;
	
	/**
	 * Format selectors for convert100toStringAndAdjust.
	 */
	protected static final int ADJUST_DECI1 = 1;
	protected static final int ADJUST_DECI2 = 2;
	protected static final int ADJUST_FEET = 3;
	
	/**
	 * Steps for changeDateYMD; any other value leaves the date unchanged.
	 */
	static final int SETBACK = -1;
	static final int SETNEXT = 1;
	
	/**
	 * Unit codes are per quantity, so UNIT_KG and UNIT_CM can both be 0.
	 */
	static final int UNIT_KG = 0;
	static final int UNIT_LB = 1;
	static final int UNIT_CM = 0;
	static final int UNIT_INCH = 1;
	
	/**
	 * Graph types run from 0 to 8, and NUM_GTYPE equals their count.
	 */
	static final int GTYPE_AMPM = 0;
	static final int GTYPE_AM = 1;
	static final int GTYPE_PM = 2;
	static final int GTYPE_AVE = 3;
	static final int GTYPE_BMI = 4;
	static final int GTYPE_FAT = 5;
	static final int GTYPE_START_TARGET = 6;
	static final int GTYPE_FATW = 7;
	static final int GTYPE_WAIST = 8;
	static final int NUM_GTYPE = 9;
	
	static final int NOCLICK = 0;
	
	/**
	 * Splits a value in hundredths into its whole part, tenths digit and hundredths digit: 6543
	 * gives {65, 4, 3}. Negative input is clamped first, so it yields {0, 0, 0}.
	 */
	protected static void getHundredToIntDeci( int data, int [] wIntDeci ){
		if( data < 0 ){ data = 0; }
		wIntDeci[0] = data / 100;
		wIntDeci[1] = ( data - wIntDeci[0] * 100 ) / 10;
		wIntDeci[2] = data - wIntDeci[0] * 100 - wIntDeci[1] * 10;
	}
	
	/**
	 * Empty text gives 0; text that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	protected static int getIntFromView( TextView textV ){
		String text = textV.getText().toString();
		return isNULL( text ) ? 0 : Integer.parseInt( text );
	}
	
	protected static boolean isNULL( String str ){
		return str == null || str.length() == 0;
	}
	
	/**
	 * Calendar.MONTH is zero-based, which matches getEachYMD and DatePickerDialog.
	 */
	protected static int getTodayYYYYMMDD( ){
		int[] ymdEach = new int [3];
	
		Calendar c = Calendar.getInstance();
		ymdEach[0] = c.get(Calendar.YEAR);
		ymdEach[1] = c.get(Calendar.MONTH);
		ymdEach[2] = c.get(Calendar.DATE);
	
		return EtcData.getYyyymmdd( ymdEach[0], ymdEach[1], ymdEach[2] );
	}
	
	protected static void getEachYMD( int yyyymmdd, int [] ymd ){
		
		// For example, 20231131 splits into 2023, 11 and 31, which is 31 December.
		int year = yyyymmdd / 10000;
		int month = ( yyyymmdd - year * 10000 ) / 100;
		int day = yyyymmdd - year * 10000 - month * 100;
		ymd[0] = year;
		ymd[1] = month;
		ymd[2] = day;
	}
		
	protected static int getYyyymmdd( int yyyy, int mm, int dd ){
		return yyyy * 10000 + mm * 100 + dd;
	}
	
	/**
	 * Moves a date one day via offsetDateYMD. Any other status adds 0 days, which still returns
	 * the date as normalized by Calendar.
	 */
	protected static int changeDateYMD( int yyyymmddIn, int status ){
		int days;
		
		if( status == SETBACK ){
			days = -1;
		} else if( status == SETNEXT ){
			days = 1;
		} else {
			days = 0;
		}
		
		return offsetDateYMD( yyyymmddIn, days );
	}
	
	
	protected static int offsetDateYMD( int yyyymmddIn, int days ){
		
		// The calendar keeps the current time of day; only the date fields are read back.
		Calendar calendar = Calendar.getInstance();
		int [] ymdEach = new int [3];
		
		EtcData.getEachYMD( yyyymmddIn, ymdEach );
		calendar.set( ymdEach[0], ymdEach[1], ymdEach[2] );
		
		// For example, 20231131 plus one day gives 20240001. The lenient default Calendar also
		// rolls an out-of-range day into the next month.
		calendar.add( Calendar.DAY_OF_MONTH, days );
		
		ymdEach[0] = calendar.get( Calendar.YEAR );
		ymdEach[1] = calendar.get( Calendar.MONTH );
		ymdEach[2] = calendar.get( Calendar.DAY_OF_MONTH );
		
		return EtcData.getYyyymmdd( ymdEach[0], ymdEach[1], ymdEach[2] );
	}
	
	/**
	 * Input packs feet*100 + inches: 510 (5'10") is 70 inches, or 177.73 cm.
	 */
	protected static float inchToCm( int feetInchX100 ){
		int feetX = feetInchX100 / 100;
		int inchX = feetInchX100 % 100;
		float inchWhole = feetX * 12 + inchX;
		return inchWhole * 2.539f;
	}
	
	/**
	 * This factor is approximate. kgToLb divides by the same factor, so a round trip returns the
	 * input up to float error.
	 */
	protected static float lbToKg( float lbX ){
		return lbX * 0.453f;
	}
	
	protected static float kgToLb( float kgX ){
		return kgX / 0.453f;
	}
	
	/**
	 * Counts days inclusively and in either order: the same date gives 1, and 20240001 to 20240003
	 * gives 3. Both instants carry the same current time of day, so it cancels in the difference.
	 */
	protected static int getNumberOfDays( int sYMD, int eYMD ){
		
		Calendar cal = Calendar.getInstance();
		int [] ymd = new int [3];
		long time1, time2, days;
		
		EtcData.getEachYMD( sYMD, ymd );
		cal.set( Calendar.YEAR, ymd[0] );
		cal.set( Calendar.MONTH, ymd[1] );
		cal.set( Calendar.DATE, ymd[2] );
		time1 = cal.getTimeInMillis();
		
		EtcData.getEachYMD( eYMD, ymd );
		cal.set( Calendar.YEAR, ymd[0] );
		cal.set( Calendar.MONTH, ymd[1] );
		cal.set( Calendar.DATE, ymd[2] );
		time2 = cal.getTimeInMillis();
		

		// Rounded, so a day that a daylight-saving switch makes 23 or 25 hours long still counts as one.
		days = Math.round( ( time1 - time2 ) / ( 1000 * 60 * 60 * 24.0 ) );
		
		return Math.abs( (int)days ) + 1;
	}
	
	/**
	 * ymd uses Calendar's zero-based month, as produced by getEachYMD.
	 */
	protected static String getDayName( Context cont, int [] ymd){
		String dayName;
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.set( Calendar.YEAR, ymd[0] );
		calendar.set( Calendar.MONTH, ymd[1] );
		calendar.set( Calendar.DATE, ymd[2] );
		
		switch( calendar.get( Calendar.DAY_OF_WEEK ) ){
			case Calendar.SUNDAY: dayName = cont.getResources().getString(R.string.Sunday); break;
			case Calendar.MONDAY: dayName = cont.getResources().getString(R.string.Monday); break;
			case Calendar.TUESDAY: dayName = cont.getResources().getString(R.string.Tuesday); break;
			case Calendar.WEDNESDAY: dayName = cont.getResources().getString(R.string.Wednesday); break;
			case Calendar.THURSDAY: dayName = cont.getResources().getString(R.string.Thursday); break;
			case Calendar.FRIDAY: dayName = cont.getResources().getString(R.string.Friday); break;
			case Calendar.SATURDAY: dayName = cont.getResources().getString(R.string.Saturday); break;
			default: dayName = cont.getResources().getString(R.string.Sunday); break;
		}

		return dayName;
	}
	
	/**
	 * Formats a value in hundredths for display. Zero or negative input gives "" for every type,
	 * and so does an unknown adjustType.
	 */
	protected static String convert100toStringAndAdjust(int data100, int adjustType){
		String retStr;
		
		int [] wIntDeci = new int [3];
		getHundredToIntDeci( data100, wIntDeci );
		
		switch( adjustType ){
			// Truncates to one decimal: 6543 gives "65.4".
			case ADJUST_DECI1:
				if( wIntDeci[0] == 0 && wIntDeci[1] == 0 && wIntDeci[2] == 0){
					retStr = "";
				} else {
					retStr = wIntDeci[0] + "." + wIntDeci[1];
				}
				break;
			case ADJUST_DECI2:
				if( wIntDeci[0] == 0 && wIntDeci[1] == 0 && wIntDeci[2] == 0){
					retStr = "";
				} else {
					// 6540 gives "65.4", while 6543 gives "65.43".
					if( wIntDeci[2] % 10 == 0 ){	// if last digit is 0, trim last "0"
						retStr = wIntDeci[0] + "." + wIntDeci[1];
					} else {
						retStr = wIntDeci[0] + "." + wIntDeci[1] + wIntDeci[2];
					}
				}
				break;
			case ADJUST_FEET:
				if( wIntDeci[0] == 0 && wIntDeci[1] == 0 && wIntDeci[2] == 0){
					retStr = "";
				} else {
					// Reads the value as feet*100 + inches: 510 gives 5'10" and 508 gives 5'8".
					if( wIntDeci[1] == 0 ){
						retStr = wIntDeci[0] + "'" + wIntDeci[2] + "\"";
					} else {
						retStr = wIntDeci[0] + "'" + wIntDeci[1] + wIntDeci[2] + "\"";
					}
				}
				break;
			default:
				retStr = "";
		}
		
		return retStr;
	}
	
	/**
	 * A value at or below 0 counts as missing, and the other value is returned (0 if both are
	 * missing). Two positive values are averaged with truncation: 6500 and 6551 give 6525.
	 */
	protected static int getAveFromTwoNumbers(int num1, int num2){
		
		int retInt;
		
		if( num1 <= 0 ){
			if( num2 < 0 ){
				retInt = 0;
			} else {
				retInt = num2;
			}
		} else {
			if( num2 <= 0 ){
				if( num1 < 0 ){
					retInt = 0;
				} else {
					retInt = num1;
				}
			} else {
				retInt = (int)((float)(num1 + num2) / 2);
			}
		}
		
		return retInt;
	}
	
	
	/**
	 * Averages the nonzero weights in tenths, then scales getBmi10's tenths result by 10 into
	 * hundredths. Returns 0 if the height or both weights are 0. With height 17000 cm-hundredths
	 * and weights 6500 and 6600, the average is 655, the BMI is 22.66, getBmi10 returns 227, and
	 * the result is 2270.
	 */
	protected static int twoWeightToBmi( int wAM100, int wPM100, boolean isUnitCm, boolean isUnitKg ) {
		
		int bmi10 = 0;
		int count = 0;
		int aveWeight10 = 0;
		
		// Uses the height in RecordActivity.nowPplData, so that must be loaded first. In inch mode
		// getBmi10 takes it as stored, feet x 100 + inches.
		int h10 = RecordActivity.nowPplData.sStartH100 / 10;
		
		if( h10 != 0 ){
			if( wAM100 != 0 ){
				aveWeight10 += wAM100 / 10;
				count += 1;
			}
			if( wPM100 != 0 ){
				aveWeight10 += wPM100 / 10;
				count += 1;
			}
			if( !(count == 0) ){
				if( !(aveWeight10 == 0) ){
					aveWeight10 = aveWeight10 / count;
					bmi10 = getBmi10( isUnitCm ? h10 : RecordActivity.nowPplData.sStartH100, aveWeight10, isUnitCm, isUnitKg ) * 10;
				}
			}
		}
		
		return bmi10;
	}
	
	
	/**
	 * Averages the positive weights and the positive fat percentages in tenths, then takes the fat
	 * mass from getFatW10. Returns 0 without a positive fat value and a positive weight. Weights
	 * 6500 and 6600 (655) with fats 2500 and 2600 (255) give 1670.
	 */
	protected static int twoFatToFatW(int fatAM100, int fatPM100, int wAM100, int wPM100) {
		
		// calculate average weight
		int aveWeight10 = 0;
		int aveFat10 = 0;
		int fatW10 = 0;
		
		int		count = 0;
	
		if( ! ( fatAM100 <= 0 && fatPM100 <= 0 ) ){		// one of them is OK -> go on

			if( wAM100 > 0 ){
				aveWeight10 += wAM100 / 10;
				count ++;
			}
			if( wPM100 > 0 ){
				aveWeight10 += wPM100 / 10;
				count ++;
			}
			if( count != 0 && aveWeight10 != 0 ){
				aveWeight10 = aveWeight10 / count;
				// calculate average Fat
				count = 0;
				if( fatAM100 > 0 ){
					aveFat10 += fatAM100 / 10;
					count ++;
				}
				if( fatPM100 > 0 ){
					aveFat10 += fatPM100 / 10;
					count ++;
				}
				if( count != 0 && aveFat10 != 0 ){
					aveFat10 = aveFat10 / count;
					fatW10 = getFatW10( aveWeight10, aveFat10 );
				}
			}
		}
		
		return fatW10;
	}
	
	/**
	 * h10 is tenths of a cm, or feet*100 + inches when isUnitCm is false; w10 is tenths of a kg or
	 * lb. Returns BMI*10 rounded half up, or 0 unless both inputs are positive.
	 */
	protected static int getBmi10( int h10, int w10, boolean isUnitCm, boolean isUnitKg ){
		int bmi10 = 0;
		if( h10 > 0 && w10 > 0 ){
			float h = h10 / 10f;
			float w = w10 / 10f;
			
			// In inch mode h10 goes straight to inchToCm as feet*100 + inches, so the division by
			// 10 above does not apply.
			if( ! isUnitCm ) { h = EtcData.inchToCm(h10); }
			if( ! isUnitKg ) { w = EtcData.lbToKg(w); }
			
			h /= 100.0f;	// convert to m
			float bmi = w / h / h;
			BigDecimal result = new BigDecimal( bmi * 10.0f )
					.setScale( 0, BigDecimal.ROUND_HALF_UP );
			bmi10 = result.intValue();
		}
		
		return bmi10;
	}
	
	/**
	 * h100 is hundredths of a cm or feet*100 + inches. Returns the weight giving BMI 22 (female)
	 * or 23 (male), converted to lb when needed, rounded to 0.1 and given in hundredths. For
	 * 17000, male: 2.89*23 = 66.47, returned as 6650.
	 */
	protected static int getStandard(int h100, boolean isUnitCm, boolean isUnitKg, boolean isFemale) {
		float standard;
	
		float h = h100 / 100f;
		if( ! isUnitCm ) h = EtcData.inchToCm(h100);
		h /= 100.0f;	// convert to m instead of "100"
		
		if( isFemale ){
			standard = h * h * 22.0f;
		} else {
			standard = h * h * 23.0f;
		}
		
		if( ! isUnitKg ) standard = kgToLb(standard);
	
		BigDecimal result = new BigDecimal( 10.0f * standard )
				.setScale( 0, BigDecimal.ROUND_HALF_UP );
		int standard10 = result.intValue();
	
		return standard10*10;
	}
	
	/**
	 * Works like getStandard but with factors 21 (female) and 22 (male). For 17000, male, this
	 * gives 63.58, returned as 6360.
	 */
	protected static int getIdeal(int h100, boolean isUnitCm, boolean isUnitKg, boolean isFemale) {
		float ideal;

		float h = h100 / 100f;
		if( ! isUnitCm ) h = EtcData.inchToCm(h100);
		h /= 100.0f;	// convert to m instead of "100"
		
		if( isFemale ){
			ideal = h * h * 21.0f;
		} else {
			ideal = h * h * 22.0f;
		}
		
		if( ! isUnitKg ) ideal = kgToLb(ideal);
	
		BigDecimal result = new BigDecimal( 10.0f * ideal )
				.setScale( 0, BigDecimal.ROUND_HALF_UP );
		int ideal10 = result.intValue();
	
		return ideal10*10;
	}
	
	/**
	 * Fat mass is weight * percent / 100, rounded half up to 0.1 and returned in hundredths: 655
	 * and 255 give 16.70, returned as 1670.
	 */
	protected static int getFatW10( int weight10, int fat10 ) {
		int fatW10 = 0;
		
		if( weight10 > 0 && fat10 > 0 ){
			float w = weight10 / 10f;
			float f = fat10 / 10f;
			float fatWeight = ( w * f ) / 100.0f;
			BigDecimal result = new BigDecimal( fatWeight * 10.0f )
					.setScale( 0, BigDecimal.ROUND_HALF_UP );
			int fW10 = result.intValue();
			
			fatW10 = fW10 * 10;
		}
		return fatW10;
	}
	
	/**
	 * Formats the absolute value, dropping the sign, and zero gives "0" rather than "". For
	 * example, -150 gives "1.5" and 1234 gives "12.34".
	 */
	protected static String getKgFromKg100( int kg100 ) {
		String retStr;
		
		int absKg100 = (kg100 < 0 ? -kg100 : kg100);
		
		int [] wIntDeci = new int [3];
		getHundredToIntDeci( absKg100, wIntDeci );
		
		if( wIntDeci[0] == 0 && wIntDeci[1] == 0 && wIntDeci[2] == 0){
			retStr = "0";
		} else {
			if( wIntDeci[2] == 0 ){	// if last digit is 0, trim last "0"
				retStr = wIntDeci[0] + "." + wIntDeci[1];
			} else {
				retStr = wIntDeci[0] + "." + wIntDeci[1] + wIntDeci[2];
			}
		}
	
		return retStr;
	}
	

	
	/**
	 * Codes not listed, GCOL_BLACK included, fall back to black.
	 */
	protected static int getColorCode( int colPref ){
		
		int colorCode = Color.BLACK;
		
		// GCOL_HIDE maps to black as well.
		switch( colPref ){
			case GraphView.GCOL_HIDE: colorCode = Color.BLACK; break;
			case GraphView.GCOL_BLUE: colorCode = Color.BLUE; break;
			case GraphView.GCOL_CYAN: colorCode = Color.CYAN; break;
			case GraphView.GCOL_GREEN: colorCode = Color.GREEN; break;
			case GraphView.GCOL_RED: colorCode = Color.RED; break;
			case GraphView.GCOL_MAGENTA: colorCode = Color.MAGENTA; break;
			case GraphView.GCOL_OLIVE: colorCode = Color.rgb(128,128,0); break;
			case GraphView.GCOL_DARKGRAY: colorCode = Color.DKGRAY; break;
			case GraphView.GCOL_GRAY: colorCode = Color.GRAY; break;
			case GraphView.GCOL_LIGHTGRAY: colorCode = Color.LTGRAY; break;
			case GraphView.GCOL_YELLOW: colorCode = Color.YELLOW; break;
		}
		
		return colorCode;
	}
	
	/**
	 * Reads "skin", which defaults to "0". Values 0 and 6 both give OrangeTheme, and 1 and 5 both
	 * give BrownTheme. Values outside 0 to 6 leave the context's theme as it was.
	 */
	protected static void setAppTheme(Context cont, SharedPreferences pref){
		if( pref.getString( "skin", "0" ).equals("0") ) cont.setTheme(R.style.OrangeTheme);
		if( pref.getString( "skin", "0" ).equals("1") ) cont.setTheme(R.style.BrownTheme);
		if( pref.getString( "skin", "0" ).equals("2") ) cont.setTheme(R.style.PinkTheme);
		if( pref.getString( "skin", "0" ).equals("3") ) cont.setTheme(R.style.GrayTheme);

		if( pref.getString( "skin", "0" ).equals("4") ) cont.setTheme(R.style.GreenTheme);
		if( pref.getString( "skin", "0" ).equals("5") ) cont.setTheme(R.style.BrownTheme);
		if( pref.getString( "skin", "0" ).equals("6") ) cont.setTheme(R.style.OrangeTheme);
	}
	
}
