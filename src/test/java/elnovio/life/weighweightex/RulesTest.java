/*
 * Checks EtcData's number and date helpers with literal values, then reads rows back through the
 * content provider and WeightData after seeding them with the inherited seed helper. It uses the
 * inherited today and app. Several tests replace the static RecordActivity.nowPplData first,
 * because the calls under test read person data from that shared field.
 */
package elnovio.life.weighweightex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.TimeZone;

import org.junit.Test;

/** The rules the jobs rest on, where a fault would not show on a screen. */
public class RulesTest extends AppTest {

	@Test
	public void valuesAreFormattedPerMode() {
		// The value is in hundredths, and the last digit is cut off rather than rounded: 6549
		// becomes 65.49 and then "65.4", not "65.5".
		assertEquals("65.4", EtcData.convert100toStringAndAdjust(6549, EtcData.ADJUST_DECI1));
		// In two-decimal mode a trailing zero is dropped: 6540 gives "65.4", but 6543 keeps both
		// digits.
		assertEquals("65.4", EtcData.convert100toStringAndAdjust(6540, EtcData.ADJUST_DECI2));
		assertEquals("65.43", EtcData.convert100toStringAndAdjust(6543, EtcData.ADJUST_DECI2));
		// In feet mode the hundreds are feet and the rest are inches, so 506 reads as 5 feet 6
		// inches.
		assertEquals("5'6\"", EtcData.convert100toStringAndAdjust(506, EtcData.ADJUST_FEET));
		// Zero counts as no reading and prints as an empty string.
		assertEquals("", EtcData.convert100toStringAndAdjust(0, EtcData.ADJUST_DECI2));
		// The sign is dropped, so -150 prints as "1.5".
		assertEquals("1.5", EtcData.getKgFromKg100(-150));
		assertEquals("0", EtcData.getKgFromKg100(0));
	}

	@Test
	public void datesCarryAcrossMonthAndYearAndCountBothEnds() {
		// months are 0-based
		assertEquals(20240101, EtcData.offsetDateYMD(20240031, 1));
		// Stepping forward from day 31 of month index 11 rolls over into the next year at month
		// index 0.
		assertEquals(20250001, EtcData.changeDateYMD(20241131, EtcData.SETNEXT));
		// Stepping back from day 1 of month index 2 lands on day 29, because 2024 is a leap year.
		assertEquals(20240129, EtcData.changeDateYMD(20240201, EtcData.SETBACK));
		// The count includes both end days, and the order of the two arguments does not change it.
		assertEquals(7, EtcData.getNumberOfDays(20240007, 20240001));
		assertEquals(1, EtcData.getNumberOfDays(20240001, 20240001));
		// across the spring switch to daylight-saving time, 9 to 11 March
		TimeZone zone = TimeZone.getDefault();
		// This span contains a 23-hour day. Restoring the default zone in finally keeps the change
		// from leaking into later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(3, EtcData.getNumberOfDays(20240209, 20240211));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void providerSortsAsAsked() {
		seed(today, 0, 6000, 0, 0, 0);
		seed(EtcData.offsetDateYMD(today, -1), 0, 6200, 0, 0, 0);
		// With DESC, today's row comes before yesterday's, so the first row's weight1 is 6000.
		Cursor c = app.getContentResolver().query(WeightContent.CONTENT_URI, new String[] {"weight1"}, null, null, "yyyymmdd8 DESC");
		c.moveToFirst();
		assertEquals(6000, c.getInt(0));
		c.close();
	}

	@Test
	public void averagesSkipMissingReadings() {
		// The two values sum to 13051, and the halving truncates 6525.5 down to 6525.
		assertEquals(6525, EtcData.getAveFromTwoNumbers(6500, 6551));
		// A zero is treated as a missing reading, so the other value is returned alone.
		assertEquals(6500, EtcData.getAveFromTwoNumbers(0, 6500));
		assertEquals(1380, EtcData.twoFatToFatW(2000, 2200, 6500, 6600));
		assertEquals(0, EtcData.twoFatToFatW(0, 0, 6500, 6600));
		// The BMI call takes the height from this shared field, so it must be set before the call.
		RecordActivity.nowPplData = new PeopleData();
		RecordActivity.nowPplData.sStartH100 = 17000;
		assertEquals(2270, EtcData.twoWeightToBmi(6500, 6600, true, true));
		assertEquals(0, EtcData.twoWeightToBmi(0, 0, true, true));
	}

	@Test
	public void previousRecordIsFilledFieldByFieldWithinSevenDays() {
		RecordActivity.nowPplData = new PeopleData();
		seed(EtcData.offsetDateYMD(today, -2), 0, 6600, 0, 0, 0);
		// The night and waist values are taken from this row, 5 days back. Its morning value of
		// 6900 is not used, because the row 2 days back already supplies a morning value.
		seed(EtcData.offsetDateYMD(today, -5), 0, 6900, 6700, 0, 8000);
		// This fat reading is 9 days back, outside the seven-day window, so sFatMorning100 stays
		// 0.
		seed(EtcData.offsetDateYMD(today, -9), 0, 0, 0, 2000, 0);
		WeightData prev = new WeightData();
		WeightData.readOneDataPrev(app, today, 0, prev);
		assertEquals(6600, prev.sMorning100);
		assertEquals(6700, prev.sNight100);
		assertEquals(8000, prev.sWaist100);
		assertEquals(0, prev.sFatMorning100);
	}

	@Test
	public void graphPointsAverageTheirDaysOverTheSpan() {
		RecordActivity.nowPplData = new PeopleData();
		WeightData[] points = new WeightData[30];
		for (int i = 0; i < 30; i++) points[i] = new WeightData();
		// With no rows in the database, the call returns false.
		assertFalse(WeightData.getDBArray30Points(app, points, today, 0, 90));
		seed(today, 0, 6000, 0, 0, 0);
		seed(EtcData.offsetDateYMD(today, -1), 0, 6200, 0, 0, 0);
		seed(EtcData.offsetDateYMD(today, -89), 0, 7000, 0, 0, 0);
		// A span of 90 ending today starts at day -89, so the 9000 reading at day -90 is left out.
		seed(EtcData.offsetDateYMD(today, -90), 0, 9000, 0, 0, 0);
		for (int i = 0; i < 30; i++) points[i] = new WeightData();
		assertTrue(WeightData.getDBArray30Points(app, points, today, 0, 90));
		// 90 days over 30 points gives 3 days per point. The last point covers today back to day
		// -2, and days with no reading are skipped, so it averages 6000 and 6200 to 6100.
		assertEquals(6100, points[29].sMorning100);
		assertEquals(7000, points[0].sMorning100);
	}
}
