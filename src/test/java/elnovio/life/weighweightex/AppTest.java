package elnovio.life.weighweightex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launches the app as the phone does and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected SharedPreferences prefs;
	protected ActivityController<RecordActivity> record;
	protected RecordActivity main;
	protected int today;

	@Before
	public void setUpApp() {
		// Background work runs at once, so each step's result is there when the step returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		today = EtcData.getTodayYYYYMMDD();
		// Statics of screens opened by an earlier test in this JVM
		GraphFragment.graphView = null;
		RecordActivity.isPassOK = false;
	}

	/** Starts the app as a returning user: the version is current, so no conversion runs. */
	protected RecordActivity launch() {
		prefs.edit().putInt("version", RecordActivity.VERSIONNUMBER).commit();
		return launchFirst();
	}

	protected RecordActivity launchFirst() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		record = Robolectric.buildActivity(RecordActivity.class, intent).setup();
		idle();
		return main = record.get();
	}

	/** The user comes back to the record screen from another one. */
	protected void back() {
		record.pause().resume();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the app started last, from its intent. */
	protected <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected View find(Object screen, int id) {
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	protected void click(Object screen, int id) {
		find(screen, id).performClick();
		idle();
	}

	protected String text(Object screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	protected void type(Object screen, int id, String value) {
		((TextView) find(screen, id)).setText(value);
	}

	/** Presses a button of the record screen that opens a picker, enters the value and presses OK. */
	protected Activity pick(int button, String... fields) {
		click(main, button);
		Intent intent = shadowOf(app).peekNextStartedActivity();
		Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("InchPickerActivity")
				? InchPickerActivity.class : NumberPickerActivity.class;
		Activity picker = started(type);
		int[] ids = {R.id.WeightIntView, R.id.WeightDeciView, R.id.WeightDeciView2};
		for (int i = 0; i < fields.length; i++) type(picker, ids[i], fields[i]);
		click(picker, R.id.buttonPickerOK);
		back();
		return picker;
	}

	protected AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected void pressOk() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Chooses an item of the record screen's menu. */
	protected void menu(int item) {
		shadowOf(main).clickMenuItem(item);
		idle();
	}

	/** Writes a record straight to the app's database. */
	protected void seed(int yyyymmdd, int person, int morning, int night, int fat, int waist) {
		WeightData wd = new WeightData();
		WeightData.clearWeightData(wd);
		wd.sYYYYMMDD = yyyymmdd;
		wd.sPplNo = person;
		wd.sMorning100 = morning;
		wd.sNight100 = night;
		wd.sFatMorning100 = fat;
		wd.sWaist100 = waist;
		WeightData.writeOneData(app, wd);
	}

	protected WeightData stored(int yyyymmdd, int person) {
		WeightData wd = new WeightData();
		WeightData.readOneData(app, yyyymmdd, person, wd);
		return wd;
	}
}
