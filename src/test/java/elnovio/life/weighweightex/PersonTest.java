/*
 * Checks per-person data through the record screen: start height, gender, start and target weights
 * and start date, naming and switching people, BMI after a switch and a reload, the settings
 * panes, and the start-up password check. Values go in through AppTest's pick, type and click
 * helpers and are read back from views, preferences, RecordActivity statics or stored person data.
 */
package elnovio.life.weighweightex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonTest extends AppTest {

	@Test
	public void startDataGivesStandardAndIdealWeights() {
		launch();
		pick(R.id.pickSH, "170", "5", "0");
		assertEquals("170.5", text(main, R.id.YourH));
		assertEquals(app.getString(R.string.female), text(main, R.id.YourGender));
		// These equal BMI 22 and 21 for a woman and 23 and 22 for a man at 1.705 m, e.g. 1.705² ×
		// 23 = 66.86, shown as 66.9.
		assertEquals("64.0", text(main, R.id.YourSTD));
		assertEquals("61.0", text(main, R.id.YourIDEAL));
		click(main, R.id.gender);
		assertEquals(app.getString(R.string.male), text(main, R.id.YourGender));
		assertEquals("66.9", text(main, R.id.YourSTD));
		assertEquals("64.0", text(main, R.id.YourIDEAL));
		assertFalse(RecordActivity.nowPplData.pIsFemale);

		// Picker types 6 and 7 are start and target weight in kg; with unitw "1" they become 16
		// and 17, ten higher.
		assertEquals(6, pick(R.id.pickSW, "70", "0", "0").getIntent().getIntExtra("pickertype", 0));
		assertEquals(7, pick(R.id.pickTW, "60", "5", "0").getIntent().getIntExtra("pickertype", 0));
		assertEquals("70.0", text(main, R.id.YourSW));
		assertEquals("60.5", text(main, R.id.YourTW));
		PeopleData stored = new PeopleData();
		// Person 0's data is read back under date key 11111111 in hundredths; the standard weight
		// is the male 66.90 set by the gender switch.
		WeightData.readOnePeopleData(app, 11111111, 0, stored);
		assertEquals(7000, stored.sStartW100);
		assertEquals(6050, stored.sTargetW100);
		assertEquals(6690, stored.sStandardW100);

		prefs.edit().putString("unitw", "1").commit();
		assertEquals(16, pick(R.id.pickSW, "150", "0", "0").getIntent().getIntExtra("pickertype", 0));
		assertEquals(17, pick(R.id.pickTW, "140", "0", "0").getIntent().getIntExtra("pickertype", 0));
		assertEquals("lbs", text(main, R.id.unitSW));

		click(main, R.id.pickSDATE);
		int[] ymd = new int[3];
		EtcData.getEachYMD(EtcData.offsetDateYMD(today, -30), ymd);
		((DatePickerDialog) dialog()).updateDate(ymd[0], ymd[1], ymd[2]);
		pressOk();
		assertEquals(EtcData.offsetDateYMD(today, -30), RecordActivity.nowPplData.sStartYyyymmdd);
		// The month goes to updateDate as getEachYMD gives it and is shown plus one, so it counts
		// from zero.
		assertEquals(ymd[0] + "/" + (ymd[1] + 1) + "/" + ymd[2], text(main, R.id.YourSDate));
	}

	@Test
	public void peopleAreNamedAndSwitched() {
		launch();
		pick(R.id.pickMorning, "70", "0", "0");
		menu(R.id.menu_people);
		type(dialog(), R.id.PPEdit01, "Ann");
		type(dialog(), R.id.PPEdit02, "Bob");
		click(dialog(), R.id.PPButton02);
		// PPButton02 switches to person 1; the new person has no record today, so morning is
		// blank.
		assertEquals(1, RecordActivity.nowPplNo);
		assertEquals(1, prefs.getInt("pplno", 0));
		assertEquals("Bob", RecordActivity.actionBarName.getText().toString());
		assertEquals("", text(main, R.id.morningDisplay));
		pick(R.id.pickMorning, "80", "0", "0");

		menu(R.id.menu_people);
		assertEquals("Ann", text(dialog(), R.id.PPEdit01));
		// Persons 2 to 4 need a name
		click(dialog(), R.id.PPButton03);
		// An unnamed person is refused with a toast; the dialog stays open and the current person
		// is unchanged.
		assertEquals(app.getString(R.string.setname), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		assertEquals(1, RecordActivity.nowPplNo);
		click(dialog(), R.id.PPButton01);
		assertEquals(0, RecordActivity.nowPplNo);
		assertEquals("Ann", RecordActivity.actionBarName.getText().toString());
		assertEquals("70.0", text(main, R.id.morningDisplay));
		// Switching back shows person 0's 70.0 while person 1's 80.00 stays stored.
		assertEquals(8000, stored(today, 1).sMorning100);
	}

	@Test
	public void bmiIsTheNewPersonsAfterASwitchAndAfterALoad() {
		launch();
		pick(R.id.pickSH, "165", "0", "0");
		pick(R.id.pickMorning, "70", "3", "0");
		menu(R.id.menu_people);
		type(dialog(), R.id.PPEdit02, "Bob");
		click(dialog(), R.id.PPButton02);
		pick(R.id.pickSH, "182", "0", "0");
		menu(R.id.menu_people);
		click(dialog(), R.id.PPButton01);
		// 25.8 is 70.3 kg at 1.65 m (70.3 / 2.7225 = 25.82); Bob's 182 cm would give 21.2, so
		// person 0's height is used.
		assertEquals("25.8", text(main, R.id.bmiDisplay));

		menu(R.id.menu_people);
		click(dialog(), R.id.PPButton02);
		menu(R.id.menu_save);
		pressOk();
		menu(R.id.menu_load);
		pressOk();
		assertEquals("25.8", text(main, R.id.bmiDisplay));
	}

	@Test
	public void settingsPanesStoreAndLabelTheirValues() {
		launch();
		menu(R.id.menu_settings);
		SettingsPrefActivity settings = started(SettingsPrefActivity.class);
		ListAdapter headers = settings.getListView().getAdapter();
		assertEquals(2, headers.getCount());
		PreferenceActivity.Header person = (PreferenceActivity.Header) headers.getItem(1);
		// Header 1 opens the person pane, whose resource argument is inner_fragment1.
		assertEquals("inner_fragment1", person.fragmentArguments.getString("resource"));

		settings.onHeaderClick(person, 1);
		idle();
		ListPreference colour = (ListPreference) pane(settings).findPreference("gcol10");
		assertEquals("Red", colour.getSummary());

		settings.onHeaderClick((PreferenceActivity.Header) headers.getItem(0), 0);
		idle();
		SettingsPrefFragment general = pane(settings);
		((ListPreference) general.findPreference("unitw")).setValue("1");
		((ListPreference) general.findPreference("skin")).setValue("2");
		idle();
		assertEquals("1", prefs.getString("unitw", ""));
		assertEquals("lbs", general.findPreference("unitw").getSummary());
		assertEquals("Pink", general.findPreference("skin").getSummary());
		// Changing the skin sets skinchanged; back() resumes the record screen, which clears it.
		assertTrue(prefs.getBoolean("skinchanged", false));
		back();
		// The record screen is rebuilt in the new skin and units
		assertFalse(prefs.getBoolean("skinchanged", true));
		assertEquals("(lbs)", text(record.get(), R.id.unitW));
	}

	/**
	 * Returns the settings fragment currently added, or null when no pane is shown.
	 */
	private SettingsPrefFragment pane(PreferenceActivity settings) {
		for (Fragment f : settings.getFragmentManager().getFragments()) {
			if (f instanceof SettingsPrefFragment && f.isAdded()) return (SettingsPrefFragment) f;
		}
		return null;
	}

	@Test
	public void passwordIsCheckedOnStart() {
		prefs.edit().putBoolean("usepassword", true).putString("password", "secret").commit();
		launch();
		PasscheckActivity check = started(PasscheckActivity.class);
		record.pause();
		// The check is case-sensitive: "Secret" is refused with a toast and the check screen stays
		// open.
		type(check, R.id.PassChk, "Secret");
		click(check, R.id.ButtonChkOK);
		assertEquals(app.getString(R.string.passincorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());
		type(check, R.id.PassChk, "secret");
		click(check, R.id.ButtonChkOK);
		assertTrue(check.isFinishing());
		record.resume();
		// Once passed, resuming the record screen starts no second check.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
