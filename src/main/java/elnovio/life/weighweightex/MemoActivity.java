/*
 * Edits the memo text of the record held in RecordActivity.nowWeightData. onCreate applies the
 * theme and fills the text box from that shared record. OK copies the text back into the same
 * object and saves it through WeightData.writeOneData. Cancel and the action bar home button close
 * the screen without saving.
 */
package elnovio.life.weighweightex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class MemoActivity extends SherlockFragmentActivity {
	private SharedPreferences basePref;
	private EditText memoEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		basePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		EtcData.setAppTheme(this, basePref);

		setContentView(R.layout.memoedit);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.logo);

		// Sets the shared RecordActivity flag to true, the same value PasscheckActivity sets after
		// a correct password.
		RecordActivity.isPassOK = true;

		memoEdit = (EditText)findViewById(R.id.editMemo);
		memoEdit.setText(RecordActivity.nowWeightData.sMemo);

		// for cancel button
		findViewById(R.id.ButtonMemoCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// for OK button
		findViewById(R.id.ButtonMemoOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text replaces sMemo on the shared record itself, so other code holding
				// nowWeightData sees the new memo. The whole record is then written.
				RecordActivity.nowWeightData.sMemo = new String(memoEdit.getText().toString());
				WeightData.writeOneData(getApplicationContext(), RecordActivity.nowWeightData);
				finish();
			}
		});
	}

	/**
	 * Home is consumed by returning true after finish; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}
}
