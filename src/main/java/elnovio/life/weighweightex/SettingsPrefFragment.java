/*
 * Shows one page of settings and keeps its list summaries showing the label of each stored value.
 * onCreate fills four value-to-label maps, resolves the XML named by the "resource" argument and
 * sets every summary. The listener, added in onCreateView and removed in onDestroyView, updates
 * the changed summary, then rebuilds the graph, feature visibility and the record and start-data
 * backgrounds. Colour keys depend on the static RecordActivity.nowPplNo.
 */
package elnovio.life.weighweightex;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class SettingsPrefFragment extends PreferenceFragment {

	private SharedPreferences basePref;

	Map<String, String> unitwMap = new HashMap<String, String>();
	Map<String, String> unithMap = new HashMap<String, String>();
	Map<String, String> colorMap = new HashMap<String, String>();
	Map<String, String> skinMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		basePref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// The maps must be filled before dispAllSummary looks labels up in them.
		setHashMaps();
		
		// Turns the argument's resource name into an XML id; the arguments must carry a "resource"
		// string, and a name with no matching XML gives id 0.
		int res = getActivity().getResources().getIdentifier(getArguments().getString("resource"), "xml", getActivity().getPackageName());
		addPreferencesFromResource(res);

		dispAllSummary();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View v = super.onCreateView(inflater, container, bundle);
		// basePref is already set because onCreate runs before this; pairing with onDestroyView
		// keeps the listener only while the view exists.
		basePref.registerOnSharedPreferenceChangeListener(listener);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		basePref.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			updateOneSummary(sharedPreferences, key);

			// Runs for every key change, including keys with no summary on this page.
			if (GraphFragment.graphView != null) {
				GraphView.flgDataExist = GraphView.prepareGraph(getActivity(), GraphView.newestYMDInGraph,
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
			
			
			// This commit fires the listener again with key skinchanged, which refreshes again but
			// writes nothing more.
			if (key.equals("skin")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("skinchanged", true);
				editor.commit();
			}
		}
	};

	/**
	 * Each map goes from stored value to displayed label, pairing the values and entries arrays by
	 * index; a values array shorter than its entries array throws.
	 */
	protected void setHashMaps() {
		String[] unitwKeys = getResources().getStringArray(R.array.unitw_array_entries);
		String[] unitwValues = getResources().getStringArray(R.array.unitw_array_values);
		String[] unithKeys = getResources().getStringArray(R.array.unith_array_entries);
		String[] unithValues = getResources().getStringArray(R.array.unith_array_values);
		String[] colorKeys = getResources().getStringArray(R.array.color_array_entries);
		String[] colorValues = getResources().getStringArray(R.array.color_array_values);
		String[] skinKeys = getResources().getStringArray(R.array.skin_array_entries);
		String[] skinValues = getResources().getStringArray(R.array.skin_array_values);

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
	}
	
	/**
	 * Keys not on this page give null from findPreference and are skipped; a missing value is
	 * looked up as "0", and a value absent from the map leaves the summary null.
	 */
	protected void dispAllSummary() {
		if (findPreference("unitw") != null) {
			findPreference("unitw").setSummary(unitwMap.get(basePref.getString("unitw", "0")));
		}
		if (findPreference("unith") != null) {
			findPreference("unith").setSummary(unithMap.get(basePref.getString("unith", "0")));
		}
		if (findPreference("skin") != null) {
			findPreference("skin").setSummary(skinMap.get(basePref.getString("skin", "0")));
		}
		for (int i = 0; i < EtcData.NUM_GTYPE; i++) {
			String colName = "gcol" + (i + 1) + RecordActivity.nowPplNo;
			if (findPreference(colName) != null) {
				findPreference(colName).setSummary(colorMap.get(basePref.getString(colName, "0")));
			}
		}
	}

	/**
	 * Only the changed key's summary is set; the unit fallbacks here are "kg" and "cm", not the
	 * "0" that dispAllSummary uses.
	 */
	protected void updateOneSummary(SharedPreferences sharedPreferences, String key) {
		if (key.equals("unitw")) {
			findPreference(key).setSummary(unitwMap.get(sharedPreferences.getString(key, "kg")));
		}
		if (key.equals("unith")) {
			findPreference(key).setSummary(unithMap.get(sharedPreferences.getString(key, "cm")));
		}
		if (key.equals("skin")) {
			findPreference("skin").setSummary(skinMap.get(sharedPreferences.getString(key, "0")));
		}
		for (int i = 0; i < EtcData.NUM_GTYPE; i++) {
			String colName = "gcol" + (i + 1) + RecordActivity.nowPplNo;
			if (key.equals(colName)) {
				if (findPreference(colName) != null) {
					findPreference(colName).setSummary(colorMap.get(sharedPreferences.getString(key, "0")));
				}
			}
		}
		

	}
}
