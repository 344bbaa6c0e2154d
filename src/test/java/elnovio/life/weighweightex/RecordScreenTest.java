/*
 * Drives the record screen as a user would: the first-start settings dialog, morning, night, fat
 * and waist values in metric and imperial units, comparison with the previous day, press-and-hold
 * stepping in both pickers, excuse icons, the memo, and moving between days. Values go through
 * AppTest's pick helper, which opens the picker the button starts, types the fields, presses OK
 * and returns to the record screen; assertions then read shown text, text colours, stored rows and
 * preferences.
 */
package elnovio.life.weighweightex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RecordScreenTest extends AppTest {

	@Test
	public void firstStartConvertsThenInitialSettingsAreStoredAndFollowed() {
		// Without a stored version the first start stores the current one and opens the initial
		// settings dialog.
		launchFirst();
		assertEquals(RecordActivity.VERSIONNUMBER, prefs.getInt("version", 0));
		assertEquals(app.getString(R.string.initial_settings), shadowOf(dialog()).getTitle());
		dialog().findViewById(R.id.radioButton_lb).performClick();
		dialog().findViewById(R.id.radioButton_inch).performClick();
		// The waist box starts unchecked and the memo box checked, so one click each turns waist
		// on and memo off.
		dialog().findViewById(R.id.checkBox_waist).performClick();
		dialog().findViewById(R.id.checkBox_memo).performClick();
		pressOk();
		assertEquals("1", prefs.getString("unitw", ""));
		assertEquals("1", prefs.getString("unith", ""));
		assertTrue(prefs.getBoolean("showwaist", false));
		assertFalse(prefs.getBoolean("showmemo", true));
		assertEquals("(lbs)", text(main, R.id.unitW));
		assertEquals("ft-in", text(main, R.id.unitSH));
		assertEquals(View.VISIBLE, main.findViewById(R.id.LayoutWaist).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.LayoutMemo).getVisibility());
	}

	@Test
	public void weightsAreStoredShownAndComparedWithThePreviousRecord() {
		launch();
		pick(R.id.pickSH, "170", "0", "0");
		click(main, R.id.pickDateL);
		// Yesterday's 66.0 morning weight gives today's entries something to compare with.
		pick(R.id.pickMorning, "66", "0", "0");
		click(main, R.id.pickDateR);
		assertEquals(1, pick(R.id.pickMorning, "65", "6", "0").getIntent().getIntExtra("pickertype", 0));
		// The three fields make 65.25 kg, stored as 6525.
		pick(R.id.pickNight, "65", "2", "5");

		WeightData wd = stored(today, 0);
		assertEquals(6560, wd.sMorning100);
		assertEquals(6525, wd.sNight100);
		assertEquals("65.6", text(main, R.id.morningDisplay));
		assertEquals("65.25", text(main, R.id.nightDisplay));
		// BMI of the average 65.42 at 170 cm
		assertEquals("22.6", text(main, R.id.bmiDisplay));
		TextView cmp = (TextView) main.findViewById(R.id.CmpWeightAm);
		// Morning fell 0.4 from yesterday and shows blue; night has no earlier value and shows
		// dashes.
		assertEquals("-0.4", cmp.getText().toString());
		assertEquals(Color.BLUE, cmp.getCurrentTextColor());
		assertEquals("----", text(main, R.id.CmpWeightPm));

		pick(R.id.pickMorning, "66", "5", "0");
		cmp = (TextView) main.findViewById(R.id.CmpWeightAm);
		assertEquals("+0.5", cmp.getText().toString());
		// Raising today to 66.5 makes the change +0.5, shown in red.
		assertEquals(Color.RED, cmp.getCurrentTextColor());
	}

	@Test
	public void bodyFatGivesFatMass() {
		launch();
		pick(R.id.pickMorning, "65", "0", "0");
		pick(R.id.pickNight, "66", "0", "0");
		pick(R.id.pickFat, "20", "0", "0");
		pick(R.id.pickFat2, "22", "0", "0");
		assertEquals("20.0", text(main, R.id.fatDisplayAM));
		// The fat mass checked next is 65.5 × 0.21 = 13.755, rounded to one decimal.
		assertEquals("22.0", text(main, R.id.fatDisplayPM));
		// 65.5 kg x 21.0 %
		assertEquals("13.8", text(main, R.id.fatwDisplay));
		assertEquals(2200, stored(today, 0).sFatNight100);
	}

	@Test
	public void waistInCmThroughTheNumberPicker() {
		launch();
		assertEquals(5, pick(R.id.pickWaist, "80", "5", "0").getIntent().getIntExtra("pickertype", 0));
		assertEquals("80.5", text(main, R.id.waistDisplay));
		assertEquals("(cm)", text(main, R.id.unitWa));
		assertEquals(8050, stored(today, 0).sWaist100);
	}

	@Test
	public void imperialUnitsUseTheInchPickerAndThePoundPickers() {
		prefs.edit().putString("unitw", "1").commit();
		launch();
		assertEquals(11, pick(R.id.pickMorning, "180", "0", "0").getIntent().getIntExtra("pickertype", 0));
		// With unitw "1" the morning and night pickers are types 11 and 12, ten above their kg
		// types.
		assertEquals(12, pick(R.id.pickNight, "180", "0", "0").getIntent().getIntExtra("pickertype", 0));

		prefs.edit().putString("unith", "1").commit();
		// unith is read when the picker opens, so setting it after launch already gives the inch
		// picker, type 15, with feet and inch fields.
		assertEquals(15, pick(R.id.pickWaist, "2", "10").getIntent().getIntExtra("pickertype", 0));
		assertEquals("2'10\"", text(main, R.id.waistDisplay));
		assertEquals("(inch)", text(main, R.id.unitWa));
		// Height in feet and inches is type 18; 180 lbs is 81.65 kg and 5'11" is 1.803 m, giving
		// 25.1.
		assertEquals(18, pick(R.id.pickSH, "5", "11").getIntent().getIntExtra("pickertype", 0));
		// 180 lbs at 5'11"
		assertEquals("25.1", text(main, R.id.bmiDisplay));
	}

	@Test
	public void waistChangeInFeetAndInchesIsCountedInInches() {
		prefs.edit().putString("unith", "1").commit();
		launch();
		click(main, R.id.pickDateL);
		pick(R.id.pickWaist, "3", "0");
		click(main, R.id.pickDateR);
		pick(R.id.pickWaist, "2", "10");
		// Changes count in inches: 2'10" is 34 against yesterday's 36, so -2.0; then 3'1" is 37,
		// so +1.0.
		assertEquals("-2.0", text(main, R.id.CmpWaist));
		pick(R.id.pickWaist, "3", "1");
		assertEquals("+1.0", text(main, R.id.CmpWaist));
	}

	private int value(Activity picker) {
		return Integer.parseInt(text(picker, R.id.WeightIntView));
	}

	private void touch(View button, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Builds a one-pointer event at (x, 1) stamped now and sends it straight to the view.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
	}

	/** Holds a finger on the button for a second, then ends the gesture with the action at x. */
	private void hold(View button, int endAction, float x) {
		touch(button, MotionEvent.ACTION_DOWN, 1);
		// A second of looper time lets the repeat steps queued by the press run before the finger
		// moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(button, MotionEvent.ACTION_MOVE, x);
		touch(button, endAction, x);
		idle();
	}

	/** Steps repeat while a button is held, and stop with the gesture, however it ends, and with the screen. */
	private void stepsFollowTheFinger(ActivityController<? extends Activity> controller) {
		Activity picker = controller.setup().get();
		View plus = picker.findViewById(R.id.Plus01);
		int start = value(picker);
		// A cancelled gesture must stop the steps, so another second passes with no change.
		hold(plus, MotionEvent.ACTION_CANCEL, 1);
		int held = value(picker);
		assertTrue(held > start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(held, value(picker));
		// released off the button, then the other button held: it steps its own way
		hold(plus, MotionEvent.ACTION_UP, 5000);
		held = value(picker);
		hold(picker.findViewById(R.id.Minus01), MotionEvent.ACTION_UP, 1);
		assertTrue(value(picker) < held);
		click(picker, R.id.buttonPickerCancel);
		controller.pause().stop().destroy();
		idle();
		// After cancel and destroy no task is left on the main looper, so no repeat outlives the
		// screen.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void pickerStepsFollowTheFinger() {
		launch();
		// Type 1 opens the number picker and type 15 the inch picker, each built from the intent
		// just started.
		RecordActivity.startPickerActivity(main, 1);
		stepsFollowTheFinger(Robolectric.buildActivity(NumberPickerActivity.class, shadowOf(app).getNextStartedActivity()));
		RecordActivity.startPickerActivity(main, 15);
		stepsFollowTheFinger(Robolectric.buildActivity(InchPickerActivity.class, shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void excuseIconsArePickedRememberedClearedAndSaved() {
		launch();
		click(main, R.id.pickExcuse);
		ExcusePickerActivity picker = started(ExcusePickerActivity.class);
		click(picker, app.getResources().getIdentifier("allIcon12", "id", app.getPackageName()));
		click(picker, app.getResources().getIdentifier("allIcon3", "id", app.getPackageName()));
		click(picker, app.getResources().getIdentifier("allIcon40", "id", app.getPackageName()));
		// The newest pick is first; clear the middle one (icon3)
		click(picker, R.id.pickedIcon2);
		click(picker, R.id.buttonClear);
		click(picker, R.id.ButtonExOK);
		back();

		WeightData wd = stored(today, 0);
		assertEquals("icon40", wd.sExcuseDrawableName[0]);
		assertEquals("icon12", wd.sExcuseDrawableName[1]);
		assertEquals("", wd.sExcuseDrawableName[2]);
		// Clearing the middle slot moved icon12 up and left the third empty, while the recent list
		// keeps icon40 then icon3, newest first.
		assertEquals("icon40", prefs.getString("recent1", ""));
		assertEquals("icon3", prefs.getString("recent2", ""));
		assertEquals(R.drawable.icon40, shadowOf(((ImageView) main.findViewById(R.id.ImageExcuse1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon12, shadowOf(((ImageView) main.findViewById(R.id.ImageExcuse2)).getDrawable()).getCreatedFromResId());
		// An empty excuse slot leaves its image without a drawable.
		assertNull(((ImageView) main.findViewById(R.id.ImageExcuse3)).getDrawable());

		// The recent list offers icon3 again
		click(main, R.id.pickExcuse);
		picker = started(ExcusePickerActivity.class);
		click(picker, R.id.recentIcon2);
		// an empty recent slot picks nothing
		click(picker, R.id.recentIcon7);
		click(picker, R.id.ButtonExOK);
		// The row is read straight from the database, so no return to the record screen is needed
		// first.
		assertEquals("icon3", stored(today, 0).sExcuseDrawableName[0]);
	}

	@Test
	public void memoIsSavedByOkOnly() {
		launch();
		click(main, R.id.pickMemo);
		MemoActivity memo = started(MemoActivity.class);
		type(memo, R.id.editMemo, "pizza night");
		click(memo, R.id.ButtonMemoOK);
		back();
		assertEquals("pizza night", text(main, R.id.memoDisplay));

		click(main, R.id.pickMemo);
		memo = started(MemoActivity.class);
		type(memo, R.id.editMemo, "forget this");
		click(memo, R.id.ButtonMemoCancel);
		back();
		// Cancel stores nothing and leaves the shown memo as it was.
		assertEquals("pizza night", stored(today, 0).sMemo);
		assertEquals("pizza night", text(main, R.id.memoDisplay));
	}

	@Test
	public void dayChangeLoadsEachDayAndStopsAtToday() {
		launch();
		pick(R.id.pickMorning, "70", "0", "0");
		click(main, R.id.pickDateL);
		// Left goes back one day; yesterday has no record, so morning is blank.
		assertEquals(EtcData.offsetDateYMD(today, -1), RecordActivity.nowYYYYMMDD);
		assertEquals("", text(main, R.id.morningDisplay));
		click(main, R.id.pickDateR);
		assertEquals("70.0", text(main, R.id.morningDisplay));
		assertNull(ShadowToast.getLatestToast());
		click(main, R.id.pickDateR);
		assertEquals(today, RecordActivity.nowYYYYMMDD);
		// Right from today stays on today and shows the future toast instead.
		assertEquals(app.getString(R.string.toast_future), ShadowToast.getTextOfLatestToast());

		// The date dialog moves the record date
		click(main, R.id.pickDate);
		DatePickerDialog dateDialog = (DatePickerDialog) dialog();
		assertNotNull(dateDialog);
		int[] ymd = new int[3];
		EtcData.getEachYMD(EtcData.offsetDateYMD(today, -10), ymd);
		dateDialog.updateDate(ymd[0], ymd[1], ymd[2]);
		pressOk();
		assertEquals(EtcData.offsetDateYMD(today, -10), RecordActivity.nowYYYYMMDD);
		// The shown date adds one to the zero-based month that getEachYMD gives.
		assertEquals(ymd[0] + "/" + (ymd[1] + 1) + "/" + ymd[2], text(main, R.id.dateDisplay));
	}
}
