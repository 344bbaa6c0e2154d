/*
 * Shows the app's settings and keeps each list preference's summary showing the label of its
 * stored value. Below API level 11 it loads the preference XML straight into this activity, fills
 * four value-to-label maps from resource arrays, and listens for changes between onResume and
 * onPause. On newer levels onBuildHeaders supplies header XML instead. Which XML is loaded, and
 * which colour keys are read, depends on the static RecordActivity.nowPplNo. Each change the
 * listener sees also rebuilds the graph and redraws the record and start-data screens through
 * their static views.
 */
package elnovio.life.weighweightex;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsPrefActivity extends SherlockPreferenceActivity {

	private SharedPreferences basePref;

	/**
	 * Each map goes from a stored preference value to the label shown for it, built by pairing the
	 * values and entries arrays by index; filled only below API 11.
	 */
	Map<String, String> unitwMap = new HashMap<String, String>();
	Map<String, String> unithMap = new HashMap<String, String>();
	Map<String, String> colorMap = new HashMap<String, String>();
	Map<String, String> skinMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		basePref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Applies the theme from the saved preferences before any preference views are built.
		EtcData.setAppTheme(this, basePref);

		// アクションバーのアイコンを有効にする
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.logo); // Actionbar Logo

		RecordActivity.isPassOK = true;

		// 古い端末ではヘッダーを使わず、ここで直接設定項目を読み込む
		if (Build.VERSION.SDK_INT < 11) {

			String[] unitwKeys = getResources().getStringArray(
					R.array.unitw_array_entries);
			String[] unitwValues = getResources().getStringArray(
					R.array.unitw_array_values);
			String[] unithKeys = getResources().getStringArray(
					R.array.unith_array_entries);
			String[] unithValues = getResources().getStringArray(
					R.array.unith_array_values);
			String[] colorKeys = getResources().getStringArray(
					R.array.color_array_entries);
			String[] colorValues = getResources().getStringArray(
					R.array.color_array_values);
			String[] skinKeys = getResources().getStringArray(
					R.array.skin_array_entries);
			String[] skinValues = getResources().getStringArray(
					R.array.skin_array_values);

			// Entries and values are paired by index, so each values array must be at least as
			// long as its entries array or this throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < unitwKeys.length; i++) {
				unitwMap.put(unitwValues[i], unitwKeys[i]);
			}
			for (int i = 0; i < unithKeys.length; i++) {
				unithMap.put(unithValues[i], unithKeys[i]);
			}
			for (int i = 0; i < colorKeys.length; i++) {
				colorMap.put(colorValues[i], colorKeys[i]);
			}
			for (int i = 0; i < skinKeys.length; i++) {
				skinMap.put(skinValues[i], skinKeys[i]);
			}

			// The shared screen loads first, then the per-person screen picked by nowPplNo (0 to
			// 3); any other value adds only the shared one.
			addPreferencesFromResource(R.xml.inner_fragment);
			switch (RecordActivity.nowPplNo) {
			case 0:
				addPreferencesFromResource(R.xml.inner_fragment1);
				break;
			case 1:
				addPreferencesFromResource(R.xml.inner_fragment2);
				break;
			case 2:
				addPreferencesFromResource(R.xml.inner_fragment3);
				break;
			case 3:
				addPreferencesFromResource(R.xml.inner_fragment4);
				break;
			}

			// A key with no stored value is looked up as "0", and a value missing from the map
			// leaves the summary null.
			if (findPreference("unitw") != null) {
				findPreference("unitw").setSummary(
						unitwMap.get(basePref.getString("unitw", "0")));
			}
			if (findPreference("unith") != null) {
				findPreference("unith").setSummary(
						unithMap.get(basePref.getString("unith", "0")));
			}
			if (findPreference("skin") != null) {
				findPreference("skin").setSummary(
						skinMap.get(basePref.getString("skin", "0")));

			}
			// Colour keys join gcol, the 1-based index and the person number: with i = 0 and
			// nowPplNo = 2 the key is gcol12.
			for (int i = 0; i < EtcData.NUM_GTYPE; i++) {
				String colName = "gcol" + (i + 1) + RecordActivity.nowPplNo;
				if (findPreference(colName) != null) {
					findPreference(colName).setSummary(
							colorMap.get(basePref.getString(colName, "0")));
				}
			}
		}
	}

	/**
	 * Levels below 14 get the plain header XML, 14 and above the _sw variant; a nowPplNo outside 0
	 * to 3 adds no headers.
	 */
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		super.onBuildHeaders(target);

		boolean olderThanICS;
		if (Build.VERSION.SDK_INT < 14) {
			olderThanICS = true;
		} else {
			olderThanICS = false;
		}

		switch (RecordActivity.nowPplNo) {
		case 0:
			if (olderThanICS) {
				loadHeadersFromResource(R.xml.pref_headers1, target);
			} else {
				loadHeadersFromResource(R.xml.pref_headers1_sw, target);
			}
			break;
		case 1:
			if (olderThanICS) {
				loadHeadersFromResource(R.xml.pref_headers2, target);
			} else {
				loadHeadersFromResource(R.xml.pref_headers2_sw, target);
			}
			break;
		case 2:
			if (olderThanICS) {
				loadHeadersFromResource(R.xml.pref_headers3, target);
			} else {
				loadHeadersFromResource(R.xml.pref_headers3_sw, target);
			}
			break;
		case 3:
			if (olderThanICS) {
				loadHeadersFromResource(R.xml.pref_headers4, target);
			} else {
				loadHeadersFromResource(R.xml.pref_headers4_sw, target);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the pre-11 path holds preferences in this activity, so only it registers; removal
		// in onPause pairs with this.
		if (Build.VERSION.SDK_INT < 11) {
			getPreferenceScreen().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(listener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT < 11) {
			getPreferenceScreen().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {

			if (key.equals("unitw")) {
				SettingsPrefActivity.this
						.findPreference(key)
						.setSummary(
								unitwMap.get(sharedPreferences
										.getString(key, "0")));
			}
			if (key.equals("unith")) {
				SettingsPrefActivity.this
						.findPreference(key)
						.setSummary(
								unithMap.get(sharedPreferences
										.getString(key, "0")));
			}
			if (key.equals("skin")) {
				SettingsPrefActivity.this
						.findPreference("skin")
						.setSummary(
								skinMap.get(sharedPreferences
										.getString(key, "0")));
			}
			for (int i = 0; i < EtcData.NUM_GTYPE; i++) {
				String colName = "gcol" + (i + 1) + RecordActivity.nowPplNo;
				if (key.equals(colName)) {
					if (SettingsPrefActivity.this.findPreference(colName) != null) {
						SettingsPrefActivity.this.findPreference(colName).setSummary(
								colorMap.get(sharedPreferences.getString(key,
										"0")));
					}
				}
			}

			// Runs for every key: rebuilds graph data for the current person, newest date and span
			// shown, then redraws it, only if the graph view exists.
			if (GraphFragment.graphView != null) {
				GraphView.flgDataExist = GraphView.prepareGraph(getApplicationContext(), GraphView.newestYMDInGraph,
						RecordActivity.nowPplNo, GraphView.gSpan);
				GraphFragment.graphView.invalidate();
			}

			RecordFragment.setVisibilityForFunctions(); // 色をセットした後に呼び出す

			if (RecordFragment.recordView != null) {
				RecordFragment.setBackground(RecordActivity.getActivity(), RecordFragment.recordView);
			}
			if (StartdataFragment.startdataView != null) {
				StartdataFragment.setBackground(RecordActivity.getActivity(), StartdataFragment.startdataView);
			}
			
			
			// This commit fires the listener again with key skinchanged, which repeats the
			// refreshes but writes nothing, so it does not loop.
			if (key.equals("skin")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("skinchanged", true);
				editor.commit();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret_val;
		// The home button enabled in onCreate closes this screen; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret_val = true;
			break;
		default:
			ret_val = super.onOptionsItemSelected(item);
		}

		return ret_val;
	}
}
