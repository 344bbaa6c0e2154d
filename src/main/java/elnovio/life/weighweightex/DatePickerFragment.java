/*
 * Shows a date picker that does one of two jobs, chosen by the tag it was shown with. The tag
 * "datePicker" picks the day being recorded, which is held in RecordActivity's static fields; any
 * other tag edits the person's start date in RecordActivity.nowPplData. Picked dates are packed
 * with the dialog's zero-based month, the same encoding that EtcData.getTodayYYYYMMDD uses, so the
 * two compare directly.
 */
package elnovio.life.weighweightex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.Toast;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String tag = getTag();
		int [] ymd = new int [3];
		
		if( tag.equals("datePicker") ){
			EtcData.getEachYMD( RecordActivity.nowYYYYMMDD, ymd );
		} else {
			int yyyymmdd = RecordActivity.nowPplData.sStartYyyymmdd;
			// A start date below 20000000 counts as not yet set, so the picker opens on the record
			// date instead.
			if( yyyymmdd < 20000000 ){
				EtcData.getEachYMD( RecordActivity.nowYYYYMMDD, ymd );
			} else {
				EtcData.getEachYMD( yyyymmdd, ymd );
			}
		}
		
		return new DatePickerDialog(getActivity(), this, ymd[0], ymd[1], ymd[2]);
	}
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		
		int selectDate = EtcData.getYyyymmdd(year, month, day);
		int today = EtcData.getTodayYYYYMMDD();
		
		if( getTag().equals("datePicker") ){
			// A future date is not rejected: it is clamped to today and a toast is shown.
			if (selectDate > today) {
				RecordActivity.nowYYYYMMDD = today;
				
				Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.toast_future), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				RecordActivity.nowYYYYMMDD = selectDate;
			}
			
			// The chosen day's record and the previous one are loaded into RecordActivity's shared
			// objects before RecordFragment.updateDisplay runs.
			WeightData.readOneData( getActivity(), RecordActivity.nowYYYYMMDD, RecordActivity.nowPplNo, RecordActivity.nowWeightData );
			WeightData.readOneDataPrev( getActivity(), RecordActivity.nowYYYYMMDD, RecordActivity.nowPplNo, RecordActivity.prevWeightData );
			
			RecordFragment.updateDisplay( getActivity() );
		} else {
			// The start date is not checked against today; it is saved straight away through
			// writeOnePplData.
			RecordActivity.nowPplData.sStartYyyymmdd = selectDate;
			
			WeightData.writeOnePplData( getActivity(), RecordActivity.nowPplData );
			
			StartdataFragment.updateDisplay( getActivity() );
		}
	}
}
