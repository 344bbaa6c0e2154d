/*
 * Exercises the app's stored data through its menus and screens: the graph built from picked and
 * seeded records, saving and loading a backup, deleting records, importing rows from a Lite
 * content provider in two row layouts, and upgrading a version 1 database on a first start. Each
 * test launches the record screen, acts through menus, pickers and dialog OK buttons, then checks
 * the graph's static fields, toasts, shown text or rows read back with stored().
 */
package elnovio.life.weighweightex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.LiteWeightProvider;

public class DataTest extends AppTest {

	/**
	 * True when any point the graph loaded has this morning weight in hundredths, e.g. 7200 for
	 * the seeded record, so it tells whether the current span reaches that day.
	 */
	private boolean anyPoint(int morning100) {
		for (WeightData wd : GraphView.graphWData) if (wd.sMorning100 == morning100) return true;
		return false;
	}

	@Test
	public void graphShowsTheStoredDataAndFollowsSpanTodayAndZoom() {
		launch();
		pick(R.id.pickSH, "170", "0", "0");
		pick(R.id.pickSW, "70", "0", "0");
		pick(R.id.pickTW, "60", "0", "0");
		pick(R.id.pickMorning, "65", "6", "0");
		// Seeded 40 days back with 72.00 kg, so its point appears only once the span reaches back
		// that far.
		seed(EtcData.offsetDateYMD(today, -40), 0, 7200, 0, 0, 0);
		// As on the first graph of a run, before any colours were read
		GraphView.colST = 0;
		menu(R.id.menu_graph);
		GraphActivity graph = started(GraphActivity.class);

		// With 65.6 kg at 170 cm the BMI is 65.6 / 2.89 = 22.70, and the BMI axis checked below
		// runs 500 hundredths either side of it.
		assertTrue(GraphView.flgDataExist);
		// Slot 29 holds today's 65.6 kg; the same slot is checked again after the span and Today
		// changes, so today keeps its place.
		assertEquals(6560, GraphView.graphWData[29].sMorning100);
		// start and target weights are inside the axis range
		assertArrayEquals(new int[] {7000, 6000}, GraphView.maxMinW);
		// one BMI of 22.70: the axis is centred on it
		assertArrayEquals(new float[] {2770f, 1770f}, GraphView.topBottomBMI, 0.01f);
		assertFalse(anyPoint(7200));
		// it draws them
		graph.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		click(graph, R.id.buttonDay90);
		// The 90-day button sets the span and disables itself; the day seeded 40 days back then
		// falls inside and its point is loaded.
		assertEquals(90, GraphView.gSpan);
		assertFalse(graph.findViewById(R.id.buttonDay90).isEnabled());
		assertTrue(anyPoint(7200));
		assertEquals(6560, GraphView.graphWData[29].sMorning100);

		// The window is moved 100 days back by hand so that Today has something to undo.
		GraphView.newestYMDInGraph = EtcData.offsetDateYMD(today, -100);
		click(graph, R.id.buttonToday);
		assertEquals(today, GraphView.newestYMDInGraph);
		assertEquals(6560, GraphView.graphWData[29].sMorning100);

		ViewGroup zoom = (ViewGroup) graph.findViewById(R.id.zoomControls);
		// Zoom child 1 multiplies the scale by 1.04 and child 0 by 0.96, so from 1.0 it goes to
		// 1.04 and then 0.9984, not back to 1.0.
		float scale = GraphView.nowScale;
		zoom.getChildAt(1).performClick();
		assertEquals(scale * 1.04f, GraphView.nowScale, 0.001f);
		zoom.getChildAt(0).performClick();
		assertEquals(scale * 1.04f * 0.96f, GraphView.nowScale, 0.001f);
	}

