/*
 * Shows a settings dialog where the user picks the weight and height units and turns five optional
 * features on or off, all kept in the default shared preferences. onCreateDialog inflates the
 * layout, binds the widgets through getHandles, then copies the stored values into them. The OK
 * listener reads the widgets back, commits them, and asks RecordActivity, RecordFragment and
 * StartdataFragment to reload and redraw. Cancel closes the dialog without writing anything.
 */
package elnovio.life.weighweightex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class InitialDialogFragment extends DialogFragment {
	private SharedPreferences basePref;
	private CheckBox iniChkBoxFat, iniChkBoxWaist, iniChkBoxExcuses, iniChkBoxMemo, iniChkBoxTwbutton;
	private RadioGroup iniRGroupW, iniRGroupH;
	private RadioButton iniRButtonKg, iniRButtonLb, iniRButtonCm, iniRButtonInch;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.initial_dialog,null,false);
		getHandles(v);

		// The pre-fill code below reads this field, and so does the OK listener, which only runs
		// after this method has returned.
		basePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// for dialog background color
		if (Build.VERSION.SDK_INT < 11) builder.setInverseBackgroundForced(true);

		builder.setTitle(R.string.initial_settings);

		builder.setView(v);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences.Editor editor = basePref.edit();

				// Units are stored as the strings "0" and "1", not as ints. If no button in a
				// group is checked, no case matches and the stored value stays as it was.
				int now_button = iniRGroupW.getCheckedRadioButtonId();
				switch (now_button) {
				case R.id.radioButton_kg:
					editor.putString("unitw", "0");
					break;
				case R.id.radioButton_lb:
					editor.putString("unitw", "1");
					break;
				}

				now_button = iniRGroupH.getCheckedRadioButtonId();
				switch (now_button) {
				case R.id.radioButton_cm:
					editor.putString("unith", "0");
					break;
				case R.id.radioButton_inch:
					editor.putString("unith", "1");
					break;
				}

				// All five flags are written on every OK, whether or not the user changed them.
				if (iniChkBoxFat.isChecked()) editor.putBoolean("showfat", true);
				else editor.putBoolean("showfat", false);

				if (iniChkBoxWaist.isChecked()) editor.putBoolean("showwaist", true);
				else editor.putBoolean("showwaist", false);

				if (iniChkBoxExcuses.isChecked()) editor.putBoolean("showexcuses", true);
				else editor.putBoolean("showexcuses", false);

				if (iniChkBoxMemo.isChecked()) editor.putBoolean("showmemo", true);
				else editor.putBoolean("showmemo", false);

				if (iniChkBoxTwbutton.isChecked()) editor.putBoolean("showtwbutton", true);
				else editor.putBoolean("showtwbutton", false);

				// commit writes the values synchronously, so they are stored before the refresh
				// calls below run.
				editor.commit();

				// These static refresh calls run in this order, only after the commit and only on
				// OK.
				RecordActivity.setInitialData(getActivity());
				RecordFragment.setVisibilityForFunctions();
				StartdataFragment.updateDisplay(getActivity());
				RecordFragment.updateDisplay(getActivity());
			}
		});

		builder.setNegativeButton(android.R.string.cancel, null);

		// Any stored unit other than "1", including a missing key, selects kg or cm. For example,
		// unitw "1" checks lb and unitw "0" checks kg. Missing feature flags default to true, so
		// on first use every box starts checked.
		if (basePref.getString("unitw", "0").equals("1")) iniRButtonLb.setChecked(true);
		else iniRButtonKg.setChecked(true);
		if (basePref.getString("unith", "0").equals("1")) iniRButtonInch.setChecked(true);
		else iniRButtonCm.setChecked(true);
		if (basePref.getBoolean("showfat", true)) iniChkBoxFat.setChecked(true);
		else iniChkBoxFat.setChecked(false);
		if (basePref.getBoolean("showwaist", true)) iniChkBoxWaist.setChecked(true);
		else iniChkBoxWaist.setChecked(false);
		if (basePref.getBoolean("showexcuses", true)) iniChkBoxExcuses.setChecked(true);
		else iniChkBoxExcuses.setChecked(false);
		if (basePref.getBoolean("showmemo", true)) iniChkBoxMemo.setChecked(true);
		else iniChkBoxMemo.setChecked(false);
		if (basePref.getBoolean("showtwbutton", true)) iniChkBoxTwbutton.setChecked(true);
		else iniChkBoxTwbutton.setChecked(false);

		// The dialog is created and shown here, then handed back to the DialogFragment.
		AlertDialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	/**
	 * Looks up the widgets in the inflated view v, not in the activity. It must run before the
	 * pre-fill code and before the OK listener uses these fields.
	 */
	private void getHandles(View v) {
		iniChkBoxFat	= (CheckBox)v.findViewById(R.id.checkBox_fat);
		iniChkBoxWaist	= (CheckBox)v.findViewById(R.id.checkBox_waist);
		iniChkBoxExcuses	= (CheckBox)v.findViewById(R.id.checkBox_excuses);
		iniChkBoxMemo	= (CheckBox)v.findViewById(R.id.checkBox_memo);
		iniChkBoxTwbutton	= (CheckBox)v.findViewById(R.id.checkBox_twbutton);
		iniRGroupW	= (RadioGroup)v.findViewById(R.id.UnitWRadioG);
		iniRGroupH	= (RadioGroup)v.findViewById(R.id.UnitHRadioG);
		iniRButtonKg	= (RadioButton)v.findViewById(R.id.radioButton_kg);
		iniRButtonLb	= (RadioButton)v.findViewById(R.id.radioButton_lb);
		iniRButtonCm	= (RadioButton)v.findViewById(R.id.radioButton_cm);
		iniRButtonInch	= (RadioButton)v.findViewById(R.id.radioButton_inch);
	}
}
