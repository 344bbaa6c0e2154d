/*
 * Shows a password prompt whose outcome is reported through the static RecordActivity.isPassOK.
 * The typed text is compared with the "password" preference. A match sets the flag true and closes
 * the screen. A mismatch shows a centred toast, sets the flag false and keeps the prompt open.
 * Cancel sets the flag false and closes both this screen and the activity returned by
 * RecordActivity.getActivity().
 */
package elnovio.life.weighweightex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class PasscheckActivity extends SherlockFragmentActivity {
	private SharedPreferences basePref;
	private EditText hPassWord;
	private Button hPassOk, hPassCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		basePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		EtcData.setAppTheme(this, basePref);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.logo);

		setContentView(R.layout.password_check);

		getHandles();

		// Forces the soft keyboard to show, so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		hPassOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String passInput, passNow;

				passInput = hPassWord.getText().toString();
				passNow = basePref.getString("password", "");
				// compareTo returning 0 means an exact, case-sensitive match.
				if (passInput.compareTo(passNow) == 0) {
					RecordActivity.isPassOK = true;
					finish();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.passincorrect),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					RecordActivity.isPassOK = false;
				}
			}
		});

		hPassCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// finish only schedules the close, so the flag is still set. The activity behind
				// this screen is also closed, so cancelling never leads back to it.
				RecordActivity.isPassOK = false;
				RecordActivity.getActivity().finish();
			}
		});
	}

	/**
	 * The home button closes the screen without changing isPassOK.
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

	/**
	 * Must run after setContentView, because the ids are looked up in the content view.
	 */
	private void getHandles()
	{
		hPassOk			= (Button)    findViewById(R.id.ButtonChkOK);
		hPassCancel		= (Button)    findViewById(R.id.ButtonCancel);
		hPassWord		= (EditText)  findViewById(R.id.PassChk);
	}
}
