/*
 * Lets the user name four people in slots 0 to 3 and choose which one is current. On open, each
 * slot's profile is read with WeightData.readOnePeopleData and its name goes into one of four text
 * boxes; the box of the current person gets focus. Each button picks its slot: afterTreatment
 * saves all four names, makes that slot current in RecordActivity, reloads its profile and
 * records, and refreshes the record, start-data and graph views. It also stores the slot under
 * "pplno". Buttons 2 to 4 refuse an empty name.
 */
package elnovio.life.weighweightex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PeopleDialogFragment extends DialogFragment {
	/**
	 * Buttons and edits numbered 01 to 04 belong to slots 0 to 3.
	 */
	private Button ppButton01, ppButton02, ppButton03, ppButton04;
	private EditText ppEdit01, ppEdit02, ppEdit03, ppEdit04;
	/**
	 * toast1 is used for slot 0 and toast for the other slots. Both are built once per dialog and
	 * reused.
	 */
	private Toast toast, toast1;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PeopleData pd;

		View v = getActivity().getLayoutInflater().inflate(R.layout.people,null,false);
		getHandles(v);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.nameexplain);

		builder.setView(v);

		// read names of people
		pd = new PeopleData();
		// One PeopleData object is reused for all four reads. Each name is copied out right after
		// its read, before the next read overwrites it.
		WeightData.readOnePeopleData(getActivity(), 11111111, 0, pd);
		ppEdit01.setText(pd.sName);
		WeightData.readOnePeopleData(getActivity(), 11111111, 1, pd);
		ppEdit02.setText(pd.sName);
		WeightData.readOnePeopleData(getActivity(), 11111111, 2, pd);
		ppEdit03.setText(pd.sName);
		WeightData.readOnePeopleData(getActivity(), 11111111, 3, pd);
		ppEdit04.setText(pd.sName);

		// cursor position on name to
		switch (RecordActivity.nowPplNo) {
		case 0:
			ppEdit01.requestFocus();
			break;
		case 1:
			ppEdit02.requestFocus();
			break;
		case 2:
			ppEdit03.requestFocus();
			break;
		case 3:
			ppEdit04.requestFocus();
			break;
		default:
			ppEdit01.requestFocus();
			break;
		}

		toast1 = Toast.makeText(getActivity(),
				getActivity().getResources().getText(R.string.setname1),
				Toast.LENGTH_SHORT);
		toast1.setGravity(Gravity.CENTER, 0, 0);
		toast = Toast.makeText(getActivity(),
				getActivity().getResources().getText(R.string.setname),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		ppButton01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For slot 0 an empty name only shows toast1, then the switch and dismiss still
				// happen. Buttons 2 to 4 instead stay open on an empty name.
				if (EtcData.isNULL(ppEdit01.getText().toString())) toast1.show();
				afterTreatment(getActivity(), 0);
				dismiss();
			}
		});
		ppButton02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name shows the toast and leaves the dialog open, so nothing is saved
				// and the current person does not change.
				if (EtcData.isNULL(ppEdit02.getText().toString())) toast.show();
				else {
					afterTreatment(getActivity(), 1);
					dismiss();
				}
			}
		});
		ppButton03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (EtcData.isNULL(ppEdit03.getText().toString())) toast.show();
				else {
					afterTreatment(getActivity(), 2);
					dismiss();
				}
			}
		});
		ppButton04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (EtcData.isNULL(ppEdit04.getText().toString())) toast.show();
				else {
					afterTreatment(getActivity(), 3);
					dismiss();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	// cont : context, pplNo : number of people who is on the point.
	private void afterTreatment(Context cont, int pplNo) {
		// write names, then read data of the chosen person.
		PeopleData pd = new PeopleData();

		// Each slot is read and then written back with only its name replaced, so its other fields
		// keep their stored values. All four names are saved, not only the chosen one, so edits in
		// any box persist.
		WeightData.readOnePeopleData(cont, 11111111, 0, pd);
		pd.sName = ppEdit01.getText().toString(); 
		WeightData.writeOnePplData(cont, pd);
		WeightData.readOnePeopleData(cont, 11111111, 1, pd);
		pd.sName = ppEdit02.getText().toString();
		WeightData.writeOnePplData(cont, pd);
		WeightData.readOnePeopleData(cont, 11111111, 2, pd);
		pd.sName = ppEdit03.getText().toString();
		WeightData.writeOnePplData(cont, pd);
		WeightData.readOnePeopleData(cont, 11111111, 3, pd);
		pd.sName = ppEdit04.getText().toString();
		WeightData.writeOnePplData(cont, pd);

		// nowPplNo is set before the reads below, so they load the chosen person's profile,
		// record and previous record. The profile comes first: the record's BMI uses its height.
		RecordActivity.nowPplNo = pplNo;
		WeightData.readOnePeopleData(cont, 11111111,
				RecordActivity.nowPplNo, RecordActivity.nowPplData);
		WeightData.readOneData(cont, RecordActivity.nowYYYYMMDD,
				RecordActivity.nowPplNo, RecordActivity.nowWeightData);
		WeightData.readOneDataPrev(cont, RecordActivity.nowYYYYMMDD,
				RecordActivity.nowPplNo, RecordActivity.prevWeightData);

		/* and set data to View */
		// update Display
		RecordFragment.updateDisplay(cont);
		StartdataFragment.updateDisplay(cont);

		// update name in ACTIONBAR 
		RecordActivity.actionBarName.setText(RecordActivity.nowPplData.sName);

		// The graph is refreshed only when GraphFragment.graphView exists. The span is reset to
		// GraphView.GSPAN_30 and the newest date to today. The prepareGraph result goes into
		// flgDataExist before invalidate asks for a redraw.
		if (GraphFragment.graphView != null) {
			GraphView.gSpan = GraphView.GSPAN_30;				// update newest date and span.
			GraphView.newestYMDInGraph = EtcData.getTodayYYYYMMDD();

			// prepare for display
			GraphView.flgDataExist = GraphView.prepareGraph(cont, GraphView.newestYMDInGraph,
					RecordActivity.nowPplNo, GraphView.gSpan);

			// set data to View
			GraphFragment.graphView.invalidate();

			// Both values are checked for null before the label is set, unlike
			// RecordActivity.actionBarName above, which is used without a check.
			if (RecordActivity.nowPplData != null && GraphActivity.actionBarName != null) {
				GraphActivity.actionBarName.setText(RecordActivity.nowPplData.sName);
			}
		}

		// update preferences for pplNo
		SharedPreferences basePref = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = basePref.edit();

		// Stores the chosen slot under "pplno". commit writes it synchronously, so it is saved
		// before the dialog closes.
		editor.putInt("pplno", RecordActivity.nowPplNo);
		editor.commit();
	}

	/**
	 * Fills the edit and button fields from the inflated view v. It must run before the names are
	 * read into the boxes and before the listeners are attached.
	 */
	private void getHandles(View v) {
		// for PPdialog
		ppEdit01 = (EditText)v.findViewById(R.id.PPEdit01);
		ppEdit02 = (EditText)v.findViewById(R.id.PPEdit02);
		ppEdit03 = (EditText)v.findViewById(R.id.PPEdit03);
		ppEdit04 = (EditText)v.findViewById(R.id.PPEdit04);
		ppButton01 = (Button)v.findViewById(R.id.PPButton01);
		ppButton02 = (Button)v.findViewById(R.id.PPButton02);
		ppButton03 = (Button)v.findViewById(R.id.PPButton03);
		ppButton04 = (Button)v.findViewById(R.id.PPButton04);
	}
}
