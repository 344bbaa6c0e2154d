/*
 * Shows and edits a person's start data held in RecordActivity.nowPplData: start height, start and
 * target weight, gender, start date, and the standard and ideal weights derived from them.
 * onCreateView stores the context, the preferences and every view handle in static fields, wires
 * the buttons, and applies the skin colors. updateDisplay then reads nowPplData and the unit
 * preferences to fill the text fields. The height and weight buttons launch picker activities
 * chosen by the "unith" and "unitw" preferences, and the date button opens a DatePickerFragment.
 * The gender button flips the flag, recomputes the derived weights, saves the record and redraws;
 * onResume redraws each time the fragment comes back to the front.
 */
package elnovio.life.weighweightex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class StartdataFragment extends SherlockFragment {

	/**
	 * All fields are static, so every instance shares them. Each onCreateView overwrites them with
	 * the newest view and context, and the static updateDisplay and setBackground act on those.
	 */
	private static Context cont;
	protected static View startdataView;
	private static SharedPreferences basePref;
	private static TableLayout hTableStart1, hTableStart2;
	/**
	 * Six rows of the start-data tables; setTableColor gives alternate rows one of two shades.
	 */
	private static TableRow hRowStart1, hRowStart2, hRowStart3, hRowStart4,
			hRowStart5, hRowStart6;
	private static TextView hUnitIDEAL, hUnitSTD, hUnitSW, hUnitTW, hUnitSH,
			hYourIDEAL, hYourSTD, hYourTW, hYourSW, hYourSH, hGender,
			hYourSDate;
	private static ImageButton hPickSW, hPickTW, hPickSH, hIsFemale,
			hPickSDate;

	static StartdataFragment newInstance() {
		return new StartdataFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// cont and basePref must be set before the listeners, updateDisplay or setBackground run,
		// because all of them read these statics.
		cont = getActivity();
		basePref = PreferenceManager.getDefaultSharedPreferences(cont);
		startdataView = inflater.inflate(R.layout.startdata_fragment, container,
				false);

		// Handles must be looked up before the listeners are attached and before setBackground,
		// which colors the tables and rows through them.
		getHandles(startdataView);

		hPickSH.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pickerType = 0;
				// The picker type follows the height unit: ft-in when "unith" is "1", otherwise cm.
				if (basePref.getString("unith", "0").equals("1")) {
					pickerType = EtcData.PICKER_HEIGHT_START_US;
				} else {
					pickerType = EtcData.PICKER_HEIGHT_START;
				}
				RecordActivity.startPickerActivity(cont, pickerType);
			}
		});
		hPickSW.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// lbs when "unitw" is "1", otherwise kg.
				RecordActivity.startPickerActivity(cont, basePref.getString("unitw", "0").equals("1") ? EtcData.PICKER_WEIGHT_START_US : EtcData.PICKER_WEIGHT_START);
			}
		});
		hPickTW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordActivity.startPickerActivity(cont, basePref.getString("unitw", "0").equals("1") ? EtcData.PICKER_WEIGHT_TARGET_US : EtcData.PICKER_WEIGHT_TARGET);
			}
		});
		hPickSDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a DatePickerFragment tagged "datePickerStart"; this listener does not read
				// the chosen date itself.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getActivity().getSupportFragmentManager(),
						"datePickerStart");
			}
		});

		hIsFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the gender flag and swaps the icon and label to match.
				if (RecordActivity.nowPplData.pIsFemale) {
					RecordActivity.nowPplData.pIsFemale = false;
					hIsFemale.setImageResource(R.drawable.male);
					hGender.setText(getResources().getString(R.string.male));
				} else {
					RecordActivity.nowPplData.pIsFemale = true;
					hIsFemale.setImageResource(R.drawable.female);
					hGender.setText(getResources().getString(R.string.female));
				}

				// Both flags are true for metric: "unith" "0" means cm and "unitw" "0" means kg,
				// and a missing preference defaults to "0", so it also counts as metric.
				boolean isUnitCm = false;
				if (basePref.getString("unith", "0").equals("0")) {
					isUnitCm = true;
				}
				boolean isUnitKg = false;
				if (basePref.getString("unitw", "0").equals("0")) {
					isUnitKg = true;
				}
				// Standard and ideal weights depend on gender, so both are recomputed from the
				// start height with the new flag before the record is saved.
				RecordActivity.nowPplData.sStandardW100 = EtcData.getStandard(
						RecordActivity.nowPplData.sStartH100, isUnitCm,
						isUnitKg, RecordActivity.nowPplData.pIsFemale);
				RecordActivity.nowPplData.sIdealW100 = EtcData.getIdeal(
						RecordActivity.nowPplData.sStartH100, isUnitCm,
						isUnitKg, RecordActivity.nowPplData.pIsFemale);
				// Saves the changed record, then redraws every field so the new derived weights
				// appear.
				WeightData.writeOnePplData(cont,
						RecordActivity.nowPplData);
				updateDisplay(cont);
			}
		});
		// Skin colors are applied only after getHandles, since setTableColor writes to the table
		// and row handles.
		setBackground(getActivity(), startdataView);
		return startdataView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity act = getActivity();
		// getActivity returns null when the fragment is not attached, and the redraw is skipped in
		// that case.
		if (act != null)
			updateDisplay(act);
	}

	/**
	 * Looks up each widget in the inflated view and stores it in a static handle. The casts assume
	 * that the ids in startdata_fragment hold those widget types.
	 */
	private void getHandles(View v) {
		hYourSH = (TextView) v.findViewById(R.id.YourH);
		hYourSW = (TextView) v.findViewById(R.id.YourSW);
		hYourTW = (TextView) v.findViewById(R.id.YourTW);
		hYourSTD = (TextView) v.findViewById(R.id.YourSTD);
		hYourIDEAL = (TextView) v.findViewById(R.id.YourIDEAL);
		hPickSH = (ImageButton) v.findViewById(R.id.pickSH);
		hPickSW = (ImageButton) v.findViewById(R.id.pickSW);
		hPickTW = (ImageButton) v.findViewById(R.id.pickTW);
		hUnitSH = (TextView) v.findViewById(R.id.unitSH);
		hUnitSW = (TextView) v.findViewById(R.id.unitSW);
		hUnitTW = (TextView) v.findViewById(R.id.unitTW);
		hUnitSTD = (TextView) v.findViewById(R.id.unitSTD);
		hUnitIDEAL = (TextView) v.findViewById(R.id.unitIDEAL);
		hIsFemale = (ImageButton) v.findViewById(R.id.gender);
		hGender = (TextView) v.findViewById(R.id.YourGender);
		hPickSDate = (ImageButton) v.findViewById(R.id.pickSDATE);
		hYourSDate = (TextView) v.findViewById(R.id.YourSDate);
		hTableStart1 = (TableLayout) v.findViewById(R.id.TableLayoutStartData1);
		hTableStart2 = (TableLayout) v.findViewById(R.id.TableLayoutStartData2);
		hRowStart1 = (TableRow) v.findViewById(R.id.RowSH);
		hRowStart2 = (TableRow) v.findViewById(R.id.RowSW);
		hRowStart3 = (TableRow) v.findViewById(R.id.RowTW);
		hRowStart4 = (TableRow) v.findViewById(R.id.RowGender);
		hRowStart5 = (TableRow) v.findViewById(R.id.RowSTD);
		hRowStart6 = (TableRow) v.findViewById(R.id.RowIDEAL);
	}

	/**
	 * Fills every field from RecordActivity.nowPplData. It needs onCreateView to have run, because
	 * the static handles and basePref are set there. The second argument to
	 * convert100toStringAndAdjust selects the format: ADJUST_DECI2 for weights and cm height,
	 * ADJUST_FEET for ft-in height.
	 */
	protected static void updateDisplay(Context cont) {
		String str = EtcData.convert100toStringAndAdjust(
				RecordActivity.nowPplData.sStartW100, EtcData.ADJUST_DECI2);
		hYourSW.setText(str);
		str = EtcData.convert100toStringAndAdjust(
				RecordActivity.nowPplData.sTargetW100, EtcData.ADJUST_DECI2);
		hYourTW.setText(str);
		str = EtcData.convert100toStringAndAdjust(
				RecordActivity.nowPplData.sStandardW100, EtcData.ADJUST_DECI2);
		hYourSTD.setText(str);
		str = EtcData.convert100toStringAndAdjust(
				RecordActivity.nowPplData.sIdealW100, EtcData.ADJUST_DECI2);
		hYourIDEAL.setText(str);
		// The unit labels follow "unitw": "1" gives lbs, any other value gives Kg. The numbers are
		// shown as stored, and no conversion happens here.
		if (basePref.getString("unitw", "0").equals("1")) {
			hUnitSW.setText("lbs");
			hUnitTW.setText("lbs");
			hUnitSTD.setText("lbs");
			hUnitIDEAL.setText("lbs");
		} else {
			hUnitSW.setText("Kg");
			hUnitTW.setText("Kg");
			hUnitSTD.setText("Kg");
			hUnitIDEAL.setText("Kg");
		}
		// The height format follows "unith": "1" formats sStartH100 with ADJUST_FEET under the
		// ft-in label, any other value uses ADJUST_DECI2 under cm.
		if (basePref.getString("unith", "0").equals("1")) {
			str = EtcData.convert100toStringAndAdjust(
					RecordActivity.nowPplData.sStartH100, EtcData.ADJUST_FEET);
			hYourSH.setText(str);
			hUnitSH.setText("ft-in");
		} else {
			str = EtcData.convert100toStringAndAdjust(
					RecordActivity.nowPplData.sStartH100, EtcData.ADJUST_DECI2);
			hYourSH.setText(str);
			hUnitSH.setText("cm");
		}
		if (RecordActivity.nowPplData.pIsFemale) {
			hIsFemale.setImageResource(R.drawable.female);
			hGender.setText(cont.getResources().getString(R.string.female));
		} else {
			hIsFemale.setImageResource(R.drawable.male);
			hGender.setText(cont.getResources().getString(R.string.male));
		}

		// getEachYMD splits sStartYyyymmdd into year, month and day in ymdEach. The month is shown
		// plus one, so a stored 0 appears as 1.
		int[] ymdEach = new int[3];
		EtcData.getEachYMD(RecordActivity.nowPplData.sStartYyyymmdd, ymdEach);
		hYourSDate.setText(ymdEach[0] + "/" + (ymdEach[1] + 1) + "/"
				+ ymdEach[2]);
	}

	/**
	 * Applies the skin named by the "skin" preference, "0" to "6": it sets the theme on both the
	 * application context and the given context, sets the view background, and colors the tables.
	 * It needs basePref and the handles from onCreateView. A null context, or a skin value outside
	 * that set, matches no branch and changes nothing.
	 */
	protected static void setBackground(Context cont, View v) {
		if (cont != null) {
			if (basePref.getString("skin", "0").equals("0")) {
				cont.getApplicationContext().setTheme(R.style.OrangeTheme);
				cont.setTheme(R.style.OrangeTheme);
				v.setBackgroundResource(R.drawable.shape_waku_green);
				setTableColor(cont.getResources().getColor(R.color.green), cont
						.getResources().getColor(R.color.ltgreen1), cont
						.getResources().getColor(R.color.ltgreen2));
			}
			if (basePref.getString("skin", "0").equals("1")) {
				cont.getApplicationContext().setTheme(R.style.BrownTheme);
				cont.setTheme(R.style.BrownTheme);
				v.setBackgroundResource(0);
				setTableColor(cont.getResources().getColor(R.color.brown), cont
						.getResources().getColor(R.color.ltbrown1), cont
						.getResources().getColor(R.color.ltbrown2));
			}
			if (basePref.getString("skin", "0").equals("2")) {
				cont.getApplicationContext().setTheme(R.style.PinkTheme);
				cont.setTheme(R.style.PinkTheme);
				v.setBackgroundResource(R.drawable.p_back_weight);
				setTableColor(cont.getResources().getColor(R.color.pink), cont
						.getResources().getColor(R.color.ltpink1), cont
						.getResources().getColor(R.color.ltpink2));
			}
			if (basePref.getString("skin", "0").equals("3")) {
				cont.getApplicationContext().setTheme(R.style.GrayTheme);
				cont.setTheme(R.style.GrayTheme);
				v.setBackgroundResource(0);
				setTableColor(cont.getResources().getColor(R.color.gray), cont
						.getResources().getColor(R.color.ltgray1), cont
						.getResources().getColor(R.color.ltgray2));
			}
			if (basePref.getString("skin", "0").equals("4")) {
				cont.getApplicationContext().setTheme(R.style.GreenTheme);
				cont.setTheme(R.style.GreenTheme);
				v.setBackgroundColor(cont.getResources().getColor(
						R.color.mintcream));
				// Skin 4 uses the same table colors as skin 0; only the theme and the background
				// differ.
				setTableColor(cont.getResources().getColor(R.color.green), cont
						.getResources().getColor(R.color.ltgreen1), cont
						.getResources().getColor(R.color.ltgreen2));
			}
			// Skin 5 takes the brown theme and row shades of skin 1 but a moss green frame.
			if (basePref.getString("skin", "0").equals("5")) {
				cont.getApplicationContext().setTheme(R.style.BrownTheme);
				cont.setTheme(R.style.BrownTheme);
				v.setBackgroundResource(R.drawable.back_setting);
				setTableColor(cont.getResources().getColor(R.color.mosgreen),
						cont.getResources().getColor(R.color.ltbrown1), cont
								.getResources().getColor(R.color.ltbrown2));
			}
			if (basePref.getString("skin", "0").equals("6")) {
				cont.getApplicationContext().setTheme(R.style.OrangeTheme);
				cont.setTheme(R.style.OrangeTheme);
				v.setBackgroundColor(cont.getResources().getColor(R.color.ivory));
				setTableColor(cont.getResources().getColor(R.color.orange), cont
						.getResources().getColor(R.color.ltorange1), cont.getResources()
						.getColor(R.color.ltorange2));
			}
		}
	}

	/**
	 * colWaku colors the table backgrounds, while colRow1 and colRow2 alternate down the six rows,
	 * starting with colRow1 on the height row. hTableStart2 is null-checked because findViewById
	 * returns null when the layout lacks that id; the other handles must exist.
	 */
	private static void setTableColor(int colWaku, int colRow1, int colRow2) {
		hTableStart1.setBackgroundColor(colWaku);
		if (hTableStart2 != null)
			hTableStart2.setBackgroundColor(colWaku);
		hRowStart1.setBackgroundColor(colRow1);
		hRowStart2.setBackgroundColor(colRow2);
		hRowStart3.setBackgroundColor(colRow1);
		hRowStart4.setBackgroundColor(colRow2);
		hRowStart5.setBackgroundColor(colRow1);
		hRowStart6.setBackgroundColor(colRow2);
	}

}