	@Test
	public void graphWithoutRecordsDrawsItsFrame() {
		launch();
		menu(R.id.menu_graph);
		started(GraphActivity.class);
		// With no record at all flgDataExist stays false, and drawing the graph view must still
		// complete.
		assertFalse(GraphView.flgDataExist);
		GraphFragment.graphView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void savedDataIsLoadedBack() {
		launch();
		menu(R.id.menu_load);
		// A load before any save is refused with the SD card error toast.
		pressOk();
		assertEquals("SD card ERROR", ShadowToast.getTextOfLatestToast());
		pick(R.id.pickMorning, "70", "0", "0");
		menu(R.id.menu_save);
		pressOk();
		assertEquals(app.getString(R.string.toast_data_saved), ShadowToast.getTextOfLatestToast());
		// unitw is changed after the save so the load can be seen to put the saved "0" back.
		prefs.edit().putString("unitw", "1").commit();
		menu(R.id.menu_delete);
		pressOk();
		assertEquals("", text(main, R.id.morningDisplay));

		menu(R.id.menu_load);
		pressOk();
		assertEquals(app.getString(R.string.toast_data_loaded), ShadowToast.getTextOfLatestToast());
		assertEquals("70.0", text(main, R.id.morningDisplay));
		assertEquals(7000, stored(today, 0).sMorning100);
		// the saved settings are back, in memory and in the file
		assertEquals("0", prefs.getString("unitw", "0"));
		// Opens the default preferences file by its name in multi-process mode, so the restored
		// value is checked as stored in the file.
		assertEquals("0", app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getString("unitw", "0"));
	}

	@Test
	public void changeDeviceExplainsTheMove() {
		launch();
		menu(R.id.menu_chgdevice);
		// the dialog outlives a turn of the phone
		record.recreate();
		idle();
		// recreate() rebuilds the record screen as a rotation does; the device-change dialog must
		// still be there with its text.
		assertEquals(app.getString(R.string.chgdevice), shadowOf(dialog()).getTitle());
		assertEquals(app.getString(R.string.explanatioin_chgdevice), shadowOf(dialog()).getMessage());
		pressOk();
		assertFalse(dialog().isShowing());
	}

	@Test
	public void deleteOnePersonThenEveryone() {
		launch();
		pick(R.id.pickMorning, "70", "0", "0");
		// Person 1's record for the same day is seeded so the single delete can be shown to leave
		// it alone.
		seed(today, 1, 8000, 0, 0, 0);
		menu(R.id.menu_delete);
		pressOk();
		assertEquals("", text(main, R.id.morningDisplay));
		assertEquals(0, stored(today, 0).sMorning100);
		assertEquals(8000, stored(today, 1).sMorning100);

		menu(R.id.menu_deleteall);
		pressOk();
		assertEquals(0, stored(today, 1).sMorning100);
	}

	/**
	 * A zero yyyymmdd8 leaves that column out, which is how the older row layout is built.
	 */
	private ContentValues liteRow(int yyyymmdd, int yyyymmdd8, int weight1, String memo) {
		ContentValues row = new ContentValues();
		row.put("yyyymmdd", yyyymmdd);
		if (yyyymmdd8 != 0) row.put("yyyymmdd8", yyyymmdd8);
		row.put("weight1", weight1);
		row.put("memo", memo);
		return row;
	}

	@Test
	public void importFromTheNewerLiteFormat() {
		launch();
		menu(R.id.menu_importlite);
		pressOk();
		assertEquals(app.getString(R.string.err_no_data), ShadowToast.getTextOfLatestToast());

		// Registered but empty, the provider still yields no data and nothing is stored; resetting
		// toasts first makes the assertion see a new toast.
		Robolectric.setupContentProvider(LiteWeightProvider.class, LiteWeightProvider.AUTHORITY);
		ShadowToast.reset();
		menu(R.id.menu_importlite);
		pressOk();
		assertEquals(app.getString(R.string.err_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(today, 0).sMorning100);

		int yesterday = EtcData.offsetDateYMD(today, -1);
		// Newer layout: yyyymmdd holds the date times 10, yyyymmdd8 the date and weight1
		// hundredths, so 6550 shows as 65.5.
		app.getContentResolver().insert(LiteWeightProvider.CONTENT_URI, liteRow(today * 10, today, 6550, ""));
		app.getContentResolver().insert(LiteWeightProvider.CONTENT_URI, liteRow(yesterday * 10, yesterday, 6600, "cake"));
		menu(R.id.menu_importlite);
		pressOk();
		assertEquals("65.5", text(main, R.id.morningDisplay));
		// -0.5 is today's 65.5 against yesterday's imported 66.0, so both rows were taken in.
		assertEquals("-0.5", text(main, R.id.CmpWeightAm));
		assertEquals("cake", stored(yesterday, 0).sMemo);
	}

	@Test
	public void importFromTheOlderLiteFormat() {
		launch();
		Robolectric.setupContentProvider(LiteWeightProvider.class, LiteWeightProvider.AUTHORITY);
		// Older layout: the plain date in yyyymmdd and weight1 in tenths, so 655 also shows as
		// 65.5.
		app.getContentResolver().insert(LiteWeightProvider.CONTENT_URI, liteRow(today, 0, 655, "walk"));
		menu(R.id.menu_importlite);
		pressOk();
		assertEquals("65.5", text(main, R.id.morningDisplay));
		assertEquals("walk", text(main, R.id.memoDisplay));
	}

	@Test
	public void oldDatabaseIsUpgradedAndConvertedOnFirstStart() {
		File file = app.getDatabasePath(WeightProviderEx.DB_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table weight_tbl (yyyymmdd integer primary key, weight1 integer, weight2 integer,"
				+ " excuse1 boolean, excuse2 boolean, excuse3 boolean, excuse4 boolean, excuse5 boolean,"
				+ " excuse6 boolean, memo text, extra1 int, extra2 int)");
		// version 1 kept person 0 as date x 10 + 1
		db.execSQL("insert into weight_tbl (yyyymmdd, weight1, weight2, excuse2, memo, extra1) values (?, 6800, 6900, 1, 'old', 0)",
				new Object[] {today * 10 + 1});
		db.setVersion(1);
		db.close();

		// The conversion runs on its own thread; the user leaves the app meanwhile and comes back after it.
		List<Runnable> conversion = new ArrayList<>();
		// Queues each AsyncTask instead of running it, so the conversion can be run while the
		// record screen is stopped.
		ShadowPausedAsyncTask.overrideExecutor(conversion::add);
		launchFirst();
		// The screen saves its state and stops before the queued conversion runs and its result is
		// delivered; the restart must then show the converted data.
		record.pause().saveInstanceState(new Bundle()).stop();
		conversion.get(0).run();
		idle();
		record.restart().start().resume();
		idle();
		// weight1, weight2, memo and excuse2 of the old row come back as person 0's morning,
		// night, memo and second excuse flag.
		WeightData wd = stored(today, 0);
		assertEquals(6800, wd.sMorning100);
		assertEquals(6900, wd.sNight100);
		assertEquals("old", wd.sMemo);
		assertTrue(wd.sExcuseFlags[1]);
		assertEquals(0, app.getContentResolver().query(WeightContent.CONTENT_URI, null, "pplno < 0", null, null).getCount());
		assertEquals("68.0", text(main, R.id.morningDisplay));
		// OK closes the dialog the first start left open; the first excuse image then shows icon2
		// for the set second flag.
		pressOk();
		assertEquals(R.drawable.icon2, shadowOf(((ImageView) main.findViewById(R.id.ImageExcuse1)).getDrawable()).getCreatedFromResId());
	}
}
